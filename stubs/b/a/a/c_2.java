// Stand-in for the about-page library: one row of the about page (title, optional value line,
// icon, icon tint colour and the intent fired on click). Every setter returns this.
package b.a.a;

import android.content.Intent;

public class c_2 {

    String title;
    String value;
    int iconRes;
    int color;
    Intent intent;

    public c_2 a(String title) {
        this.title = title;
        return this;
    }

    public c_2 a(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public c_2 b(int color) {
        this.color = color;
        return this;
    }

    public c_2 b(String value) {
        this.value = value;
        return this;
    }

    public c_2 a(Intent intent) {
        this.intent = intent;
        return this;
    }
}
