// Stand-in for the com.yc.video player library, which no registry serves: keeps the configuration; nothing plays video.
package com.yc.video.player;

import com.yc.video.config.VideoPlayerConfig;

public final class VideoViewManager {
    private static VideoPlayerConfig config;

    private VideoViewManager() {
    }

    public static void setConfig(VideoPlayerConfig playerConfig) {
        config = playerConfig;
    }
}
