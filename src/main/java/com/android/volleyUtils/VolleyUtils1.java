/*
 * Offers the same shared queue, token headers, URL and image helpers as VolleyUtils, bound to the
 * application instance and the imported Config, plus an instance-level Volley error listener. Each
 * instance holds an optional CommonUtils and PullDownView. On failure, errorListener classifies
 * the error with VolleyErrorHelper, shows a message and ends any pull-down refresh. For network or
 * timeout errors it may replace the current screen with NoSignalActivity, keeping the closed
 * screen's intent in the static gotoIntent. A finally block closes the waiting dialog and ends the
 * refresh on every path.
 */
package com.android.volleyUtils;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import cn.renlero.MainTabActivity;
import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.SplashActivity;
import cn.renlero.activity.NoSignalActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.midenix.pulldown.PullDownView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class VolleyUtils1 {

    private CommonUtils commonUtils;
    private PullDownView pullDownView;
    /**
     * Built once at class load from the application instance, and separate from the queue held by
     * VolleyUtils.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.getInstance());

    public static Map<String, String> getHeaders4Json = new HashMap<>();
    public static Map<String, String> getHeaders4String = new HashMap<>();

    static {
        getHeaders4Json.put("Accept", "application/json");
        getHeaders4Json.put("Content-Type", "application/json; charset=UTF-8");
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
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public static void cancelAll() {
        requestQueue.cancelAll(MyApplication.getInstance());
    }

    /**
     * 清除缓存
     */
    public static void clearCashe() {
        // Empties the queue's response cache, so later requests and image loads go to the network
        // until the cache fills again.
        requestQueue.getCache().clear();
    }

    /**
     * 加载图片
     *
     * @param ipImgUrl   图片地址
     * @param imgV       图片展示视图
     * @param defaultImg 默认图片资源id
     */
    public static void loadImg(String ipImgUrl, ImageView imgV, int defaultImg) {
        ImageLoader mImageLoader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgV, defaultImg, defaultImg);
        mImageLoader.get(ipImgUrl, listener);
    }

    /**
     * 加载图片(视图无图片时使用默认图片)
     *
     * @param ipImgUrl 图片地址
     * @param imgV     图片展示视图
     */
    public static void loadImgUseDefaultImg(String ipImgUrl, ImageView imgV) {
        int advDefault = 0;
        // The adv_default placeholder is used only while the view shows nothing; if a drawable is
        // already present, 0 is passed, so the current picture stays both during loading and on
        // failure.
        if (imgV.getDrawable() == null) {
            advDefault = R.drawable.adv_default;
        }
        loadImg(ipImgUrl, imgV, advDefault);
    }

    /**
     * 加载图片不优先从缓存中读取
     *
     * @param ipImgUrl   图片地址
     * @param imgV       图片展示视图
     * @param defaultImg 默认图片资源id
     */
    public static void loadImgNoCache(String ipImgUrl, ImageView imgV, int defaultImg) {
        ImageLoader mImageLoader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgV, defaultImg, defaultImg);
        mImageLoader.get(ipImgUrl, listener);
    }

    public static final String ACCESS_TOKEN = "EMPLOYEE-ACCESS-TOKEN";

    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                VolleyErrorHelper volleyErrorHelper = new VolleyErrorHelper().init(error);
                String message = volleyErrorHelper.getMessage();
                // Network and timeout errors are handled here and return early, while server and
                // other errors fall through to read the response body.
                if (volleyErrorHelper.getCode() == VolleyErrorHelper.VolleyErrorHelper_NetErrorCode ||
                        volleyErrorHelper.getCode() == VolleyErrorHelper.VolleyErrorHelper_TimeoutCode) {
                    if (commonUtils != null) {
                        commonUtils.showLong(message);
                        // NoSignalActivity opens only when the current screen is not already
                        // NoSignalActivity, is not the tab host or one of its tabs, is not the
                        // splash screen and is not already finishing.
                        if (!(commonUtils.activity instanceof NoSignalActivity)
                                && !(CommonUtils.getActiveActivity() instanceof NoSignalActivity)
                                && !(commonUtils.activity instanceof MainTabActivity)
                                && !(commonUtils.activity.getParent() instanceof MainTabActivity)
                                && !(commonUtils.activity instanceof SplashActivity)
                                && !commonUtils.activity.isFinishing()) {
                            commonUtils.activity.finish();
                            // The closed screen's intent goes into the static gotoIntent,
                            // overwriting any earlier one.
                            gotoIntent = commonUtils.activity.getIntent();
                            Intent intent = new Intent(commonUtils.activity, NoSignalActivity.class);
                            commonUtils.activity.startActivity(intent);
                            commonUtils.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }
                    if (pullDownView != null) {
                        pullDownView.RefreshComplete();
                        pullDownView.notifyDidMore(message);
                    }
                    return;
                }

                Log.e("LOGIN-ERROR", error.getMessage(), error);
                // When the error carries no network response, this line throws a
                // NullPointerException, which the outer catch prints before the finally block
                // runs.
                byte[] htmlBodyBytes = error.networkResponse.data;
                Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);

                String outterr = null;
                try {
                    // Decodes the body as UTF-8 and falls back to the platform charset only if
                    // UTF-8 is reported unsupported.
                    outterr = new String(error.networkResponse.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    outterr = new String(error.networkResponse.data);
                }
                // A 422 body is read as a JSON array of error objects and only the first element's
                // message is shown, so [{"message":"x"}] shows "x" and an empty array shows the
                // fixed fallback text.
                switch (error.networkResponse.statusCode) {
                    case 422:
                        // A body that is not a JSON array throws JSONException here, and the outer
                        // catch prints it, so no message is shown.
                        JSONArray jsonArray4errors = new JSONArray(outterr);
                        String message4 = jsonArray4errors.length() >= 1 ? jsonArray4errors.optJSONObject(0).optString("message") : "系统出错";
                        if (commonUtils != null) {
                            commonUtils.showLong(message4);
                        }
                        if (pullDownView != null) {
                            pullDownView.RefreshComplete();
                            pullDownView.notifyDidMore(message4);
                        }
                        break;
                    default:
                        // Any other status shows the raw body text as the message.
                        message = new String(outterr);
                        if (commonUtils != null) {
                            commonUtils.showLong(message);
                        }
                        if (pullDownView != null) {
                            pullDownView.RefreshComplete();
                            pullDownView.notifyDidMore(message);
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the early return as well as after the status handling, and its own
                // catch keeps a failure here from escaping the listener.
                try {
                    if (commonUtils != null) {
                        commonUtils.waitingDialogClose();
                    }
                    if (pullDownView != null) {
                        pullDownView.RefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Either argument may be null, because each UI step in errorListener checks for null before
     * using it.
     */
    public VolleyUtils1(CommonUtils commonUtils, PullDownView pullDownView) {
        this.commonUtils = commonUtils;
        this.pullDownView = pullDownView;

    }

    /**
     * Static, so it is shared by all instances and keeps its value across screens until it is
     * overwritten.
     */
    public static Intent gotoIntent;
}
