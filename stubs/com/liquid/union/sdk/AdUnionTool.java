// Plain stand-in for the app maker's ad SDK (not rebuilt): gives the one stand-in ad manager.
package com.liquid.union.sdk;

public class AdUnionTool {
    private static final AdUnionTool INSTANCE = new AdUnionTool();
    private final UnionAdManager adManager = new UnionAdManager();

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    public UnionAdManager getAdManager() {
        return adManager;
    }
}
