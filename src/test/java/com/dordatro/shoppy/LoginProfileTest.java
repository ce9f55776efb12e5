/*
 * Robolectric tests of Google and Facebook sign-in, the user profile screen, invitations and
 * sign-out, with push registration and messages going through a local SyncServer. Each test signs
 * out of FirebaseAuth, starts a fresh server on a free port and points server_url at it; tearDown
 * stops the server. Provider sign-in screens are not run. Instead, the activity each button starts
 * is answered with a result built here, carrying name, email and photo extras.
 */
package com.dordatro.shoppy;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.activities.ActivityLogin;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.ui.activities.ActivityUserProfile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        server = SyncServer.start(0);
        sharedPrefs().edit().putString("server_url", server.url()).putBoolean("first_run", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity login() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** Answers the sign-in screen the button started (Google: code 1, Facebook: 64206). */
    private static void answer(Activity a, int button, int result, Intent data) {
        // The click starts the provider screen for a result, and receiveResult hands a result back
        // as if that screen had returned. settle then lets the follow-up work finish.
        a.findViewById(button).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, data);
        settle();
    }

    private static Intent account(String name, String email) {
        return new Intent().putExtra("name", name).putExtra("email", email);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void googleSignInSavesUserAndCloses() {
        Activity a = login();
        // A local image file URI, so loading the profile picture needs no network.
        String picture = new File("src/main/res/drawable-nodpi/bread.png").toURI().toString();
        answer(a, R.id.sign_in_google_button, Activity.RESULT_OK,
                account("Ann Lee", "ann@example.com").putExtra("photo_url", picture));
        // Saving finishes after the result arrives, so the test waits for the screen to close.
        waitFor(a::isFinishing);
        AppPreferences p = prefs();
        assertEquals("Ann Lee", p.getUserName());
        assertEquals("ann@example.com", p.getUserEmail());
        assertEquals(picture, p.getUserImageUrl());
        assertTrue(p.isUserSignedIn() && p.isGoogleUser());
        // The picture is stored in the preferences later still.
        waitFor(() -> prefs().getUserImage() != null);
    }

    @Test
    public void facebookCancelFailureAndSignedInUser() {
        Activity a = login();
        // A cancel, and a Google result without account extras, both leave the screen open and no
        // one signed in.
        answer(a, R.id.sign_in_facebook_button, Activity.RESULT_CANCELED, null);
        answer(a, R.id.sign_in_google_button, Activity.RESULT_OK, new Intent());
        assertFalse(a.isFinishing());
        assertFalse(prefs().isUserSignedIn());
        answer(a, R.id.sign_in_facebook_button, Activity.RESULT_OK,
                account("Bo Kim", "bo@example.com").putExtra("id", "4711"));
        waitFor(a::isFinishing);
        assertEquals("bo@example.com", prefs().getUserEmail());
        // For Facebook, the picture URL is built from the account id.
        assertEquals("https://graph.facebook.com/4711/picture?type=large", prefs().getUserImageUrl());
        // Still signed in with the provider: the next login screen saves and closes at once.
        sharedPrefs().edit().clear().commit();
        // The preferences were cleared but the provider session remains, so a new login screen
        // saves the current user and closes without a click.
        Activity again = login();
        waitFor(again::isFinishing);
        assertEquals("Bo Kim", prefs().getUserName());
    }

    @Test
    public void backClosesLogin() {
        // navigateUpTo's return to the main list happens in the system's task stack, which
        // Robolectric does not model; the screen must close and leave no sign-in.
        Activity a = login();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(prefs().isUserSignedIn());
    }

    /**
     * Writes a signed-in account straight into the preferences, skipping the login screen.
     */
    private static void signIn(String email) {
        sharedPrefs().edit().putBoolean("user_signed_in", true).putString("user_name", "Ann")
                .putString("user_email", email).commit();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void invite(Activity a, String email) {
        ((TextView) a.findViewById(R.id.email_member)).setText(email);
        a.findViewById(R.id.btn_send_invitation).performClick();
    }

    @Test
    public void profileShowsAccountInvitesAndRegistersPush() {
        signIn("ann@example.com");
        get(server.url() + "register?user=bo@example.com&id=b1");
        Activity a = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        assertEquals("Ann", text(a, R.id.user_name));
        assertEquals("ann@example.com", text(a, R.id.user_email));
        // The photo view has a drawable even though no picture URL was saved.
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.user_profile_photo)).getDrawable());
        // Opening the profile registers for push: the server records an id starting with "gcm-",
        // and the app stores it.
        waitFor(() -> get(server.url() + "gcm-id?user=ann@example.com").startsWith("gcm-"));
        waitFor(() -> prefs().getGcmId() != null);
        invite(a, "bo@example.com");
        // The invitation reaches the server as a message of type 1 for the invited user.
        waitFor(() -> get(server.url() + "messages?user=bo@example.com").contains("\"type\":1"));
        assertEquals(a.getString(R.string.sent_request, "bo@example.com"), text(a, R.id.sent_request));
        // A new profile screen still shows the sent-request line, so the invitation was stored.
        Activity again = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.sent_request).getVisibility());
        assertEquals(a.getString(R.string.sent_request, "bo@example.com"), text(again, R.id.sent_request));
    }

    @Test
    public void inviteWarningsOfflineAndConnectedMember() {
        signIn("ann@example.com");
        prefs().setGcmId("x");
        Activity a = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        // Empty, malformed and own addresses are each refused with their own dialog; the
        // own-address check ignores case.
        invite(a, "");
        assertEquals(a.getString(R.string.empty_mail), dialogText());
        invite(a, "bo@example");
        assertEquals(a.getString(R.string.wrong_mail), dialogText());
        invite(a, "ANN@example.com");
        assertEquals(a.getString(R.string.yourself), dialogText());
        // None of the refused invitations records an invited email.
        assertNull(prefs().getInvitedEmail());
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // With no active network, both invites and sign-out report that there is no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        invite(a, "bo@example.com");
        assertEquals(a.getString(R.string.no_internet_message), dialogText());
        // Sign-out is refused offline too, so the user stays signed in.
        shadowOf(a).clickMenuItem(R.id.action_signout);
        assertEquals(a.getString(R.string.no_internet_message), dialogText());
        assertNull(prefs().getInvitedEmail());
        assertTrue(prefs().isUserSignedIn());
        // With a member email stored, the profile shows the connection and hides the invite field
        // and button.
        prefs().setMemberEmail("bo@example.com");
        Activity b = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        assertEquals(b.getString(R.string.you_are_connected, "bo@example.com"), text(b, R.id.you_are_connected));
        assertEquals(View.GONE, b.findViewById(R.id.btn_send_invitation).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.email_member).getVisibility());
    }

    @Test
    public void signOutResetsAccount() {
        Activity l = login();
        // Signing in through the login screen also signs in FirebaseAuth, which sign-out must then
        // clear.
        answer(l, R.id.sign_in_google_button, Activity.RESULT_OK, account("Ann", "ann@example.com"));
        waitFor(l::isFinishing);
        prefs().setGcmId("x");
        prefs().setMemberEmail("bo@example.com");
        prefs().setInvitedEmail("bo@example.com");
        Activity a = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        // Sign-out asks for confirmation, and confirming closes the profile.
        shadowOf(a).clickMenuItem(R.id.action_signout);
        assertEquals(a.getString(R.string.confirm_sign_out), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertTrue(a.isFinishing());
        AppPreferences p = prefs();
        // Sign-out clears the sign-in flags, email, push id, member, invitation and the Firebase
        // user.
        assertFalse(p.isUserSignedIn() || p.isGoogleUser());
        assertEquals("", p.getUserEmail());
        assertNull(p.getGcmId());
        assertNull(p.getMemberEmail());
        assertNull(p.getInvitedEmail());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void mainScreenRegistersPushOnceSignedIn() {
        // Started signed out, the user signs in from the drawer and comes back to the main list.
        org.robolectric.android.controller.ActivityController<ActivityMainList> main =
                Robolectric.buildActivity(ActivityMainList.class).setup();
        // Lets the main list's start-up work finish while the user is still signed out.
        settle();
        signIn("ann@example.com");
        // Pausing and resuming models the return to the main list; resuming with a signed-in user
        // triggers push registration.
        main.pause().resume();
        waitFor(() -> get(server.url() + "gcm-id?user=ann@example.com").startsWith("gcm-"));
    }
}
