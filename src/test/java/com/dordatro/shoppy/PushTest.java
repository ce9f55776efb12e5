/*
 * Drives the app's push-message handling end to end against a local sync server started on a free
 * port for each test. A push is delivered as a broadcast to the receiver, which starts the
 * notification service; the helpers then run that service by hand. When the service posts a
 * notification, the helpers follow its content intent into the main list, which reads the message
 * and shows a dialog. Tests check the resulting dialogs, the stored cart, saved preferences and
 * the messages queued on the server. The helpers depend on ordering: push settles before reading
 * the started service, and open compares notifications from before and after the push.
 */
package com.dordatro.shoppy;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.receiver.GcmBroadcastReceiver;
import com.dordatro.shoppy.service.GCMNotificationService;
import com.dordatro.shoppy.ui.activities.ActivityDetails;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String ME = "me@example.com", BO = "bo@example.com";
    /**
     * Non-own items are stored with their drawable id as the image string, so the tests compare
     * against this form.
     */
    private final String bread = String.valueOf(R.drawable.bread);
    private SyncServer server;
    private ShoppingItemDao dao;

    @Before
    public void setUp() throws Exception {
        // These AppState collections are static and outlive a test, so they are cleared to keep
        // earlier tests from leaking items in.
        AppState.defaultItems.clear();
        AppState.listItemMaps.clear();
        AppState.ownItems.clear();
        // Port 0 lets the server choose any free port, and server.url() reports which one it got.
        server = SyncServer.start(0);
        // Points the app at the local server, skips first-run handling and signs in as "Ann" with
        // ME. The "m" push id matches the id ME registers in the invitation test.
        sharedPrefs().edit().putString("server_url", server.url()).putBoolean("first_run", false)
                .putBoolean("user_signed_in", true).putString("user_name", "Ann")
                .putString("user_email", ME).putString("gcm_id", "m").commit();
        dao = new ShoppingItemDao(context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(String path, String form) throws Exception {
        // The form goes in the query string and no body is sent. getResponseCode is what actually
        // sends the request, so the status assertion also fires the POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?" + form).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    private static List<Notification> notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Delivers a push broadcast as the push service does and runs the service it starts. */
    private static void push(String extra, String value) {
        // The explicit class makes the broadcast reach the receiver directly, without relying on
        // intent-filter matching.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(context(), GcmBroadcastReceiver.class).putExtra(extra, value));
        // Settling lets the receiver run so its service start is recorded before the next line
        // reads it.
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services and never runs them, so the service is built
        // with the recorded intent and its command is run here.
        Robolectric.buildIntentService(GCMNotificationService.class, service).create().startCommand(0, 1);
    }

    /** Pushes the message, opens the notification it posts and returns the main list it starts. */
    private static Activity open(String json) {
        // The notifications present before the push are copied so the one this push adds can be
        // found by difference.
        List<Notification> old = new ArrayList<>(notifications());
        push("json", json);
        waitFor(() -> notifications().size() > old.size());
        List<Notification> added = new ArrayList<>(notifications());
        added.removeAll(old);
        // The saved intent is the one the notification would launch. The test checks that it
        // targets the main list and carries the raw JSON as "gcm_message".
        Intent intent = shadowOf(added.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityMainList.class.getName(), intent.getComponent().getClassName());
        assertEquals(json, intent.getStringExtra("gcm_message"));
        // Building the main list with that intent makes it handle the message exactly as if the
        // notification had been tapped.
        return Robolectric.buildActivity(ActivityMainList.class, intent).setup().get();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Settling after the click lets any server call or main-thread work the button starts
        // finish before the test makes assertions.
        settle();
    }

    @Test
    public void itemsPushAddsToCartWithoutDoubles() {
        // Bread is already in the cart, so the pushed "BP;bread;1" must be merged with it. The
        // expected count is 3 rather than 4.
        dao.insert(new ShoppingItem("BP", bread, "Bread"));
        push("json", "{\"type\":3,\"sender\":\"" + BO + "\",\"data\":\"[\\\"BP;" + bread
                + ";1\\\",\\\"BP;" + R.drawable.croissant + ";1\\\",\\\"OI;Tea;1\\\"]\"}");
        waitFor(() -> dao.count() >= 3);
        settle();
        assertEquals(3, dao.count());
        assertNotNull(dao.findItem("BP", String.valueOf(R.drawable.croissant), null));
        // Own items carry their title in place of an image and are stored under the own-item icon.
        assertTrue(dao.exists("OI", String.valueOf(R.drawable.ic_own_item), "Tea"));
        // An items push changes the cart silently and posts no notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void invitationIsAnsweredThroughServer() throws Exception {
        post("register", "user=" + BO + "&id=b");
        post("register", "user=" + ME + "&id=m");
        post("invite", "user=" + BO + "&to=" + ME);
        // The server returns the queued messages as a JSON array. The substring strips the
        // brackets, which leaves the single invitation object.
        String queued = get(server.url() + "messages?user=" + ME);
        open(queued.substring(1, queued.length() - 1));
        assertEquals(context().getString(R.string.invitation_request_dialog, BO), dialogText());
        click(R.id.positiveBtn);
        // Accepting sends BO a type 2 answer with data "2" and saves BO as the member. The later
        // decline sends data "1".
        waitFor(() -> get(server.url() + "messages?user=" + BO).contains("\"type\":2,\"sender\":\"" + ME + "\",\"data\":\"2\""));
        waitFor(() -> BO.equals(prefs().getMemberEmail()));
        post("invite", "user=" + BO + "&to=" + ME);
        // The second invitation is delivered directly, without reading the server queue, so this
        // step tests only the decline path.
        open("{\"type\":1,\"sender\":\"" + BO + "\",\"data\":\"" + BO + "\"}");
        click(R.id.negativeBtn);
        waitFor(() -> get(server.url() + "messages?user=" + BO).contains("\"type\":2,\"sender\":\"" + ME + "\",\"data\":\"1\""));
    }

    @Test
    public void answerSharedCartDoneAndUpdateMessages() throws Exception {
        // BO is recorded as the invited address before BO's answers arrive.
        prefs().setInvitedEmail(BO);
        open("{\"type\":2,\"sender\":\"" + BO + "\",\"data\":\"2\"}");
        click(R.id.positiveBtn);
        assertEquals(BO, prefs().getMemberEmail());
        // An answer with data "1" clears the member that the earlier "2" answer set.
        open("{\"type\":2,\"sender\":\"" + BO + "\",\"data\":\"1\"}");
        click(R.id.positiveBtn);
        assertNull(prefs().getMemberEmail());

        // Stores a two-item cart for BO on the server. The type 4 message then makes the app fetch
        // it, which is why the test waits for two rows.
        post("cart", "user=" + BO + "&items=" + URLEncoder.encode("[\"BP;" + bread + ";1\",\"OI;Tea;2\"]", "UTF-8"));
        Activity main = open("{\"type\":4,\"sender\":\"" + BO + "\",\"data\":\"" + BO + "\"}");
        assertEquals(context().getString(R.string.cart_sharing, BO), dialogText());
        waitFor(() -> dao.count() == 2);
        click(R.id.positiveBtn);
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), cart.getComponent().getClassName());
        // Confirming the sharing dialog opens the details screen on the "CART" group.
        assertEquals("CART", cart.getStringExtra("group_id"));

        open("{\"type\":5,\"sender\":\"" + BO + "\",\"data\":\"" + BO + "\"}");
        assertEquals(context().getString(R.string.done_shopping_yes, BO), dialogText());
        // A type 5 message empties the local cart before its dialog is read.
        assertEquals(0, dao.count());

        main = open("{\"type\":6,\"sender\":\"s\",\"data\":\"d\"}");
        assertEquals(context().getString(R.string.new_update), dialogText());
        click(R.id.positiveBtn);
        // A type 6 message offers an update, and confirming opens the store page for this app's
        // own package.
        assertEquals("market://details?id=" + context().getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownTypeShowsNothingAndServiceNotices() {
        Dialog before = ShadowDialog.getLatestDialog();
        open("{\"type\":9,\"sender\":\"s\",\"data\":\"d\"}");
        // The latest dialog may be null here. assertSame only checks that type 9 opened no new
        // dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        // These pushes carry a message_type in place of JSON, and the service answers each with
        // its own notification.
        push("message_type", "send_error");
        push("message_type", "deleted_messages");
        waitFor(() -> notifications().stream().anyMatch(n -> text(n).startsWith("Send error"))
                && notifications().stream().anyMatch(n -> text(n).startsWith("Deleted messages on server")));
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" instead of failing, so the matchers in
        // waitFor simply stay false.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void reminderCountsCart() throws Exception {
        // Resetting the notifications schedules the reminder alarm that is read below.
        AppUtils.resetNotifications(context());
        dao.insert(new ShoppingItem("BP", bread, "Bread"));
        dao.insert(new ShoppingItem("OI", "1", "Tea"));
        PendingIntent alarm = shadowOf(context().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation;
        // Firing the alarm's operation by hand stands in for the alarm going off. The text counts
        // the two rows in the cart and greets the signed-in user by name.
        alarm.send();
        waitFor(() -> notifications().size() == 1);
        assertEquals("Hey Ann, you have 2 items in your cart", text(notifications().get(0)));
        dao.deleteAll();
        // The cart is emptied and the user signed out before the alarm fires again, so the second
        // text has no name and reports an empty cart.
        prefs().setUserSignedIn(false);
        alarm.send();
        waitFor(() -> text(notifications().get(0)).contains("empty"));
        assertEquals("Hey, your cart is empty. Time to plan your shopping!", text(notifications().get(0)));
    }
}
