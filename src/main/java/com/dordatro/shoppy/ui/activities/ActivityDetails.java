package com.dordatro.shoppy.ui.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.fragments.ShoppingListFragment;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ResourceUtils;

@SuppressLint("Wakelock")
public class ActivityDetails extends AppCompatActivity {

    private ShoppingListFragment listFragment;
    /**
     * Read from the launching intent on every creation, so back and up keep the cart confirmation
     * after a recreation.
     */
    private String groupId;

    @Override
    public void onBackPressed() {
        // Leaving the cart asks the fragment for confirmation instead of closing right away.
        if (groupId != null &&  groupId.equals(ItemCategory.MY_CART.toString())){
            listFragment.confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("ShoppingList_Prefs", MODE_PRIVATE);
        AppPreferences appPrefs = new AppPreferences(prefs);
        AppUtils.setLocale(appPrefs.getLanguage(),this);

        setContentView(R.layout.activity_detail);

        // check whether toolbar is present or not
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Check if dual panes mode, making sure that this activity is destroyed.
        boolean isTwoPane = getResources()
                .getBoolean(R.bool.has_two_panes);
        // On two-pane layouts this activity closes itself. finish() does not stop the rest of
        // onCreate, hence the else branch.
        if(isTwoPane){
            finish();
        }else {
            // Lock portrait orientation, except while syncing.
            if (!AppState.isSyncing) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // savedInstanceState is non-null when there is fragment state
            // saved from previous configurations of this activity
            // (e.g. when rotating the screen from portrait to landscape).
            // In this case, the fragment will automatically be re-added
            // to its container so we don't need to manually add it.
            // A missing extra gives null, which is passed on to the fragment as its group id.
            groupId = getIntent().getStringExtra("group_id");
            if (savedInstanceState == null) {
                listFragment = new ShoppingListFragment();
                // pass the group id from the intent extras to the fragment
                Bundle arguments = new Bundle();
                arguments.putString("group_id", groupId);

                listFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.detail_container, listFragment)
                        .commit();
            } else {
                listFragment = (ShoppingListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.detail_container);
            }

            if(toolbar != null) {
                // set title from string resource name
                getSupportActionBar().setTitle(ResourceUtils.getStringByName(this,groupId));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same cart check as onBackPressed, so up and back behave alike.
            if (groupId != null &&  groupId.equals(ItemCategory.MY_CART.toString())){
                listFragment.confirmExit();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
