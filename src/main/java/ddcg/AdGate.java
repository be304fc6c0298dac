package ddcg;

import android.os.SystemClock;

/**
 * Drops rapid repeats: a call within INTERVAL of the last one let through is blocked.
 */
public class AdGate {
    private static final long INTERVAL = 500;
    private static long lastPass = -INTERVAL;

    public static synchronized boolean isBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPass < INTERVAL) {
            return true;
        }
        lastPass = now;
        return false;
    }
}
