/*
 * Opens the given customer-service entry in the app's web view activity, titled 客服中心 (customer
 * service centre) through an intent extra.
 */
package ddcg;

import com.liquid.box.BaseApplication;
import com.liquid.box.x5Webview.X5WebViewActivity;

public class CustomerServiceHelper {
    public static final String DEFAULT_ENTRY = WebUrlHelper.HOST + "/h5/customer_service";

    public static void open(String entry) {
        X5WebViewActivity.startWebViewActivity(BaseApplication.getContext(), entry,
                intent -> intent.putExtra("title", "客服中心"));
    }
}
