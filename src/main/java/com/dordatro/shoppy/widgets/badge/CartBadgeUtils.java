/*
 * Sets the cart count on a layered icon. It reuses the BadgeDrawable already in the ic_badge
 * layer, or puts a new one there. mutate keeps the change from reaching other drawables loaded
 * from the same resource.
 */
package com.dordatro.shoppy.widgets.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import com.dordatro.shoppy.R;

/** Puts the cart count on the R.id.ic_badge layer of the toolbar cart icon. */
public final class CartBadgeUtils {

    private CartBadgeUtils() {
    }

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        icon.mutate();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // After the first call, the layer holds a BadgeDrawable, so repeated calls keep updating
        // that one drawable.
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable();
        badge.setCount(count);
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
