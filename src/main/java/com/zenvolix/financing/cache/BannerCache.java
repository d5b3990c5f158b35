/*
 * Names the cache file cache_banner; storage, reading and expiry all come from BaseCache.
 */
package com.zenvolix.financing.cache;

import android.content.Context;

public class BannerCache extends BaseCache {

    private static BannerCache instance = null;

    public BannerCache(Context context) {
        super(context);
    }


    @Override
    public String getCacheName() {
        return "cache_banner";
    }
}
