/*
 * Holds decoded bitmaps in memory for Volley's ImageLoader, keyed by the loader's string keys, and
 * evicts the least recently used entries once their total passes 10 MB. LruCache measures each
 * entry through bitmapSize, so both the limit and the entry sizes are in bytes.
 */
package com.zenvolix.financing.client.widget.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 以最近最少使用算法将内存中的图片资源保存到缓存管理器中。
 *
 */
public class LruBitmapCache implements ImageLoader.ImageCache
{
    public LruCache<String, Bitmap> bitmapCache;

    public LruBitmapCache()
    {
        int cacheSize = 10 * 1024 * 1024;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return bitmapSize(key, value);
            }
        };
    }

    /**
     * The size is bytes per row times rows; for example, a 100x100 ARGB_8888 bitmap has 400-byte
     * rows and counts as 40,000 bytes.
     */
    protected int bitmapSize(String key, Bitmap value)
    {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        return bitmapCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap value)
    {
        bitmapCache.put(key, value);
    }

}
