/*
 * Screen helpers: capture a view into a bitmap, save a bitmap to the shared image collection as a
 * JPEG, and copy text to the clipboard. Saving reports its outcome with a toast, and clipboard
 * failures are queued to the database log.
 */
package com.gallerel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenUtils {
    /**
     * The drawing cache is turned on only around createBitmap, so the view is left with caching
     * off afterwards.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Copied Text" is only the clip's label; the text passed in is the clip content.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } catch (Throwable e) {
            LogUtil.errorDB("ScreenUtils",e);
        }
    }

    public static void saveToGallery(Context context, View view) {
        Bitmap bitmap = captureView(view);
        saveToGallery(context, bitmap);
    }

    public static void saveToGallery(Context context, Bitmap bitmap) {
        // 生成文件名
        String fileName = "SCREEN_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android Q; on older versions the column is left out and
        // the default location applies.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");
        }
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    if (out != null) {
                        // Quality 100 is the maximum JPEG quality. Success shows a toast and
                        // returns; a null Uri, a null stream, a failed compress or any exception
                        // all fall through to the failure toast.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.close();
                            ToastUtil.showRes("gallerel_saveToGallery_succ",ToastUtil.TYPE_OK);
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ToastUtil.show("截图保存失败",ToastUtil.TYPE_ERROR);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtil.show("截图保存失败",ToastUtil.TYPE_ERROR);
        }
    }
}
