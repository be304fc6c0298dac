/*
 * Returns the text of the first item on the system clipboard. It returns an empty string when the
 * clipboard service, the clip, its first item or that item's text is missing.
 */
package ddcg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.liquid.box.BaseApplication;

public class ClipboardHelper {
    public static String paste() {
        ClipboardManager manager = (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
