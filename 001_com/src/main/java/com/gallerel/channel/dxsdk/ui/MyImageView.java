/*
 * Loads an image off the main thread and draws it clipped to a shape. setImageURL records the URL
 * in the volatile mUrl and derives a cache file from the URL's MD5. It runs loadBitmap on a pool
 * shared by every instance. loadBitmap reads that file first, then downloads, and writes the bytes
 * back when saving is on. The decoded bitmap is posted to the UI thread and set only if mUrl still
 * names the same URL. onDraw clips the canvas to a circle or a rounded rectangle before ImageView
 * draws.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads an image URL off the main thread, optionally kept in the cache folder, and
 * draws it clipped to a circle or to rounded corners.
 */
public class MyImageView extends ImageView {
    private static final String TAG = "MyImageView";
    /**
     * Static, so all views together download at most three images at a time; further requests wait
     * in the pool's queue.
     */
    private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

    private boolean isRound = false;
    private boolean isAngleRounded = false;
    /**
     * Kept in dp; onDraw multiplies it by the display density to get pixels.
     */
    private float angleRadius = 0;
    private boolean isSave = false;
    /** The URL asked last; a recycled row drops a late image of an earlier URL. */
    private volatile String mUrl;
    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Clips the image to a circle. */
    public void setRound(boolean round) {
        isRound = round;
        invalidate();
    }

    /** Clips the image to corners of the given radius in dp. */
    public void setAngleRounded(boolean rounded, float radius) {
        isAngleRounded = rounded;
        angleRadius = radius;
        invalidate();
    }

    /** Keeps downloaded images in the cache folder and reads them from there next time. */
    public void setSave(boolean save) {
        isSave = save;
    }

    public void setImageURL(final String url) {
        // Recorded even for an empty or null URL, so a load still running for an earlier URL fails
        // the equality check when it arrives and is not applied.
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same URL gives the same file name, so a saved image is found again on the next request
        // for that URL.
        final File cacheFile = new File(new File(getContext().getCacheDir(), "gallerel_image"), DxUtil.getMD5Str(url));
        // Read now, so a later setSave call does not change a request already queued.
        final boolean save = isSave;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a null file means the cache is neither read nor written.
                final Bitmap bitmap = loadBitmap(url, save ? cacheFile : null);
                if (bitmap == null) {
                    return;
                }
                // The bitmap is handed back to the UI thread, the only thread allowed to touch the
                // view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row that was given another URL while this one loaded has a
                        // different mUrl, so this late bitmap is dropped.
                        if (url.equals(mUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String url, File cacheFile) {
        // A cache hit skips the network. A file that does not decode falls through to a download,
        // which overwrites it on success.
        if (cacheFile != null && cacheFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 is logged and gives null, and nothing is cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, "image " + url + " -> " + conn.getResponseCode());
                return null;
            }
            // The whole body is buffered so that the same bytes can be both decoded and written to
            // the cache.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            // decodeByteArray gives null for bytes that are not an image; then nothing is cached
            // and null is returned.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && cacheFile != null) {
                // Creates the gallerel_image folder the first time an image is saved.
                cacheFile.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    fos.write(data);
                } catch (Exception e) {
                    LogUtil.w(TAG, "cache " + cacheFile + " -> " + e);
                    // A partly written file is deleted so a later load does not read a truncated
                    // image; the decoded bitmap is still returned.
                    cacheFile.delete();
                }
            }
            return bitmap;
        } catch (Throwable e) {
            LogUtil.w(TAG, "image " + url + " -> " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without either shape, ImageView draws normally with no clip.
        if (!isRound && !isAngleRounded) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        clipPath.reset();
        if (isRound) {
            // Centred circle with the shorter side as diameter. A 200x100 view gives centre (100,
            // 50) and radius 50.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            // For example, 8 dp at density 2.0 gives 16 px corners.
            float r = angleRadius * getResources().getDisplayMetrics().density;
            clipRect.set(0, 0, w, h);
            clipPath.addRoundRect(clipRect, r, r, Path.Direction.CW);
        }
        // Saving and restoring limits the clip to this one draw.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
