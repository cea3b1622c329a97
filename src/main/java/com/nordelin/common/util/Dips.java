/*
 * Converts the display's pixel size to dips, rounding to nearest: 1080 px at density 2.625 gives
 * 411.4, plus 0.5, truncated to 411.
 */
package com.nordelin.common.util;

import android.content.Context;

public class Dips {

    public static int screenWidthAsIntDips(Context context) {
        return (int) (DeviceUtils.getDeviceDimensions(context).x / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenHeightAsIntDips(Context context) {
        return (int) (DeviceUtils.getDeviceDimensions(context).y / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
