/*
 * Builds the web page addresses for the user agreement, privacy policy and account deletion on the
 * shared API host.
 */
package ddcg;

public class WebUrlHelper {
    static final String HOST = "http://api.songgame.example";

    public static String getUserAgreementUrl() {
        return HOST + "/h5/user_agreement";
    }

    public static String getPrivacyPolicyUrl() {
        return HOST + "/h5/privacy_policy";
    }

    public static String getUnregisterAccountUrl() {
        return HOST + "/h5/unregister_account";
    }
}
