/*
 * Application class that, at startup, stores the application context and a new MediaProxy in
 * static fields and initializes the AdTool SDK with that context. Both getters return null until
 * onCreate has run.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.liquid.adx.sdk.AdTool;

import mediaproxy.MediaProxy;

public class BaseApplication extends Application {
    private static Context context;
    private static MediaProxy proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        proxy = new MediaProxy();
        AdTool.getAdTool().init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static MediaProxy getProxy() {
        return proxy;
    }
}
