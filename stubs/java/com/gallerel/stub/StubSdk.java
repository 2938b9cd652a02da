// Shared helper of the SDK stand-ins: main-looper posting and the placeholder banner of the ad stand-ins.
package com.gallerel.stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StubSdk {

    private StubSdk() {
    }

    /**
     * The SDKs answer on the main thread; posting lets Robolectric run the answer when it idles.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Fills a banner host with a grey "AD" label (tap = click) and a "×" corner button (tap = close).
     */
    public static void fillBanner(FrameLayout host, final Runnable onClick, final Runnable onClose) {
        Context context = host.getContext();
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight(dp(context, 50));
        label.setOnClickListener(v -> onClick.run());
        host.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.BLACK);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> onClose.run());
        host.addView(close, new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.TOP | Gravity.END));
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
