/*
 * Shows the signed-in user's profile and lets them invite one other member by email, sign out, or
 * register the device for push messages. onCreate loads the stored preferences, applies the saved
 * language and binds the views, and onResume refreshes them from the preferences each time the
 * screen returns. onResume also chooses between the connected state and the pending-invitation
 * state, creates a fresh ServerClient and starts push registration when no GCM id is stored. An
 * invitation goes through serverClient.validateAndInvite and the invited address is saved, so
 * later resumes keep showing it as pending. Sign-out clears both login sessions and the account
 * fields in the preferences.
 */
package com.dordatro.shoppy.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.auth.FirebaseAuth;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.dialogs.InputDialog;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AccountHelper;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.ServerClient;
import com.dordatro.shoppy.widgets.CircularImageView;

import java.io.IOException;

public class ActivityUserProfile extends AppCompatActivity
    implements View.OnClickListener {

  /**
   * Created again in each onResume and used both by the invite button and by the push registration
   * callback.
   */
  private ServerClient serverClient;
  private GoogleCloudMessaging gcmClient;
  /**
   * Written on the background thread in doInBackground and read on the UI thread in onPostExecute.
   * Until a registration succeeds it stays empty, so a failed register call sends nothing to the
   * server.
   */
  private String registrationId = "";

  private AppPreferences prefs;
  private CircularImageView photoView;
  private TextView userNameView;
  private TextView emailView;
  private TextView connectedView;
  private TextView sentRequestView;
  private Button inviteButton;
  private EditText emailInput;

  @Override protected void onCreate(Bundle savedBundleInstance) {
    super.onCreate(savedBundleInstance);
    // Initialised here so that LoginManager can be used in the sign-out handler.
    FacebookSdk.sdkInitialize(this);
    SharedPreferences sharedPrefs =
        getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
    prefs = new AppPreferences(sharedPrefs);
    // Applied before setContentView, so the layout's strings are inflated in the stored language.
    AppUtils.setLocale(prefs.getLanguage(), this);

    setContentView(R.layout.activity_user_profile);
    // The orientation is locked to portrait only while AppState.isSyncing is false; during a sync
    // the system's orientation behaviour is left as it is.
    if (!AppState.isSyncing) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    photoView = (CircularImageView) findViewById(R.id.user_profile_photo);
    userNameView = (TextView) findViewById(R.id.user_name);
    emailView = (TextView) findViewById(R.id.user_email);
    emailInput = (EditText) findViewById(R.id.email_member);
    inviteButton = (Button) findViewById(R.id.btn_send_invitation);
    connectedView = (TextView) findViewById(R.id.you_are_connected);
    sentRequestView = (TextView) findViewById(R.id.sent_request);

    // The typefaces are static fields of ActivityMainList, so this screen uses the same fonts as
    // that activity.
    userNameView.setTypeface(ActivityMainList.lightTypeface);
    emailView.setTypeface(ActivityMainList.lightTypeface);
    emailInput.setTypeface(ActivityMainList.lightTypeface);
    sentRequestView.setTypeface(ActivityMainList.lightTypeface);
    connectedView.setTypeface(ActivityMainList.lightTypeface);
    inviteButton.setTypeface(ActivityMainList.regularTypeface);

    inviteButton.setOnClickListener(this);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_user_profile, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      // Sign-out needs a network connection. Without one, a dialog is shown and the event is still
      // consumed, because the method returns true.
      case R.id.action_signout:
        if (!AppUtils.isNetworkConnected(this)) {
          AppUtils.showNoInternetDialog(this);
          break;
        }
        showSignOutDialog();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  private void showSignOutDialog() {
    final InputDialog dialog = new InputDialog(this,
        getString(R.string.action_sign_out),
        getString(R.string.confirm_sign_out),
        getString(R.string.yes),
        getString(R.string.no),
        false,
        null);

    dialog.positiveListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        // Both the Firebase and the Facebook sessions are ended first, then the account data and
        // the sign-in, GCM id, member and invite fields are cleared. After the next sign-in,
        // onResume sees a null GCM id and registers again.
        AccountHelper.resetAccount(prefs, getResources());
        prefs.setUserSignedIn(false);
        prefs.setGcmId(null);
        prefs.setMemberEmail(null);
        prefs.setInvitedEmail(null);
        dialog.dismiss();
        finish();
      }
    };
    dialog.negativeListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    };
    dialog.showDialog();
  }

  @SuppressLint("StaticFieldLeak")
  public void registerForPush(final AppPreferences prefs, final Activity activity) {
    if (AppUtils.checkGooglePlayServices(activity)) {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          try {
            if (gcmClient == null) {
              gcmClient = GoogleCloudMessaging.getInstance(
                  activity.getApplicationContext());
            }
            registrationId = gcmClient.register("YOUR_GCM_SENDER_ID");
          } catch (IOException e) {
            e.printStackTrace();
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          // isEmpty also covers a null id, so the server is told only about a real registration
          // id.
          if (!TextUtils.isEmpty(registrationId)) {
            // onResume always creates serverClient first, but this method is public, so it can be
            // reached with no client yet.
            if (serverClient == null) {
              serverClient = new ServerClient(activity, prefs);
            }
            serverClient.updateGcmId(registrationId);
          }
        }
      }.execute();
    }
  }

  @Override protected void onResume() {
    // The login screen is started, but this method still goes on to fill the views from the
    // preferences.
    if (!prefs.isUserSignedIn()) {
      startActivity(new Intent(ActivityUserProfile.this, ActivityLogin.class));
    }
    super.onResume();
    userNameView.setText(AccountHelper.getDisplayName(prefs, getResources()));
    emailView.setText(AccountHelper.getAccountEmail(prefs));
    photoView.setImageBitmap(AccountHelper.getAccountAvatar(prefs, getResources()));
    // A connected member takes precedence: the invite controls are hidden and only the connection
    // text shows. A pending invite is shown only when there is no member. With neither, the views
    // keep their layout defaults.
    if (prefs.getMemberEmail() != null) {
      connectedView.setVisibility(View.VISIBLE);
      connectedView.setText(getString(R.string.you_are_connected,
          prefs.getMemberEmail()));
      findViewById(R.id.share_with_member).setVisibility(View.GONE);
      sentRequestView.setVisibility(View.GONE);
      inviteButton.setVisibility(View.GONE);
      emailInput.setVisibility(View.GONE);
    } else if (prefs.getInvitedEmail() != null) {
      sentRequestView.setVisibility(View.VISIBLE);
      sentRequestView.setText(getString(R.string.sent_request,
          prefs.getInvitedEmail()));
    }

    // Register for GCM messages.
    serverClient = new ServerClient(this, prefs);
    // Runs only for a signed-in user with no stored GCM id. Sign-out sets that id to null, so the
    // check passes again after the next sign-in.
    if (prefs.isUserSignedIn() && prefs.getGcmId() == null) {
      registerForPush(prefs, this);
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_send_invitation:
        // The address is refused if it is empty, malformed, or equal to the user's own email
        // ignoring case. The message is chosen in that order. For example, "" gives empty_mail,
        // "abc" gives wrong_mail, and the user's own address in capitals gives yourself.
        String inviteeMail = emailInput.getText().toString();

        if (!AppUtils.isNetworkConnected(this)) {
          AppUtils.showNoInternetDialog(this);
          break;
        } else if (prefs.getUserEmail().equalsIgnoreCase(inviteeMail)
            || TextUtils.isEmpty(inviteeMail)
            || !AppUtils.isValidEmail(inviteeMail)) {
          String alertMessage = getString(R.string.yourself);
          if (TextUtils.isEmpty(inviteeMail)) {
            alertMessage = getString(R.string.empty_mail);
          } else if (!AppUtils.isValidEmail(inviteeMail)) {
            alertMessage = getString(R.string.wrong_mail);
          }
          final InputDialog dialog = new InputDialog(this,
              getString(R.string.warning),
              alertMessage,
              getString(R.string.ok),
              null,
              false,
              null);
          dialog.positiveListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
              dialog.dismiss();
            }
          };
          dialog.showDialog();
        } else {
          // After sending, the field is cleared, the pending text is shown and the address is
          // stored, so onResume shows the same pending state later.
          serverClient.validateAndInvite(inviteeMail);
          emailInput.clearFocus();
          emailInput.setText("");
          sentRequestView.setVisibility(View.VISIBLE);
          sentRequestView.setText(getString(R.string.sent_request,
              inviteeMail));
          prefs.setInvitedEmail(inviteeMail);
        }
        break;
      default:
        break;
    }
  }
}
