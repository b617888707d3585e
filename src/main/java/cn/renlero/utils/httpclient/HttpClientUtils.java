/*
 * Sends POST requests off the UI thread and hands each reply to a callback object. Each static
 * entry point stamps the caller's Properties with nowtime, a va value from CommonUtils, the device
 * id, device type and app type, then starts one of three AsyncTask subclasses with the URL. The
 * tasks pause 500 ms, post through HttpClientPostSession, and in onPostExecute close any waiting
 * dialog they own. They then call JsonResultHandler methods in order: raw string, parsed JSON,
 * coded result, and for ReadJSONFeedTask a paged result. ReadJSONFeedTask also overwrites the
 * shared static nowtime and silences replies whose echoed nowtime differs from its own request.
 */
package cn.renlero.utils.httpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.renlero.activity.NoSignalActivity;
import cn.renlero.answers.WaitingDialogUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.DataContainer;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpClientUtils {

    /**
     * Relative paths are joined to this prefix by plain concatenation with no separator added, so
     * "user/list" becomes BASE_URL immediately followed by "user/list"; any slash between them
     * must come from one side or the other.
     */
    private static final String BASE_URL = Config.URL;
    /**
     * The post methods declare a local nowtime that shadows this field, so they never write it;
     * only ReadJSONFeedTask's base constructor assigns it.
     */
    private static String nowtime = null;

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * The caller's Properties object is changed in place by the five put calls, so reusing it for
     * a second request overwrites the previous stamp. A null pdata is replaced by a fresh one, and
     * a null URL becomes "" so va and the URL join still receive a string.
     */
    public static void post(String URL, Properties pdata, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler, String defaultResult) {
        if (pdata == null) {
            pdata = new Properties();
        }

        if (URL == null) {
            URL = "";
        }

        // One timestamp is used both to compute va and as the nowtime field, so the two always
        // agree. ReadJSONFeedTask later compares the server's echoed nowtime against this same
        // value.
        String nowtime = comUtils.getNowTime();
        String va = comUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        pdata.put("deviceno", DataContainer.devId);
        pdata.put("devtype", "android");
        pdata.put("apptype", "1");

        // This constructor stores comUtils but never creates a WaitingDialogUtils, so this variant
        // shows no dialog. ReadJSONFeedTask always prefixes BASE_URL, even when URL is already
        // absolute.
        HttpClientUtils.ReadJSONFeedTask task = new HttpClientUtils.ReadJSONFeedTask(pdata, handler, defaultResult, comUtils);
        task.execute(new String[]{URL});
    }

    /**
     * hasWaitingDialog is passed on but only stored: the constructor reached here sets no dialog.
     * Only the four-argument constructor taking comUtils and the flag opens one.
     */
    public static void post(String URL, Properties pdata, CommonUtils comUtils, boolean hasWaitingDialog, HttpClientUtils.JsonResultHandler handler, String defaultResult) {
        if (pdata == null) {
            pdata = new Properties();
        }

        if (URL == null) {
            URL = "";
        }

        String nowtime = comUtils.getNowTime();
        String va = comUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        pdata.put("deviceno", DataContainer.devId);
        pdata.put("devtype", "android");
        pdata.put("apptype", "1");
        HttpClientUtils.ReadJSONFeedTask task = new HttpClientUtils.ReadJSONFeedTask(pdata, handler, defaultResult, comUtils, hasWaitingDialog);
        task.execute(new String[]{URL});
    }

    /**
     * The whole body is inside try, so an exception while stamping or starting the task, such as a
     * null comUtils, is printed rather than thrown to the caller. With no defaultResult, a null
     * reply ends in failureLoad.
     */
    public static void post(String URL, Properties pdata, CommonUtils comUtils, boolean hasWaitingDialog, HttpClientUtils.JsonResultHandler handler) {
        try {
            if (pdata == null) {
                pdata = new Properties();
            }

            if (URL == null) {
                URL = "";
            }

            String nowtime = comUtils.getNowTime();
            String va = comUtils.va(URL, nowtime);
            pdata.put("nowtime", nowtime);
            pdata.put("va", va);
            pdata.put("deviceno", DataContainer.devId);
            pdata.put("devtype", "android");
            pdata.put("apptype", "1");
            // This constructor opens the waiting dialog during construction when comUtils is
            // non-null and hasWaitingDialog is true, before execute is called.
            HttpClientUtils.ReadJSONFeedTask task = new HttpClientUtils.ReadJSONFeedTask(pdata, handler, comUtils, hasWaitingDialog);
            task.execute(new String[]{URL});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When isCheckNet is true and comUtils.isConn() returns false, the no-signal screen opens and
     * nothing is sent, so the handler is never called. comUtils is dereferenced on both branches.
     */
    public static void post(String URL, Properties pdata, boolean isCheckNet, Activity activity, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler) {
        if (isCheckNet && !comUtils.isConn()) {
            activity.startActivity(new Intent(activity, NoSignalActivity.class));
        } else {
            if (pdata == null) {
                pdata = new Properties();
            }

            if (URL == null) {
                URL = "";
            }

            String nowtime = comUtils.getNowTime();
            String va = comUtils.va(URL, nowtime);
            pdata.put("nowtime", nowtime);
            pdata.put("va", va);
            pdata.put("deviceno", DataContainer.devId);
            pdata.put("devtype", "android");
            pdata.put("apptype", "1");
            // The three-argument constructor creates no dialog.
            HttpClientUtils.ReadJSONFeedTask task = new HttpClientUtils.ReadJSONFeedTask(pdata, handler, comUtils);
            task.execute(new String[]{URL});
        }
    }

    /**
     * Unlike the post methods, pdata is not null-checked here, so the caller must pass a non-null
     * Properties object or the first put throws.
     */
    public static void postUpload(String URL, Properties pdata, String imgKey, String imgPathString, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler) {
        if (URL == null) {
            URL = "";
        }

        String nowtime = comUtils.getNowTime();
        String va = comUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        pdata.put("deviceno", DataContainer.devId);
        pdata.put("devtype", "android");
        pdata.put("apptype", "1");
        // The upload task resolves the URL itself and adds BASE_URL only when the string does not
        // contain "http".
        HttpClientUtils.ReadJSONFeedTaskUpload task = new HttpClientUtils.ReadJSONFeedTaskUpload(pdata, imgKey, imgPathString, comUtils, handler);
        task.execute(new String[]{URL});
    }

    public static void postUploadArr(String URL, Properties pdata, List<String> imgKeyArr, List<String> imgPathStringArr, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler) {
        if (URL == null) {
            URL = "";
        }

        String nowtime = comUtils.getNowTime();
        String va = comUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        pdata.put("deviceno", DataContainer.devId);
        pdata.put("devtype", "android");
        pdata.put("apptype", "1");
        // The two lists are passed to the task unchanged; this method checks neither their sizes
        // nor their contents.
        HttpClientUtils.ReadJSONFeedTaskUploadArr task = new HttpClientUtils.ReadJSONFeedTaskUploadArr(pdata, imgKeyArr, imgPathStringArr, comUtils, handler);
        task.execute(new String[]{URL});
    }

    /**
     * Every method has an empty body, so a subclass overrides only the callbacks it needs. For a
     * JSON reply carrying responseCode and responseComment, the success overloads run in
     * declaration order; failureLoad runs only when no reply string came back.
     */
    public static class JsonResultHandler {
        public void success(JSONObject jsonObj) {
        }

        public void success(String result) {
        }

        public void success(JSONObject jsonObj, int responseCode, String responseComment, int addPoint) {
        }

        public void success(JSONObject jsonObj, int responseCode, String responseComment, int pageNo, int pageSize, int pageCount, int total, boolean hasNextPage, String result) {
        }

        public void failureLoad(int responseCode, String responseComment) {
        }
    }

    /**
     * The waiting dialog is created and shown in the constructor, tied to
     * CommonUtils.getActiveActivity(), and only when comUtils is non-null. hcPost is kept as a
     * field so onPostExecute can call postAbort on the same session after the reply arrives.
     */
    public static class ReadJSONFeedTaskUploadArr extends AsyncTask<String, Void, String> {
        private HttpClientUtils.JsonResultHandler handler;
        private Properties pdata;
        private List<String> imgKeyArr;
        private List<String> imgPathStringArr;
        private CommonUtils comUtils;
        private HttpClientPostSession hcPost;
        private WaitingDialogUtils waitingDialogUtils;

        public ReadJSONFeedTaskUploadArr(Properties pdata, List<String> imgKeyArr, List<String> imgPathStringArr, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler) {
            this.pdata = pdata;
            this.handler = handler;
            this.imgKeyArr = imgKeyArr;
            this.imgPathStringArr = imgPathStringArr;
            this.comUtils = comUtils;
            Log.d("", "3333");
            if (comUtils != null) {
                waitingDialogUtils = new WaitingDialogUtils(CommonUtils.getActiveActivity());
                waitingDialogUtils.waitingDialogShow();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.d("", "4444");
            try {
                // All three tasks wait 500 ms before sending; an interrupt only cuts the wait
                // short and the request still goes out.
                TimeUnit.MILLISECONDS.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String url = urls[0];
            // indexOf matches "http" anywhere in the string, not only at the start. A relative
            // path such as "api/httpInfo" is therefore left without the BASE_URL prefix.
            if (url.indexOf("http") == -1) {
                url = HttpClientUtils.getAbsoluteUrl(url);
            }

            Log.d(urls[0], url);
            if (pdata != null) {
                Log.d(urls[0], pdata.toString());
            }
            Log.d("", "5555");
            hcPost = new HttpClientPostSession();
            // A null result from the session is the only thing onPostExecute treats as a network
            // failure in this task.
            String result = hcPost.postUploadArr(pdata, url, imgKeyArr, imgPathStringArr);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("", "6666");
            try {
                Log.d("", "post abort------");
                if (hcPost != null) {
                    // The session is aborted only after the reply is already in hand. This is done
                    // before the dialog closes and before any handler callback.
                    hcPost.postAbort();
                }
                if (comUtils != null && waitingDialogUtils != null) {
                    waitingDialogUtils.waitingDialogClose();
                }
                if (result == null) {
                    // failureLoad always receives code -1 and the same fixed message on this path.
                    handler.failureLoad(-1, "网络连接失败");
                } else {
                    Log.d("result", "" + result);
                    // The raw string is delivered before parsing. A non-JSON body therefore still
                    // reaches success(String).
                    handler.success(result);
                    JSONObject jsonObj = new JSONObject(result);
                    handler.success(jsonObj);
                    if (jsonObj.has("responseCode") && jsonObj.has("responseComment")) {
                        // responseCode is read as a string and then parsed, so both "0" and 0
                        // work. A non-numeric code throws, is caught below, and skips the coded
                        // callback after the two earlier callbacks have already run. For example,
                        // {"responseCode":"0","responseComment":"ok"} produces success(jsonObj, 0,
                        // "ok", 0).
                        int responseCode = Integer.parseInt(jsonObj.optString("responseCode"));
                        String responseComment = jsonObj.optString("responseComment");
                        int addPoint = 0;
                        // addPoint stays 0 when absent. getInt throws if the value is not numeric,
                        // which also skips the coded callback.
                        if (jsonObj.has("addPoint")) {
                            addPoint = jsonObj.getInt("addPoint");
                        }

                        handler.success(jsonObj, responseCode, responseComment, addPoint);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * This task opens its dialog through comUtils.waitingDialogShow() inside doInBackground and
     * closes it through comUtils in onPostExecute. The 500 ms pause happens only when comUtils is
     * non-null.
     */
    public static class ReadJSONFeedTaskUpload extends AsyncTask<String, Void, String> {
        private HttpClientUtils.JsonResultHandler handler;
        private Properties pdata;
        private String imgKey;
        private String imgPathString;
        private CommonUtils comUtils;

        public ReadJSONFeedTaskUpload(Properties pdata, String imgKey, String imgPathString, CommonUtils comUtils, HttpClientUtils.JsonResultHandler handler) {
            this.pdata = pdata;
            this.handler = handler;
            this.imgKey = imgKey;
            this.imgPathString = imgPathString;
            this.comUtils = comUtils;
        }

        @Override
        protected String doInBackground(String... urls) {
            if (comUtils != null) {
                comUtils.waitingDialogShow();
                try {
                    TimeUnit.MILLISECONDS.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String url = urls[0];
            if (url.indexOf("http") == -1) {
                url = HttpClientUtils.getAbsoluteUrl(url);
            }

            Log.d(urls[0], url);
            if (pdata != null) {
                Log.d(urls[0], pdata.toString());
            }

            HttpClientPostSession hcPost = new HttpClientPostSession();
            // Here the URL was already made absolute above when it lacked "http", unlike
            // ReadJSONFeedTask, which always prefixes.
            String result = hcPost.postUpload(pdata, url, imgKey, imgPathString);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (comUtils != null) {
                    comUtils.waitingDialogClose();
                }

                if (result == null) {
                    handler.failureLoad(-1, "网络连接失败");
                } else {
                    Log.d("result", "" + result);
                    handler.success(result);
                    JSONObject jsonObj;
                    // A non-JSON reply is handled locally: success(String) has already run, then
                    // the method logs and returns, so the object and coded callbacks are skipped.
                    try {
                        jsonObj = new JSONObject(result);
                    } catch (Exception e) {
                        Log.e("result err", "not json");
                        return;
                    }
                    handler.success(jsonObj);
                    if (jsonObj.has("responseCode") && jsonObj.has("responseComment")) {
                        int responseCode = Integer.parseInt(jsonObj.optString("responseCode"));
                        String responseComment = jsonObj.optString("responseComment");
                        int addPoint = 0;
                        if (jsonObj.has("addPoint")) {
                            addPoint = jsonObj.getInt("addPoint");
                        }

                        handler.success(jsonObj, responseCode, responseComment, addPoint);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * hasWaitingDialog defaults to true, but only the constructor taking comUtils and the flag
     * reads it. waitingDialogUtils is non-null only when that constructor opened a dialog.
     */
    public static class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
        private HttpClientUtils.JsonResultHandler handler;
        private Properties pdata;
        private CommonUtils comUtils;
        private String defaultResult;
        private WaitingDialogUtils waitingDialogUtils;
        private boolean hasWaitingDialog = true;

        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler) {
            this.pdata = pdata;
            this.handler = handler;
            // Every task construction overwrites this shared static field with the most recent
            // request time. Responses are checked against each task's own pdata instead.
            // pdata must be non-null here.
            HttpClientUtils.nowtime = pdata.getProperty("nowtime");
        }

        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler, String defaultResult) {
            this(pdata, handler);
            this.defaultResult = defaultResult;
        }

        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler, String defaultResult, CommonUtils comUtils) {
            this(pdata, handler);
            this.defaultResult = defaultResult;
            this.comUtils = comUtils;
        }

        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler, String defaultResult, CommonUtils comUtils, boolean hasWaitingDialog) {
            this(pdata, handler);
            this.defaultResult = defaultResult;
            this.comUtils = comUtils;
            this.hasWaitingDialog = hasWaitingDialog;
        }

        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler, CommonUtils comUtils) {
            this(pdata, handler);
            this.comUtils = comUtils;
        }

        /**
         * When comUtils is non-null and the flag is true, the dialog opens at construction, before
         * execute. It closes in onPostExecute through the same waitingDialogUtils field.
         */
        public ReadJSONFeedTask(Properties pdata, HttpClientUtils.JsonResultHandler handler, CommonUtils comUtils, boolean hasWaitingDialog) {
            this(pdata, handler);
            this.comUtils = comUtils;
            this.hasWaitingDialog = hasWaitingDialog;
            if (comUtils != null) {
                if (hasWaitingDialog) {
                    waitingDialogUtils = new WaitingDialogUtils(CommonUtils.getActiveActivity());
                    waitingDialogUtils.waitingDialogShow();
                }
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                TimeUnit.MILLISECONDS.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            if (pdata != null) {
                Log.d(urls[0], pdata.toString());
            }

            HttpClientPostSession hcPost = new HttpClientPostSession();
            // The path is always prefixed with BASE_URL here, with no check for "http", so callers
            // of post must pass relative paths.
            String result = hcPost.postPage(HttpClientUtils.getAbsoluteUrl(urls[0]), pdata);
            // The default replaces only a null reply and skips the nowtime check. A null reply
            // with no default falls to the else branch, where parsing null throws and is caught.
            // The result stays null and onPostExecute reports failure.
            if (result == null && defaultResult != null) {
                result = defaultResult;
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // a response echoing a different request time is discarded
                    if (jsonObj.has("nowtime")) {
                        // The comparison is against this task's own pdata. A
                        // response with no "nowtime" key is always kept.
                        if (!jsonObj.optString("nowtime").equals(pdata.getProperty("nowtime"))) {
                            // "-1" acts as a sentinel that onPostExecute silently ignores. If the
                            // request sent nowtime "A" and the reply echoes "B", the caller gets
                            // no callback at all. A real reply body of exactly "-1" is also
                            // silenced.
                            result = "-1";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            int responseCode;
            String responseComment;
            try {
                Log.d("result", "" + result);
                if (comUtils != null) {
                    if (waitingDialogUtils != null) {
                        waitingDialogUtils.waitingDialogClose();
                    }
                }

                // Both a null reference and the literal text "null" count as a failed connection.
                if (result == null || String.valueOf(result).equals("null")) {
                    Log.d("result 网络连接失败", "" + result);
                    handler.failureLoad(-1, "网络连接失败");
                } else if (result.equals("-1")) {
                    // discarded response, nothing to deliver
                } else {
                    // Callbacks run in a fixed order: raw string, parsed object, coded result,
                    // then paged results. If JSON parsing fails, the exception is caught after the
                    // string callback has run, so the handler gets only the raw string.
                    handler.success(result);
                    JSONObject jsonObj = new JSONObject(result);
                    handler.success(jsonObj);
                    if (jsonObj.has("responseCode") && jsonObj.has("responseComment")) {
                        responseCode = Integer.parseInt(jsonObj.optString("responseCode"));
                        responseComment = jsonObj.optString("responseComment");
                        int addPoint = 0;
                        if (jsonObj.has("addPoint")) {
                            addPoint = jsonObj.getInt("addPoint");
                        }
                        handler.success(jsonObj, responseCode, responseComment, addPoint);
                        // When pageNo, pageSize, pageCount and total are all present, only this
                        // block fires. Otherwise the next one may fire.
                        if (jsonObj.has("pageNo") && jsonObj.has("pageSize") && jsonObj.has("pageCount") && jsonObj.has("total")) {
                            int pageNo = jsonObj.getInt("pageNo");
                            int pageSize = jsonObj.getInt("pageSize");
                            int pageCount = jsonObj.getInt("pageCount");
                            int total = jsonObj.getInt("total");
                            boolean hasNextPage;
                            // hasNextPage is just pageNo < pageCount. For example, pageNo 2 with
                            // pageCount 5 gives true, and pageNo 5 with pageCount 5 gives false.
                            if (pageNo < pageCount) {
                                hasNextPage = true;
                            } else {
                                hasNextPage = false;
                            }

                            handler.success(jsonObj, responseCode, responseComment, pageNo, pageSize, pageCount, total, hasNextPage, result);
                        } else if (jsonObj.has("pageNo") && jsonObj.has("pageSize")) {
                            int pageNo = jsonObj.getInt("pageNo");
                            int pageSize = jsonObj.getInt("pageSize");
                            int pageCount = jsonObj.optInt("pageTotal");
                            boolean hasNextPage;
                            if (pageNo < pageCount) {
                                hasNextPage = true;
                            } else {
                                hasNextPage = false;
                            }

                            handler.success(jsonObj, responseCode, responseComment, pageNo, pageSize, pageCount, 0, hasNextPage, result);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
