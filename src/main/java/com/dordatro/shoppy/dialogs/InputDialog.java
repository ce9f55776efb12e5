/*
 * Shows a custom dialog with a title, a message, a positive button, an optional negative button
 * and an optional text field. onCreate builds all of these from the values passed to the
 * constructor. Callers set the public listeners before the first show, because onCreate copies
 * them onto the buttons at that point. showDialog shows the dialog and raises the keyboard when
 * the field is visible, and getInputText reads the field afterwards.
 */
package com.dordatro.shoppy.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityMainList;
import com.dordatro.shoppy.util.AppUtils;

public class InputDialog extends Dialog {

    /**
     * Null until onCreate runs, which happens on the first show(); getInputText and showDialog
     * both rely on it being set.
     */
    public EditText input;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    private Context appContext;
    private String title, message, positiveText, negativeText;
    private boolean showInput = false;
    private String inputText;
    private TextView positiveButton, negativeButton;

    public InputDialog(final Activity activity,
                       final String title,
                       final String message,
                       final String positiveText,
                       final String negativeText,
                       final boolean showInput,
                       final String inputText) {
        super(activity);
        // Only the application context is kept, and showDialog passes it to AppUtils.showKeyboard.
        appContext = activity.getApplicationContext();
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showInput = showInput;
        this.inputText = inputText;
    }

    public String getInputText() {
        // A hidden field yields an empty string, whatever inputText was passed to the constructor.
        return input.getVisibility() == View.VISIBLE ?
                input.getText().toString() : "";
    }

    public void showDialog() {
        // On first use, show() triggers onCreate, so input is assigned before its visibility is
        // checked below.
        show();

        if (input.getVisibility() == View.VISIBLE) {
            AppUtils.showKeyboard(appContext);
        }
    }

    /**
     * on creation of the dialog call this method to initialize the views and set
     * the correct data
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no dialog title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before setContentView, or Android rejects the
        // request.
        setContentView(R.layout.dialog);
        // set transparent background for the dialog window
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initialize the dialog positive button, set its typeface
        // and text
        positiveButton = (TextView) findViewById(R.id.positiveBtn);
        positiveButton.setTypeface(ActivityMainList.regularTypeface);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);

        // initialize the dialog negative button, set its typeface
        // and text
        negativeButton = (TextView) findViewById(R.id.negativeBtn);
        // A null negativeText hides the negative button and its separator, leaving a single-button
        // dialog, and negativeListener is then never attached.
        if (negativeText != null) {
            negativeButton.setTypeface(ActivityMainList.regularTypeface);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
        } else {
            negativeButton.setVisibility(View.GONE);
            findViewById(R.id.buttonSeparator).setVisibility(View.GONE);
        }

        // initialize the dialog title, set its typeface
        // and text
        final TextView dialogTitle = (TextView) findViewById(R.id.title);
        dialogTitle.setTypeface(ActivityMainList.regularTypeface);
        dialogTitle.setText(title);

        // initialize the dialog message, set its typeface
        // and text
        final TextView dialogMessage = (TextView) findViewById(R.id.message);
        dialogMessage.setTypeface(ActivityMainList.lightTypeface);
        dialogMessage.setText(message);

        input = (EditText) findViewById(R.id.etInput);
        // Focus is requested so that the keyboard shown by showDialog types into this field.
        if (showInput) {
            input.setTypeface(ActivityMainList.lightTypeface);
            input.setText(inputText);
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
        } else {
            input.setVisibility(View.GONE);
        }
    }
}
