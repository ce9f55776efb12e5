/*
 * Grid adapter that shows shopping items and mirrors their selection and quantity in
 * ShoppingItemDao. A row counts as selected when its check mark is visible. Tapping the image
 * toggles selection and inserts or deletes the database row, tapping the name area adds one to the
 * quantity, and a long press opens a dialog for typing a quantity. getView reloads the quantity
 * from the database on each call, so the stored value wins over the in-memory item.
 */
package com.dordatro.shoppy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.ResourceUtils;

import java.util.List;

public class ItemsAdapter extends ImageAdapter {

	/**
	 * Held by reference, so changes made to this list by subclasses or callers appear on the next
	 * notifyDataSetChanged.
	 */
	List<ShoppingItem> items;
	LayoutInflater inflater;
	Context appContext;
	ShoppingItemDao database;
	Activity activity;

	public ItemsAdapter(Activity activity, List<ShoppingItem> items) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.inflater = LayoutInflater.from(this.appContext);
		this.items = items;
		this.database = new ShoppingItemDao(this.appContext);
	}

	protected void showQuantityDialog(final ItemViewHolder holder, final int position) {
		// select item preemptively
		if (!isSelected(holder)) {
			// Selecting first means the item has been inserted before the dialog's positive button
			// updates its quantity.
			setItemSelected(holder, position, false);
		}
		final ShoppingItem item = (ShoppingItem) getItem(position);
		final InputDialog dialog = new InputDialog(activity, appContext.getString(R.string.quantity),
				appContext.getString(R.string.quantity_text), appContext.getString(R.string.ok),
				appContext.getString(R.string.cancel), true, item.getSelected());
		dialog.positiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = dialog.getInputText();
				item.setSelected(result);
				// Updates by group id and image id (own items by title).
				database.updateQuantity(item.getGroupId(), item.getImageId(), item.getTitle(), result);
				notifyDataSetChanged();
				dialog.dismiss();
			}
		};
		dialog.negativeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.showDialog();
	}

	/**
	 * The check mark's visibility, not the item itself, decides which way the toggle goes.
	 * keepQuantity chooses between the item's current quantity and the value markSelected returns.
	 * Deselecting resets the quantity to "0" and deletes the row by group and title.
	 */
	protected void setItemSelected(final ItemViewHolder holder, final int position,
			boolean keepQuantity) {
		final ShoppingItem item = (ShoppingItem) getItem(position);

		if (!isSelected(holder)) { // if checkbox not yet visible
			holder.checkMark.setVisibility(View.VISIBLE);
			holder.quantityView.setText(keepQuantity ? item.getSelected() : item
					.markSelected());
			database.insert(item);
		} else {
			holder.checkMark.setVisibility(View.GONE);
			holder.quantityView.setText("");
			item.setSelected("0");
			database.deleteByGroupAndTitle(item.getGroupId(), item.getTitle());
		}
	}

	/**
	 * Increments the item view quantity by one.
	 */
	protected void incrementQuantity(ItemViewHolder holder, int position) {
		// select item preemptively
		if (!isSelected(holder)) {
			// keepQuantity is true here, so the increment starts from the current quantity rather
			// than from markSelected's value.
			setItemSelected(holder, position, true);
		}
		ShoppingItem item = (ShoppingItem) getItem(position);
		try {
			// A quantity of "2" becomes 3 and is stored as "3" in both the database and the item.
			// A non-numeric value throws, is printed, and leaves both unchanged.
			int quantity = Integer.parseInt(item.getSelected()) + 1;
			database.updateQuantity(item.getGroupId(), item.getImageId(), item.getTitle(),
					String.valueOf(quantity));
			item.setSelected(String.valueOf(quantity));
			notifyDataSetChanged();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	boolean isSelected(final ItemViewHolder holder) {
		return holder.checkMark.getVisibility() == View.VISIBLE;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so every field and listener below is reset on each call, not only
		// when the view is first inflated.
		ItemViewHolder itemViewHolder = null;
		final ShoppingItem item = (ShoppingItem) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_view_items, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.imageItemLayout);
			itemViewHolder.itemImage = (ImageView) convertView.findViewById(R.id.ivImageItem);
			itemViewHolder.checkMark = (ImageView) convertView.findViewById(R.id.ivCheck);
			itemViewHolder.quantityView = (TextView) convertView.findViewById(R.id.quantity);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		itemViewHolder.iconRef = item.getImageId();
		itemViewHolder.groupId = item.getGroupId();
		itemViewHolder.itemName = item.getTitle();
		int imageRef = ResourceUtils.getDrawableIdOrDefault(this.appContext, itemViewHolder.iconRef);
		loadBitmap(imageRef, itemViewHolder.itemImage);
		View moreButton = convertView.findViewById(R.id.nameAndQuantityLayout);
		TextView title = (TextView) convertView.findViewById(R.id.imageTitle);
		title.setTypeface(ActivityMainList.lightTypeface);
		title.setText(itemViewHolder.itemName);

		// For a stored item the check mark shows, and when a row is found its quantity replaces
		// the item's own.
		if (this.database.contains(item)) {
			itemViewHolder.checkMark.setVisibility(View.VISIBLE);
			ShoppingItem existing = this.database.findItem(item.getGroupId(), item.getImageId(),
					item.getTitle());
			if (existing != null) {
				item.setSelected(existing.getSelected());
			}
			itemViewHolder.quantityView.setText(item.getSelected());
		} else {
			itemViewHolder.checkMark.setVisibility(View.GONE);
			itemViewHolder.quantityView.setText("");
		}
		// mark/unmark item on click
		final ItemViewHolder viewHolder = itemViewHolder;
		// The listeners capture this call's position, so they are bound again each time a recycled
		// view shows a different row.
		itemViewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemSelected(viewHolder, position, false);
			}
		});
		// show quantity dialog on long click
		moreButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showQuantityDialog(viewHolder, position);
				// Returning true consumes the long press, so the click listener below does not
				// also increment.
				return true;
			}
		});
		// increment quantity on click
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementQuantity(viewHolder, position);
			}
		});

		return convertView;
	}

}
