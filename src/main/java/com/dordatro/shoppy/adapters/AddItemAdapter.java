/*
 * Adds a dialog to the item grid for creating user-defined items. A new name goes into four
 * places: the adapter's list, the shared AppState own-item list, the saved preferences and the
 * main view's row maps. This keeps them in step, and OwnItemsAdapter later removes entries from
 * the same lists.
 */
package com.dordatro.shoppy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class AddItemAdapter extends ItemsAdapter {

	/**
	 * Wraps the same "ShoppingList_Prefs" file the application class uses, and saves the whole
	 * own-item list after each addition.
	 */
	private AppPreferences prefs;

	public AddItemAdapter(Activity activity, List<ShoppingItem> items) {
		super(activity, items);
		SharedPreferences p = activity.getSharedPreferences("ShoppingList_Prefs",
				Context.MODE_PRIVATE);
		prefs = new AppPreferences(p);
	}

	public void showAddItemDialog() {
		final InputDialog dialog = new InputDialog(activity,
				activity.getString(R.string.action_add_items),
				activity.getString(R.string.new_item_text), activity.getString(R.string.ok),
				activity.getString(R.string.cancel), true, "");

		dialog.positiveListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String itemText = dialog.getInputText();
				// Empty or null input closes the dialog without touching any list and without
				// setting the refresh flag.
				if (TextUtils.isEmpty(itemText)) {
					dialog.dismiss();
					return;
				}
				// Duplicates are rejected by their text, so the same name can't appear twice in
				// own items or in the main view data.
				if (!AppState.ownItems.contains(itemText)) {
					AppState.ownItems.add(itemText);
					String itemIcon = String.valueOf(ResourceUtils.getIconId(appContext, itemText));
					items.add(new ShoppingItem(ItemCategory.OWN_ITEM.toString(), itemIcon, itemText));
					AddItemAdapter.this.notifyDataSetChanged();
					prefs.setOwnItemList(AppState.ownItems);

					// add item to dynamic data
					HashMap<String, String> mainListRow = new HashMap<String, String>();
					mainListRow.put("id", ItemCategory.OWN_ITEM.toString());
					mainListRow.put("text", itemText);
					mainListRow.put("icon", itemIcon);
					// These map keys match the ones OwnItemsAdapter checks ("id" and "text") when
					// it deletes own items.
					mainListRow.put("iconRef", ResourceUtils.toLowerFirstChar(itemText));
					AppState.listItemMaps.add(mainListRow);
				} else {
					// show toast item already exists
					AppUtils.showShortToast(activity,
							appContext.getString(R.string.item_already_exists, itemText));
				}
				dialog.dismiss();
				// This is set for both new and duplicate entries, so a rejected duplicate still
				// asks for a refresh.
				AppState.isRefreshing = true;
			}

		};
		dialog.negativeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// hide keyboard after cancel button click
				AppUtils.hideKeyboard(appContext, dialog.input);
			}
		};

		dialog.showDialog();
	}

}
