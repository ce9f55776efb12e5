/*
 * Lets the user pick the app language from a spinner listing R.array.languages, starting at the
 * index of the language saved in preferences. Choosing a different entry saves that language's
 * code and sets the flag asking for cart items to be updated. It then restarts the whole process
 * at the splash screen through ProcessPhoenix, so the new language applies from launch.
 */
package com.dordatro.shoppy.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.dordatro.shoppy.R;
import com.dordatro.shoppy.preferences.AppPreferences;
import com.dordatro.shoppy.ui.activities.ActivitySplashScreen;
import com.dordatro.shoppy.util.AppUtils;
import com.dordatro.shoppy.widgets.LanguageSpinnerAdapter;

public class LanguageDialogFragment extends DialogFragment {

    private AppPreferences preferences;
    private int selectedIndex;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // get user preferences
        final SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("ShoppingList_Prefs", Context.MODE_PRIVATE);
        preferences = new AppPreferences(sharedPreferences);

        selectedIndex = AppUtils.getLanguageIndex(preferences.getLanguage());

        // Window features must be requested before the view is inflated and added, which is why
        // these calls come first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialog_language, container);

        final Spinner spinner = (Spinner) view.findViewById(R.id.lang_spinner);
        final LanguageSpinnerAdapter spinnerAdapter = new LanguageSpinnerAdapter(getActivity(),
                R.layout.list_row_lang_spinner,
                getResources().getStringArray(R.array.languages));
        spinner.setAdapter(spinnerAdapter);
        // setSelection can make the spinner report the current index to the listener. The position
        // check below ignores that report, so opening the dialog does not restart the app.
        spinner.setSelection(selectedIndex, true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                                       final View view,
                                       final int position,
                                       final long id) {
                if (position != selectedIndex) {
                    preferences.setLanguage(AppUtils.getLanguageCode(position));
                    // Both preferences are written before the restart so that the new process
                    // reads them.
                    preferences.setUpdateCartItems(true);
                    final Intent intent = new Intent(getActivity(), ActivitySplashScreen.class);
                    ProcessPhoenix.triggerRebirth(getActivity(), intent);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // do nothing
            }
        });
        return view;
    }
}
