/*
 * Copies the text that a given view holds to the system clipboard and confirms the copy with a
 * short 已複製 toast.
 */
package com.bririlin.bibicargo.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Puts a view's text on the clipboard.
 */
public class CopyButtonLibrary {
    private final Context context;
    private final TextView textView;

    public CopyButtonLibrary(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * Reads the view's text when called, not at construction, so later edits are copied. Each call
     * repeats the copy.
     */
    public void init() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
        Toast.makeText(context, "已複製", Toast.LENGTH_SHORT).show();
    }
}
