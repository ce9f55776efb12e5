/*
 * Shows the category list with a search bar that slides out of the way as the list scrolls,
 * together with an autocomplete field for adding items to the cart database. onCreate builds the
 * category names and icons from resources and fills AppState.iconsByName. onViewCreated wires up
 * the list, the search field and the Add/Cancel button. onResume re-sets the adapter, restores the
 * scroll position and refreshes the cart badge from the database. A tapped category is passed to
 * the host through Callbacks, which the host must implement or onAttach throws. Static AppState
 * fields (isSyncing, lastOpenedGroup, listItemMaps, isRefreshing, iconsByName) are shared with
 * other screens.
 */
package com.dordatro.shoppy.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.adapters.MainListAdapter;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ResourceUtils;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.widgets.QuickReturnListView;
import com.dordatro.shoppy.widgets.ShoppyAutoComplete;
import com.dordatro.shoppy.widgets.badge.CartBadgeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentMainList extends Fragment implements AdapterView.OnItemClickListener {

  // States of the quick return search bar.
  private static final int STATE_ONSCREEN = 0;
  private static final int STATE_OFFSCREEN = 1;
  private static final int STATE_RETURNING = 2;

  private ShoppyAutoComplete searchInput;
  private ImageView clearSearchButton;
  private LinearLayout searchBar;
  private Button addCancelButton;
  /**
   * Refreshed on every global layout, together with listHeight, so onScroll always works with the
   * current sizes.
   */
  private int searchBarHeight;
  private View placeholder;
  private QuickReturnListView listView;
  private View headerView;
  private int listHeight;
  /**
   * Holds one of the three STATE_ constants. onScroll reads and writes this field, while
   * onScrollStateChanged has a parameter with the same name that hides it.
   */
  private int scrollState = STATE_ONSCREEN;
  private int computedScrollY;
  /**
   * The scroll value the returning and hiding logic measures from: it follows scrollY while the
   * bar is hidden and is moved up when the bar becomes fully shown.
   */
  private int stickyOffset = 0;
  private TranslateAnimation slideAnimation;
  /**
   * Passed to listView.setTransitionEffect only when saved state is restored.
   */
  private int transitionEffect = 14;
  private List<String> itemNames = new ArrayList<>();
  private List<Integer> itemIcons = new ArrayList<>();
  private AppPreferences prefs;
  private SimpleAdapter suggestionAdapter;
  /**
   * Filled when a suggestion is picked, and cleared together with selectedIconRef after an add or
   * on any later text edit. An empty selectedId therefore means that no suggestion is picked.
   */
  private String selectedId = null, selectedText = null;
  private String selectedIconRef = null;

  private ShoppingItemDao itemDb;
  private LayerDrawable cartIcon;
  private int cartCount = 0;
  private static Callbacks EMPTY_CALLBACKS = new Callbacks() {
    @Override
    public void onItemSelected(String id) {

    }
  };
  private Callbacks callbacks = EMPTY_CALLBACKS;
  private int activatedPosition = ListView.INVALID_POSITION;
  /**
   * Saved in onPause and onSaveInstanceState, then applied in onResume to bring back the list's
   * scroll position.
   */
  private int firstVisiblePosition = 0;
  private int firstItemOffset = 0;

  private void setupScrollBehavior() {
    // Runs after each layout pass. computeScrollY must run before getComputedScrollY and
    // isScrollYComputed give a value in onScroll.
    listView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            searchBarHeight = searchBar.getHeight();
            listView.computeScrollY();
            listHeight = listView.getListHeight();
          }
        });
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Stays 0 until the list has computed its scroll, so an early scroll event treats the list
        // as unscrolled.
        computedScrollY = 0;
        if (listView.isScrollYComputed()) {
          computedScrollY = listView.getComputedScrollY();
        }

        // The scroll offset is capped at the largest reachable scroll. With listHeight 2000 and a
        // view 800 high, the cap is 1200, so a computed 1500 counts as 1200. The value goes
        // negative once the placeholder moves above the top. A list no taller than its view (or not
        // measured yet) reaches no scroll, so the cap is never below 0.
        int scrollY = placeholder.getTop()
            - Math.min(Math.max(0, listHeight - listView.getHeight()), computedScrollY);
        // The bar's offset is chosen by state. ONSCREEN: the bar follows scrollY. With a bar
        // height of 100, a scrollY of -150 switches to OFFSCREEN and records stickyOffset as -150.
        // OFFSCREEN: scrolling further down keeps lowering stickyOffset, and the first move back
        // up switches to RETURNING.
        switch (scrollState) {
          case STATE_ONSCREEN:
            if (scrollY < -searchBarHeight) {
              scrollState = STATE_OFFSCREEN;
              stickyOffset = scrollY;
            }
            break;
          case STATE_OFFSCREEN:
            if (scrollY <= stickyOffset) {
              stickyOffset = scrollY;
            } else {
              scrollState = STATE_RETURNING;
            }
            break;
          case STATE_RETURNING: {
            // Example with a bar height of 100 and stickyOffset -500. A scrollY of -450 gives -50,
            // so half the bar shows. A scrollY of -350 gives 50, which is clamped to 0 and moves
            // stickyOffset to -450, so scrolling down hides the bar from there. A scrollY above 0
            // returns to ONSCREEN. Falling below -100 goes back to OFFSCREEN.
            int translationY = scrollY - stickyOffset - searchBarHeight;
            if (translationY > 0) {
              stickyOffset = scrollY - searchBarHeight;
              translationY = 0;
            }
            if (scrollY > 0) {
              scrollState = STATE_ONSCREEN;
              translationY = scrollY;
            }
            if (translationY < -searchBarHeight) {
              scrollState = STATE_OFFSCREEN;
              stickyOffset = scrollY;
            }
            scrollY = translationY;
            break;
          }
          default:
            scrollY = 0;
            break;
        }
        // On HONEYCOMB and earlier, a zero-length TranslateAnimation with fillAfter holds the bar
        // at the offset. Later versions set the translation directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
          slideAnimation = new TranslateAnimation(0, 0, scrollY, scrollY);
          slideAnimation.setFillAfter(true);
          slideAnimation.setDuration(0);
          searchBar.startAnimation(slideAnimation);
        } else {
          searchBar.setTranslationY(scrollY);
        }
      }
    });
  }

  private void setTransitionEffect(int effect) {
    transitionEffect = effect;
    listView.setTransitionEffect(transitionEffect);
  }

  private void showCancelMode() {
    clearSearchButton.setVisibility(View.GONE);
    addCancelButton.setText(getString(R.string.cancel));
    addCancelButton.setTag("cancel");
  }

  /**
   * Does nothing until onCreateOptionsMenu has set cartIcon. Otherwise it stores the count and
   * redraws the badge on the UI thread. If getActivity() is null here, the call throws and the
   * catch ignores it.
   */
  private void updateCartBadge(int cartCount) {
    if (cartIcon != null) {
      this.cartCount = cartCount;
      try {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            CartBadgeUtils
                .setBadgeCount(getActivity(), cartIcon, FragmentMainList.this.cartCount);
            // Rebuilding the menu makes onCreateOptionsMenu run again, and that redraws the badge
            // from cartCount.
            getActivity().supportInvalidateOptionsMenu();
          }
        });
      } catch (Exception e) {
        // Badge update failures are ignored.
      }
    }
  }

  /** A new adapter over AppState.listItemMaps: a SimpleAdapter filters a copy taken at its first search. */
  private void setSuggestionAdapter() {
    suggestionAdapter = new SimpleAdapter(getActivity(), AppState.listItemMaps, R.layout.list_row_autocomplete,
        new String[]{"icon", "text"}, new int[]{R.id.icon, R.id.text});
    searchInput.setAdapter(suggestionAdapter);
  }

  public void setChoiceModeEnabled(boolean enabled) {
    // Single choice lets one row stay checked; with none, rows do not keep a checked state.
    listView.setChoiceMode(enabled ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
  }

  /**
   * INVALID_POSITION unchecks the row activated before. Any other position is checked and given a
   * black background. In both cases the position is recorded for onSaveInstanceState.
   */
  private void setActivatedItem(int position) {
    if (position == ListView.INVALID_POSITION) {
      listView.setItemChecked(activatedPosition, false);
    } else {
      listView.setItemChecked(position, true);
      ((View) listView.getItemAtPosition(position)).setBackgroundColor(Color.BLACK);
    }

    activatedPosition = position;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both onAttach overloads require the host to implement Callbacks and throw
    // IllegalStateException otherwise.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    callbacks = (Callbacks) activity;
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    callbacks = (Callbacks) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Builds itemNames and itemIcons in the same order, so index i in one matches index i in the
    // other, and maps each localised name back to its resource key. The key is lowercased with
    // Locale.US so that the drawable lookup does not depend on the device locale.
    for (String item : ResourceUtils.getHeaderItems(getActivity())) {
      String itemName = ResourceUtils.getStringByName(getActivity(), item);
      itemNames.add(itemName);
      AppState.iconsByName.put(itemName, item);
      itemIcons.add(
          ResourceUtils.getDrawableIdOrDefault(getActivity(), item.toLowerCase(Locale.US)));
    }
    itemDb = new ShoppingItemDao(getActivity());

    setHasOptionsMenu(true);
    SharedPreferences sharedPrefs =
        getActivity().getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
    prefs = new AppPreferences(sharedPrefs);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    MenuItem menuItem = menu.findItem(R.id.action_my_cart);
    // The badge drawing expects this icon to be a LayerDrawable. The count may have been loaded
    // before the menu existed, so it is drawn here directly: updateCartBadge would rebuild the menu again.
    cartIcon = (LayerDrawable) menuItem.getIcon();
    CartBadgeUtils.setBadgeCount(getActivity(), cartIcon, cartCount);
    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // lastOpenedGroup is set before notifying the activity so onItemClick can tell that the cart
        // is open. Returning false leaves further menu handling to the system.
        AppState.lastOpenedGroup = ItemCategory.MY_CART.toString();
        ((ActivityMainList) getActivity()).onItemSelected(AppState.lastOpenedGroup);
        return false;
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_main, container, false);

    // Inflated without a parent and added as the list's header in onViewCreated. Its placeholder's
    // top is what onScroll measures.
    headerView = inflater.inflate(R.layout.sticky_header, null);
    placeholder = headerView.findViewById(R.id.placeholder);
    searchBar = (LinearLayout) rootView.findViewById(R.id.searchBar);

    searchInput = (ShoppyAutoComplete) rootView.findViewById(R.id.txtSearch);
    searchInput.setTypeface(ActivityMainList.regularTypeface);

    addCancelButton = (Button) rootView.findViewById(R.id.btnAddCancel);
    clearSearchButton = (ImageView) rootView.findViewById(R.id.imgClearSearch);
    clearSearchButton.setVisibility(View.GONE);

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Swaps in the no-op callbacks so that a detached fragment does not call into the old
    // activity.
    callbacks = EMPTY_CALLBACKS;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Each tap first reloads the cart count from the database and redraws the badge.
    cartCount = itemDb.count();
    updateCartBadge(cartCount);
    // Position 0 is the header view, so a tap on it does nothing and the other rows shift by one.
    // For example, position 3 reads itemNames.get(2).
    if (position != 0) {
      String itemName = itemNames.get(position - 1);
      String iconRef = AppState.iconsByName.get(itemName);
      // While syncing, a tap on the group that is already open is ignored, and leaving the cart
      // first asks the detail fragment to confirmExit. When not syncing, every tap is passed on.
      if (AppState.isSyncing) {
        if (TextUtils.isEmpty(AppState.lastOpenedGroup) || !AppState.lastOpenedGroup.equals(iconRef)) {
          if (AppState.lastOpenedGroup.equals(ItemCategory.MY_CART.toString())) {
            ((ActivityMainList) getActivity()).getDetailFragment().confirmExit();
          }
          AppState.lastOpenedGroup = iconRef;
          callbacks.onItemSelected(iconRef);
        }
      } else {
        callbacks.onItemSelected(iconRef);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    firstVisiblePosition = listView.getFirstVisiblePosition();
    View item = listView.getChildAt(0);
    // The offset is the first child's top minus the top padding. A row scrolled 30 pixels out of
    // view with no padding gives -30, which onResume restores on Lollipop and later; older
    // versions restore only the position.
    firstItemOffset = (item == null) ? 0 : item.getTop() - listView.getPaddingTop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new adapter is set on every resume before the saved scroll position is applied.
    listView.setAdapter(new MainListAdapter(getActivity(), itemNames, itemIcons));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      listView.setSelectionFromTop(firstVisiblePosition, firstItemOffset);
    } else {
      listView.setSelection(firstVisiblePosition);
    }
    // Created again if missing before the cart count is read.
    if (itemDb == null) {
      itemDb = new ShoppingItemDao(getActivity());
    }
    cartCount = itemDb.count();
    updateCartBadge(cartCount);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // State is saved only when a row is activated, and the scroll position is recorded at the same
    // time.
    if (activatedPosition != ListView.INVALID_POSITION) {
      outState.putInt("activated_position", activatedPosition);
      firstVisiblePosition = listView.getFirstVisiblePosition();
      View item = listView.getChildAt(0);
      firstItemOffset = (item == null) ? 0 : item.getTop() - listView.getPaddingTop();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (QuickReturnListView) view.findViewById(R.id.listView);
    listView.addHeaderView(headerView);

    // When state is restored, no adapter is set here; onResume, which follows, sets it.
    if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
      setActivatedItem(savedInstanceState.getInt("activated_position"));
      setTransitionEffect(transitionEffect);
    } else {
      listView.setAdapter(new MainListAdapter(getActivity(), itemNames, itemIcons));
    }

    listView.setOnItemClickListener(this);

    // The Add/Cancel button is shown only while the search field has focus. When the language
    // preference is "ar" it slides in and out on the left, otherwise on the right.
    searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          addCancelButton.setVisibility(View.VISIBLE);
          if (prefs.getLanguage().equals("ar")) {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_in_from_left));
          } else {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_in_from_right));
          }
        } else {
          addCancelButton.setVisibility(View.GONE);
          if (prefs.getLanguage().equals("ar")) {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_out_to_left));
          } else {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_out_to_right));
          }
        }
      }
    });

    clearSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchInput.setText("");
        showCancelMode();
      }
    });

    addCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is "add" while the field holds text and "cancel" when it is empty or reset by
        // showCancelMode, and it decides which action this click takes.
        if (addCancelButton.getTag().equals("add")) {
          String typedItem = searchInput.getText().toString();

          // Text typed without picking a suggestion leaves selectedId empty and is refused with a
          // toast naming the text.
          if (TextUtils.isEmpty(selectedId) && typedItem.length() > 0) {
            AppUtils.showLongToast(getActivity(),
                getString(R.string.not_valid_item, typedItem));
          } else {
            ShoppingItem item = new ShoppingItem(selectedId, selectedIconRef, selectedText);
            // A new item is marked selected "1", inserted, and the badge is raised by one without
            // recounting. A duplicate only shows a toast. Both paths clear the field.
            if (!itemDb.contains(item)) {
              item.setSelected("1");
              itemDb.insert(item);
              updateCartBadge(++cartCount);
              searchInput.setText("");
              showCancelMode();
            } else {
              AppUtils.showShortToast(getActivity(), getString(
                  R.string.item_already_exists, selectedText));
              searchInput.setText("");
              showCancelMode();
            }
            selectedId = selectedIconRef = selectedText = null;
          }
        } else {
          // Cancel hides the button with a slide, drops focus and hides the keyboard.
          showCancelMode();
          searchInput.clearFocus();
          if (prefs.getLanguage().equals("ar")) {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_out_to_left));
          } else {
            addCancelButton.setAnimation(AnimationUtils
                .loadAnimation(getActivity(), R.anim.slide_out_to_right));
          }
          addCancelButton.setVisibility(View.GONE);
          AppUtils.hideKeyboard(getActivity(), searchInput);
        }
      }
    });

    searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        // Suggestion rows are the HashMaps in AppState.listItemMaps, read here by their "id",
        // "text" and "iconRef" keys.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) parent.getAdapter().getItem(position);
        selectedId = (String) item.get("id");
        selectedText = (String) item.get("text");
        selectedIconRef = (String) item.get("iconRef");
      }
    });

    setSuggestionAdapter();
    // Suggestions appear after the first typed character.
    searchInput.setThreshold(1);

    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        // Any edit after a pick clears the picked suggestion, so adding requires picking again.
        if (!TextUtils.isEmpty(selectedId)) {
          selectedId = selectedIconRef = selectedText = null;
        }
        // Empty text switches back to cancel mode; otherwise the clear button shows and the button
        // turns into Add.
        if (searchInput.getText().toString().equals("")) {
          showCancelMode();
        } else {
          clearSearchButton.setVisibility(View.VISIBLE);
          addCancelButton.setText(getString(R.string.add));
          addCancelButton.setTag("add");
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Own items were added or deleted, so the next search gets a fresh adapter. Not while a
        // picked suggestion replaces the text.
        if (AppState.isRefreshing && !searchInput.isPerformingCompletion()) {
          AppState.isRefreshing = false;
          setSuggestionAdapter();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // Set up last, once the list, header and search bar are all in place.
    setupScrollBehavior();
  }

  /**
   * The id is a group key: the tapped category's icon reference, or the MY_CART string from the
   * cart menu item.
   */
  public interface Callbacks {
    void onItemSelected(String id);
  }
}
