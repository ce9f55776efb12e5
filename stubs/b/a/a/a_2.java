// Stand-in for the about-page library: builds the about page as a scrolling column (image,
// description, one clickable row per item that starts the row's intent).
package b.a.a;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class a_2 {

    private final Context context;
    private final LinearLayout column;
    private final int pad;
    private boolean rtl;

    public a_2(Context context) {
        this.context = context;
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
    }

    /** Right-to-left rows (icon after the title) when true. */
    public a_2 a(boolean rtl) {
        this.rtl = rtl;
        return this;
    }

    public a_2 a(int imageRes) {
        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        image.setPadding(pad, pad, pad, pad);
        column.addView(image);
        return this;
    }

    public a_2 e(String description) {
        TextView text = new TextView(context);
        text.setText(description);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, 0, pad, pad);
        column.addView(text);
        return this;
    }

    public a_2 a(final c_2 item) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if (item.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.iconRes);
            if (item.color != 0) icon.setColorFilter(item.color);
            icon.setPadding(0, 0, pad, 0);
            row.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText(item.value == null ? item.title : item.title + "\n" + item.value);
        row.addView(title);
        if (item.intent != null) {
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(item.intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("AboutPage", "No app for " + item.intent, e);
                    }
                }
            });
        }
        column.addView(row);
        return this;
    }

    public a_2 a(String email) {
        return a(new c_2().a("Contact us").b(email).a(android.R.drawable.ic_dialog_email)
                .a(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
    }

    public a_2 b(String website) {
        String url = website.contains("://") ? website : "http://" + website;
        return a(new c_2().a("Visit our website").b(website).a(android.R.drawable.ic_menu_view)
                .a(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    public a_2 c(String facebookId) {
        return a(new c_2().a("Like us on Facebook").b(facebookId).a(android.R.drawable.ic_menu_share)
                .a(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId))));
    }

    public a_2 d(String packageId) {
        return a(new c_2().a("Rate us on the Play Store").a(android.R.drawable.star_on)
                .a(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId))));
    }

    public View a() {
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return scroll;
    }
}
