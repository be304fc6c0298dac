package ddcg;

import android.content.Context;
import android.widget.Toast;

import com.liquid.box.BaseApplication;

/** Toasts; one for a page that is already gone (a null context) shows from the application. */
public class ToastUtils {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context != null ? context : BaseApplication.getContext(), text, duration);
    }
}
