/*
 * Application subclass that, in the main process only, tracks each created activity in a shared
 * list and counts started activities to know whether the app is in the foreground. The lifecycle
 * callbacks registered in onCreate fill the list and update the counter. The finish helpers and
 * currentActivity read and trim the same list, and appExit finishes every tracked activity before
 * ending the process. Other processes skip both the callbacks and the UXImpl initialization.
 */
package com.gallerel.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.gallerel.core.UXImpl;
import com.gallerel.ui.UIUtil;
import com.gallerel.ui.GalleRelBaseAppliction;
import com.gallerel.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GalleRelApplication extends GalleRelBaseAppliction {
    public final String logTag = "GalleRelApplication";

    /**
     * Reads /proc/<pid>/cmdline, which holds the process name followed by NUL bytes and has no
     * newline. readLine therefore returns the whole content, and trim strips the NULs because they
     * are below U+0020. An empty file makes readLine return null, so trim throws. That case, like
     * any I/O error, is caught and null is returned.
     */
    public static String getProcessName() {
        try {
            int pid = android.os.Process.myPid();
            String processName = null;
            File cmdFile = new File("/proc/" + pid + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdFile));
            processName = reader.readLine();
            processName = processName.trim();
            reader.close();
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Finishes all tracked activities, then ends the JVM with status 0. Any exception is
     * swallowed, so this call never throws.
     */
    public void appExit() {
        try {
            finishAllActivity();
            System.exit(0);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the base context that call
        // installs, and before onCreate so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        String processName = getProcessName();
        // An empty or unreadable process name also skips the callbacks and the UXImpl
        // initialization.
        if (!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName())) {
            this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public final GalleRelApplication app;

                {
                    this.app = GalleRelApplication.this;
                }

                public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    GalleRelApplication app = this.app;
                    LogUtil.i(app.logTag, "pushActivity " + activity.getClass().getSimpleName());
                    this.app.activities.add(activity);
                    LogUtil.i(this.app.logTag, "onActivityCreated: " + activity.getLocalClassName());
                }

                public final void onActivityDestroyed(Activity activity) {
                    if (this.app.activities != null && !this.app.activities.isEmpty()) {
                        if (this.app.activities.contains(activity)) {
                            GalleRelApplication app = this.app;
                            LogUtil.i(app.logTag, "popActivity " + activity.getClass().getSimpleName());
                            this.app.activities.remove(activity);
                        }
                        // Runs for any destroyed activity while the list is non-empty, even one
                        // that was never tracked. It is skipped once the list has been emptied,
                        // for example by finishAllActivity.
                        UIUtil.onDestroy(activity);
                    }
                }

                public final void onActivityStarted(Activity activity) {
                    // Example: with A and B started the count is 2. Stopping A leaves 1, and
                    // stopping B reaches 0, which sets isBackgrount to true; the next start sets
                    // it back to false.
                    if (this.app.startedActivityCount == 0) {
                        LogUtil.i(this.app.logTag, "前台运行");
                        this.app.isBackgrount = false;
                    }
                    this.app.startedActivityCount++;
                }

                public final void onActivityStopped(Activity activity) {
                    if (--this.app.startedActivityCount == 0) {
                        LogUtil.i(this.app.logTag, "后台运行");
                        this.app.isBackgrount = true;
                    }
                }

                public final void onActivityPaused(Activity activity) {
                }

                public final void onActivityResumed(Activity activity) {
                }

                public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
            UXImpl.getInstance().initApplication(this);
        }

    }
    /**
     * Activities in creation order, so the last element is the newest tracked one. The
     * synchronized wrapper locks each single call only.
     */
    public final List activities = Collections.synchronizedList(new LinkedList());
    /**
     * 是否在后台运行
     */
    public boolean isBackgrount = false;
    public int startedActivityCount = 0;


    /**
     * Returns the newest tracked activity, which need not be the foreground one, or null when the
     * list is empty.
     */
    public Activity currentActivity() {
        return (this.activities != null) && !this.activities.isEmpty() ? (Activity) this.activities.get(this.activities.size() - 1) : null;
    }

    public void finishAllActivity() {
        if (this.activities == null) {
            return;
        }
        Iterator activityIterator = this.activities.iterator();
        while (activityIterator.hasNext()) {
            Activity activity = (Activity) activityIterator.next();
            activity.finish();
        }

        // finish only requests destruction, so the list is emptied at once here; the destroy
        // callbacks that arrive later then find it empty.
        this.activities.clear();
    }

    public void finishCurrentActivity() {
        if (this.activities != null && !this.activities.isEmpty()) {
            Activity activity = (Activity) this.activities.get(this.activities.size() - 1);
            this.finishActivity(activity);
        }
    }

    public void finishActivity(final Activity activity) {
        if (this.activities != null && !this.activities.isEmpty() && activity != null) {
            this.activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Matches by exact runtime class, so instances of subclasses of cls keep running. Every
     * matching instance is finished, not just the first.
     */
    public void finishActivity(final Class<?> cls) {
        if (this.activities != null && !this.activities.isEmpty()) {
            // 遍历副本，finishActivity 会从列表中移除元素
            Iterator activityIterator = new ArrayList(this.activities).iterator();
            while (activityIterator.hasNext()) {
                Activity activity = (Activity) activityIterator.next();
                if (activity.getClass().equals(cls)) {
                    this.finishActivity(activity);
                }
            }

        }
    }
}
