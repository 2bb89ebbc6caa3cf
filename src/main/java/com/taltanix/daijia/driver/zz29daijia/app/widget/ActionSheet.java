/*
 * Builder fills the fields of one new ActionSheet, and show adds it under the tag "actionSheet";
 * onCreateDialog then turns those fields into an AlertDialog list with a negative button. The
 * cancelled flag starts true and only an item tap clears it, so onDismiss reports isCancel as
 * false only after a choice. The settings live in plain fields of this instance, not in fragment
 * arguments.
 */
package com.taltanix.daijia.driver.zz29daijia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * A sheet of choices with a cancel button. A choice reports its index to the listener, then the
 * sheet closes; cancel, back or a touch outside close it as cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    private String[] titles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean cancelled = true;

    /**
     * Each builder holds one fresh sheet, so a builder yields exactly one sheet.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the listener runs, so the dismiss that
                        // follows the tap reports a choice, not a cancel.
                        cancelled = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, which);
                        }
                    }
                })
                .setNegativeButton(cancelTitle, null)
                .create();
        // This applies to outside touches only; back still cancels because the fragment stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Runs on every dismissal; cancelled is still true after the cancel button, back or an
            // outside touch.
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // show only commits the fragment transaction, and the dialog is built later in
            // onCreateDialog, so every setter should be called before show.
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
