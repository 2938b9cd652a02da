/*
 * Reads the default display's pixel size into the static width and height fields and returns it as
 * "width*height", for example "1080*2340".
 */
package ms.bz.bd.c.nativelib;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSize {


    public static int width;

    public static int height;

    public static String getResolution(Context context) {
        try {
            WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            int sdkInt = Build.VERSION.SDK_INT;
            // API 17 and later report the full display including system decorations; API 13 to 16
            // use getSize, and older releases use getWidth and getHeight.
            if (sdkInt >= 17) {
                display.getRealSize(point);
                width = point.x;
                height = point.y;
            } else if (sdkInt < 13) {
                width = display.getWidth();
                height = display.getHeight();
            } else {
                display.getSize(point);
                width = point.x;
                height = point.y;
            }
        } catch (Throwable throwable) {

        }
        // After a caught failure the fields keep their earlier values, so a first call that fails
        // returns "0*0".
        return width + "*" + height;
    }

}
