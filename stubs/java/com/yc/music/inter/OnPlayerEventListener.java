// Stand-in for the com.yc.music audio player library, which no registry serves: PlayService's callbacks (main thread).
package com.yc.music.inter;

import com.yc.music.model.AudioBean;

public interface OnPlayerEventListener {
    void onChange(AudioBean music);
    void onPlayerStart();
    void onPlayerPause();
    void onUpdateProgress(int progress);
    void onBufferingUpdate(int percent);
    void onCompletion();
    void onTimer(long remain);
    void onSeekComplete();
}
