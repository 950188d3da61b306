// Stand-in for the com.yc.music audio player library, which no registry serves: holds the bound PlayService and the play list.
package com.yc.music.tool;

import com.yc.music.model.AudioBean;
import com.yc.music.service.PlayService;

import java.util.ArrayList;
import java.util.List;

public final class BaseAppHelper {
    private static final BaseAppHelper INSTANCE = new BaseAppHelper();
    private PlayService playService;
    private List<AudioBean> musicList = new ArrayList<>();

    private BaseAppHelper() {
    }

    public static BaseAppHelper get() {
        return INSTANCE;
    }

    public PlayService getPlayService() {
        return playService;
    }

    public void setPlayService(PlayService playService) {
        this.playService = playService;
    }

    /** The same service as getPlayService(). */
    public PlayService getMusicService() {
        return playService;
    }

    public List<AudioBean> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<AudioBean> musicList) {
        this.musicList = musicList;
    }
}
