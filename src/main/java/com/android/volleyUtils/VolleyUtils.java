/*
 * Keeps one shared Volley request queue, built from an application context, plus static header
 * maps that carry the access token from Config. Callers take the queue from getInstance and the
 * header maps when they build their own requests. The helpers turn relative paths into full URLs,
 * cancel queued requests, and send image loads through that same queue.
 */
package com.android.volleyUtils;

import android.util.Log;
import android.widget.ImageView;

import com.android.Config;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.easemob.easeui.controller.EaseUI;

import java.util.HashMap;
import java.util.Map;

public class VolleyUtils {

    /**
     * Created once at class load, so the application context must already be available the first
     * time this class is touched.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(EaseUI.getInstance().getAppContext());

    public static Map<String, String> getHeaders4Json = new HashMap<>();
    public static Map<String, String> getHeaders4String = new HashMap<>();

    static {
        getHeaders4Json.put("Accept", "application/json");
        getHeaders4Json.put("Content-Type", "application/json; charset=UTF-8");
        // Both maps are filled from Config at class load and are public and mutable, so every
        // caller shares the same entries.
        getHeaders4Json.put("API-ACCESS-TOKEN", Config.API_ACCESS_TOKEN);

        getHeaders4String.put("API-ACCESS-TOKEN", Config.API_ACCESS_TOKEN);
    }

    /**
     * 获取请求队列
     *
     * @return
     */
    public static RequestQueue getInstance() {
        return requestQueue;
    }

    public static String getAbsoluteUrl(String url) {
        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
            url = Config.URLNew + url;
        }
        Log.d("url", url);
        return url;
    }

    /**
     * 通过tag取消请求
     *
     * @param tag
     */
    public static void cancelAllByTag(Object tag) {
        // A null tag is skipped, since Volley's cancelAll rejects a null tag.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public static void cancelAll() {
        requestQueue.cancelAll(EaseUI.getInstance().getAppContext());
    }

    /**
     * 加载图片
     *
     * @param ipImgUrl   图片地址
     * @param imgV       图片展示视图
     * @param defaultImg 默认图片资源id
     */
    public static void loadImg(String ipImgUrl, ImageView imgV, int defaultImg) {
        ImageLoader mImageLoader = new ImageLoader(VolleyUtils.getInstance(), new BitmapCache());

        // The same resource id is shown while the image loads and if the load fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgV, defaultImg, defaultImg);
        mImageLoader.get(ipImgUrl, listener);
    }

    /**
     * 加载图片不优先从缓存中读取
     *
     * @param ipImgUrl   图片地址
     * @param imgV       图片展示视图
     * @param defaultImg 默认图片资源id
     */
    public static void loadImgNoCache(String ipImgUrl, ImageView imgV, int defaultImg) {
        ImageLoader mImageLoader = new ImageLoader(VolleyUtils.getInstance(), new BitmapCache());

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgV, defaultImg, defaultImg);
        mImageLoader.get(ipImgUrl, listener);
    }
}
