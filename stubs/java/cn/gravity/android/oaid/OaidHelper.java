// Stand-in for the GravityEngine attribution SDK's OaidHelper: the oaid given here goes with each recorded event.
package cn.gravity.android.oaid;

import android.content.Context;

public class OaidHelper {

    private static volatile String sOaid;

    public static void setOaid(Context context, String oaid) {
        sOaid = oaid;
    }

    public static String getOaid() {
        return sOaid;
    }
}
