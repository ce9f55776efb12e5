/*
 * Shows one shopping list in a grid, choosing the adapter and options menu from the category named
 * by the "group_id" argument. The cart uses a selectable adapter over the item database, own items
 * use an adding adapter, and any other group uses a plain adapter loaded for that group.
 * onCreateView relies on listType and adapter from onCreate. It shows an empty cart as a message
 * and otherwise wraps the adapter for animated display and loads an ad when online. Menu actions
 * finish shopping, share the cart, add own items or open OwnItemsFragment. confirmExit lets the
 * host activity ask before closing.
 */
package com.dordatro.shoppy.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.adapters.AddItemAdapter;
import com.dordatro.shoppy.adapters.ItemsAdapter;
import com.dordatro.shoppy.adapters.SelectableItemsAdapter;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.dialogs.HowToDialogFragment;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.activities.ActivityDetails;
import com.dordatro.shoppy.ui.activities.ActivityLogin;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.ui.activities.ActivityUserProfile;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ServerClient;
import com.dordatro.shoppy.widgets.animation.AnimatedAdapter;

import java.util.List;

public class ShoppingListFragment extends Fragment {

  /**
   * Set only when the arguments contain "group_id", and onCreateView dereferences it, so that
   * argument is required.
   */
  private ItemCategory listType;
  private AppPreferences userSession;
  private GridView gridView;
  private ShoppingItemDao cartDatabase;
  private SharedPreferences preferences;
  /**
   * The concrete type follows listType: SelectableItemsAdapter for the cart and AddItemAdapter for
   * own items. The casts in confirmExit and in the add-items action rely on this.
   */
  private ItemsAdapter adapter;

  /**
   * With AppState.ownItems empty, only an OK dialog appears. Otherwise OwnItemsFragment replaces
   * the detail container and is added to the back stack, so Back returns to this list.
   */
  private void confirmOwnItemsDeletion() {
    if (AppState.ownItems.size() == 0) {
      InputDialog dialog = new InputDialog(getActivity(), getString(R.string.action_delete_items),
          getString(R.string.delete_item_empty), getString(R.string.ok), null, false, null);

      dialog.positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      };
      dialog.showDialog();
    } else {
      getFragmentManager().beginTransaction().replace(R.id.detail_container, new OwnItemsFragment())
          .addToBackStack(null).commit();
    }
  }

  /**
   * Does nothing while the cart table is empty. On Yes it clears the cart rows, redraws the grid,
   * notifies the member through the server when an email is stored, and closes the activity. No
   * only dismisses the dialog.
   */
  private void confirmDoneShopping() {
    if (cartDatabase.count() > 0) {
      InputDialog dialog = new InputDialog(getActivity(), getString(R.string.done_shopping),
          getString(R.string.done_shopping_message), getString(R.string.yes),
          getString(R.string.no), false, null);

      dialog.positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          cartDatabase.deleteAll();
          adapter.notifyDataSetChanged();

          if (userSession.getMemberEmail() != null) {
            ServerClient client = new ServerClient(getActivity(), userSession);
            client.notifyShoppingDone();
          }

          dialog.dismiss();
          getActivity().finish();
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
  }

  /**
   * The checks run in order and stop at the first failure: no network shows a dialog, an empty
   * list shows a toast, and a null or empty member email offers to add a member. Only when every
   * check passes is the cart sent through ServerClient.
   */
  private void shareWithMember() {

    if (!AppUtils.isNetworkConnected(getActivity())) {
      AppUtils.showNoInternetDialog(getActivity());
      return;
    }

    if (adapter.getCount() == 0) {
      AppUtils.showLongToast(getActivity(), getString(R.string.empty_cart));
      return;
    }

    if (TextUtils.isEmpty(userSession.getMemberEmail())) {
      InputDialog dialog = new InputDialog(getActivity(), getString(R.string.warning),
          getString(R.string.no_member_yet), getString(R.string.add_member),
          getString(R.string.later), false, null);

      dialog.positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Signed-in users go to their profile to add a member; everyone else must log in first.
          Intent i = new Intent(getActivity(),
              userSession.isUserSignedIn() ? ActivityUserProfile.class : ActivityLogin.class);
          startActivity(i);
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
    } else {
      AppUtils.showShortToast(getActivity(), getString(R.string.sharing_in_progress));

      ServerClient client = new ServerClient(getActivity(), userSession);
      client.shareCart();
    }
  }

  /**
   * Only valid for the cart list, because of the cast. The positive button reads No and keeps the
   * selected items, while the negative button reads Yes and removes them first. In every branch,
   * including when nothing is selected, the activity closes only while no sync is running.
   */
  public void confirmExit() {
    final SelectableItemsAdapter selectableItemsAdapter = (SelectableItemsAdapter) adapter;

    if (selectableItemsAdapter.getSelectedCount() > 0) {
      InputDialog dialog = new InputDialog(getActivity(), getString(R.string.warning),
          getString(R.string.ask_for_confirmation), getString(R.string.no),
          getString(R.string.yes), false, null);

      dialog.negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectableItemsAdapter.removeSelectedItems();
          dialog.dismiss();

          if (!AppState.isSyncing) {
            ((ActivityDetails) getActivity()).finish();
          }
        }
      };

      dialog.positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();

          if (!AppState.isSyncing) {
            ((ActivityDetails) getActivity()).finish();
          }
        }
      };

      dialog.showDialog();
    } else if (!AppState.isSyncing) {
      ((ActivityDetails) getActivity()).finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The session object reads and writes this shared private preferences file.
    preferences = getActivity().getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
    userSession = new AppPreferences(preferences);

    if (getArguments().containsKey("group_id")) {
      String groupId = getArguments().getString("group_id");
      listType = ItemCategory.fromCode(groupId);
      cartDatabase = new ShoppingItemDao(getActivity());

      switch (listType) {
        case MY_CART:
          List<ShoppingItem> cartItems = cartDatabase.getAllItems();
          adapter = new SelectableItemsAdapter(getActivity(), cartItems);
          break;
        case OWN_ITEM:
          List<ShoppingItem> ownItems = AppUtils.loadOwnItems(getActivity());
          adapter = new AddItemAdapter(getActivity(), ownItems);
          break;
        default:
          List<ShoppingItem> listItems = AppUtils.loadListItems(getActivity(), groupId, true);
          adapter = new ItemsAdapter(getActivity(), listItems);
      }
    }

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Only the cart and own-items lists get menu entries, so the other list types offer none of
    // the actions handled below.
    if (listType == ItemCategory.MY_CART) {
      inflater.inflate(R.menu.menu_cart_list, menu);
    } else if (listType == ItemCategory.OWN_ITEM) {
      inflater.inflate(R.menu.menu_own_item, menu);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_detail, container, false);

    // An empty cart gets only the message, so gridView stays unset and no ad loads. Other lists
    // get the grid even when they are empty.
    if (listType.equals(ItemCategory.MY_CART) && adapter.getCount() == 0) {
      TextView cartEmptyView = (TextView) layout.findViewById(R.id.textEmptyCart);
      cartEmptyView.setTypeface(ActivityMainList.regularTypeface);
      cartEmptyView.setVisibility(View.VISIBLE);
    } else {
      gridView = (GridView) layout.findViewById(R.id.gridview);

      // onCreate does not run again when this fragment returns from the back stack, so own items
      // are reloaded here to show changes made in OwnItemsFragment.
      if (adapter instanceof AddItemAdapter) {
        List<ShoppingItem> ownItems = AppUtils.loadOwnItems(getActivity());
        adapter = new AddItemAdapter(getActivity(), ownItems);
      }

      // The grid holds the animated wrapper, while adapter keeps the inner adapter that counts and
      // menu actions use.
      AnimatedAdapter animatedAdapter = new AnimatedAdapter(adapter);
      animatedAdapter.setListView(gridView);
      animatedAdapter.getAnimator().setAnimationDelay(300);
      gridView.setAdapter(animatedAdapter);

      View adLayout = layout.findViewById(R.id.adViewContainer);

      // Offline, the ad container is removed from the layout; online, a default ad request is
      // loaded.
      if (!AppUtils.isNetworkConnected(getActivity())) {
        adLayout.setVisibility(View.GONE);
      } else {
        AdView adView = (AdView) layout.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
      }
    }

    return layout;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_shoppy_done:
        confirmDoneShopping();
        return true;

      case R.id.action_share_with_member:
        shareWithMember();
        return true;

      case R.id.action_add_items:
        ((AddItemAdapter) adapter).showAddItemDialog();
        return true;

      case R.id.action_delete_ownItems:
        confirmOwnItemsDeletion();
        return true;

      default:
        break;
    }

    // Unhandled ids fall through to the base class, which returns false so that other handlers can
    // take them.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // show how to dialog
    if (userSession.isFirstDetailRun() && adapter.getCount() > 0) {
      // Only a non-empty list triggers the how-to dialog, so the first-run flag stays set until
      // one is opened and still in front 700 ms later.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isResumed()) {
            new HowToDialogFragment().show(getFragmentManager(), HowToDialogFragment.class.getName());
            userSession.setFirstDetailRun(false);
          }
        }
      }, 700);
    }
  }
}
