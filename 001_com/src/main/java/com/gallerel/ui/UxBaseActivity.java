/*
 * Base activity that the app's screens extend to share lifecycle handling. Each instance adds
 * itself to the static mActivitys list and to MsgController in onCreate, and removes itself from
 * both in onDestroy, so finishAllBaseActivity can close every live screen at once. Each lifecycle
 * callback, activity result and new intent is passed, after the framework call, to the "pluginMgr"
 * function of the Extend singleton. Font scale is pinned to 1, window transition animations are
 * suppressed, and the back key is routed to handleBack.
 */
package com.gallerel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gallerel.common.MsgController;
import com.gallerel.notifier.MsgInterface;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UxBaseActivity extends Activity implements MsgInterface {
    /**
     * Wrapped with Collections.synchronizedList so single adds and removes from different threads
     * stay consistent; it holds strong references until removeBaseActivity or a clear.
     */
    public static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<>());
    public String TAG = "";
    /**
     * Read in onCreate right after super.onCreate, so a subclass must set it before calling
     * super.onCreate, for example in a field initializer.
     */
    public boolean isFull = true;
    /**
     * Checked on every back press; false makes the back key do nothing.
     */
    public Boolean isCanBack = true;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        TAG=this.getClass().getSimpleName();
        Configuration configuration = newBase.getResources().getConfiguration();
        // Forcing fontScale to 1 keeps the system font-size setting from resizing text; the
        // override must be applied here, before the activity's resources are first used.
        configuration.fontScale=1f;
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UxBaseActivity.addBaseActivity(this);
        MsgController.addHandle(this,this);
        TAG = this.getClass().getSimpleName();
        if(isFull){
            UIUtil.openFullScreenMode(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Extend.getInstance().callFunction("pluginMgr","onStart",this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Extend.getInstance().callFunction("pluginMgr","onResume",this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Extend.getInstance().callFunction("pluginMgr","onPause",this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Extend.getInstance().callFunction("pluginMgr","onStop",this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity deregisters from messages and the list before plugins get onDestroy.
        MsgController.removeHandle(this);
        UxBaseActivity.removeBaseActivity(this);
        Extend.getInstance().callFunction("pluginMgr","onDestroy",this);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Extend.getInstance().callFunction("pluginMgr","onRestart",this);
    }

    public static void finishAllBaseActivity(){
        if (mActivitys == null){
            return;
        }
        // finish only schedules destruction, and removal happens later in onDestroy, so the clear
        // after the loop is what empties the list right away.
        for (Activity activity : mActivitys){
            LogUtil.i(UxBaseActivity.class.getSimpleName(),"finish->"+activity.getLocalClassName());
            activity.finish();
        }
        mActivitys.clear();
    }

    public static void addBaseActivity(Activity activity){
        mActivitys.add(activity);
    }

    public static boolean isNoneBaseActivity(){
        // True when no base activity is registered, that is, none is between onCreate and
        // onDestroy, or right after finishAllBaseActivity.
        return mActivitys.size()==0;
    }

    public static void removeBaseActivity(Activity activity){
        // Removes by equality; removing an activity that is not in the list leaves it unchanged.
        mActivitys.remove(activity);
    }

    @Override
    public void finish() {
        super.finish();
        // This goes to the override below, which passes 0, 0 anyway, so closing never animates.
        overridePendingTransition(0, 0);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The requested animation ids are ignored and 0, 0 is always passed, which disables
        // transitions even when a subclass asks for some.
        super.overridePendingTransition(0, 0);
    }

    /**
     * Default back action; subclasses override it to send results or clean up before finishing.
     */
    public void handleBack(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCanBack) {
                handleBack();
            }
            // The key is never passed to the framework, so handleBack fully replaces the default
            // back behaviour, and false is returned whether or not it ran.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doMsg(int msgType, Object msgObj){}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Extend.getInstance().callFunction("pluginMgr","onActivityResult",this,requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Extend.getInstance().callFunction("pluginMgr","onNewIntent",this,intent);
    }
}
