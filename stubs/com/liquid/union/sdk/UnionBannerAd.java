// Plain stand-in for the app maker's ad SDK (not rebuilt): a banner whose view is a placeholder saying 广告.
package com.liquid.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UnionBannerAd {

    public interface UnionBannerAdListener {
        void onLoad(List<UnionBannerAd> list);

        void onError(int code, String message);
    }

    public void render() {
    }

    public View getBannerView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#546E7A"));
        int height = (int) (56 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
