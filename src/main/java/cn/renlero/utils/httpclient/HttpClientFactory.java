/*
 * Builds one shared Apache HttpClient on first request and hands the same object to every caller
 * afterwards. The connection manager is thread-safe, so all threads use this one client and its
 * pooled connections. The client speaks HTTP/1.1 with UTF-8 content, times out after 2 s waiting
 * for a pooled connection, 2 s connecting and 10 s waiting on the socket, and does not follow
 * redirects.
 */
package cn.renlero.utils.httpclient;

import java.nio.charset.Charset;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {
    /**
     * Stays null until the first getInstanse call builds it; after that it is never replaced.
     */
    private static HttpClient httpclient = null;

    /**
     * 同步方法获取HttpClient对象获取客户端请求类
     */
    public synchronized static HttpClient getInstanse() {
        // The method is synchronized, so two first calls cannot both see null and build two
        // clients.
        if (httpclient == null) {
            // 工作参数
            HttpParams httpParams = new BasicHttpParams();
            // 设置协议
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            //设置字符编码
            httpParams.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
            // 超时参数
            int timeoutGetConnection = 2000;
            int timeoutConnection = 2000;
            int timeoutSocket = 10000;
            // 2000 ms caps the wait for a free connection from the pool; 2000 ms caps the TCP
            // connect; 10000 ms caps each socket read.
            ConnManagerParams.setTimeout(httpParams, timeoutGetConnection);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            // Disables the check for stale connections before every request
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            // With redirects off, a 3xx response goes back to the caller as is, and the methods
            // that check for 200 treat it as a failure.
            HttpClientParams.setRedirecting(httpParams, false);
            // 安全策略
            SchemeRegistry schReg = new SchemeRegistry();

            // Only http on port 80 and https on port 443 are registered, so a URL with any other
            // scheme fails when executed.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
            // 线程安全多连接管理
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
            httpclient = new DefaultHttpClient(conMgr, httpParams);
        }
        return httpclient;
    }
}
