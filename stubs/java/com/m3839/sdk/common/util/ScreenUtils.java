// Stand-in for the HYKB common library's ScreenUtils: dp to px.
package com.m3839.sdk.common.util;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
