/*
 * Runs the app's main screen: a list of shopping groups, a navigation drawer with an account
 * header and, on wide layouts, a detail pane beside the list. onCreate sets things up in a fixed
 * order: preferences, display setting, layout, toolbar, account header, drawer, server client,
 * push registration, pane mode, ad, fonts and background loading. It ends by turning any push
 * payload in the launching intent into a modal dialog. Group choices arrive through
 * onItemSelected, which either swaps the detail fragment or starts a separate details screen. The
 * preferences wrapper and the server client are shared by the drawer, the dialog listeners, the
 * background tasks and the lifecycle callbacks.
 */
package com.dordatro.shoppy.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.dialogs.HowToDialogFragment;
import com.dordatro.shoppy.dialogs.LanguageDialogFragment;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.helpers.AppRater;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ResourceUtils;
import com.dordatro.shoppy.util.AccountHelper;
import com.dordatro.shoppy.util.ServerClient;
import com.dordatro.shoppy.gcm.GcmMessage;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.fragments.ShoppingListFragment;
import com.dordatro.shoppy.ui.fragments.FragmentMainList;

/**
 * <p>
 * The main screen of the app
 * 所有清单列表
 */
public class ActivityMainList extends AppCompatActivity implements FragmentMainList.Callbacks
{
    private static final String TAG = ActivityMainList.class.getName();
    /**
     * Set in onCreate and kept static so other screens, such as the splash screen's slogan, can
     * use the same fonts without a reference to this activity.
     */
    public static Typeface lightTypeface;
    public static Typeface regularTypeface;
    /**
     * Filled in onCreate from the default display; static so other classes can read the screen
     * size once this screen has started.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * Starts true but is overwritten in onCreate from the stored first-run flag; while true, push
     * registration is skipped and onResume opens the login screen.
     */
    private boolean firstRun = true;
    /**
     * True only when the layout has a visible detail container; decides whether a chosen group
     * opens beside the list or in a new activity.
     */
    private boolean twoPane;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press never exits.
     */
    private long lastBackPressTime;
    private SharedPreferences sharedPreferences;
    private AppPreferences preferences;
    /**
     * Null until a group is chosen in two-pane mode; replaced with a new instance on each choice.
     */
    private ShoppingListFragment detailFragment = null;
    /**
     * The push dialog currently shown; its button listeners dismiss it through this field, which
     * is assigned just before the dialog is displayed.
     */
    private InputDialog dialog = null;
    private ServerClient serverClient;

    private Toolbar toolbar;
    private IProfile profile;
    private AccountHeader accountHeader;
    private Drawer drawer;
    private InterstitialAd interstitialAd;

    /**
     * Builds the drawer header from the stored account name, email and avatar. It must run before
     * setupDrawer, which attaches the header made here, and the bundle restores the header's state
     * after recreation.
     */
    private void setupAccountHeader(Bundle bundle)
    {
        String name = AccountHelper.getDisplayName(preferences, getResources());
        String mail = AccountHelper.getAccountEmail(preferences);
        Bitmap icon = AccountHelper.getAccountAvatar(preferences, getResources());
        // The single profile is kept in a field so onResume can refresh its name, email and icon
        // in place.
        profile = new ProfileDrawerItem().withName(name).withEmail(mail).withIcon(icon).withIdentifier(0);
        // Create the AccountHeader
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(profile)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener()
                {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile)
                    {
                        // Tapping the profile asks a signed-out user to sign in and otherwise
                        // opens the profile screen; returning false leaves the header's default
                        // handling in place.
                        if (!AppUtils.isSignedIn(ActivityMainList.this))
                            AppUtils.signIn(ActivityMainList.this);
                        else
                            startActivity(new Intent(ActivityMainList.this, ActivityUserProfile.class));
                        return false;
                    }
                })
                .withSavedInstance(bundle)
                .build();
    }

    /**
     * Builds the navigation drawer on the toolbar found in onCreate, so toolbar and accountHeader
     * must already be set. Each entry carries a numeric identifier that the click listener
     * switches on.
     */
    private void setupDrawer(Bundle bundle)
    {
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new SectionDrawerItem().withName(R.string.category_general),
                        new PrimaryDrawerItem().withName(R.string.action_rate).withIcon(FontAwesome.Icon.faw_thumbs_o_up).withIdentifier(1).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.action_share).withIcon(GoogleMaterial.Icon.gmd_share).withIdentifier(2).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.action_fb_like).withIcon(FontAwesome.Icon.faw_facebook).withIdentifier(3).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.action_lang).withIcon(FontAwesome.Icon.faw_language).withIdentifier(6).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.action_how_to).withIcon(GoogleMaterial.Icon.gmd_help_outline).withIdentifier(4).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.action_about).withIcon(GoogleMaterial.Icon.gmd_info_outline).withIdentifier(5).withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
                    {
                        // A click without an item does nothing.
                        if (drawerItem != null)
                        {
                            switch (drawerItem.getIdentifier())
                            {
                                case 1:
                                    {
                                        // Rating needs a signed-in user; a signed-out user is sent
                                        // to sign in instead.
                                        if (!AppUtils.isSignedIn(ActivityMainList.this))
                                            AppUtils.signIn(ActivityMainList.this);
                                        else
                                            AppRater.rate(ActivityMainList.this);
                                        break;
                                    }
                                case 2:
                                    {
                                        AppUtils.share(ActivityMainList.this);
                                        break;
                                    }
                                case 3:
                                    {
                                        AppUtils.openFacebookPage(ActivityMainList.this);
                                        break;
                                    }
                                case 4:
                                    {
                                        // How-to and language open as dialog fragments, each
                                        // tagged with its class name in the support fragment
                                        // manager.
                                        HowToDialogFragment dlg = new HowToDialogFragment();
                                        dlg.show(getSupportFragmentManager(), HowToDialogFragment.class.getName());
                                        break;
                                    }
                                case 5:
                                    {
                                        startActivity(new Intent(ActivityMainList.this, ActivityAbout.class));
                                        break;
                                    }
                                case 6:
                                    {
                                        LanguageDialogFragment dlg = new LanguageDialogFragment();
                                        dlg.show(getSupportFragmentManager(), LanguageDialogFragment.class.getName());
                                        break;
                                    }
                                default:
                                    {
                                        // An identifier outside 1 to 6 only logs an error.
                                        Log.e(TAG, "Drawer ID is not defined: " + drawerItem.getIdentifier());
                                        break;
                                    }

                            }
                        }
                        // Returning false for every item leaves the drawer's default click
                        // handling to the library.
                        return false;
                    }
                })
                .withSavedInstance(bundle)
                .build();
    }

    /**
     * Reads the "gcm_message" extra of the launching intent, parses it as JSON into a GcmMessage
     * and picks a dialog by its numeric type. Types 1, 2, 4, 5 and 6 build a dialog; any other
     * type only logs the raw text. It runs last in onCreate because the handlers use serverClient
     * and preferences, and the cart-sharing handler calls onItemSelected, which needs
     * interstitialAd.
     */
    private void handleGcmMessage()
    {
        Intent intent = getIntent();
        final String message = intent.getStringExtra("gcm_message");
        // Without the extra this is a normal launch, and nothing happens.
        if (message != null)
        {
            try
            {
                // Malformed JSON throws here and lands in the catch below, so a bad payload shows
                // no dialog.
                final GcmMessage msgObj = new com.google.gson.Gson().fromJson(message, GcmMessage.class);
                InputDialog dlg = null;
                switch (msgObj.getType())
                {
                    // Invitation request: the answer and the invitation options from the payload
                    // go back through the server client.
                    case 1:
                        {
                            // The sender names the inviter in the message text; the data holds
                            // invitation options that are sent back only on acceptance.
                            final String from = msgObj.getSender();
                            final String options = msgObj.getData();
                            dlg = new InputDialog(this,
                                    getString(R.string.app_name),
                                    getString(R.string.invitation_request_dialog, from),
                                    getString(R.string.yes),
                                    getString(R.string.no),
                                    false, null);
                            dlg.positiveListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Accepting sends the options back to the server, while
                                    // declining sends null options.
                                    serverClient.respondToInvitation(true, options);
                                    dialog.dismiss();
                                }
                            };
                            dlg.negativeListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    serverClient.respondToInvitation(false, null);
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    // Invitation response: the sender is who answered; a data value of 2 means
                    // accepted, and any other number means rejected.
                    case 2:
                        {
                            final String sender = msgObj.getSender();
                            // Non-numeric data throws NumberFormatException, which the catch
                            // below swallows, so no dialog appears.
                            final int type = Integer.parseInt(msgObj.getData());
                            dlg = new InputDialog(this,
                                    getString(R.string.app_name),
                                    type == 2 ?
                                            getString(R.string.invitation_response_accepted, sender) :
                                            getString(R.string.invitation_response_rejected, sender),
                                    getString(R.string.ok),
                                    null,
                                    false, null);
                            dlg.positiveListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Example: data "2" gives type 2, so OK stores the invited
                                    // email as the member email; data "3" clears the member email
                                    // to null.
                                    if (type == 2)
                                        preferences.setMemberEmail(preferences.getInvitedEmail());
                                    else
                                        preferences.setMemberEmail(null);
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    case 4:
                        {
                            // Here the data field says whose cart to fetch, and the sender is used
                            // only in the dialog text.
                            final String from = msgObj.getData();
                            // The shared cart is fetched as soon as the message is handled, before
                            // the user answers; the dialog only decides whether to jump to it.
                            serverClient.fetchSharedCart(from);
                            final String sender = msgObj.getSender();
                            dlg = new InputDialog(this,
                                    getString(R.string.app_name),
                                    getString(R.string.cart_sharing, sender),
                                    getString(R.string.ok),
                                    getString(R.string.later),
                                    false, null);
                            dlg.positiveListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // MY_CART is opened through onItemSelected, so single-pane
                                    // mode starts the details screen and two-pane mode replaces
                                    // the detail fragment.
                                    AppState.selectedGroup = ItemCategory.MY_CART.toString();
                                    onItemSelected(AppState.selectedGroup);
                                    dialog.dismiss();
                                }
                            };
                            dlg.negativeListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    case 5:
                        {
                            final String from = msgObj.getData();
                            // All stored shopping items are deleted as soon as this message is
                            // handled; the dialog that follows only reports it and names the data
                            // value as the person who finished.
                            final ShoppingItemDao cartManager = new ShoppingItemDao(this);
                            cartManager.deleteAll();
                            dlg = new InputDialog(this,
                                    getString(R.string.app_name),
                                    getString(R.string.done_shopping_yes, from),
                                    getString(R.string.ok),
                                    null,
                                    false, null);
                            dlg.positiveListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    case 6:
                        {
                            dlg = new InputDialog(this,
                                    getString(R.string.app_name),
                                    getString(R.string.new_update),
                                    getString(R.string.ok),
                                    getString(R.string.later),
                                    false, null);
                            dlg.positiveListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // The market URI points at this app's own package, and the
                                    // dialog is dismissed before leaving for the store.
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                    dialog.dismiss();
                                    startActivity(goToMarket);
                                }
                            };
                            dlg.negativeListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    default:
                        {
                            // Unknown types are logged with the whole raw message.
                            Log.e(TAG, message);
                            break;
                        }
                }
                // dlg stays null for unknown types, so no dialog appears.
                if (dlg != null)
                {
                    dialog = dlg;
                    // Not cancelable, so back or a tap outside cannot close it; only its buttons
                    // can.
                    dialog.setCancelable(false);
                    dialog.showDialog();
                }
            }
            catch (Exception e)
            {
                // Any failure, whether a parse error or a bad number, is printed and swallowed so
                // startup continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for push on a background thread and sends the new id to the server. It is skipped
     * on the first run and whenever a push id is already stored, and any failure is only logged.
     */
    @SuppressLint("StaticFieldLeak")
    private void registerGcm()
    {
        // firstRun is read in onCreate just before this call, so the very first launch never
        // registers here.
        if (firstRun || preferences.getGcmId() != null)
            return;
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                try
                {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    // serverClient must already exist; onCreate creates it on the line before
                    // calling this method.
                    serverClient.updateGcmId(regid);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, ex.toString());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Gives callers the detail fragment shown in two-pane mode; null in single-pane mode or before
     * any choice.
     */
    public ShoppingListFragment getDetailFragment()
    {
        return detailFragment;
    }

    /**
     * Called by the master list fragment and by the cart-sharing dialog when a group is chosen. An
     * interstitial is shown first if one has finished loading. The group id is then passed as
     * "group_id" either to a new detail fragment or to ActivityDetails.
     */
    @Override
    public void onItemSelected(String item_id)
    {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        if (twoPane)
        {
            Bundle arguments = new Bundle();
            arguments.putString("group_id", item_id);
            detailFragment = new ShoppingListFragment();
            detailFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, detailFragment)
                    .commit();
            // The title is the string resource whose name equals the group id.
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(ResourceUtils.getStringByName(this, item_id));
        }
        else
        {
            Intent intent = new Intent(this, ActivityDetails.class);
            intent.putExtra("group_id", item_id);
            startActivity(intent);
        }
    }

    /**
     * Back first closes an open drawer; otherwise two presses within 2000 ms are needed to leave.
     * Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 passes 12000 >
     * 11500 and exits, while one at 12500 shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen())
            drawer.closeDrawer();
        else if (lastBackPressTime + 2000 > System.currentTimeMillis())
            super.onBackPressed();
        else
        {
            AppUtils.showToast(this, getString(R.string.pressBackToExit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * The display setting is applied before the layout is inflated, and the toolbar and header
     * exist before the drawer is built on them. serverClient is made before registerGcm uses it,
     * and the ad exists before handleGcmMessage can route to onItemSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
        preferences = new AppPreferences(sharedPreferences);
        AppUtils.applyDisplaySetting(preferences.getDisplaySetting(), this);
        setContentView(R.layout.main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, no support action bar is set here.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        firstRun = preferences.isFirstRun();
        setupAccountHeader(savedInstanceState);
        setupDrawer(savedInstanceState);
        // On first run the drawer opens at once to show the available actions.
        if (firstRun)
            drawer.openDrawer();
        serverClient = new ServerClient(this, preferences);
        registerGcm();

        // Two-pane mode is detected from the layout: only a visible detail container counts, so a
        // hidden one still gives single-pane. AppState.twoPane shares the result with other
        // screens.
        View detail = findViewById(R.id.detail_container);
        twoPane = false;
        if (detail != null && detail.getVisibility() == View.VISIBLE)
            twoPane = true;
        AppState.twoPane = twoPane;
        if (twoPane)
        {
            // In two-pane mode the master list gets choice mode turned on, while single-pane mode
            // locks the screen to portrait.
            FragmentMainList master = (FragmentMainList) getSupportFragmentManager().findFragmentById(R.id.master_list);
            master.setChoiceModeEnabled(true);
        }
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        // The ad loads asynchronously, and onItemSelected shows it only once isLoaded reports
        // true.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Default items load in the background only while AppState.defaultItems is empty.
        if (AppState.defaultItems.isEmpty())
            new LoadItemsTask().execute();

        // Cart titles are rewritten only when the stored flag asks for it; the task clears the
        // flag when done.
        if (preferences.shouldUpdateCartItems())
            new UpdateCartTitlesTask(this).execute();

        // App launches are passed to the rating helper only for signed-in users.
        if (AppUtils.isSignedIn(this))
            AppRater.onAppLaunched(this);

        handleGcmMessage();
    }

    /**
     * Rewrites the stored titles of cart items from their image ids on a background thread, then
     * clears the update flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateCartTitlesTask extends AsyncTask<Void, Void, Void>
    {
        private Context context;
        private ShoppingItemDao store;

        UpdateCartTitlesTask(Context context)
        {
            this.context = context;
            // The DAO is created on the calling thread when the task is built and is then used
            // from the background thread.
            store = new ShoppingItemDao(this.context);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Titles of the cart's items are rewritten in the current language; own
            // items are left unchanged.
            for (String groupId : store.getGroupIds())
            {
                if (ItemCategory.OWN_ITEM.toString().equals(groupId))
                    continue;
                for (ShoppingItem item : store.getItemsByGroup(groupId))
                {
                    // The title comes from the resource tied to the item's image id, so it follows
                    // the current language.
                    String title = ResourceUtils.getTitleByImageId(context, item.getImageId());
                    store.updateTitle(item.getItemId(), title);
                }
            }
            // Cleared after all groups are processed, so later launches skip this task until the
            // flag is set again.
            preferences.setUpdateCartItems(false);
            return null;
        }
    }

    /**
     * Fills the default item catalogue in the background, with this activity as context.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadItemsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            AppUtils.loadDefaultItems(ActivityMainList.this);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onDestroy()
    {
        // The cart save is started on a background thread just before teardown, so it keeps using
        // preferences and serverClient after super.onDestroy returns.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Save the last state
                if (preferences.getCartItems().size() > 0)
                    if (AppState.ownsCart || (!preferences.isCartLocked())) // This if statement guarantee that our cart isn't locked
                        serverClient.saveState();
                return null;
            }
        }.execute();
        super.onDestroy();
    }

    /**
     * Recreates the preferences wrapper if it is missing, then handles the first run, push
     * registration and a header that no longer matches the sign-in state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sharedPreferences == null || preferences == null)
        {
            sharedPreferences = getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
            preferences = new AppPreferences(sharedPreferences);
        }
        // On first run, notifications are reset and the login screen opens; the stored flag is set
        // to false so later launches skip this.
        if (firstRun)
        {
            AppUtils.resetNotifications(this);
            startActivity(new Intent(this, ActivityLogin.class));
            preferences.setFirstRun(false);
            // Cleared here too, or returning from the login screen would open it again.
            firstRun = false;
        }
        // A signed-in user with no stored push id is registered through a new ActivityUserProfile
        // instance.
        if (preferences.isUserSignedIn() && preferences.getGcmId() == null)
            new ActivityUserProfile().registerForPush(preferences, this);
        // The header is refreshed only when it disagrees with the sign-in state: signed in but
        // showing an empty email, or signed out but still showing one. Example: after sign-out the
        // header still shows an email, so name, email and avatar are reloaded from preferences.
        if ((preferences.isUserSignedIn() && profile.getEmail().toString().isEmpty()) || (!preferences.isUserSignedIn() && !profile.getEmail().toString().isEmpty()))
        {
            profile.withName(AccountHelper.getDisplayName(preferences, getResources()));
            profile.withEmail(AccountHelper.getAccountEmail(preferences));
            profile.withIcon(AccountHelper.getAccountAvatar(preferences, getResources()));
            accountHeader.updateProfile(profile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drawer and header each write their state into the same bundle, which then goes to the
        // superclass; setupAccountHeader and setupDrawer read it back through withSavedInstance.
        outState = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(accountHeader.saveInstanceState(outState));
    }
}
