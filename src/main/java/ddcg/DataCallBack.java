package ddcg;

import android.widget.Toast;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.BaseApplication;

/**
 * A callback whose bodies subclasses call through super: success is logged, an error is toasted.
 */
public abstract class DataCallBack extends SimpleCallBack {
    @Override
    public void onSuccess(Object t) {
        LogUtils.d("DataCallBack", "onSuccess " + t);
    }

    @Override
    public void onError(ApiException e) {
        LogUtils.d("DataCallBack", "onError " + e.getMessage());
        ToastUtils.makeText(BaseApplication.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
    }
}
