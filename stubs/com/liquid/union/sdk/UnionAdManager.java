// Plain stand-in for the app maker's ad SDK (not rebuilt): hands out placeholder banner ads, one per slot id.
package com.liquid.union.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionAdManager {
    private final Map<String, UnionBannerAd> bannerAds = new HashMap<>();

    public UnionBannerAd loadBannerAd(UnionAdSlot slot) {
        return bannerAds.get(slot.getSlotId());
    }

    public void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
        UnionBannerAd ad = new UnionBannerAd();
        bannerAds.put(slot.getSlotId(), ad);
        List<UnionBannerAd> list = new ArrayList<>();
        list.add(ad);
        listener.onLoad(list);
    }
}
