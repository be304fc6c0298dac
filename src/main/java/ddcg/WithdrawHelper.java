/*
 * Asks the server to withdraw a reward for a signed-in, non-guest account and toasts the server's
 * reply message. Anyone else gets the login dialog instead.
 */
package ddcg;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;

import org.json.JSONObject;

public class WithdrawHelper {
    public static void withdraw(Context context, RewardInfoEntity reward, long pendingId) {
        if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().isVisitor()) {
            // The context must be an Activity here, because it is cast for the login dialog.
            DialogHelper.showLoginDialog((Activity) context);
            return;
        }
        RetrofitHttpManager.post(WebUrlHelper.HOST + "/reward/withdraw")
                .params("extract_type", reward.getExtract_type())
                .params("pending_id", String.valueOf(pendingId))
                .execute(new DataCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        // Keeps the base class's logging before the reply is parsed.
                        super.onSuccess(t);
                        String message;
                        try {
                            // The reply must be a JSON string. A reply that is not a string or
                            // cannot be parsed shows 数据异常 (data error), and a missing message
                            // field shows an empty toast.
                            message = new JSONObject((String) t).optString("message");
                        } catch (Exception e) {
                            message = "数据异常";
                        }
                        ToastUtils.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
