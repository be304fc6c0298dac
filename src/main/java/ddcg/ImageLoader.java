/*
 * Each call starts its own background thread to download and decode the bitmap, then posts the
 * result back to the view's thread. The view's tag records the latest URL requested, so a slower,
 * earlier download for a reused view is dropped.
 */
package ddcg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the placeholder, then the image from the URL once it has loaded off the main thread.
 */
public class ImageLoader {
    public static void load(ImageView view, String url, int placeholderRes) {
        view.setImageResource(placeholderRes);
        // Tagging before the early return means an empty URL still makes any download in flight
        // for this view be ignored.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> {
                    // A stream that does not decode gives a null bitmap, which is skipped and
                    // leaves the placeholder.
                    if (bitmap != null && url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                LogUtils.d("ImageLoader", "load failed " + url + " " + e);
            }
        }).start();
    }
}
