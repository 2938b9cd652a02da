/*
 * Builds a read-only debug screen that lists device, network, app and SDK values in a GridView and
 * lets the user copy them all as one line of text. onCreate attaches an adapter over an empty
 * list, then inintView reads each value from Extend, appends one GridItem per value through
 * setItemTitle, refreshes the adapter once, and caches the joined titles in copyStr. onClick reads
 * that cached string, so the copied text holds the values as they were when the screen was built.
 */
package com.gallerel.channel.dxsdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.gallerel.channel.dxsdk.entify.GridAdapter;
import com.gallerel.channel.dxsdk.entify.GridItem;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDebugActivity extends Activity implements View.OnClickListener {
    private GridAdapter adapter;
    private List<GridItem> mList;
    /**
     * Space-separated join of all item titles, built once at the end of inintView so onClick does
     * not rebuild it.
     */
    private String copyStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("gallerel_device_debug"));
        GridView gridView = (GridView) findViewById(ResUtil.getId("gallerel_grid_view"));
        mList = new ArrayList<>();
        adapter = new GridAdapter(DeviceDebugActivity.this, mList);
        gridView.setAdapter(adapter);
        // A transparent selector removes the default highlight drawn on a pressed or selected grid
        // cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Must run after the adapter is created and attached, since inintView appends to mList and
        // then calls notifyDataSetChanged on adapter.
        inintView();
    }

    private void inintView() {
        String oaid = Extend.getInstance().getOaid();
        String ip = Extend.getInstance().getIp();
        String imei = Extend.getInstance().getImei();
        String channelId = Extend.getInstance().getChannelName();
        int channelType = Extend.getInstance().getChannelType();
        String androidId = Extend.getInstance().getAndroidID();
        String uxPackageNo = Extend.getInstance().getUxPackageNo();
        String cpPackageNo = Extend.getInstance().getCpPackageNo();
        String originalCpPackageNo = Extend.getInstance().getOriginalCpPackageNo();
        String systemVersion = Extend.getInstance().getSystemVersion();
        int systemVersionCode = Extend.getInstance().getSystemVersionCode();
        String channelName = Extend.getInstance().getManufacturer();
        String deviceName = Extend.getInstance().getModel();
        String serialNumber = Extend.getInstance().getSerialNumber();
        String appName = Extend.getInstance().getAppName();
        long appVersionCode = Extend.getInstance().getAppVersionCode();
        String appVersionName = Extend.getInstance().getAppVersionName();
        String wifiName = Extend.getInstance().getWifiName();
        int netType = Extend.getInstance().getNetworkTypeSev();
        boolean isEmulator = Extend.getInstance().isEmulator();

        String guid = Extend.getInstance().getGuid();
        String uuid = Extend.getInstance().getUUID();
        String bizCode = Extend.getInstance().getBizCode();
        String appId = Extend.getInstance().getAppId();
        String publicKey = Extend.getInstance().getPublicKey();
        String mac = Extend.getInstance().getMac();

        // index starts at 0 and rises by one per call, always equal to the list size before that
        // call's add, so each title lands on the item just appended and rows appear in the order
        // of these calls.
        int index = 0;
        setItemTitle(index++, "oaid:  " + oaid);
        setItemTitle(index++, "imei:  " + imei);
        setItemTitle(index++, "androidID:  " + androidId);
        setItemTitle(index++, "渠道标识:  " + channelId);
        setItemTitle(index++, "ip：  " + ip);
        setItemTitle(index++, "平台分包号:  " + uxPackageNo);
        setItemTitle(index++, "cp分包号:  " + cpPackageNo);
        setItemTitle(index++, "系统版本：  " + systemVersion);
        setItemTitle(index++, "系统版本号：  " + systemVersionCode);
        setItemTitle(index++, "设备厂商：  " + channelName);
        setItemTitle(index++, "设备型号：  " + deviceName);
        setItemTitle(index++, "序列号： " + serialNumber);
        setItemTitle(index++, "app名称： " + appName);
        setItemTitle(index++, "app版本： " + appVersionName);
        setItemTitle(index++, "app版本号： " + appVersionCode);
        setItemTitle(index++, "网络类型： " + netType);
        setItemTitle(index++, "wifi名字： " + wifiName);
        setItemTitle(index++, "渠道类型： " + channelType + " ( 1-官方  2 - 联运)");
        setItemTitle(index++, "打包时间 ： " + guid);
        setItemTitle(index++, "uuid ： " + uuid);
        setItemTitle(index++, "包名 ： " + getPackageName());
        setItemTitle(index++, "sdk版本 ： " + GalleRel.getInstance().getSdkVersion());
        setItemTitle(index++, "BizCode ： " + bizCode);
        setItemTitle(index++, "appId ： " + appId);
        setItemTitle(index++, "mac ： " + mac);
        setItemTitle(index++, "publicKey ： " + publicKey);
        setItemTitle(index++, "cp主包分包号: " + originalCpPackageNo);
        setItemTitle(index++, "ux渠道号: " + Extend.getInstance().getUxChannelID());
        setItemTitle(index++, "模拟器判断 : " + isEmulator);
        // One refresh after all 29 rows are added, rather than one per row.
        adapter.notifyDataSetChanged();

        // Each title is followed by one space, so two rows "a" and "b" give "a b " with a trailing
        // space.
        copyStr = "";
        for (int i = 0; i < mList.size(); i++) {
            copyStr += mList.get(i).getTitle() + " ";
        }
    }

    /**
     * Appends a new GridItem carrying index, then sets the title only if index is a valid
     * position; because callers pass the list's previous size, that position is the item just
     * added, and an index past the end would leave the new item untitled.
     */
    private void setItemTitle(int index, String value) {
        mList.add(new GridItem(index));
        if(mList == null) return;
        if (index >= 0 && index < mList.size()) {
            mList.get(index).setTitle(value);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the copy control is handled; clicks on any other view do nothing.
        if (v.getId() == ResUtil.getId("gallerel_copy")) {
            LogUtil.d("debug", copyStr);
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null; the copy is then skipped silently, with no toast
            // shown.
            if (cm == null) {
                return;
            }
            ClipData mClipData = ClipData.newPlainText("text", copyStr);
            cm.setPrimaryClip(mClipData);
            ToastUtil.show("已复制", ToastUtil.TYPE_OK);
        }
    }
}
