/*
 * Sends POST requests through the shared client from HttpClientFactory and turns each reply into a
 * String, a Bitmap or null. postPage and postPageBitmap send URL-encoded form fields and hold one
 * static monitor, so only one of them runs at a time across all instances. postUpload and
 * postUploadArr send multipart bodies with files and text fields and take no lock. postUploadArr
 * keeps its request in the instance field, and postAbort cancels it from another thread. Every
 * method catches all exceptions, prints the stack trace and returns null.
 */
package cn.renlero.utils.httpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpClientPostSession {

    /**
     * A single static monitor shared by all instances of the class, so the two form-post methods
     * never overlap, even when called on different objects.
     */
    public static Integer lock = new Integer(0x6001);

    /**
     * Only postUploadArr assigns this field, which is what postAbort can cancel.
     */
    private HttpPost httppost = null;

    /**
     * 发送请求 文本文件 <br>
     */
    public String postPage(String url, Properties pdata) {
        synchronized (lock) {
            try {
                HttpClient httpClient = HttpClientFactory.getInstanse();
                HttpPost httpPost = new HttpPost(url);
                // POST参数构建
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // When pdata is null or empty, the request still goes out with an empty form body.
                if (pdata != null && pdata.size() > 0) {
                    for (Enumeration<Object> e = pdata.keys(); e.hasMoreElements(); ) {
                        String k = (String) e.nextElement();
                        Object vObj = pdata.get(k);
                        // An array value adds one pair per element under the same key, e.g. key
                        // "id" with {"1","2"} sends id=1&id=2; an element or value that is not a
                        // String throws ClassCastException, which is caught, so the method returns
                        // null.
                        if (vObj instanceof Object[]) {
                            vObj = (Object[]) vObj;
                            Object[] vArr = (Object[]) vObj;
                            for (int j = 0; j < vArr.length; j++) {
                                params.add(new BasicNameValuePair(k, (String) vArr[j]));
                            }
                        } else {
                            String v = (String) vObj;
                            params.add(new BasicNameValuePair(k, v));
                        }
                    }
                }
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                // Only status 200 yields a body; any other status consumes the entity so the
                // pooled connection can be reused, then falls through to return null.
                if (response.getStatusLine().getStatusCode() == 200) {

                    // The whole body is read into a String as UTF-8 before the entity is consumed,
                    // so the connection is free again when the method returns.
                    String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    return strResult;
                }
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
            }
            return null;
        }
    }

    /**
     * 发送请求 二进制文件
     */
    public Bitmap postPageBitmap(String url, Properties pdata) {
        synchronized (lock) {
            try {
                HttpClient httpClient = HttpClientFactory.getInstanse();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                if (pdata != null && pdata.size() > 0) {
                    for (Enumeration<Object> e = pdata.keys(); e.hasMoreElements(); ) {
                        String k = (String) e.nextElement();
                        // Unlike postPage, every value is cast straight to String, so an array
                        // value here ends in a caught ClassCastException and null.
                        String v = (String) pdata.get(k);
                        params.add(new BasicNameValuePair(k, v));
                    }
                }
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream is = response.getEntity().getContent();
                    // decodeStream returns null when the bytes are not a decodable image, so a 200
                    // reply can still give null; the stream is closed afterwards to release the
                    // connection.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    return bitmap;
                }
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 发送带参数带图片的请求
     *
     * @param pdata      参数 Properties对象 k-v结构
     * @param urlServer  服务器地址,如"http://10.0.2.2:8080/uppic/UpPicServ"
     * @param imgKey 是图片参数的K（即服务器端用什么“键”得到文件数据，K-V中的k）
     * @param imgPathString 图片路径，如"/sdcard/img.jpg"
     * @return String字串（通常是服务器返回的高级数据，txt，josn等）
     */
    public String postUpload(Properties pdata, String urlServer, String imgKey, String imgPathString) {
        // 文件路径用 String 表示。
        try {
            //(1)准备客户端
            HttpClient httpclient = HttpClientFactory.getInstanse();
            // These setParameter calls change the params of the single shared client, so they
            // apply to every later request made through it, from any method.
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName("UTF-8"));
            //(2)准备请求
            HttpPost httppost = new HttpPost(urlServer);

            //(3)准备上传的数据（二部分：文件，文件的参数们）
            //[3.1]准备好图像文件--这里只演示一张图片
            File file = new File(imgPathString);
            //[3.2]准备有图像的条目（MPE），参数应该有的类型协议
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            // FileBody reads the file only when the request is written, so a missing path fails
            // inside execute and the method returns null.
            ContentBody cbFile = new FileBody(file);
            mpEntity.addPart(imgKey, cbFile); //参数（“文件”类型），其中imgKey是图片参数的K（即服务器端用什么“键”得到文件数据）
            //[3.3]准备其它参数
            if (pdata != null && pdata.size() > 0)//参数不一定要有
            {
                for (Enumeration<Object> e = pdata.keys(); e.hasMoreElements(); ) {
                    String k = (String) e.nextElement();
                    String v = (String) pdata.get(k);
                    mpEntity.addPart(k, new StringBody(v, Charset.forName("UTF-8")));
                }
            }
            //现在才塞入请求的条目，太早了，前面有的数据还没准备齐
            httppost.setEntity(mpEntity);
            //(4)发送请求
            HttpResponse response = httpclient.execute(httppost);

            // The status code is never checked here: a body is returned for any status, and "" is
            // returned when the reply has no entity.
            String strResult = "";
            //(5)解析因请求发送数据有怎样的“得到的反馈”，按反馈式样解析
            HttpEntity resEntity = response.getEntity();//返回信息（例如字符串或者全新图像）准备就位
            if (resEntity != null) {
                strResult = EntityUtils.toString(resEntity, "utf-8");
                resEntity.consumeContent();//每次发送都要封装条目，发送，关闭
            }
            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Can be called from another thread to cancel a postUploadArr request while it is running,
     * since that method holds no lock; it does nothing when no request was made or it is already
     * aborted.
     */
    public void postAbort() {
        if (httppost != null && !httppost.isAborted()) {
            httppost.abort();
        }
    }

    /**
     * Like postUpload, but takes parallel lists of part keys and file paths and returns the body
     * only on status 200.
     */
    public String postUploadArr(Properties pdata, String urlServer, List<String> imgKeyArr, List<String> imgPathStringArr) {
        // 文件路径用 String 表示。
        try {
            //(1)准备客户端
            HttpClient httpclient = HttpClientFactory.getInstanse();
            //(2)准备请求
            httppost = new HttpPost(urlServer);

            //(3)准备上传的数据（二部分：文件，文件的参数们）
            //[3.2]准备有图像的条目（MPE），参数应该有的类型协议
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

            // Keys and paths are paired by index and must be the same length, or the method
            // returns null before sending anything; a null or empty key list sends no files,
            // whatever the path list holds.
            if (imgKeyArr != null && imgKeyArr.size() > 0) {
                if (imgKeyArr.size() != imgPathStringArr.size()) {
                    Log.d("", "imgKeyArr.length != imgPathStringArr.length");
                    return null;
                }
                // For example, keys ["a","b"] with paths ["/x.jpg","/y.jpg"] add file part a from
                // /x.jpg and file part b from /y.jpg, in that order, ahead of the text fields.
                for (int j = 0; j < imgKeyArr.size(); j++) {
                    String imgPathString = imgPathStringArr.get(j);
                    String imgKey = imgKeyArr.get(j);
                    File file = new File(imgPathString);
                    ContentBody cbFile = new FileBody(file);
                    mpEntity.addPart(imgKey, cbFile); //参数（“文件”类型），其中imgKey是图片参数的K（即服务器端用什么“键”得到文件数据）
                }
            }

            //[3.3]准备其它参数
            if (pdata != null && pdata.size() > 0)//参数不一定要有
            {
                for (Enumeration<Object> e = pdata.keys(); e.hasMoreElements(); ) {
                    String k = (String) e.nextElement();
                    String v = (String) pdata.get(k);
                    mpEntity.addPart(k, new StringBody(v, Charset.forName("UTF-8")));
                }
            }
            //现在才塞入请求的条目，太早了，前面有的数据还没准备齐
            httppost.setEntity(mpEntity);
            //(4)发送请求--判定状态（等于200时才成功）
            HttpResponse response = httpclient.execute(httppost);

            String strResult = "";
            //(5)解析因请求发送数据有怎样的“得到的反馈”，按反馈式样解析
            HttpEntity resEntity = response.getEntity();//返回信息（例如字符串或者全新图像）准备就位
            int statusCode = response.getStatusLine().getStatusCode();
            // A status other than 200 logs the code and returns null without reading the body.
            if (statusCode == HttpStatus.SC_OK) {
                if (resEntity != null) {
                    strResult = EntityUtils.toString(resEntity, "utf-8");
                    resEntity.consumeContent();//每次发送都要封装条目，发送，关闭
                }
            } else {
                Log.d("error: statusCode", "" + statusCode);
                strResult = null;
            }

            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return on a length mismatch and on
            // exceptions, so the stored request always ends up aborted and a later postAbort finds
            // nothing left to do.
            if (httppost != null && !httppost.isAborted()) {
                httppost.abort();
            }
        }
        return null;
    }

}
