/*
 * Fetches images over HTTP on a pool of three threads, optionally scales them to a width and crops
 * them to a circle, then posts them to the main thread. The pending map ties each view to its
 * latest request: load records it, cancel removes it, and the main-thread delivery sets the bitmap
 * only when the view's entry is still that same request object. init must run before getInstance
 * returns a loader.
 */
package com.solneren.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.solneren.mobile.network.NetworkConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images in the background and sets them on their views on the main thread. A view
 * receives only the image of its latest load, and none after cancel.
 */
public class ImageLoader {
    /**
     * Set only by init. getInstance returns null until init has run, and each call to init
     * replaces the loader along with its pool.
     */
    private static ImageLoader instance;

    private final Handler mainHandler;
    /**
     * With three threads, at most three downloads run at once; any further loads wait in the
     * pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let a discarded view drop out of the map. Every access holds the map's lock
     * because the calling thread and the main thread both reach it.
     */
    private final Map<ImageView, ImageOptions> pending = new WeakHashMap<>();

    private ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static void init(Context context) {
        instance = new ImageLoader(context);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The options are copied, so a caller may reuse its options object for the next load.
     */
    public void load(final ImageView view, ImageOptions options) {
        final ImageOptions request = new ImageOptions();
        request.url = options.url;
        request.width = options.width;
        request.isCircleCrop = options.isCircleCrop;
        synchronized (pending) {
            pending.put(view, request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(request);
                // A failed download posts nothing, so the view keeps its old image, and its entry
                // stays until the next load or cancel.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // Compared by identity. A later load has put a different request, and
                            // after cancel get returns null, so in both cases this bitmap is
                            // dropped.
                            if (pending.get(view) != request) {
                                return;
                            }
                            pending.remove(view);
                        }
                        // Set outside the lock; this runnable runs on the main looper, as views
                        // require.
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public void cancel(ImageView view) {
        synchronized (pending) {
            pending.remove(view);
        }
    }

    private static Bitmap download(ImageOptions options) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(options.url).openConnection();
            // Connect and read each give up after 15 seconds; that surfaces as an exception, which
            // becomes a null result.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("user-agent", NetworkConfig.userAgent);
            Bitmap bitmap;
            // try-with-resources closes the stream before finally disconnects the connection.
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            if (bitmap == null) {
                return null;
            }
            if (options.width > 0 && bitmap.getWidth() > 0) {
                // Keeps the aspect ratio using integer division, and at least one pixel of height.
                // For example, 400x300 at width 200 gives 300*200/400 = 150, while 1000x2 at width
                // 100 gives 0, which is raised to 1. A width of 0 or less skips scaling.
                int height = Math.max(1, bitmap.getHeight() * options.width / bitmap.getWidth());
                bitmap = Bitmap.createScaledBitmap(bitmap, options.width, height, true);
            }
            return options.isCircleCrop ? circleCrop(bitmap) : bitmap;
        } catch (Exception e) {
            // Any exception ends in null. The string concatenation turns a null message into the
            // text "null".
            Log.e("image load", "" + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The output is a square as wide as the shorter side, for example 200x200 from a 300x200
     * source. The shader maps the source from its top-left corner, so the circle shows that
     * corner's square. Pixels outside the circle stay transparent in the new ARGB bitmap.
     */
    private static Bitmap circleCrop(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * A width of 0 or less means no scaling. load copies all three fields before queuing the
     * download.
     */
    public static class ImageOptions {
        public String url;
        public int width;
        public boolean isCircleCrop;
    }
}
