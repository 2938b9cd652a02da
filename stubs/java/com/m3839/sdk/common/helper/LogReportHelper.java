// Stand-in for the HYKB common library's LogReportHelper: posts a log report to the configured host.
package com.m3839.sdk.common.helper;

import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.http.listener.OnHttpRequestListener;
import com.m3839.sdk.common.http.loader.HttpLoader;

import java.util.HashMap;
import java.util.Map;

public class LogReportHelper {

    public static final String REPORT_PATH = "/log/report";

    /**
     * Form-posts the fields to REPORT_PATH through the host-failover loader.
     */
    public static void reportLog(HashMap<String, Object> params, Map<String, String> header, OnHttpRequestListener listener) {
        new HttpLoader(CommonMananger.getInstance().getEnvConfig()).requestPost(REPORT_PATH, params, header, listener);
    }
}
