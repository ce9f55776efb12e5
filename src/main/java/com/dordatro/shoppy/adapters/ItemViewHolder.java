package com.dordatro.shoppy.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The updatable view holder to reuse resources.
 */
class ItemViewHolder {
	/**
	 * The holder is reused with recycled views, so its text fields are overwritten on every bind.
	 */
	String iconRef;
	String itemName;
	String groupId;
	ViewGroup imageLayout;
	ImageView itemImage;
	ImageView checkMark;
	TextView quantityView;
}
