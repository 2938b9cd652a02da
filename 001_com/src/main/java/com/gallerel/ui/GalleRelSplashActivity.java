/*
 * Shows a sequence of full-screen splash images and then opens the main screen. A java.util.Timer
 * fires at once and then every 2500 ms. Each tick raises loadStep on the timer thread and posts a
 * UI task that looks up the mipmap resource "gallerel_splash_image_" plus loadStep by name. A
 * found image replaces the shown drawable. The first missing index cancels the timer, sets
 * canEnter and calls jumpToMain. onDestroy cancels and nulls the timer, so a UI task still queued
 * after that returns without doing anything.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallerel.open.GalleRel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于加载图片资源
 */
public class GalleRelSplashActivity extends UxBaseActivity {
    public ImageView splashImage;
    /**
     * Set to 1 here, but onCreate resets it to 0 and each tick increments it before the lookup, so
     * image numbering starts at 1.
     */
    public int loadStep = 1; //加载到第几步
    public Boolean canEnter = false; //加载完毕，进入主页面
    /**
     * getIdentifier returns 0 when no resource has that name, which is what ends the sequence.
     */
    public int imageResId = 0;
    private Timer timer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        splashImage = new ImageView(this);
        splashImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(splashImage);

        timer = new Timer();
        // Example: with images 1 to 3 present, the ticks at 0, 2.5 and 5 s show them, and the tick
        // at 7.5 s finds no image 4 and leaves.
        loadStep = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so only the counter is touched here and all view
                // work is posted with runOnUiThread.
                loadStep++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls the timer, and a task posted before that must not load
                        // images or start the main screen for a destroyed activity.
                        if (timer == null) {
                            return;
                        }
                        imageResId = getResources().getIdentifier("gallerel_splash_image_" + loadStep, "mipmap", getPackageName());
                        if (imageResId > 0) {
                            splashImage.setImageDrawable(getResources().getDrawable(imageResId));
                        } else {
                            timer.cancel();
                            canEnter = true;
                            jumpToMain();
                        }
                    }
                });
            }
        }, 0, 2500);

    }

    /**
     * 跳转主界面
     */
    private void jumpToMain() {
        if (canEnter) {
            // The intent is limited to this app's package, so only an activity of this app that
            // declares the GALLEREL.MAIN action can receive it.
            Intent intent = new Intent("GALLEREL.MAIN");
            intent.setPackage(getPackageName());
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing back on the main
            // screen does not return here.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super already forwards to the pluginMgr function through the base class; this also hands
        // the intent to the GalleRel singleton.
        GalleRel.getInstance().onNewIntent(GalleRelSplashActivity.this,intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed outright, bypassing the base class's handleBack, so the user cannot
        // close the splash while images cycle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
