package com.gallerel.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: PermissionsUtil.with(activity).setCallBack(cb).requestCode(code)
 * .permissions(perms).request(). Permissions already held are answered at once as granted;
 * otherwise the system dialog is shown and the activity forwards its result to
 * onRequestPermissionsResult. The callback then gets granted with all the permissions, or denied
 * with those that were refused.
 */
public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";

    public interface IPermissionsCallback {
        void onPermissionsGranted(int requestCode, String... permission);

        void onPermissionsDenied(int requestCode, String... permission);
    }

    private final Activity mActivity;
    private IPermissionsCallback mCallback;
    private int mRequestCode;
    private String[] mPermissions = new String[0];
    private boolean mPending;

    private PermissionsUtil(Activity activity) {
        mActivity = activity;
    }

    public static PermissionsUtil with(Activity activity) {
        return new PermissionsUtil(activity);
    }

    public PermissionsUtil setCallBack(IPermissionsCallback callback) {
        mCallback = callback;
        return this;
    }

    public PermissionsUtil requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionsUtil permissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionsUtil request() {
        List<String> missing = getDenied(mPermissions);
        if (missing.isEmpty()) {
            answer(missing);
            return this;
        }
        mPending = true;
        LogUtil.i(TAG, "request " + missing);
        mActivity.requestPermissions(missing.toArray(new String[0]), mRequestCode);
        return this;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!mPending || requestCode != mRequestCode) {
            return;
        }
        mPending = false;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // A dialog that was dismissed gives empty arrays: check again what is held.
        if (permissions.length == 0) {
            denied = getDenied(mPermissions);
        }
        answer(denied);
    }

    // Coming back to the activity with the request still open (for example from the app's
    // settings page) answers it with what is held now.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mPending || requestCode != mRequestCode) {
            return;
        }
        mPending = false;
        answer(getDenied(mPermissions));
    }

    private List<String> getDenied(String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void answer(List<String> denied) {
        if (mCallback == null) {
            return;
        }
        if (denied.isEmpty()) {
            mCallback.onPermissionsGranted(mRequestCode, mPermissions);
        } else {
            mCallback.onPermissionsDenied(mRequestCode, denied.toArray(new String[0]));
        }
    }
}
