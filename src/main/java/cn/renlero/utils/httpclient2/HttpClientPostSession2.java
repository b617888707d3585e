/*
 * Sends one HTTP request through the shared client from HttpClientFactory and packs the status
 * code and body text into a Result. postPage turns the Properties into a JSON body, getPage
 * URL-encodes them into the query string, and both copy the API-ACCESS-TOKEN entry into a request
 * header. Both methods hold the static lock for the whole exchange, so requests from every
 * instance run one at a time. Both return null instead of throwing when anything fails, and the
 * caller picks a fallback.
 */
package cn.renlero.utils.httpclient2;

import android.util.Log;

import cn.renlero.utils.httpclient.HttpClientFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClientPostSession2
{
  /**
   * Static, so every session and both request methods synchronize on this one object.
   */
  public static Integer lock = Integer.valueOf(234211);
  /**
   * Request that postAbort and the finally blocks abort when it is set and not already aborted.
   */
  private HttpPost httppost = null;

  /**
   * Returns a Result with the HTTP status and raw body text for whatever status the server sends,
   * or null when building, sending or reading the request throws.
   */
  public Result postPage(String uri, Properties pdata)
  {
    synchronized (lock)
    {
      Result result = new Result();
      try
      {
        HttpClient httpclient = HttpClientFactory.getInstanse();
        HttpPost httpPost = new HttpPost(uri);
        if (pdata.getProperty("API-ACCESS-TOKEN") != null) {
          httpPost.setHeader("API-ACCESS-TOKEN", pdata.getProperty("API-ACCESS-TOKEN"));
        }

        List params = new ArrayList();
        JSONObject jsonParam = new JSONObject();
        // Each key becomes a JSON field, and a Properties value that is an Object[] adds one pair
        // per element.
        if ((pdata != null) && (pdata.size() > 0)) {
          Enumeration enums = pdata.keys();
          int count = 0;
          while (enums.hasMoreElements()) {
            String paramname = (String)enums.nextElement();
            Object paramvalue = pdata.get(paramname);
            if ((paramvalue instanceof Object[])) {
              paramvalue = (Object[])paramvalue;
              Object[] temp = (Object[])paramvalue;
              // Every element is put under the same JSON key, so the body keeps only the last one:
              // {"ids": ["a","b"]} becomes {"ids":"b"}.
              for (int i = 0; i < temp.length; i++) {
                params.add(new BasicNameValuePair(paramname, (String)temp[i]));
                jsonParam.put(paramname, (String)temp[i]);
              }
            } else {
              // A value that is neither a String nor an array fails this cast, and the method
              // returns null.
              params.add(new BasicNameValuePair(paramname, (String)paramvalue));
              jsonParam.put(paramname, (String)paramvalue);
            }
            count++;
          }
        }

        // The body is the JSON text encoded as UTF-8 and labelled application/json, so an empty
        // pdata sends {}.
        StringEntity se = new StringEntity(jsonParam.toString(), "utf-8");
        se.setContentEncoding("UTF-8");
        se.setContentType("application/json");
        httpPost.setEntity(se);
        Header[] headers1 = httpPost.getAllHeaders();
        Log.d("head start", "-------post-----------");
        // the access token is not written to the log
        for (Header tmptmp : headers1)
          Log.d(tmptmp.getName(), "API-ACCESS-TOKEN".equalsIgnoreCase(tmptmp.getName()) ? "***" : tmptmp.getValue());
        Log.d("head end", "-------post-----------");

        HttpResponse response1 = httpclient.execute(httpPost);
        Header[] headers = response1.getAllHeaders();
        Log.d("head start", "-------response-----------");
        Log.d("getStatusCode", response1.getStatusLine().getStatusCode()+"");
        for (Header tmp : headers)
          Log.d(tmp.getName(), tmp.getValue());
        Log.d("head end", "-------response-----------");

        // Reads the whole body into a string, which Result.getResultJson later hands to the
        // caller.
        String response = EntityUtils.toString(response1.getEntity());

        Log.d("StatusCode", response1.getStatusLine().getStatusCode()+"");
        Log.d("result", response);
        result.setStatusCode(response1.getStatusLine().getStatusCode());
        result.setResultJson(response);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        // Runs on both the normal path and the null-return path.
        if ((this.httppost != null) && (!this.httppost.isAborted()))
          this.httppost.abort();
      }
      return result;
    }
  }

  /**
   * Aborts the request held in httppost if one is set and not yet aborted. It does not take the
   * lock, so it can run while another thread is inside a request.
   */
  public void postAbort()
  {
    if ((this.httppost != null) && (!this.httppost.isAborted()))
      this.httppost.abort();
  }

  /**
   * Same contract as postPage, but sends a GET whose query string carries every entry of pdata,
   * the token included, in addition to the header.
   */
  public Result getPage(String uri, Properties pdata)
  {
    synchronized (lock)
    {
      Result result = new Result();
      try
      {
        HttpClient httpclient = HttpClientFactory.getInstanse();
        List params = new ArrayList();
        if ((pdata != null) && (pdata.size() > 0)) {
          Enumeration enums = pdata.keys();
          int count = 0;
          while (enums.hasMoreElements()) {
            String paramname = (String)enums.nextElement();
            Object paramvalue = pdata.get(paramname);
            if ((paramvalue instanceof Object[])) {
              paramvalue = (Object[])paramvalue;
              Object[] temp = (Object[])paramvalue;
              for (int i = 0; i < temp.length; i++)
                params.add(new BasicNameValuePair(paramname, (String)temp[i]));
            }
            else {
              params.add(new BasicNameValuePair(paramname, (String)paramvalue));
            }count++;
          }
        }
        String url = uri;
        if (url.indexOf("?") != -1)
          url = url + URLEncodedUtils.format(params, "UTF-8");
        else {
          url = url + "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        // the query string carries the access token, so only the base address is logged
        Log.d("url", uri);
        HttpGet httpGet = new HttpGet(url);
        // The token also travels as a header, as in postPage.
        if (pdata.getProperty("API-ACCESS-TOKEN") != null) {
          httpGet.setHeader("API-ACCESS-TOKEN", pdata.getProperty("API-ACCESS-TOKEN"));
        }
        HttpResponse response1 = httpclient.execute(httpGet);

        Header[] headers = response1.getAllHeaders();
        Log.d("head start", "-------response-----------");
        Log.d("getStatusCode", response1.getStatusLine().getStatusCode()+"");
        for (Header tmp : headers)
          Log.d(tmp.getName(), tmp.getValue());
        Log.d("head end", "-------response-----------");

        String response = EntityUtils.toString(response1.getEntity());

        Log.d("StatusCode", response1.getStatusLine().getStatusCode()+"");
        Log.d("result", response);
        result.setStatusCode(response1.getStatusLine().getStatusCode());
        result.setResultJson(response);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        if ((this.httppost != null) && (!this.httppost.isAborted()))
          this.httppost.abort();
      }
      return result;
    }
  }
}
