/*
 * Decides what text goes into the field when a suggestion is picked. Map rows give their "text"
 * value; any other item goes through the default conversion.
 */
package com.dordatro.shoppy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import java.util.Map;

/** Suggestions are HashMap rows; picking one puts its "text" into the field. */
public class ShoppyAutoComplete extends AutoCompleteTextView {

    public ShoppyAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof Map) {
            Object text = ((Map<?, ?>) selectedItem).get("text");
            // A Map row with no "text" entry empties the field.
            return text == null ? "" : text.toString();
        }
        return super.convertSelectionToString(selectedItem);
    }
}
