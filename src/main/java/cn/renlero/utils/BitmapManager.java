/*
 * Loads images into ImageViews from a memory cache, the network or local files, with downloads
 * kept off the UI thread. loadBitmap records the URL each view last asked for. It then shows a
 * cached bitmap or the placeholder, and otherwise hands off to queueJob. A pool thread runs
 * downloadBitmap, which decodes the image, optionally scales and rounds it, caches it and
 * optionally stores it. A Handler on the caller's thread then sets the result only if the view
 * still maps to that URL, optionally falling back to the stored file, else the placeholder.
 */
package cn.renlero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single-constant enum, so all callers share one cache, one view map and one thread pool.
 */
public enum BitmapManager {
    INSTANCE;

    /**
     * Shown while a download is pending and when no image is found; while null, views keep
     * whatever image they already had in those cases.
     */
    private Bitmap placeholder;
    /**
     * Maps each view to the URL it most recently requested, and a result for any other URL is
     * discarded; weak keys let views be collected without being removed here.
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Written from pool threads and read from the UI thread through a synchronized wrapper. Soft
     * values may be cleared under memory pressure, so a present key can still yield null.
     */
    private final Map<String, SoftReference<Bitmap>> cache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * Five threads, so at most five downloads run at once and later jobs wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(5); // 建立一个固定的线程池

    public void setPlaceholder(Bitmap bmp) {
        placeholder = bmp;
    }

    /**
     * Returns null both when the URL was never cached and when its bitmap was cleared.
     */
    public Bitmap getBitmapFromCache(String url) {
        SoftReference<Bitmap> ref = cache.get(url);
        return ref != null ? ref.get() : null;
    }

    public void removeBitmapFromCache(String url) {
        if (cache.containsKey(url)) {
            cache.remove(url);
        }
    }

    public void queueJob(final String url, final ImageView imageView,
            final int width, final int height, final boolean isUseNewSize,
            final boolean isRoundCorner, final int roundPixels,
            final boolean needStorage, final boolean getFromStorage) {
        /* Create handler in UI thread. */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 判断imageView是否被回收，并且tag值是当前意图值，防止图片闪现的原因
                String tag = imageViews.get(imageView);

                // Skips the update when the view was rebound to another URL, as with a recycled
                // list row, so a slower, older download cannot overwrite a newer image.
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bitmap);
                    } else if (getFromStorage) {
                        Log.d("getFromStorage", "getFromStorage " +
                                url);
                        Bitmap bitmap = BitmapManager
                                .getFromStorage(url, cache);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            if (placeholder != null) {
                                imageView.setImageBitmap(placeholder);
                            }
                            Log.d(null, "fail " + url);
                        }
                    } else {
                        if (placeholder != null) {
                            imageView.setImageBitmap(placeholder);
                        }
                        Log.d(null, "fail " + url);
                    }
                }
            }
        };
        pool.submit(new Runnable() {
            @Override
            public void run() {
                try {

                    // If an exception escapes downloadBitmap, no message is sent, so the view
                    // keeps what loadBitmap put there and the storage fallback never runs.
                    Bitmap bmp = downloadBitmap(url, width, height,
                            isUseNewSize, isRoundCorner, roundPixels,
                            needStorage);
                    Message message = Message.obtain();
                    message.obj = bmp;
                    Log.d(null, "Item downloaded: " + url);
                    handler.sendMessage(message);
                } catch (Exception e) {
                }
            }

        });
    }

    public void loadBitmap(final String url, final ImageView imageView,
            final int width, final int height, final boolean isUseNewSize ,  final boolean loadFromCache,
            boolean isRoundCorner, int roundPixels, boolean needStorage,
            boolean getFromStorage) {
        // Recorded before any lookup so that handlers of pending jobs for this view's earlier URL
        // ignore their results.
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);

        // check in UI thread, so no concurrency issues
        if (bitmap != null && loadFromCache) {
            Log.d(null, "Item loaded from cache: " + url);
            imageView.setImageBitmap(bitmap);
        } else {
            if (placeholder != null) {
                imageView.setImageBitmap(placeholder);
            }

            queueJob(url, imageView, width, height, isUseNewSize, isRoundCorner, roundPixels,
                     needStorage, getFromStorage);
        }
    }

    /**
     * Decodes the URL's content, scales it to width by height if asked, then rounds the corners,
     * in that order; both the cache and the stored file get the processed bitmap. Returns null on
     * a malformed URL or an I/O error.
     */
    private Bitmap downloadBitmap(String url, int width, int height,
            boolean isUseNewSize, boolean isRoundCorner, int roundPixels,
            boolean needStorage) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(
                    url).getContent());

            if (isUseNewSize) { // 重新设置大小
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (isRoundCorner) {
                bitmap = CommonUtils.toRoundCorner(bitmap, roundPixels);
            }
            // Keyed by URL alone, so a later cache hit returns this size and corner treatment even
            // when the caller asks for different ones.
            cache.put(url, new SoftReference<Bitmap>(bitmap));
            if (needStorage) {
                storage(url, bitmap);
            }
            return bitmap;
        } catch (MalformedURLException e1) {
        } catch (IOException e2) {
        }
        return null;
    }

    /**
     * Writes the bitmap's bytes to the file CommonUtils derives from the URL; nothing is written
     * when that file is null, and any exception is printed and dropped.
     */
    public static void storage(String urlStr, Bitmap bitmap) {
        try {
            String fileName = CommonUtils.getFilenameFromPath(urlStr);
            Log.d("save file name", fileName);
            File file = CommonUtils.getStorageFile(fileName);
            if (file != null) {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(CommonUtils.Bitmap2Bytes(bitmap));
                fos.close();
                Log.d("filePath", "success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file that storage writes for this URL and caches the result when cache is not
     * null; returns null when there is no file or reading fails.
     */
    public static Bitmap getFromStorage(String urlStr,
            Map<String, SoftReference<Bitmap>> cache) {
        Bitmap bitmap = null;
        try {
            String fileName = CommonUtils.getFilenameFromPath(urlStr);
            Log.d("Storage file name", fileName);
            File file = CommonUtils.getStorageFile(fileName);
            if (file == null) { // 不存在
                bitmap = null;
            } else {
                FileInputStream fis = new FileInputStream(file);
                bitmap = CommonUtils.InputStream2Bitmap(fis);
                fis.close();
                if (cache != null) {
                    cache.put(urlStr, new SoftReference<Bitmap>(bitmap));
                }
                Log.d("filePath", "success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Fills the caller's plain HashMap from a pool thread, locking on the map, so a caller that
     * reads it while downloads run locks on it too; on any failure the URL simply stays absent.
     */
    public void downloadImg4switch(final String url,
            final HashMap<String, Bitmap> imagesCache) {
        pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("switch", "Url:" + url);
                    Log.d("switch", "imagesCache:" + imagesCache);
                    // Unlike queueJob, there is no scaling, rounding, shared cache, disk copy or
                    // completion callback here.
                    Bitmap bmp = BitmapFactory
                            .decodeStream((InputStream) new URL(url)
                                    .getContent());
                    synchronized (imagesCache) {
                        imagesCache.put(url, bmp);
                    }
                    Log.d("switch", "imagesCache:" + imagesCache);

                } catch (Exception e) {
                }
            }
        });
    }

}
