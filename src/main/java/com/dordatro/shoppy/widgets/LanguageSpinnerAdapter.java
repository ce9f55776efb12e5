/*
 * Supplies language names for a spinner, both the closed row and the drop-down rows. After
 * ArrayAdapter has filled each row, the app's regular typeface is set on the row's text.
 */
package com.dordatro.shoppy.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityMainList;

/** Language names in rows of the given layout (TextView R.id.text), in the app's font. */
public class LanguageSpinnerAdapter extends ArrayAdapter<String> {

    public LanguageSpinnerAdapter(Context context, int layoutRes, String[] languages) {
        // R.id.text tells ArrayAdapter which TextView in the row layout receives the string, so
        // every layout passed in must contain that id.
        super(context, layoutRes, R.id.text, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return applyTypeface(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return applyTypeface(super.getDropDownView(position, convertView, parent));
    }

    private View applyTypeface(View row) {
        // The typeface lives in a static field set elsewhere. While it is null, rows keep the font
        // from their layout.
        if (ActivityMainList.regularTypeface != null) {
            ((TextView) row.findViewById(R.id.text)).setTypeface(ActivityMainList.regularTypeface);
        }
        return row;
    }
}
