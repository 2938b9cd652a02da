// Stand-in for the MSA device-id SDK: accepts a PEM certificate and answers InitSdk through the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.gallerel.stub.StubSdk;

public class MdidSdkHelper {

    /** Result delivered later through the listener. */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;
    /** No valid certificate was given. */
    private static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean sCertOk;

    /**
     * Accepts text that holds a PEM certificate block; the stand-in checks nothing further.
     */
    public static boolean InitCert(Context context, String pem) {
        sCertOk = !TextUtils.isEmpty(pem) && pem.contains("-----BEGIN CERTIFICATE-----");
        return sCertOk;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static int InitSdk(Context context, boolean logOn, final IIdentifierListener listener) {
        if (!sCertOk) {
            return INIT_ERROR_CERT_ERROR;
        }
        StubSdk.post(() -> listener.onSupport(new IdSupplierImpl()));
        return INIT_INFO_RESULT_DELAY;
    }
}
