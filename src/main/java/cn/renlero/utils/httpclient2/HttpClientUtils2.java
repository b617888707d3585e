/*
 * Adds signing and device fields to the caller's parameters, runs the request on an AsyncTask and
 * reports back through a JsonResultHandler. post and get stamp pdata with nowtime, a va value from
 * CommonUtils, the device id and fixed devtype and apptype, then start a ReadJSONFeedTask. The
 * task may show a waiting dialog when it is built, waits 500 ms on its worker thread, resolves
 * relative URLs against Config.URLNew and calls HttpClientPostSession2, whose lock makes the
 * requests run one after another. onPostExecute then closes the dialog and chooses success or
 * failureLoad.
 */
package cn.renlero.utils.httpclient2;

import android.os.AsyncTask;
import android.util.Log;

import cn.renlero.answers.WaitingDialogUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.DataContainer;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpClientUtils2
{
  private static final String BASE_URL = Config.URLNew;
  private static String nowtime = null;

  /**
   * A URL containing "http" anywhere is kept as it is; otherwise BASE_URL is prefixed, so
   * "user/list" becomes BASE_URL + "user/list".
   */
  private static String getAbsoluteUrl(String relativeUrl)
  {
    if (relativeUrl.indexOf("http") == -1) {
      return BASE_URL + relativeUrl;
    }
    return relativeUrl;
  }

  /**
   * Adds the keys to the caller's own Properties object, replacing any entries with the same
   * names. A null pdata or URL is replaced by an empty one, and comUtils must not be null because
   * it supplies the time and va.
   */
  public static void post(String URL, Properties pdata, CommonUtils comUtils, boolean hasWaitingDialog, JsonResultHandler handler, String defaultResult)
  {
    if (pdata == null)
      pdata = new Properties();
    if (URL == null)
      URL = "";
    // va is derived from the URL as passed, before getAbsoluteUrl resolves it, together with the
    // same time string that is sent as nowtime.
    String hexTime = comUtils.getNowTime();
    String va = comUtils.va(URL, hexTime);
    pdata.put("nowtime", hexTime);
    pdata.put("va", va);
    pdata.put("deviceno", DataContainer.devId);
    pdata.put("devtype", "android");
    pdata.put("apptype", "1");
    ReadJSONFeedTask readJSONFeedTask = new ReadJSONFeedTask(pdata, handler, defaultResult, comUtils, hasWaitingDialog,"post");
    readJSONFeedTask.execute(new String[] { URL });
  }

  /**
   * Adds the same fields as post, but the task sends them as query parameters of a GET.
   */
  public static void get(String URL, Properties pdata, CommonUtils comUtils, boolean hasWaitingDialog, JsonResultHandler handler, String defaultResult)
  {
    if (pdata == null)
      pdata = new Properties();
    if (URL == null)
      URL = "";
    String hexTime = comUtils.getNowTime();
    String va = comUtils.va(URL, hexTime);
    pdata.put("nowtime", hexTime);
    pdata.put("va", va);
    pdata.put("deviceno", DataContainer.devId);
    pdata.put("devtype", "android");
    pdata.put("apptype", "1");
    ReadJSONFeedTask readJSONFeedTask = new ReadJSONFeedTask(pdata, handler, defaultResult, comUtils, hasWaitingDialog,"get");
    readJSONFeedTask.execute(new String[] { URL });
  }

  /**
   * The callbacks are empty by default, so subclasses override only what they need; onPostExecute
   * calls success(Result) or failureLoad(Result).
   */
  public static class JsonResultHandler
  {
    public void success(Result result)
    {
    }

    public void success(JSONObject jsonObj, int responseCode, String responseComment, int pageNo, int pageSize, int pageCount, int total, boolean hasNextPage, String result)
    {
    }

    public void failureLoad(Result result)
    {
    }
  }

  /**
   * One task per request, since an AsyncTask can be executed only once; post and get build a new
   * one on each call.
   */
  public static class ReadJSONFeedTask extends AsyncTask<String, Void, Result>
  {
    private Properties pdata;
    private HttpClientUtils2.JsonResultHandler handler;
    private String defaultResult;
    private CommonUtils comUtils;
    private String methodType;
    private WaitingDialogUtils waitingDialogUtils;
    private Result result = new Result();

    private boolean hasWaitingDialog = true;

    public ReadJSONFeedTask(Properties pdata, HttpClientUtils2.JsonResultHandler handler, String defaultResult, CommonUtils comUtils, boolean hasWaitingDialog, String methodType)
    {
      this.pdata = pdata;
      this.handler = handler;
      this.defaultResult = defaultResult;
      this.comUtils = comUtils;
      this.hasWaitingDialog = hasWaitingDialog;
      this.methodType = methodType;
      // Records this request's time in the static nowtime; when several tasks exist, the last one
      // built wins.
      HttpClientUtils2.nowtime = pdata.getProperty("nowtime");
      // The dialog is created here, on the thread that builds the task, and only when comUtils is
      // set and hasWaitingDialog is true.
      if ((comUtils != null) && (hasWaitingDialog)) {
        this.waitingDialogUtils = new WaitingDialogUtils(CommonUtils.getActiveActivity());
        this.waitingDialogUtils.waitingDialogShow();
      }
    }

    @Override
    protected Result doInBackground(String[] urls)
    {
      try
      {
        // An interrupted sleep is only printed; the request still runs.
        TimeUnit.MILLISECONDS.sleep(500L);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }

      if (this.pdata != null) {
        // the access token is left out of the log
        Properties logData = new Properties();
        logData.putAll(this.pdata);
        logData.remove("API-ACCESS-TOKEN");
        Log.d(urls[0], logData.toString());
      }
      HttpClientPostSession2 hcPost = new HttpClientPostSession2();
      // Any methodType other than "post" sends a GET.
      if(this.methodType.equals("post")){
        this.result = hcPost.postPage(HttpClientUtils2.getAbsoluteUrl(urls[0]), this.pdata);
      }else{
        this.result = hcPost.getPage(HttpClientUtils2.getAbsoluteUrl(urls[0]), this.pdata);
      }

      // A failed request becomes a 200 Result holding defaultResult when one is given, or
      // otherwise a -1 Result with an empty body, so this method never returns null.
      if ((this.result == null) && (this.defaultResult != null)) {
        this.result = new Result();
        this.result.setStatusCode(200);
        this.result.setResultJson(this.defaultResult);
      } else if (this.result == null) {
        this.result = new Result();
        this.result.setStatusCode(-1);
        this.result.setResultJson("");
        this.result.setRemark("网络连接失败");
      }
      return this.result;
    }

    @Override
    protected void onPostExecute(Result result)
    {
      try {
        int statusCode = result.getStatusCode();
        result.getResultJson();
        if ((this.comUtils != null) && (this.waitingDialogUtils != null)) {
          this.waitingDialogUtils.waitingDialogClose();
        }
        // Only status -1 counts as failure. A server reply such as 404 or 500 still goes to
        // success with its own code, so handlers must check getStatusCode. On failure a new Result
        // is passed, and the task's body and remark are dropped.
        if ((result == null) || (String.valueOf(result).equals("null")))
           this.handler.failureLoad(new Result(-1, "网络连接失败"));
        else if (statusCode == -1)
          this.handler.failureLoad(new Result(-1, "网络连接失败"));
        else
          this.handler.success(result);
      }
      catch (Exception e) {
        // Exceptions thrown by the handler callbacks are caught here and only printed.
        e.printStackTrace();
      }
    }
  }
}
