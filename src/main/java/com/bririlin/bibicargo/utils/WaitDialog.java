/*
 * Builds its content in code: a spinner beside the text, with fixed padding.
 */
package com.bririlin.bibicargo.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with the word 加載中, shown while a request runs.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加載中");
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // Back cannot dismiss the dialog, so the code that shows it must also dismiss it when the
        // request ends.
        setCancelable(false);
    }
}
