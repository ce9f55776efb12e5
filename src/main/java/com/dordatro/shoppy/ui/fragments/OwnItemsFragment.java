/*
 * Shows the user's own items in a grid, where a long press starts multi-select deletion.
 * onCreateView builds the adapter from the saved own items. onViewCreated then puts the grid in
 * modal multiple-choice mode and attaches DeleteItemsActionMode with that same grid and adapter,
 * so it depends on onCreateView having run first.
 */
package com.dordatro.shoppy.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.adapters.OwnItemsAdapter;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.util.AppUtils;

public class OwnItemsFragment extends Fragment {

  private GridView gridView;
  private OwnItemsAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_detail, container, false);
    gridView = (GridView) layout.findViewById(R.id.gridview);
    adapter = new OwnItemsAdapter(getActivity(), AppUtils.loadOwnItems(getActivity()));
    gridView.setAdapter(adapter);
    return layout;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new dialog is built on every resume, so the instructions appear again each time this
    // screen comes back to the front. OK only dismisses it.
    InputDialog dialog = new InputDialog(getActivity(), getString(R.string.action_delete_items),
        getString(R.string.delete_item_message), getString(R.string.ok), null, false, null);

    dialog.positiveListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    };
    dialog.showDialog();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
    // The listener gets this fragment's own grid and adapter, so deletions act on the list shown
    // here.
    gridView.setMultiChoiceModeListener(new DeleteItemsActionMode(getActivity(), gridView, adapter));
  }

}
