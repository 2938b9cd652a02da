/*
 * Builds a single column with a text view on top and one button per SDK call, each reaching the
 * SDK through the GalleRel or Extend singleton. onCreate then runs four steps in order: it
 * registers the callbacks, calls the SDK's onCreate, builds a config from the current screen
 * orientation and calls initSdk with it. Every callback result goes through show, which feeds both
 * the shared static events list and the screen. Each override below calls the framework method
 * first and then passes the same arguments to the SDK.
 */
package com.gallerel.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.OrientationType;
import com.gallerel.entity.UInitConfig;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.AccountCallBack;
import com.gallerel.notifier.InitNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: the activity that the splash screen opens through the GALLEREL.MAIN action.
 * It registers the game's callbacks, starts the SDK, forwards its lifecycle and offers the calls a
 * game makes. Each callback's result is shown in the text view and printed.
 */
public class GameActivity extends Activity {
    /** Every callback result so far, in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set in onCreate before the callbacks are registered, so show always finds a view to write
     * to.
     */
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        log = new TextView(this);
        root.addView(log);
        addButton(root, "login", v -> GalleRel.getInstance().login());
        // The order number takes the current time in milliseconds, so each tap sends a different
        // outOrderNo, for example demo-1700000000000.
        addButton(root, "pay", v -> GalleRel.getInstance().pay(order("demo-" + System.currentTimeMillis(), "60 gems", "6.00")));
        addButton(root, "report role", v -> GalleRel.getInstance().reportRoleData("2", role()));
        addButton(root, "player info", v -> GalleRel.getInstance().getPlayerInfo(new UXNotifier() {
            public void onSuccess(String data) { show("playerInfo " + data); }
            public void onFailed(String data) { show("playerInfo failed " + data); }
        }));
        addButton(root, "user centre", v -> Extend.getInstance().showUserCenterView());
        addButton(root, "float ball", v -> GalleRel.getInstance().showFloatView());
        addButton(root, "logout", v -> GalleRel.getInstance().logout());
        addButton(root, "exit", v -> GalleRel.getInstance().exit());
        setContentView(root);

        // The callbacks are registered before initSdk is called below, so the init notifier is
        // already in place when initialisation starts.
        GalleRel.getInstance().regiestEventCallback(this, new InitNotifier() {
            public void onSuccess() { show("init success, sdk " + GalleRel.getInstance().getSdkVersion()); }
            public void onFailed(String errorMsg) { show("init failed " + errorMsg); }
        }, new AccountCallBack() {
            public void onLoginSuccess(String data) { show("login success " + data); }
            public void onLoginFailed(String data) { show("login failed " + data); }
            public void onLoginCancle() { show("login cancelled"); }
            public void onSwitchSuccess(String data) { show("switch success " + data); }
            public void onSwitchFailed(String data) { show("switch failed " + data); }
            public void onLogout() { show("logout"); }
            public void onPaySuccess(String orderId, String uuid, String paySdk) { show("pay success " + orderId); }
            public void onPayFailed(String orderId, String uuid, String data) { show("pay failed " + orderId + " " + data); }
            public void onPayCancel(String data) { show("pay cancelled " + data); }
            public void onGameExit() { show("game exit"); }
        });
        GalleRel.getInstance().onCreate(this);
        // The SDK's screens follow the game's orientation.
        UInitConfig config = new UInitConfig();
        // Only ORIENTATION_PORTRAIT gives PORTRAIT; landscape and an undefined orientation both
        // give LANDSCAPE.
        config.setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? OrientationType.PORTRAIT : OrientationType.LANDSCAPE);
        // This game offers the float ball (its "float ball" button).
        config.setAbleShowFloat(true);
        GalleRel.getInstance().initSdk(this, config);
    }

    /**
     * Builds a new object with fixed values on each call, so changing one returned role does not
     * change the role inside an order made earlier.
     */
    public static UGameRoleInfo role() {
        UGameRoleInfo role = new UGameRoleInfo();
        role.setGameRoleID("1001");
        role.setGameRoleName("Knight");
        role.setGameRoleLevel("12");
        role.setVipLevel("1");
        role.setServerID("s1");
        role.setServerName("Server 1");
        return role;
    }

    /**
     * goodsPrice and amount are separate BigDecimal objects parsed from the same string, so "6.00"
     * gives 6.00 for both, keeping its two decimal places. goodsId stays "gems60" whatever
     * goodsName is passed.
     */
    public static UOrderInfo order(String outOrderNo, String goodsName, String price) {
        UOrderInfo order = new UOrderInfo();
        order.outOrderNo = outOrderNo;
        order.goodsId = "gems60";
        order.goodsName = goodsName;
        order.goodsPrice = new BigDecimal(price);
        order.amount = new BigDecimal(price);
        order.gameRoleInfo = role();
        return order;
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * events is static, so it keeps results from earlier instances of this activity in the same
     * process. Its copy-on-write list lets a reader walk it while new results are added. The text
     * view shows only the latest result, while events keeps all of them.
     */
    private void show(String text) {
        events.add(text);
        System.out.println("[game] " + text);
        log.setText(text);
    }

    /**
     * In each lifecycle method the framework's step runs first and the SDK's runs after it.
     */
    @Override
    protected void onStart() { super.onStart(); GalleRel.getInstance().onStart(this); }
    @Override
    protected void onResume() { super.onResume(); GalleRel.getInstance().onResume(this); }
    @Override
    protected void onPause() { super.onPause(); GalleRel.getInstance().onPause(this); }
    @Override
    protected void onStop() { super.onStop(); GalleRel.getInstance().onStop(this); }
    @Override
    protected void onRestart() { super.onRestart(); GalleRel.getInstance().onRestart(this); }
    @Override
    protected void onDestroy() { super.onDestroy(); GalleRel.getInstance().onDestroy(this); }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GalleRel.getInstance().onNewIntent(this, intent);
    }

    /**
     * Results of activities the SDK started reach it only through this call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GalleRel.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The SDK sees permission results only through this call, so an SDK request would otherwise
     * get no answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GalleRel.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
