/*
 * Video player built on JzvdStd that will not keep playing while the shared isUserVisible flag is
 * false. When playback becomes prepared or starts playing, it pauses itself at once.
 */
package com.belvalix.answer.home.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class AnswerVideoPlayer extends JzvdStd {
    /**
     * Static, so one value governs every player instance at the same time.
     */
    public static boolean isUserVisible = true;

    public AnswerVideoPlayer(Context context) {
        super(context);
    }

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (!isUserVisible) {
            pauseVideo();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (!isUserVisible) {
            pauseVideo();
        }
    }

    public void pauseVideo() {
        // Acts only when the player is prepared or playing and a media engine exists; it pauses
        // the engine first, then moves the view into the paused state.
        if ((state == STATE_PLAYING || state == STATE_PREPARED) && mediaInterface != null) {
            mediaInterface.pause();
            onStatePause();
        }
    }

    public void resumeVideo() {
        if (state == STATE_PAUSE && mediaInterface != null) {
            mediaInterface.start();
            // This goes through the override above, so resuming while isUserVisible is false
            // pauses the video again.
            onStatePlaying();
        }
    }
}
