/*
 * Drives the contextual action bar that a GridView shows while cells are checked in modal
 * multi-choice mode. It titles the bar, keeps the subtitle in step with the number of checked
 * cells, and on the delete action passes the grid's checked positions to the adapter and closes
 * the bar.
 */
package com.dordatro.shoppy.ui.fragments;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.adapters.OwnItemsAdapter;

public class DeleteItemsActionMode implements AbsListView.MultiChoiceModeListener {

  private GridView gridView;
  private BaseAdapter adapter;
  private Context context;

  public DeleteItemsActionMode(Context context, GridView gridView, BaseAdapter adapter) {
    this.context = context;
    this.gridView = gridView;
    this.adapter = adapter;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.setTitle(context.getString(R.string.oi_delete_title));
    mode.setSubtitle(context.getString(R.string.oi_delete_one_item));
    mode.getMenuInflater().inflate(R.menu.menu_delete_own_item, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // The menu is fixed once created, so false tells the framework that nothing needs refreshing.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete_items:
        // Positions are read before finish(), because ending the mode clears the grid's checked
        // state. The adapter cast throws ClassCastException for any adapter other than
        // OwnItemsAdapter.
        SparseBooleanArray checked = gridView.getCheckedItemPositions();
        ((OwnItemsAdapter) adapter).deleteCheckedItems(checked);
        mode.finish();
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    // Uses the grid's total checked count, not the changed position. For example, three checked
    // cells show the plural string formatted with 3, and exactly one switches back to the
    // single-item text.
    final int checkedCount = gridView.getCheckedItemCount();
    mode.setSubtitle(
        checkedCount == 1 ? context.getString(R.string.oi_delete_one_item) :
            context.getString(R.string.oi_delete_items, checkedCount));
  }
}
