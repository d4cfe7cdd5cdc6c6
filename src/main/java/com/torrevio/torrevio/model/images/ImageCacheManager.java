/*
 * Supplies one shared ImageLoader built on the app's Volley request queue. init must run after
 * RequestManager.init, since it takes that queue. It must also run before getImageLoader is used,
 * which returns null until then. Bitmaps are cached by URL in an LRU map whose limit is counted in
 * bytes.
 */
package com.torrevio.torrevio.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.torrevio.torrevio.model.RequestManager;

/**
 * The app's one ImageLoader. Decoded bitmaps are kept in memory up to the given size; the
 * downloaded bytes are kept on disk by the shared request queue's HTTP cache.
 */
public class ImageCacheManager {

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private ImageLoader mImageLoader;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String cacheName, int cacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes entries in bytes, so cacheSize is a byte budget. Example: with cacheSize 4
                // MiB, a 100x100 ARGB_8888 bitmap takes 40,000 bytes, and about 104 of them fit.
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
