// Stand-in for the com.yc.kernel video player library, which no registry serves: names a player kind; nothing plays video.
package com.yc.kernel.factory;

public final class PlayerFactory {
    public final int type;

    public PlayerFactory(int type) {
        this.type = type;
    }
}
