/*
 * Item grid for picking existing list entries to remove. Selection lives only in the in-memory
 * selectedItems list: a tap toggles the check mark and list membership without writing to the
 * database. Quantity changes are written by item id, and removeSelectedItems deletes the picked
 * rows. The check-mark test and getView's display rules differ from ItemsAdapter, so a change to
 * either class must account for the other.
 */
package com.dordatro.shoppy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemsAdapter extends ItemsAdapter {
	/**
	 * Filled and emptied by setItemSelected, and its size is what getSelectedCount reports.
	 */
	private List<ShoppingItem> selectedItems;

	public SelectableItemsAdapter(Activity activity, List<ShoppingItem> items) {
		super(activity, items);
		selectedItems = new ArrayList<ShoppingItem>();
	}

	/**
	 * Unlike the base version, this does no preemptive selection and saves the quantity through
	 * updateQuantityById instead of by group, image and title.
	 */
	@Override
	protected void showQuantityDialog(final ItemViewHolder holder, final int position) {
		final ShoppingItem item = (ShoppingItem) getItem(position);
		final InputDialog dialog = new InputDialog(activity, appContext.getString(R.string.quantity),
				appContext.getString(R.string.quantity_text), appContext.getString(R.string.ok),
				appContext.getString(R.string.cancel), true, item.getSelected());
		dialog.positiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = dialog.getInputText();
				item.setSelected(result);
				database.updateQuantityById(item.getItemId(), result);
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
	 * The check mark's visibility decides the toggle. Adding and removing go through the list's
	 * equals-based lookup of ShoppingItem.
	 */
	@Override
	protected void setItemSelected(final ItemViewHolder holder, final int position,
			boolean keepQuantity) {
		final ShoppingItem item = (ShoppingItem) getItem(position);

		if (isUnselected(holder)) { // if checkbox not yet visible
			holder.checkMark.setVisibility(View.VISIBLE);
			selectedItems.add(item);
		} else {
			holder.checkMark.setVisibility(View.GONE);
			selectedItems.remove(item);
		}
	}

	/**
	 * The same test as isSelected in the base class, negated.
	 */
	boolean isUnselected(final ItemViewHolder holder) {
		return holder.checkMark.getVisibility() != View.VISIBLE;
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	/**
	 * Increments the item view quantity by one.
	 */
	@Override
	protected void incrementQuantity(ItemViewHolder holder, int position) {
		// Skips the base class's preemptive selection, so an increment never changes the check
		// mark or selectedItems. A parse failure happens before either write, leaving the item and
		// the database unchanged.
		ShoppingItem item = (ShoppingItem) getItem(position);
		try {
			int quantity = Integer.parseInt(item.getSelected()) + 1;
			item.setSelected(String.valueOf(quantity));
			database.updateQuantityById(item.getItemId(), String.valueOf(quantity));
			notifyDataSetChanged();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Deletes all selected items from the shopping list.
	 */
	public void removeSelectedItems() {
		// Only database rows change here; selectedItems and items keep their entries until the
		// caller reloads.
		for (ShoppingItem item : selectedItems) {
			database.deleteById(item.getItemId());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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

		// A stored item that isn't picked shows no check mark and shows its quantity. Any other
		// item, whether picked or not stored, shows the check mark and no quantity.
		if (this.database.contains(item) && !selectedItems.contains(item)) {
			itemViewHolder.checkMark.setVisibility(View.GONE);
			itemViewHolder.quantityView.setText(item.getSelected());
		} else {
			itemViewHolder.checkMark.setVisibility(View.VISIBLE);
			itemViewHolder.quantityView.setText("");
		}
		// mark/unmark item on click
		final ItemViewHolder viewHolder = itemViewHolder;
		// The listeners capture this call's position, so they are bound again each time a recycled
		// view is reused.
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
				// Returning true stops the click listener from also incrementing after a long
				// press.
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
