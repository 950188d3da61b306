// Stand-in for the com.yc.music audio player library, which no registry serves: int settings in named SharedPreferences.
package com.yc.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class MusicSpUtils {
    private static Context context;
    private final SharedPreferences sp;

    private MusicSpUtils(String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Must run (in Application.onCreate) before any getInstance. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static MusicSpUtils getInstance(String name) {
        return new MusicSpUtils(name);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
