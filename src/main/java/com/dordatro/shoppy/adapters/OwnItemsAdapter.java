/*
 * Grid adapter for a screen that deletes the user's own items, drawing each one with
 * ImageAdapter's cached image loading. deleteCheckedItems removes the checked positions from three
 * places: the database, the shared AppState own-item list and the main view row maps. It then
 * saves the shortened list and reloads its items from storage. Rows show an image and a title, and
 * this class sets no click handling on them.
 */
package com.dordatro.shoppy.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class OwnItemsAdapter extends ImageAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShoppingItem> items;

	public OwnItemsAdapter(Context context, List<ShoppingItem> items) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;

	}

	/**
	 * Keys are positions in AppState.ownItems from before any removal. SparseBooleanArray keeps
	 * its keys in ascending order, and the index shift below relies on that.
	 */
	public void deleteCheckedItems(SparseBooleanArray checkedItems) {
		// save all changes to database
		ShoppingItemDao db = new ShoppingItemDao(context);
		int counter = 0;
		for (int i = 0; i < checkedItems.size(); i++) {
			int key = checkedItems.keyAt(i);
			if (checkedItems.get(key)) {
				String groupId = ItemCategory.OWN_ITEM.toString();
				// Each earlier removal shifts later items left by one. With [A, B, C, D] and keys
				// 1 and 3 checked, key 1 removes B and counter becomes 1; key 3 then reads index
				// 2, which now holds D.
				String title = AppState.ownItems.get(key - counter);
				db.deleteByGroupAndTitle(groupId, title);
				AppState.ownItems.remove(key - counter);
				AppState.isRefreshing = true;
				// remove the item from the main view data
				for (int a = AppState.listItemMaps.size() - 1; a >= 0; a--) {
					// The scan runs from the end and stops at the first row with the own-item id
					// and this title, so at most one matching map is removed per item.
					HashMap<String, String> itemHash = AppState.listItemMaps
							.get(a);
					if (String.valueOf(itemHash.get("id"))
							.equals(ItemCategory.OWN_ITEM.toString())) {
						if (String.valueOf(itemHash.get("text")).equals(title)) {
							AppState.listItemMaps.remove(a);
							break;
						}
					}
				}
				counter++;
			}
		}

		// Same preferences file as the rest of the app; after this call the saved list matches
		// AppState.ownItems.
		SharedPreferences p = context.getSharedPreferences(
				"ShoppingList_Prefs", Context.MODE_PRIVATE);
		AppPreferences appPreferences = new AppPreferences(p);
		appPreferences.setOwnItemList(AppState.ownItems);
		// This replaces the list reference instead of editing the old list, so the list passed to
		// the constructor is no longer shared with this adapter.
		this.items = AppUtils.loadOwnItems(context);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder = null;
		ShoppingItem item = (ShoppingItem) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_view_delete_ownitems,
					null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.imageItemLayout);
			itemViewHolder.itemImage = (ImageView) convertView
					.findViewById(R.id.ivImageItem);
			itemViewHolder.checkMark = (ImageView) convertView
					.findViewById(R.id.ivCheck);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}

		itemViewHolder.iconRef = item.getImageId();
		itemViewHolder.groupId = item.getGroupId();
		itemViewHolder.itemName = item.getTitle();
		int imageRef = ResourceUtils.getDrawableIdOrDefault(this.context,
				itemViewHolder.iconRef);
		loadBitmap(imageRef, itemViewHolder.itemImage);
		TextView title = (TextView) convertView.findViewById(R.id.imageTitle);
		title.setTypeface(ActivityMainList.lightTypeface);
		title.setText(itemViewHolder.itemName);

		return convertView;
	}

}
