/*
 * View helpers. hasHardwareAcceleration accepts either the window's or the application's
 * hardware-acceleration flag, and removeFromParent detaches a view from its ViewGroup parent,
 * doing nothing for a null view or a parent of another kind.
 */
package com.nordelin.common.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class Views {

    /**
     * Whether the activity's window or the whole app is hardware accelerated (VideoView's TextureView needs it)
     */
    public static boolean hasHardwareAcceleration(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0
                || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0;
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
