/*
 * Builds one Volley ImageLoader on first use. It runs on the app's shared request queue, with a 4
 * MiB least-recently-used memory cache keyed by URL. Every later caller gets that same loader and
 * cache.
 */
package com.talviren.radio.lemouv.android.utilities.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.talviren.radio.android.application.CustomApplication;
import com.talviren.radio.android.backoffice.webservices.RequestControler;

/**
 * The image loader of every NetworkImageView: the shared request queue with a memory cache.
 */
public class ImageCacheManager {

    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes.
     */
    private static final int CACHE_SIZE = 4 * 1024 * 1024; // bytes

    private static ImageCacheManager _instance;
    private final ImageLoader imageLoader;

    private ImageCacheManager() {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in bytes, so the limit is a byte budget, not an entry count. A
                // 512×512 ARGB_8888 bitmap takes 1,048,576 bytes, so about four such images fit
                // before the least recently used one is evicted.
                return value.getByteCount();
            }
        };
        // Uses the Application instance, so CustomApplication.onCreate must already have run when
        // the first image is requested.
        imageLoader = new ImageLoader(RequestControler.getInstance(CustomApplication.getInstance()).getRequestQueue(),
                new ImageLoader.ImageCache() {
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

    public static ImageCacheManager getInstance() {
        // Built on the first call and reused after that.
        if (_instance == null) {
            _instance = new ImageCacheManager();
        }
        return _instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
