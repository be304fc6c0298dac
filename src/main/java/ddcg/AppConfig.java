/*
 * Mutable static settings with starting defaults, shared across the process; any code can change
 * them, and readers see the latest value.
 */
package ddcg;

/**
 * Settings the pages read.
 */
public class AppConfig {
    public static int luckyBoxSwitch = 1;
    public static int liteMode = 0;
    public static String endText = "";
    public static int scrollMsgMode = 2;
    public static boolean showBannerAd = true;
    public static int resultDialogMode = 0;
    public static int resultDialogType = 0;
    public static String likeSwitch = "s";
    /**
     * The lottery_withdraw path is appended to WebUrlHelper.HOST once, when the class loads.
     */
    public static final String LOTTERY_WITHDRAW_URL = WebUrlHelper.HOST + "/h5/lottery_withdraw";
}
