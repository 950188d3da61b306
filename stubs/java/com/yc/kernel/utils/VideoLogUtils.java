// Stand-in for the com.yc.kernel video player library, which no registry serves: error logging.
package com.yc.kernel.utils;

import android.util.Log;

public final class VideoLogUtils {
    private VideoLogUtils() {
    }

    public static void e(String message) {
        Log.e("VideoLogUtils", message);
    }
}
