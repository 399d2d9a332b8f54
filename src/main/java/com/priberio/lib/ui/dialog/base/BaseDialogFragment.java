/*
 * Applies the cancelable and cancelOnTouchOutside fields to the dialog, so subclasses set those
 * fields before the view is created. The same settings are applied in both onCreateView and
 * onViewCreated.
 */
package com.priberio.lib.ui.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseDialogFragment extends DialogFragment {
    protected boolean cancelOnTouchOutside = false;
    protected boolean cancelable = true;
    private Dialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = getDialog();
        // setCancelable also updates the underlying dialog.
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the dialog already existing; getDialog returns null when the fragment is not
        // shown as a dialog.
        Dialog dialog = getDialog();
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
