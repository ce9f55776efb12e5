/*
 * Tests the cart screen, which is the details activity opened on the "CART" group, using items
 * written straight into the DAO and a local sync server. Cells are read by their position in the
 * grid, and that order follows the DAO's sort by group and then title. Dialog buttons are clicked
 * without settling, so the assertions that follow the clicks rely on work that finishes on the
 * calling thread. Sharing and done messages are checked by polling the server.
 */
package com.dordatro.shoppy.ui;

import static com.dordatro.shoppy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.ui.activities.ActivityDetails;
import com.dordatro.shoppy.ui.activities.ActivityLogin;
import com.dordatro.shoppy.ui.activities.ActivityUserProfile;
import com.dordatro.shoppy.util.AppState;
import com.dordatro.shoppy.util.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import syncserver.SyncServer;

/** J5 cart (ActivityDetails "CART"), J6 share cart with member, against the sync server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private SyncServer server;
    private ShoppingItemDao dao;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(0);
        sharedPrefs().edit().putString("server_url", server.url()).putBoolean("first_run", false)
                .putBoolean("first_detail_run", false).putString("user_email", "me@x.org").commit();
        // isSyncing is static and may still be set from another test.
        AppState.isSyncing = false;
        dao = new ShoppingItemDao(context());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void put(String group, String name) {
        // The icon id and display title are resolved from resource names, so stored rows match
        // what the app itself would insert.
        ShoppingItem item = new ShoppingItem(group, String.valueOf(ResourceUtils.getIconId(context(), name)),
                ResourceUtils.getStringByName(context(), name));
        // The item goes in already marked, with a quantity of "1".
        item.markSelected();
        dao.insert(item);
    }

    private ActivityDetails cart() {
        ActivityDetails a = Robolectric.buildActivity(ActivityDetails.class,
                new Intent(context(), ActivityDetails.class).putExtra("group_id", "CART")).setup().visible().get();
        // Settling lets the screen load its items before the grid is read.
        settle();
        return a;
    }

    private static View cell(ActivityDetails a, int i, int id) {
        // Grid children exist only after layout, which is why cart() makes the activity visible.
        return ((GridView) a.findViewById(R.id.gridview)).getChildAt(i).findViewById(id);
    }

    private static Dialog click(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        return d;
    }

    private String quantity(int i) {
        // Rows come back sorted the same way as the grid, so index i refers to the same item on
        // screen and in storage.
        return dao.getAllItems().get(i).getSelected();
    }

    @Test
    public void cartMarksBoughtAndEmptiesWhenDone() {
        put("MC", "cheese");
        put("OI", "Zed");
        put("BP", "muffin");
        put("BP", "bread");
        ActivityDetails a = cart();
        String titles = "";
        for (int i = 0; i < 4; i++) {
            titles += ((TextView) cell(a, i, R.id.imageTitle)).getText() + ",";
        }
        // Inserted in mixed order, the rows sort into BP (Bread, Muffin), then MC (Cheese), then
        // OI (Zed).
        assertEquals("Bread,Muffin,Cheese,Zed,", titles);
        cell(a, 0, R.id.imageItemLayout).performClick();
        assertEquals(View.VISIBLE, cell(a, 0, R.id.ivCheck).getVisibility());
        // Tapping the name raises Muffin's quantity by one, from 1 to 2.
        cell(a, 1, R.id.nameAndQuantityLayout).performClick();
        assertEquals("2", quantity(1));
        // A long press opens an input dialog, and confirming 5 there sets Cheese's quantity to 5.
        cell(a, 2, R.id.nameAndQuantityLayout).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText("5");
        click(R.id.positiveBtn);
        assertEquals("5", quantity(2));

        // Back asks; the "yes" button (negative role) removes the bought row and closes.
        a.onBackPressed();
        assertEquals(a.getString(R.string.ask_for_confirmation),
                ((TextView) click(R.id.negativeBtn).findViewById(R.id.message)).getText());
        // Only Bread was marked bought, so Muffin is now the first of the three rows left.
        assertEquals("Muffin", dao.getAllItems().get(0).getTitle());
        assertEquals(3, dao.count());
        assertTrue(a.isFinishing());

        // Up with a bought item, "no": everything stays.
        a = cart();
        cell(a, 0, R.id.imageItemLayout).performClick();
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Here the positive button is "no", so nothing is removed but the screen still closes.
        click(R.id.positiveBtn);
        assertEquals(3, dao.count());
        assertTrue(a.isFinishing());

        // Done shopping with a member: cart emptied, member told, screen closed.
        sharedPrefs().edit().putString("member_email", "her@x.org").commit();
        a = cart();
        shadowOf(a).clickMenuItem(R.id.action_shoppy_done);
        click(R.id.positiveBtn);
        assertEquals(0, dao.count());
        assertTrue(a.isFinishing());
        // Done shopping with a member set queues a type 5 message for the member on the server.
        waitFor(() -> get(server.url() + "messages?user=her@x.org").contains("\"type\":5"));
    }

    @Test
    public void recreatedCartKeepsItsTitleAndStillAsks() {
        put("BP", "bread");
        ActivityDetails a = Robolectric.buildActivity(ActivityDetails.class,
                new Intent(context(), ActivityDetails.class).putExtra("group_id", "CART")).setup().recreate().get();
        settle();
        assertEquals(ResourceUtils.getStringByName(a, "CART"), a.getSupportActionBar().getTitle());
        cell(a, 0, R.id.imageItemLayout).performClick();
        a.onBackPressed();
        click(R.id.negativeBtn);
        // The single bought item is removed when the back confirmation is accepted.
        assertEquals(0, dao.count());
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyCart() {
        ActivityDetails a = cart();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textEmptyCart).getVisibility());
        shadowOf(a).clickMenuItem(R.id.action_shoppy_done);
        // With an empty cart, done shows no dialog at all; the null depends on no dialog having
        // been shown earlier in this test.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(a).clickMenuItem(R.id.action_share_with_member);
        assertEquals(a.getString(R.string.empty_cart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCartWithMember() {
        put("BP", "bread");
        put("OI", "Zed");
        sharedPrefs().edit().putString("member_email", "her@x.org").commit();
        ActivityDetails a = cart();
        shadowOf(a).clickMenuItem(R.id.action_share_with_member);
        assertEquals(a.getString(R.string.sharing_in_progress), ShadowToast.getTextOfLatestToast());
        List<ShoppingItem> items = dao.getAllItems();
        // The expected server body is built from the items' own share strings, in DAO order.
        String json = "[\"" + items.get(0) + "\",\"" + items.get(1) + "\"]";
        // Sharing both stores the cart under the sender and queues a type 4 message for the
        // member.
        waitFor(() -> get(server.url() + "cart?user=me@x.org").equals(json));
        waitFor(() -> get(server.url() + "messages?user=her@x.org").contains("\"type\":4"));
    }

    @Test
    public void shareChecks() {
        put("BP", "bread");
        ActivityDetails a = cart();
        // With no active network, sharing stops at the no-internet dialog.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(R.id.action_share_with_member);
        assertEquals(a.getString(R.string.no_internet_message), ((TextView) click(R.id.positiveBtn)
                .findViewById(R.id.message)).getText());

        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With no member set, confirming the dialog leads to login when signed out and to the
        // profile when signed in.
        for (boolean signedIn : new boolean[] {false, true}) {
            sharedPrefs().edit().putBoolean("user_signed_in", signedIn).commit();
            shadowOf(a).clickMenuItem(R.id.action_share_with_member);
            assertEquals(a.getString(R.string.no_member_yet),
                    ((TextView) click(R.id.positiveBtn).findViewById(R.id.message)).getText());
            assertEquals((signedIn ? ActivityUserProfile.class : ActivityLogin.class).getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
