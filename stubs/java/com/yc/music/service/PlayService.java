// Stand-in for the com.yc.music audio player library, which no registry serves: plays BaseAppHelper's music list with
// MediaPlayer. Everything runs on the main thread.
package com.yc.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.yc.music.config.PlayModeEnum;
import com.yc.music.inter.OnPlayerEventListener;
import com.yc.music.model.AudioBean;
import com.yc.music.tool.BaseAppHelper;
import com.yc.music.utils.MusicSpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class PlayService extends Service {
    private static final String TAG = "PlayService";
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3;

    private final PlayBinder binder = new PlayBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) return;
            if (listener != null) listener.onUpdateProgress(player.getCurrentPosition());
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private MediaPlayer player;
    private int state = IDLE;
    private int playingPosition;
    private AudioBean playing;
    private float playSpeed = 1.0f;
    private OnPlayerEventListener listener;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        quit();
        super.onDestroy();
    }

    public void setOnPlayEventListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    /** Loads and starts track index of the list; onChange is reported when it is another track. */
    public void play(int index) {
        List<AudioBean> list = BaseAppHelper.get().getMusicList();
        if (index < 0 || index >= list.size()) return;
        playingPosition = index;
        AudioBean music = list.get(index);
        if (music != playing) {
            playing = music;
            if (listener != null) listener.onChange(music);
        }
        handler.removeCallbacks(progressUpdate);
        if (player == null) {
            createPlayer();
        } else {
            player.reset();
        }
        state = IDLE;
        try {
            player.setDataSource(music.getPath());
            player.prepareAsync();
            state = PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play " + music.getPath(), e);
            if (listener != null) listener.onPlayerPause();
        }
    }

    public void playPause() {
        if (state == PLAYING) {
            pause();
        } else if (state == PAUSED) {
            start();
        } else if (state == IDLE) {
            play(playingPosition);
        }
    }

    public void prev() {
        skip(-1);
    }

    public void next() {
        skip(1);
    }

    /** Pauses playback, or cancels a track still loading. */
    public void stop() {
        pause();
    }

    public void seekTo(int ms) {
        if (state == PLAYING || state == PAUSED) player.seekTo(ms);
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float speed) {
        playSpeed = speed;
        applySpeed();
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public boolean isHaveNext() {
        return playingPosition < BaseAppHelper.get().getMusicList().size() - 1;
    }

    /** Releases the player; a later play() creates a new one. */
    public void quit() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        state = IDLE;
        playing = null;
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> start());
        player.setOnCompletionListener(mp -> {
            state = IDLE;
            handler.removeCallbacks(progressUpdate);
            if (listener != null) listener.onCompletion();
            next();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferingUpdate(percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onSeekComplete();
        });
        // Handling errors here keeps MediaPlayer from reporting them as completions, which would skip on.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
            state = IDLE;
            handler.removeCallbacks(progressUpdate);
            if (listener != null) listener.onPlayerPause();
            return true;
        });
    }

    private void start() {
        state = PLAYING;
        player.start();
        applySpeed();
        if (listener != null) listener.onPlayerStart();
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    private void pause() {
        if (state == PLAYING) {
            player.pause();
            state = PAUSED;
        } else if (state == PREPARING) {
            player.reset();
            state = IDLE;
        }
        handler.removeCallbacks(progressUpdate);
        if (listener != null) listener.onPlayerPause();
    }

    // Only while playing: on a paused player a non-zero speed would start playback.
    private void applySpeed() {
        if (state == PLAYING) player.setPlaybackParams(new PlaybackParams().setSpeed(playSpeed));
    }

    private void skip(int step) {
        int size = BaseAppHelper.get().getMusicList().size();
        if (size == 0) return;
        int mode = MusicSpUtils.getInstance("yc").getInt("play_mode", PlayModeEnum.LOOP.value());
        switch (PlayModeEnum.valueOf(mode)) {
            case SINGLE:
                play(playingPosition);
                break;
            case SHUFFLE:
                play(random.nextInt(size));
                break;
            default:
                play(Math.floorMod(playingPosition + step, size));
        }
    }
}
