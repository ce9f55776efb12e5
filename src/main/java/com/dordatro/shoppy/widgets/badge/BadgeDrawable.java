/*
 * Draws a count badge: a red circle in the top-right corner, with a radius of a quarter of the
 * shorter bound side, and the bold white number centred in it. setCount stores the number and
 * invalidates so the host redraws. A count of 0 draws nothing, which hides the badge. Alpha and
 * colour filter are applied to both paints together.
 */
package com.dordatro.shoppy.widgets.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The cart count in a filled circle at the top-right of its bounds; nothing while it is 0. */
public class BadgeDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int count;

    public BadgeDrawable() {
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        Rect bounds = getBounds();
        // With 48×48 bounds at the origin, the radius is 12 and the centre is (36, 12), so the
        // circle touches the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        String text = String.valueOf(count);
        // Numbers with two or more digits get smaller text so they fit: radius 12 gives size 18
        // for one digit and 14.4 for more.
        textPaint.setTextSize(radius * (text.length() > 1 ? 1.2f : 1.5f));
        // drawText positions the baseline, so half the measured digit height is added to centre
        // the digits on the circle's centre.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because most of the bounds around the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
