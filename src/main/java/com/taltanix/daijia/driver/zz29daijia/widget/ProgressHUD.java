/*
 * Builds and shows a loading dialog in one static call: a horizontal layout holds a spinner
 * followed by the message text. The dialog is already showing when it is returned, so the caller
 * only keeps it to dismiss it later.
 */
package com.taltanix.daijia.driver.zz29daijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinner and a message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // setPadding takes raw pixels, not density-scaled units: 40 on every side of the content,
        // and 24 on the text's left to separate it from the spinner.
        layout.setPadding(40, 40, 40, 40);
        ProgressBar spinner = new ProgressBar(context);
        layout.addView(spinner);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(24, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
