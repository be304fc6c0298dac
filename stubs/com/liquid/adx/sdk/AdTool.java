// Plain stand-in for the app maker's ad SDK (not rebuilt): it only keeps the application
// context and records when the app was first used.
package com.liquid.adx.sdk;

import android.content.Context;

import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;

public class AdTool {
    private static final AdTool INSTANCE = new AdTool();
    private Context context;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this.context);
        if (helper.getLong("local_used_time", 0) == 0) {
            helper.putLong("local_used_time", System.currentTimeMillis());
        }
    }

    public Context getContext() {
        return context;
    }
}
