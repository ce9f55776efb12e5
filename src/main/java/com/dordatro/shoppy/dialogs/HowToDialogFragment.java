/*
 * Shows the how-to dialog, titled with the action_how_to string, with its body inflated from the
 * dialog_how_to layout.
 */
package com.dordatro.shoppy.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordatro.shoppy.R;

public class HowToDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setTitle(getString(R.string.action_how_to));
        return inflater.inflate(R.layout.dialog_how_to, container);
    }
}
