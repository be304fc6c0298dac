/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds.
 */
package ddcg;

import java.util.Locale;

public class TimeUtils {
    /** 90 gives "00:01:30". */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
