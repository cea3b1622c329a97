/*
 * Reads the default display's size in pixels through the window service; Dips divides that size by
 * the screen density.
 */
package com.nordelin.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * The screen's size in pixels
     */
    public static Point getDeviceDimensions(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
