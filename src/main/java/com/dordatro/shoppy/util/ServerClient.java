/*
 * Sends each server call as one HTTP request on a background pool thread and handles the reply on
 * that same thread. The cart is read from the local database and sent as JSON, and replies update
 * the preferences or insert shared items into the database. Every call goes through request, which
 * builds the form, reads the base URL fresh each time and turns any failure into null, so callers
 * check for null to tell success from failure.
 */
package com.dordatro.shoppy.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.database.ShoppingItemDao;
import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's sync server (base URL: pref "server_url", else R.string.server_url). Every call
 * runs on a background thread. Items travel as a JSON array of ShoppingItem.toString strings,
 * e.g. ["BP;2131165190;1","OI;Tea;2"] (a type-3 message's data, a shared cart).
 */
public class ServerClient {

    private static final String TAG = ServerClient.class.getName();

    private final Context context;
    private final AppPreferences prefs;

    public ServerClient(Context context, AppPreferences prefs) {
        // The application context is kept so that background tasks don't hold on to an activity
        // that may already be finished.
        this.context = context.getApplicationContext();
        this.prefs = prefs;
    }

    /** Tells the member this user is done shopping. */
    public void notifyShoppingDone() {
        // Read on the calling thread, so the request uses the member set at the time of the call.
        final String member = prefs.getMemberEmail();
        background(new Runnable() {
            @Override
            public void run() {
                request("POST", "done", "user", prefs.getUserEmail(), "to", member);
            }
        });
    }

    /** Sends the whole cart to the member and remembers it as the last shared cart. */
    public void shareCart() {
        final String member = prefs.getMemberEmail();
        background(new Runnable() {
            @Override
            public void run() {
                List<String> items = cartItems();
                // Saved before the request and kept even if the request fails.
                prefs.setCartItems(items);
                request("POST", "cart", "user", prefs.getUserEmail(), "to", member,
                        "items", new Gson().toJson(items));
            }
        });
    }

    /** Puts the current cart on the server as this user's shared cart. */
    public void saveState() {
        background(new Runnable() {
            @Override
            public void run() {
                // Unlike shareCart, this sends no "to" and leaves the stored cart list unchanged.
                request("POST", "cart", "user", prefs.getUserEmail(),
                        "items", new Gson().toJson(cartItems()));
            }
        });
    }

    /** Invites the address if it belongs to a registered user. */
    public void validateAndInvite(final String email) {
        background(new Runnable() {
            @Override
            public void run() {
                request("POST", "invite", "user", prefs.getUserEmail(), "to", email);
            }
        });
    }

    /** Stores this user's push id on the server, then in the preferences; signed out, nothing. */
    public void updateGcmId(final String id) {
        if (!prefs.isUserSignedIn()) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                // Any 200 reply counts as success, even an empty body; only a failure leaves the
                // old push id stored.
                if (request("POST", "register", "user", prefs.getUserEmail(), "id", id) != null) {
                    prefs.setGcmId(id);
                }
            }
        });
    }

    /** Answers this user's pending invitation; on accept the inviter becomes the member. */
    public void respondToInvitation(final boolean accepted, final String options) {
        background(new Runnable() {
            @Override
            public void run() {
                // The reply body is taken as the inviter's email; when accepted is false the reply
                // is ignored.
                String inviter = request("POST", "answer", "user", prefs.getUserEmail(),
                        "accepted", String.valueOf(accepted));
                if (accepted && inviter != null) {
                    prefs.setMemberEmail(inviter);
                }
            }
        });
    }

    /** Adds the cart that `from` shared to this user's cart. */
    public void fetchSharedCart(final String from) {
        background(new Runnable() {
            @Override
            public void run() {
                // A GET, so the pairs go into the query: cart?user=<from>.
                String items = request("GET", "cart", "user", from);
                if (items != null) {
                    addItemsFromString(context, items);
                }
            }
        });
    }

    /** Inserts the items (JSON array of "GROUP;IMAGE;SELECTED") that are not in the cart yet. */
    public static void addItemsFromString(Context context, String items) {
        List<String> entries = new Gson().fromJson(items, new TypeToken<List<String>>() { }.getType());
        ShoppingItemDao dao = new ShoppingItemDao(context);
        for (String entry : entries) {
            // Split at the first and last ';'. E.g. "OI;Tea;2" gives group "OI", middle "Tea" and
            // selected "2", while "a;b;c;1" gives middle "b;c".
            String group = entry.substring(0, entry.indexOf(';'));
            String middle = entry.substring(group.length() + 1, entry.lastIndexOf(';'));
            String selected = entry.substring(entry.lastIndexOf(';') + 1);
            // In the own-item group the middle is the name and the icon is found from it; in any
            // other group the middle is an imageId and the title is looked up from it.
            ShoppingItem item = group.equals(ItemCategory.OWN_ITEM.toString())
                    ? new ShoppingItem(group, String.valueOf(ResourceUtils.getIconId(context, middle)), middle)
                    : new ShoppingItem(group, middle, ResourceUtils.getTitleByImageId(context, middle));
            item.setSelected(selected);
            // Items the DAO already reports as contained are skipped, so receiving the same cart
            // twice adds nothing the second time.
            if (!dao.contains(item)) {
                dao.insert(item);
            }
        }
    }

    private List<String> cartItems() {
        List<String> items = new ArrayList<>();
        for (ShoppingItem item : new ShoppingItemDao(context).getAllItems()) {
            // ShoppingItem.toString is the wire form, the same strings addItemsFromString parses.
            items.add(item.toString());
        }
        return items;
    }

    private static void background(Runnable task) {
        // The shared AsyncTask pool runs tasks in parallel, so two calls may reach the server in
        // either order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Sends the name/value pairs (null values left out) as a query (GET) or form (POST).
     * Returns the reply body, or null on failure.
     */
    private String request(String method, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are (name, value) in order. E.g. ("user", "a b", "to", null) gives "user=a+b":
            // the null pair is left out, and there is no '&' before the first kept pair.
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            String base = context.getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE)
                    .getString("server_url", context.getString(R.string.server_url));
            // E.g. base "b" and path "cart" give "b/cart", or "b/cart?user=a+b" for a GET; a base
            // that already ends in '/' doesn't get a second one.
            String url = base + (base.endsWith("/") ? "" : "/") + path
                    + ("GET".equals(method) ? "?" + form : "");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading, so an unreachable or silent server
            // ends in null instead of blocking the pool thread for good.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream. The body is decoded as
                // UTF-8 only once it is whole, so multi-byte characters split across buffers stay
                // intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every error, from a bad URL to a timeout, ends here as a logged null, so the caller
            // can't tell the causes apart.
            Log.e(TAG, path + ": " + e);
            return null;
        }
    }
}
