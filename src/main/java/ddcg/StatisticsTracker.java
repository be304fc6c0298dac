package ddcg;

import java.util.Map;

/**
 * The app's analytics sink. No analytics service is reachable, so events go to the log.
 */
public class StatisticsTracker {
    public static void track(String event, Map<String, String> params) {
        LogUtils.d("StatisticsTracker", event + " " + (params == null ? "{}" : params));
    }
}
