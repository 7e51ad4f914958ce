/*
 * Keeps decoded tile bitmaps under string keys in a least-recently-used cache whose limit is a
 * byte budget, and locks every get, put and clear on the one cache instance.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;

    public BitmapCache(int maxSize){
        cache = new SizedLruCache(maxSize);
    }

    public Bitmap getBitmap(String id) {
        synchronized (cache) {
            return cache.get(id);
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.evictAll();
        }
    }

    public void putBitmap(String id, Bitmap bitmap) {
        synchronized (cache) {
            cache.put(id, bitmap);
        }
    }

    // Supporting Classes //

    private static final class SizedLruCache extends LruCache<String, Bitmap> {
        private SizedLruCache(int maxSize) {
            super(maxSize);
        }

        private static int allocationSize(Bitmap bitmap) {
            return bitmap.getAllocationByteCount();
        }

        /**
         * Each entry weighs its bitmap's allocated bytes, so maxSize counts bytes, not entries; a
         * 256x256 RGB_565 tile weighs about 131072.
         */
        @Override protected int sizeOf(String id, Bitmap bitmap) {
            return allocationSize(bitmap);
        }
    }
}
