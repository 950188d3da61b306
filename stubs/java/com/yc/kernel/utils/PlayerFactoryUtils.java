// Stand-in for the com.yc.kernel video player library, which no registry serves: nothing plays video.
package com.yc.kernel.utils;

import com.yc.kernel.factory.PlayerFactory;

public final class PlayerFactoryUtils {
    private PlayerFactoryUtils() {
    }

    public static PlayerFactory getPlayer(int type) {
        return new PlayerFactory(type);
    }
}
