/*
 * Each shared instance owns at most one MediaPlayer at a time, and every play call first releases
 * the previous one. Sounds on the sound instance therefore never stop the music instance. The
 * prepared flag decides whether pause and resume may act. It is set only once playback is ready
 * and cleared on every stop.
 */
package ddcg;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One player for the question's music and one for short sounds. A source that fails to load is
 * logged, never thrown to the page.
 */
public class MediaPlayerHelper {
    /**
     * Music and short sounds each get their own lazily created instance.
     */
    private static MediaPlayerHelper instance;
    private static MediaPlayerHelper soundInstance;
    private MediaPlayer player;
    private boolean prepared;

    public static synchronized MediaPlayerHelper getInstance() {
        if (instance == null) {
            instance = new MediaPlayerHelper();
        }
        return instance;
    }

    public static synchronized MediaPlayerHelper getSoundInstance() {
        if (soundInstance == null) {
            soundInstance = new MediaPlayerHelper();
        }
        return soundInstance;
    }

    /**
     * Streams asynchronously: playback starts in the prepared callback, and pause or resume before
     * that is ignored because prepared is still false.
     */
    public void play(String url) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            LogUtils.d("MediaPlayerHelper", "error " + what + " " + url);
            // Returning true marks the error as handled instead of passing it on.
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("MediaPlayerHelper", e);
            // A bad source releases the half-built player and resets prepared.
            stop();
        }
    }

    public void playSound(Context context, int rawResId) {
        stop();
        try {
            // create returns an already prepared player that can start at once; a null return or
            // an exception leaves player null, and nothing plays.
            player = MediaPlayer.create(context, rawResId);
        } catch (Exception e) {
            LogUtils.e("MediaPlayerHelper", e);
        }
        if (player != null) {
            prepared = true;
            // The player releases itself when the sound ends.
            player.setOnCompletionListener(mp -> stop());
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void release() {
        stop();
    }
}
