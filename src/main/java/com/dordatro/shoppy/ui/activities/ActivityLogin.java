/*
 * Signs the user in with Google or Facebook, turns the provider token into a Firebase credential,
 * and stores the resulting profile in the app preferences. onCreate either reuses an existing
 * Firebase user or, when there is none, builds the Google client, the auth listener and the
 * Facebook callback. Both sign-in paths end in onUserSignedIn, which fills a User, tags
 * Crashlytics and starts SaveUserTask. That task writes the profile, downloads and encodes the
 * picture, then closes the screen. Google results arrive in onActivityResult under request code 1,
 * and the same method also feeds Facebook results to the callback manager.
 */
package com.dordatro.shoppy.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.model.User;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = ActivityLogin.class.getName();

    // widgets
    private SignInButton googleSignInButton;
    private LoginButton facebookLoginButton;
    /**
     * Set only when the Play Services check in onCreate passes; SaveUserTask shows and hides it
     * together with both sign-in buttons.
     */
    private ProgressBar progressBar;

    // callbacks
    private CallbackManager callbackManager;
    /**
     * Created only when no user was signed in at start; onStart adds it and onStop removes it.
     */
    private FirebaseAuth.AuthStateListener authListener;

    // google signin objects
    private GoogleApiClient googleApiClient;
    /**
     * Assigned only in setupAuthListener, so it stays null when a user was already signed in, and
     * onStart then registers nothing.
     */
    private FirebaseAuth firebaseAuth;

    // facebook user id
    private String facebookUserId = "";

    // app preferences
    private AppPreferences prefs;

    /**
     * On success the Firebase user goes on to onUserSignedIn; on failure only an error is logged,
     * so the sign-in buttons stay visible.
     */
    private void signInWithFacebook(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            FirebaseUser user = task.getResult().getUser();
                            Log.d(TAG, "FB signInWithCredential ok: ", task.getException());
                            onUserSignedIn(user);
                        }else{
                            Log.e(TAG, "FB signInWithCredential ko: ", task.getException());
                        }
                    }
                }
        );
    }

    private void signInWithGoogle(final GoogleSignInAccount acct) {
        // The Google ID token is the credential; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(ActivityLogin.this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            // The Google flag is stored only once the Google sign-in succeeded.
                            prefs.setGoogleUser(true);
                            onUserSignedIn(user);
                        }else {
                            Log.e(TAG, "signInWithCredential", task.getException());
                        }
                    }
                });
    }

    /**
     * A null user does nothing, which is how cancelled or failed sign-ins end, leaving the screen
     * open.
     */
    private void onUserSignedIn(FirebaseUser user) {
        if(user != null){
            User userInfo = new User();
            userInfo.setEmail(user.getEmail());
            userInfo.setName(user.getDisplayName());
            Uri uri = user.getPhotoUrl();
            // The user's profile picture url
            if(uri != null) {
                userInfo.setImageUrl(uri.toString());
            }
            // If users signs in with Facebook,
            // the photo url is not supplied.
            // We build a new url from the user id
            if(!facebookUserId.equals("") ) {
                // A non-empty Facebook id overrides any Firebase photo url with a Graph picture
                // address built from that id, asking for the large size.
                String picUrl = "https://graph.facebook.com/" + facebookUserId + "/picture?type=large";
                userInfo.setImageUrl(picUrl);
            }
            // define the user with the Crashlytics Kit.
            Crashlytics.setUserIdentifier(user.getUid());
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setUserName(user.getDisplayName());

            // save the user to the preferences
            new SaveUserTask(userInfo).execute();
        }
    }

    /**
     * Requests an ID token for the server client id from resources, which signInWithGoogle needs,
     * plus the email. enableAutoManage ties the client's connection to this activity's lifecycle
     * and sends connection failures to onConnectionFailed.
     */
    private void buildGoogleClient() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_server_id))
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void setupAuthListener(){
        firebaseAuth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener(){
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth != null) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is signed in
                        Log.e(TAG, "onAuthStateChanged:signed_in: " + user.getUid());
                        authListener.onAuthStateChanged(null);
                    } else {
                        // User is signed out
                        Log.e(TAG, "onAuthStateChanged:signed_out");
                    }
                    // Called for both states; when signed out the user is null and onUserSignedIn
                    // returns without effect.
                    onUserSignedIn(user);
                }
            }
        };
    }

    /**
     * Must run after onCreate has looked up the Facebook button. It asks for email and public
     * profile; cancel and error both go through onUserSignedIn(null), which does nothing.
     */
    private void setupFacebookLogin(){
        // Create a callback manager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();
        // setReadPermissions for Facebook login.
        facebookLoginButton.setReadPermissions("email", "public_profile");
        // Register a callback to respond to the user login result.
        facebookLoginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        // Stored before the Firebase exchange so that onUserSignedIn can build the
                        // picture url from it.
                        facebookUserId = token.getUserId();
                        signInWithFacebook(token);
                    }

                    @Override
                    public void onCancel() { onUserSignedIn(null); }

                    @Override
                    public void onError(FacebookException exception) { onUserSignedIn(null); }
                });

    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // request code 1: Google sign in
        startActivityForResult(signInIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the Google flow, is handled here. Every result is then also passed
        // to the Facebook callback manager, which is null when a user was already signed in at
        // start.
        switch (requestCode){
            case 1:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A failed or cancelled Google sign-in ends in onUserSignedIn(null), so nothing is
                // saved and the buttons stay visible.
                if (result.isSuccess()) {
                    // Google signin was successful, authenticate with Firebase
                    // signInWithCredential
                    GoogleSignInAccount account = result.getSignInAccount();
                    signInWithGoogle(account);
                } else { onUserSignedIn(null); }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the main list is opened as the up target.
        super.onBackPressed();
        NavUtils.navigateUpTo(this,new Intent(this, ActivityMainList.class));
    }

    @Override
    public void onClick(View v) {
        // Only the Google button uses this listener; the Facebook button reports through its own
        // callback.
        switch (v.getId()){
            case R.id.sign_in_google_button:
                startGoogleSignIn();
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //initialize the Facebook SDK
        FacebookSdk.sdkInitialize(this);
        // The stored language is applied before setContentView inflates the layout.
        SharedPreferences sharedPrefs = getSharedPreferences("ShoppingList_Prefs", MODE_PRIVATE);
        prefs = new AppPreferences(sharedPrefs);
        AppUtils.setLocale(prefs.getLanguage(),this);

        setContentView(R.layout.activity_user_login);
        // Lock portrait orientation, except while syncing.
        if (!AppState.isSyncing) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // check whether toolbar is present or not
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without Play Services nothing is looked up or wired: the buttons, progress bar and
        // listeners stay null and only an error is logged.
        if(AppUtils.checkGooglePlayServices(this)) {
            // registration text
            TextView registration = (TextView) findViewById(R.id.registration);
            // The Html.fromHtml overload that takes a mode flag exists from Android N; older
            // releases use the single-argument form.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                registration.setText(Html.fromHtml(getString(R.string.registration), Html.FROM_HTML_MODE_LEGACY));
            }else {
                registration.setText(Html.fromHtml(getString(R.string.registration)));
            }
            // Uses a typeface held in a static field of ActivityMainList.
            registration.setTypeface(ActivityMainList.lightTypeface);

            progressBar = (ProgressBar) findViewById(R.id.login_progress);
            googleSignInButton = (SignInButton) findViewById(R.id.sign_in_google_button);
            facebookLoginButton = (LoginButton) findViewById(R.id.sign_in_facebook_button);
            googleSignInButton.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_DARK);

            //set click listeners
            googleSignInButton.setOnClickListener(this);

            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = auth.getCurrentUser();
            // An existing Firebase user skips all client and listener setup and is saved at once,
            // which then closes the screen.
            if(currentUser != null){
                onUserSignedIn(currentUser);
            }else{
                // build Google API client
                buildGoogleClient();
                // setup auth state listener
                setupAuthListener();
                // setup facebook login
                setupFacebookLogin();
            }
        }else {
            Log.e(TAG,"Play Services should be updated");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home always goes up to the main list instead of only finishing.
            NavUtils.navigateUpTo(this,new Intent(this, ActivityMainList.class));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because firebaseAuth is set only when setupAuthListener ran.
        if (firebaseAuth != null) {
            firebaseAuth.addAuthStateListener(authListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null && firebaseAuth != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }
    }

    /**
     * Saves one User away from the main thread. While it runs, both sign-in buttons are hidden and
     * an indeterminate progress bar is shown. The activity finishes when it is done, whether or
     * not the save succeeded.
     */
    private class SaveUserTask extends AsyncTask<Void, Void, Void> {

        private User userInfo;

        SaveUserTask(User userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            googleSignInButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The profile fields and the signed-in flag are written before the picture
                // download. A missing or unreachable image url throws below and is only logged, so
                // the user still counts as signed in.
                prefs.setUserName(userInfo.getName());
                prefs.setUserEmail(userInfo.getEmail());
                prefs.setUserImageUrl(userInfo.getImageUrl());
                prefs.setUserSignedIn(true);

                InputStream in = new URL(userInfo.getImageUrl()).openStream();
                Bitmap img = BitmapFactory.decodeStream(in);
                in.close();
                // The decoded bitmap is kept in the preferences as a string made by
                // BitmapUtil.encode.
                prefs.setUserImage(BitmapUtil.encode(img));

            }catch (Exception e) {
                Log.e(TAG,String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            progressBar.setVisibility(View.GONE);
            // Runs after doInBackground even when it caught an exception, so the screen always
            // closes once a save was started.
            finish();
        }
    }
}
