// Stand-in for Google Sign-In: the "Sign in with Google" button, a plain Button styled by setStyle.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button here; the real SignInButton is a FrameLayout wrapping its own button.
 */
public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(SIZE_STANDARD, COLOR_LIGHT);
    }

    public void setStyle(int size, int color) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Google");
        setBackgroundColor(color == COLOR_DARK ? Color.rgb(66, 133, 244) : Color.WHITE);
        setTextColor(color == COLOR_DARK ? Color.WHITE : Color.DKGRAY);
    }
}
