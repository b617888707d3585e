/*
 * Receives JSON calls from page scripts over a JS bridge and carries them out with native Android
 * actions: opening and closing web windows, setting the title bar, map, login, share, chat, scan
 * and HTTP requests. registerHandlerDefault must be called once after construction; each message
 * is read as {"method","data"}, dispatched by name to a private method that takes the raw data
 * string, and that method's JSON string is sent back through the bridge callback. Methods that
 * return null reply later from an asynchronous listener, or not at all. Title-bar, map and
 * navigation methods act on the host activity, so most of them need it to be a WebBridgeActivity.
 */
package cn.renlero.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.renlero.MainTabActivity;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.ShareSDKShow;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyErrorHelper;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.easemob.chatuidemomag.ui.ChatActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.utils.MyActivity;
import com.utils.MyFragmentActivity;
import com.utils.MyTabActivity;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要功能：供WebView调用Native的方法
 */
public class WebViewNative {
    /**
     * Static, so it is shared by every instance and overwritten on each incoming call; it always
     * holds the callback of the most recent bridge message.
     */
    public static CallBackFunction function;
    private String TAG = "WebViewNative";
    private BridgeWebView bridgeWebView;
    private Activity activity;
    /**
     * Same object as activity, but set only when the host is a WebBridgeActivity; otherwise it
     * stays null and any method that uses it throws, which the dispatcher turns into the failure
     * response.
     */
    private WebBridgeActivity webBridgeActivity;
    private CommonUtils commonUtils;

    public WebViewNative(BridgeWebView bridgeWebView, Activity activity, CommonUtils commonUtils) {
        this.bridgeWebView = bridgeWebView;
        this.activity = activity;
        if (activity instanceof WebBridgeActivity) {
            webBridgeActivity = (WebBridgeActivity) activity;
        }
        this.commonUtils = commonUtils;
        // The default handler takes bridge messages sent without a handler name; a null web view
        // is allowed here, but registerHandlerDefault would then fail.
        if (null != bridgeWebView)
            bridgeWebView.setDefaultHandler(new DefaultHandler());
    }

    public void registerHandlerDefault() {
        // All page calls go through this one handler name, and the "method" field picks the
        // action.
        bridgeWebView.registerHandler("JsToAppHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                function = callBackFunction;
                // Starts as the success response, so an unknown or misspelled method name is
                // answered with success and does nothing.
                String result = JsonUtils.getJsonStr4ResponseSuccess();
                try {
                    Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String method = jsonObject.optString("method");
                    String dataStr = jsonObject.optString("data");
                    // The checks are separate ifs, not else-ifs; the names are distinct, so at
                    // most one branch runs for a message.
                    if ("YC_ReplaceWindow".equals(method))
                        result = YC_ReplaceWindow(dataStr);
                    if ("YC_OpenWindow".equals(method))
                        result = YC_OpenWindow(dataStr);
                    if ("YC_OpenWindows".equals(method))
                        result = YC_OpenWindows(dataStr);
                    if ("YC_SetHeader".equals(method))
                        result = YC_SetHeader(dataStr);
                    if ("YC_GetWindowsList".equals(method))
                        result = YC_GetWindowsList(dataStr);
                    if ("YC_Back".equals(method))
                        result = YC_Back(dataStr);
                    if ("YC_BackToRoot".equals(method))
                        result = YC_BackToRoot(dataStr);
                    if ("YC_BackToName".equals(method))
                        result = YC_BackToName(dataStr);
                    if ("YC_GotoMap".equals(method))
                        result = YC_GotoMap(dataStr);
                    if ("YC_GetUserInfo".equals(method))
                        result = YC_GetUserInfo(dataStr);
                    if ("YC_HTTPRequest".equals(method))
                        result = YC_HTTPRequest(dataStr, function);
                    if ("YC_GotoLoginPage".equals(method))
                        result = YC_GotoLoginPage(dataStr);
                    if ("YC_GetSeekCars".equals(method))
                        result = YC_GetSeekCars(dataStr);
                    if ("YC_ClearSeekCars".equals(method))
                        result = YC_ClearSeekCars(dataStr);
                    if ("YC_ContactService".equals(method))
                        result = YC_ContactService(dataStr);
                    if ("YC_ContactDealer".equals(method))
                        result = YC_ContactDealer(dataStr);
                    if ("YC_GotoAddCar".equals(method))
                        result = YC_GotoAddCar(dataStr);
                    if ("YC_Share".equals(method))
                        result = YC_Share(dataStr, callBackFunction);
                    // The incoming name is matched with a lower-case "c", unlike the other names,
                    // so pages must send exactly "YC_callNumber".
                    if ("YC_callNumber".equals(method))
                        result = YC_CallNumber(dataStr);
                    if ("YC_CodeScan".equals(method))
                        result = YC_CodeScan(dataStr);
                } catch (Exception e) {
                    // Any exception thrown by a branch, including bad JSON or a missing
                    // WebBridgeActivity, becomes a generic failure reply. Actions the branch took
                    // before throwing are not undone.
                    result = JsonUtils.getJsonStr4ResponseFailure();
                    e.printStackTrace();
                }
                // A null result means the branch replies asynchronously or does not reply, so
                // nothing is sent now.
                if (null != result) {
                    Log.d("-------", result);
                    callBackFunction.onCallBack(result);
                }
            }
        });
    }

    //2 Navigator
    private String YC_ReplaceWindow(String data) throws Exception {
        Log.d("Tag", data);
        // The current window is finished before the new one opens, so the new window takes its
        // place in the back stack instead of stacking on top.
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        JSONObject jsonObject = new JSONObject(data);
        commonUtils.openWebBridge(jsonObject.optString("url"), "");
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String YC_OpenWindow(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        commonUtils.openWebBridge(jsonObject.optString("url"), "");
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String YC_OpenWindows(String data) throws Exception {
        Log.d("Tag", data);
        // Each URL is opened in array order, so the last entry ends up on top. An empty array
        // opens nothing, and a non-object entry throws after the earlier entries are already open.
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            commonUtils.openWebBridge(jsonObject.optString("url"), "");
        }
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String YC_SetHeader(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        // A missing "left" object gives empty strings for all four fields, so that side's widgets
        // are hidden.
        String leftTitle = jsonObject.optJSONObject("left") == null ? "" : jsonObject.optJSONObject("left").optString("title");
        String leftIcon = jsonObject.optJSONObject("left") == null ? "" : jsonObject.optJSONObject("left").optString("icon");
        final String leftEvent = jsonObject.optJSONObject("left") == null ? "" : jsonObject.optJSONObject("left").optString("event");
        final String leftData = jsonObject.optJSONObject("left") == null ? "" : jsonObject.optJSONObject("left").optString("data");

        String rightTitle = jsonObject.optJSONObject("right") == null ? "" : jsonObject.optJSONObject("right").optString("title");
        String rightIcon = jsonObject.optJSONObject("right") == null ? "" : jsonObject.optJSONObject("right").optString("icon");
        final String rightEvent = jsonObject.optJSONObject("right") == null ? "" : jsonObject.optJSONObject("right").optString("event");
        final String rightData = jsonObject.optJSONObject("right") == null ? "" : jsonObject.optJSONObject("right").optString("data");

        String title = jsonObject.optString("title");

        // When both icon and title are empty the side is hidden; the earlier click listener and
        // back listener are left in place.
        if (leftIcon.equals("") && leftTitle.equals("")) {
            webBridgeActivity.leftIV.setVisibility(View.GONE);
            webBridgeActivity.leftTV.setVisibility(View.GONE);
        }

        if (!leftIcon.equals("") || !leftTitle.equals("")) {
            // The icon wins over the title. For example
            // {"left":{"icon":"icon_back","title":"Back"}} shows only the back image, and the text
            // view is hidden.
            if (!leftIcon.equals("")) {
                webBridgeActivity.leftIV.setVisibility(View.VISIBLE);
                webBridgeActivity.leftTV.setVisibility(View.GONE);
                setIcon(webBridgeActivity.leftIV, leftIcon);
            } else {
                webBridgeActivity.leftIV.setVisibility(View.GONE);
                webBridgeActivity.leftTV.setVisibility(View.VISIBLE);
                webBridgeActivity.leftTV.setText(leftTitle);
            }
            final String dataValue = leftData;
            final String titleValue = leftTitle;
            final String iconValue = leftIcon;
            String eventValue = leftEvent;

            // The listener is stored on the activity and also bound to the left layout, so both
            // the system back action and a tap on the left side send the same payload to the page.
            final WebBridgeActivity.WebBridgeListen webBridgeListen = Objects.requireNonNull(webBridgeActivity).new WebBridgeListen() {
                @Override
                public void onBackPressedListen(String bridgeId, Activity activity) {
                    try {
                        JSONObject callJson = new JSONObject();
                        // A non-empty "data" must be a JSON object string; otherwise construction
                        // throws, the exception is only printed, and no message reaches the page.
                        // An empty string sends {}.
                        callJson.put("data", dataValue.isEmpty() ? new JSONObject() : new JSONObject(dataValue));
                        callJson.put("title", titleValue);
                        callJson.put("icon", iconValue);
                        callJson.put("event", eventValue);
                        // The page receives {"data":…,"title":…,"icon":…,"event":…} through its
                        // "AppToJsHandler", wrapped by getJsonStr4Response, and can act on the
                        // "event" it set itself. No reply callback is expected.
                        bridgeWebView.callHandler("AppToJsHandler", JsonUtils.getJsonStr4Response(callJson), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            webBridgeActivity.setWebBridgeListen(webBridgeListen);
            webBridgeActivity.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webBridgeListen.onBackPressedListen(null, activity);
                }
            });
        }
        if (rightIcon.equals("") && rightTitle.equals("")) {
            webBridgeActivity.rightIV.setVisibility(View.GONE);
            webBridgeActivity.rightTV.setVisibility(View.GONE);
        }
        if (!rightIcon.equals("") || !rightTitle.equals("")) {
            if (!rightIcon.equals("")) {
                webBridgeActivity.rightIV.setVisibility(View.VISIBLE);
                webBridgeActivity.rightTV.setVisibility(View.GONE);
                setIcon(webBridgeActivity.rightIV, rightIcon);
            } else {
                webBridgeActivity.rightIV.setVisibility(View.GONE);
                webBridgeActivity.rightTV.setVisibility(View.VISIBLE);
                webBridgeActivity.rightTV.setText(rightTitle);
            }

            final String dataValue = rightData;
            final String titleValue = rightTitle;
            final String iconValue = rightIcon;
            final String eventValue = rightEvent;

            // The right side has only a click listener, with no back-press hook; its payload has
            // the same shape as the left side's.
            webBridgeActivity.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject callJson = new JSONObject();
                        callJson.put("data", dataValue.isEmpty() ? new JSONObject() : new JSONObject(dataValue));
                        callJson.put("title", titleValue);
                        callJson.put("icon", iconValue);
                        callJson.put("event", eventValue);
                        bridgeWebView.callHandler("AppToJsHandler", JsonUtils.getJsonStr4Response(callJson), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // An empty or missing title keeps whatever title is already shown.
        if (title != null && !title.equals(""))
            webBridgeActivity.titleTV.setText(title);
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private void setIcon(ImageView imageView, String iconString) {
        // Only these five names map to drawables; any other name leaves the previous image while
        // the view is still made visible.
        if (iconString.equals("icon_back"))
            imageView.setImageResource(R.drawable.icon_back);
        if (iconString.equals("icon_close"))
            imageView.setImageResource(R.drawable.icon_close);
        if (iconString.equals("icon_share"))
            imageView.setImageResource(R.drawable.icon_share);
        if (iconString.equals("icon_fresh"))
            imageView.setImageResource(R.drawable.icon_fresh);
        if (iconString.equals("icon_home"))
            imageView.setImageResource(R.drawable.icon_home);
    }

    private String YC_GetWindowsList(String data) throws Exception {
        Log.d("-----------End", "--------------END");
        List<String> nameList = new ArrayList<>();
        // Activities that expose no name are skipped, so the list holds only named windows, in the
        // order getActiveActivityList returns them.
        for (Activity activity : CommonUtils.getActiveActivityList()) {
            String nameFromAct = getActivityName(activity);
            if (nameFromAct != null)
                nameList.add(nameFromAct);
        }
        return JsonUtils.getJsonStr4Response(new JSONArray(nameList));
    }

    private String YC_Back(String data) throws Exception {
        Log.d("Tag", data);
        // Closes only the host activity; the reply is still delivered through the bridge callback.
        activity.finish();
        return JsonUtils.getJsonStr4ResponseSuccess();
    }


    private String YC_BackToRoot(String data) throws Exception {
        Log.d("Tag", data);
        // Starts the main tab screen with no intent flags, so this method itself finishes none of
        // the open activities.
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String YC_BackToName(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String name = jsonObject.optString("name");
        boolean exist = false;
        // The first pass only checks that the target exists, so an unknown name finishes nothing
        // and gets a 400 reply.
        for (Activity activity : CommonUtils.getActiveActivityList()) {
            String nameFromAct = getActivityName(activity);
            if (nameFromAct != null && nameFromAct.equals(name))
                exist = true;
        }
        if (exist) {
            // The second pass finishes activities in list order until it reaches the target or an
            // unnamed activity. For example, with named activities [A, B, C] and name "B", only A
            // is finished. If an unnamed activity comes first, nothing is finished and success is
            // still returned.
            for (Activity activity : CommonUtils.getActiveActivityList()) {
                String nameFromAct = getActivityName(activity);
                Log.d("nameFromAct", nameFromAct + "");
                if (nameFromAct == null)
                    break;
                if (nameFromAct.equals(name))
                    break;
                else activity.finish();
            }
            return JsonUtils.getJsonStr4ResponseSuccess();
        } else {
            return JsonUtils.getJsonStr4Response("name不存在", 400);
        }
    }

    private String YC_GotoMap(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String name = jsonObject.optString("name");
        String addr = jsonObject.optString("addr");
        String deslongitude = jsonObject.optString("longitude");
        String deslatitude = jsonObject.optString("latitude");
        // Refuses when a map screen is already in front, so repeated calls don't stack map
        // screens.
        if (AroundMapActivity.isForeground) {
            return JsonUtils.getJsonStr4ResponseFailure();
        } else {

            try {
                // Only name and address are URL-decoded, for example "%E5%8C%97" becomes its UTF-8
                // character; the coordinates pass through as raw strings.
                name = URLDecoder.decode(name, "UTF-8");
                addr = URLDecoder.decode(addr, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Log.d("name", name);
            Log.d("addr", addr);
            Log.d("deslatitude", deslatitude);
            Log.d("deslongitude", deslongitude);
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", name);
            map.put("address", addr);
            map.put("lng", deslongitude);
            map.put("lat", deslatitude);
            // The map screen reads its point from this static list, so it is cleared and given
            // exactly one entry before the launch.
            WebBridgeActivity.dataMapList4Map.clear();
            WebBridgeActivity.dataMapList4Map.add(map);
            Intent intent = new Intent(activity, AroundMapActivity.class);
            CommonUtils.putExtra(intent, "type", "WebBridgeActivity");
            CommonUtils.putExtra(intent, "titleIn", name);
            webBridgeActivity.startActivity(intent);
            return JsonUtils.getJsonStr4ResponseSuccess();
        }
    }

    //3 User
    private String YC_GetUserInfo(String data) throws Exception {
        Log.d("Tag", data);
        // Values come from static login fields; a field that is null drops its key from the
        // object, because Android's JSONObject.put removes the mapping for a null value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", UserInfo.T2_User_gender);
        jsonObject.put("phone", UserInfo.T2_User_phone);
        jsonObject.put("displayName", UserInfo.T2_User_displayName);
        jsonObject.put("id", UserInfo.T2_User_id);
        jsonObject.put("realName", UserInfo.T2_User_realName);
        jsonObject.put("jpushAlias", UserInfo.T2_User_jpushAlias);
        jsonObject.put("avatarUrl", UserInfo.T2_User_avatarUrl);
        jsonObject.put("birthday", UserInfo.T2_User_birthday);
        return JsonUtils.getJsonStr4Response(jsonObject);
    }

    /** The shared headers with the user's token for the app's own API server; other hosts get a copy without it. */
    private static Map<String, String> headersFor(String url, Map<String, String> shared) {
        // A URL that doesn't parse to a host, such as a relative path, counts as a foreign host
        // and gets no token.
        String host = Uri.parse(url).getHost();
        if (host == null || !host.equalsIgnoreCase(Uri.parse(VolleyUtils1.getAbsoluteUrl("")).getHost())) {
            Map<String, String> headers = new HashMap<String, String>(shared);
            headers.remove(VolleyUtils1.ACCESS_TOKEN);
            return headers;
        }
        // For the app's own host the token is written into the shared map itself, so later users
        // of that map also see the current token.
        shared.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
        return shared;
    }

    //4 Web
    private String YC_HTTPRequest(String data, final CallBackFunction function) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String url = jsonObject.optString("url");
        String type = jsonObject.optString("type");
        // Any type other than "POST", compared case-insensitively, is sent as GET, including an
        // empty or missing type.
        if (type.toUpperCase().equals("POST")) {
            // The "data" object becomes the JSON body; if it is missing the body is null.
            JSONObject paramsJson = jsonObject.optJSONObject("data");
            JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.POST, url, paramsJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String json = JsonUtils.getJsonStr4Response(response);
                                Log.d("===json", json);
                                function.onCallBack(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        VolleyErrorHelper volleyErrorHelper = new VolleyErrorHelper().init(error);
                        String parsed;
                        String errorMessage = volleyErrorHelper.getMessage();
                        // 错误码3和1只回传错误信息，其余回传服务器返回的内容
                        if (volleyErrorHelper.getCode() == 3 || volleyErrorHelper.getCode() == 1) {
                            function.onCallBack(JsonUtils.getJsonStr4Response(errorMessage, 502));
                        } else {
                            try {
                                // If networkResponse is null here, the resulting exception falls
                                // to the outer catch, which replies "网络错误" with 502.
                                parsed = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                parsed = new String(error.networkResponse.data);
                            }
                            function.onCallBack(JsonUtils.getJsonStr4Response(parsed, error.networkResponse.statusCode));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        function.onCallBack(JsonUtils.getJsonStr4Response("网络错误", 502));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headersFor(url, VolleyUtils1.getHeaders4Json);
                }
            };
            // Caching is off, so every bridge call reaches the server.
            stringRequest.setShouldCache(false);
            VolleyUtils1.getInstance().add(stringRequest);
        } else {
            Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("===get json", response);
                        String json = JsonUtils.getJsonStr4Response(response);
                        function.onCallBack(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        VolleyErrorHelper volleyErrorHelper = new VolleyErrorHelper().init(error);
                        String parsed;
                        String errorMessage = volleyErrorHelper.getMessage();
                        Log.d("===get json", "1");
                        if (volleyErrorHelper.getCode() == 3 || volleyErrorHelper.getCode() == 1) {
                            function.onCallBack(JsonUtils.getJsonStr4Response(errorMessage, 502));
                        } else {
                            try {
                                Log.d("===get json", "2  " + error.networkResponse.headers);
                                parsed = new String(error.networkResponse.data, "UTF-8");
                                Log.d("===get json parsed2", parsed);
                            } catch (UnsupportedEncodingException e) {
                                Log.d("===get json", "3");
                                parsed = new String(error.networkResponse.data);
                                Log.d("===get json parsed3", parsed);
                            }
                            function.onCallBack(JsonUtils.getJsonStr4Response(parsed, error.networkResponse.statusCode));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        function.onCallBack(JsonUtils.getJsonStr4Response("网络错误", 502));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headersFor(url, VolleyUtils1.getHeaders4String);
                }
            };
            stringRequestByGet.setShouldCache(false);
            VolleyUtils1.getInstance().add(stringRequestByGet);
        }
        // Returns null so the dispatcher sends nothing now; the Volley listener sends the single
        // reply once the request finishes.
        return null;
    }


    public String YC_Share(String data, final CallBackFunction function) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String title = jsonObject.optString("title");
        String description = jsonObject.optString("description");
        String imgurl = jsonObject.optString("imgurl");
        String weburl = jsonObject.optString("weburl");
        try {
            // Title and description are URL-decoded; the image and web URLs are passed on
            // unchanged.
            title = URLDecoder.decode(title, "UTF-8");
            description = URLDecoder.decode(description, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ShareSDKShow share = new ShareSDKShow(activity);
        share.hidden();
        share.setTitle(title);
        share.setText(description);
        share.setImageUrl(imgurl);
        share.setTitleUrl(weburl);
        share.setUrl(weburl);
        // Exactly one of the three outcomes answers the page: success as a plain response, error
        // and cancel with status 400.
        share.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (function != null)
                    function.onCallBack(JsonUtils.getJsonStr4Response("分享成功"));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (function != null)
                    function.onCallBack(JsonUtils.getJsonStr4Response("分享失败", 400));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (function != null)
                    function.onCallBack(JsonUtils.getJsonStr4Response("分享取消", 400));
            }
        });
        share.showShare(false, null, false);
        // Null tells the dispatcher not to reply; the answer comes from the share callback.
        return null;
    }

    //5 Login
    private String YC_GotoLoginPage(String data) throws Exception {
        Log.d("Tag", data);
        Intent intent = new Intent(activity, LoginActivity.class);
        CommonUtils.putExtraBoolean(intent, "fromWebBridgeActivity", true);
        // Request code 4 is returned to the host's onActivityResult, distinct from 5 for adding a
        // car and 6 for scanning.
        activity.startActivityForResult(intent, 4);
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    //6 SeekCars
    private String YC_GetSeekCars(String data) throws Exception {
        Log.d("Tag", data);
        JSONArray jsonArrayparent = new JSONArray();

        // Each selected entry yields {"modelId": carId, "dealers": [...]}; the other map fields
        // are read but do not reach the output. An empty or null container returns [].
        if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.size() > 0) {
            for (String key : T2DataContainer.selectedMaps.keySet()) {
                Map<String, String> map = T2DataContainer.selectedMaps.get(key);
                String carId = map.get("carId");
                String s = map.get("carName");
                String s1 = map.get("site");
                String s2 = map.get("price");
                String dealers = map.get("dealers");
                String s3 = map.get("dealersLen");
                String s4 = map.get("series");
                String s5 = map.get("seriesName");
                // The stored dealers string is a JSON member without braces. For example
                // "\"dealers\":[{\"id\":1}]" becomes "{\"dealers\":[{\"id\":1}]}", which then
                // parses. If the key is absent, the array is null and "dealers" is left out of the
                // output.
                String dealersJsonObjectStr = "{" + dealers + "}";
                JSONObject jsonObject = new JSONObject(dealersJsonObjectStr);
                JSONArray jsonArray = jsonObject.optJSONArray("dealers");
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("modelId", carId);
                jsonObject1.put("dealers", jsonArray);
                jsonArrayparent.put(jsonObject1);
            }
        }
        return JsonUtils.getJsonStr4Response(jsonArrayparent);
    }

    private String YC_ClearSeekCars(String data) throws Exception {
        Log.d("Tag", data);
        // Clears the shared selection, so the next YC_GetSeekCars returns an empty array.
        T2DataContainer.selectedMaps.clear();
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    //7 Service
    private String YC_ContactService(String data) throws Exception {
        Log.d("Tag", data);
        // A user who is not logged in gets the failure reply, and no service session is opened.
        if (!CommonUtils.isLoginSuccess(activity)) {
            return JsonUtils.getJsonStr4ResponseFailure();
        } else {
            JSONObject jsonObject = new JSONObject(data);
            String queueName = jsonObject.optString("queueName");
            commonUtils.contactYuncarServicer(queueName);    //客服
            return JsonUtils.getJsonStr4ResponseSuccess();
        }
    }

    private String YC_ContactDealer(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String jpushAlias = jsonObject.optString("jpushAlias");
        String dealerId = jsonObject.optString("dealerId");
        String dealerName = jsonObject.optString("dealerName");
        String displayName = jsonObject.optString("displayName");
        String avatarUrl = jsonObject.optString("avatarUrl");
        if (!CommonUtils.isLoginSuccess(activity)) {
            return JsonUtils.getJsonStr4ResponseFailure();
        } else {
            // The chat partner is identified by the page's jpushAlias; the remaining extras
            // describe the current user from the static login fields.
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("userId", jpushAlias);
            intent.putExtra("toChatNickname", displayName);
            intent.putExtra("mp", UserInfo.T2_User_avatarUrl);
            intent.putExtra("phone", UserInfo.T2_User_phone);
            intent.putExtra("trueName", UserInfo.T2_User_realName);
            intent.putExtra("userNickname", UserInfo.T2_User_displayName);
            activity.startActivity(intent);
            return JsonUtils.getJsonStr4ResponseSuccess();
        }
    }

    //9 AddCar
    private String YC_GotoAddCar(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String seriesId = jsonObject.optString("seriesId");
        String seriesName = jsonObject.optString("seriesName");
        try {
            // Used only as a check: "12" passes, but "", "abc" or a value beyond the int range
            // return failure before any screen is started.
            Integer.parseInt(seriesId);
        } catch (Exception e) {
            e.printStackTrace();
            return JsonUtils.getJsonStr4ResponseFailure();
        }
        Intent intent = new Intent(activity, T2MyCarDetailActivity.class);
        CommonUtils.putExtra(intent, "cxId", seriesId);
        CommonUtils.putExtra(intent, "cxName", seriesName);
        CommonUtils.putExtraBoolean(intent, "canOpenCX", false);
        CommonUtils.putExtraBoolean(intent, "fromWebBridgeActivity", true);
        // Request code 5 lets the host tell this result apart from login (4) and scan (6).
        activity.startActivityForResult(intent, 5);
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String getActivityName(Activity activity) {
        String nameFromAct = null;
        // The checks are independent, so if a class matched more than one, the last match wins; an
        // activity matching none yields null.
        if (activity instanceof MyActivity) {
            nameFromAct = ((MyActivity) activity).getName();
        }

        if (activity instanceof MyTabActivity) {
            nameFromAct = ((MyTabActivity) activity).getName();
        }

        if (activity instanceof MyFragmentActivity) {
            nameFromAct = ((MyFragmentActivity) activity).getName();
        }
        return nameFromAct;
    }

    private String YC_CallNumber(String data) throws Exception {
        Log.d("Tag", data);
        JSONObject jsonObject = new JSONObject(data);
        String number = jsonObject.optString("number");
        // The number is passed on as given, without checks.
        commonUtils.call1(number);
        return JsonUtils.getJsonStr4ResponseSuccess();
    }

    private String YC_CodeScan(String data) throws Exception {
        Log.d("Tag", data);
        Intent intent = new Intent(activity, CaptureActivity.class);
        CommonUtils.putExtraBoolean(intent, "fromWebBridgeActivity", true);
        // Request code 6 reaches the host's onActivityResult. Returning null means the dispatcher
        // sends no immediate reply to the page.
        activity.startActivityForResult(intent, 6);
        return null;
    }

}
