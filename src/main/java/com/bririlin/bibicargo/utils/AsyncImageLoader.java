package com.bririlin.bibicargo.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures off the main thread and keeps them in a soft cache.
 */
public class AsyncImageLoader {
    private final Map<String, SoftReference<Drawable>> cache = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * The cached picture, or null at once while it loads; the callback then gets it on the main
     * thread.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        SoftReference<Drawable> cached = cache.get(imageUrl);
        if (cached != null && cached.get() != null) {
            return cached.get();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    final Drawable drawable = Drawable.createFromStream(in, imageUrl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(imageUrl, new SoftReference<>(drawable));
                            callback.imageLoaded(drawable, imageUrl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return null;
    }
}
