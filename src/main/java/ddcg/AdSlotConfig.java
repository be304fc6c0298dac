/*
 * Holds the banner ad slot id as a constant, which getBannerSlotId returns.
 */
package ddcg;

public class AdSlotConfig {
    private static final String BANNER_SLOT_ID = "answer_list_banner";

    public static String getBannerSlotId() {
        return BANNER_SLOT_ID;
    }
}
