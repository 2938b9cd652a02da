/*
 * Reads and writes plain text on the system clipboard through ClipboardManager.
 */
package com.m3839.sdk.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 剪贴板工具类
 *
 */
public class ClipboardUtils {

    public static String paste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            // Only the first item of the primary clip is read, and only its text. A missing
            // service, no clip, or an item without text all give "" rather than null.
            ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
            CharSequence sequence = item.getText();
            return TextUtils.isEmpty(sequence) ? "" : sequence.toString();
        } else {
            return "";
        }
    }

    public static void copy(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null label is used, and setting the clip replaces whatever was on the clipboard
        // before.
        ClipData clipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(clipData);
    }
}
