package cn.renlero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.renlero.answers.WaitingDialogUtils;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.web.WebBridgeActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volleyUtils.BitmapCache;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.easemob.chatuidemomag.ui.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 公用的工具类: toasts and dialogs, preferences, extras, login state, web pages, calls and chat,
 * request signing, the active-activity list and image loading for one activity.
 */
public class CommonUtils {

    public Activity activity;
    /** Handler on the main thread, for delayed work of the screens. */
    public Handler handler;

    /** Folder (ending in "/") for camera and crop output; created when a file is asked for. */
    public static String FilePathTemp = Environment.getExternalStorageDirectory() + "/yuncar/temp/";
    /**
     * This is the image store behind getStorageFile. Like FilePathTemp it ends in "/" and is made
     * on first use.
     */
    private static final String FilePathStorage = Environment.getExternalStorageDirectory() + "/yuncar/images/";

    /** The chat account of the 云车 customer service. */
    private static final String SERVICE_USER_ID = "yuncar_service";

    /**
     * Live activities, newest first (the base activities add themselves at index 0), so a walk
     * over the list (WebViewNative.YC_BackToName) meets the top screen first.
     */
    private static final List<Activity> activeActivityList = new ArrayList<Activity>();

    /**
     * This is the shared loader for loadFromCache calls, made on first use. The URL map below has
     * weak keys, so views of closed screens can still be collected, and it is synchronized.
     */
    private static ImageLoader imageLoader;
    /** The URL each view last asked for, so a late answer does not land in a recycled row. */
    private static final Map<ImageView, String> imageViewUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * This is static, so every CommonUtils sees the same switch.
     */
    private static boolean isVoiceOpen = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private WaitingDialogUtils waitingDialogUtils;
    /**
     * This is per instance, so each screen's CommonUtils times its own back presses.
     */
    private long lastBackTime = 0;

    public CommonUtils(Activity activity) {
        this(activity, null);
    }

    /**
     * Nothing here touches the activity's context, so it may be built before the activity is
     * attached; the preferences are opened on first use.
     */
    public CommonUtils(Activity activity, Handler handler) {
        this.activity = activity;
        // Without a handler, one on the main looper is made, so posted work always runs on the UI
        // thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.waitingDialogUtils = new WaitingDialogUtils(dialogHost());
    }

    /** A screen inside a tab shows its dialogs on the tab activity. */
    private Activity dialogHost() {
        // getParent is set for a screen hosted inside the TabActivity.
        if (activity != null && activity.getParent() != null) {
            return activity.getParent();
        }
        return activity;
    }

    public void showLong(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public void showShort(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(dialogHost())
                .setTitle(title == null ? "提示" : title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    public void showDialogConfirm1_parent(com.utils.dialog.AlertDialog ad, String title, String message,
            String positiveText, String negativeText, View.OnClickListener positive, View.OnClickListener negative) {
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(positiveText, positive);
        ad.setNegativeButton(negativeText, negative);
    }

    /** May be called from a background thread: the dialog is shown through the main handler. */
    public void waitingDialogShow() {
        waitingDialogUtils.waitingDialogShow();
    }

    public void waitingDialogShow(String msg) {
        waitingDialogUtils.waitingDialogShow(msg);
    }

    public void waitingDialogClose() {
        waitingDialogUtils.waitingDialogClose();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // This is the same file the guide screen writes "isFirstRun" to.
            preferences = activity.getSharedPreferences(Config.packageName + ".main_preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            // There is one editor per instance. put calls only stage values, and getString does
            // not see them until commitPreferences writes them.
            editor = getPreferences().edit();
        }
        return editor;
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    public int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    public void commitPreferences() {
        // The write is synchronous, and its success result is not passed on.
        getEditor().commit();
    }

    /** The extra as text; "" when it is absent. */
    public static String getExtra(Intent intent, String key) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Any extra type is turned into text, e.g. an int 5 gives "5".
        Object value = extras == null ? null : extras.get(key);
        return value == null ? "" : value.toString();
    }

    public static void putExtra(Intent intent, String key, String value) {
        intent.putExtra(key, value);
    }

    public static boolean getExtraBoolean(Intent intent, String key, boolean def) {
        // Unlike getExtra, this needs a non-null intent.
        return intent.getBooleanExtra(key, def);
    }

    public static void putExtraBoolean(Intent intent, String key, boolean value) {
        intent.putExtra(key, value);
    }

    /** The value as text ("" when missing or null); arrays and objects come back as JSON text. */
    public static String optString(JSONObject o, String key) {
        // isNull covers both a missing key and a JSON null.
        if (o == null || key == null || o.isNull(key)) {
            return "";
        }
        String value = o.optString(key, "");
        // The literal text "null" is also treated as empty, e.g. {"a":"null"} gives "".
        return value.equals("null") ? "" : value;
    }

    /** The object under key, or an empty one when it is missing or not an object. */
    public static JSONObject optJSONObject(JSONObject o, String key) {
        // o must not be null.
        JSONObject value = o.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    /** An image path on the image host; absolute URLs are kept. */
    public static String getAbsoluteUrl(String url) {
        // A relative path gets the image host prefixed, e.g. "a/b.png" becomes Config.ipImgUrl +
        // "a/b.png".
        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
            url = Config.ipImgUrl + url;
        }
        return url;
    }

    /** A page path on the H5 site; absolute URLs are kept. */
    public static String getAbsoluteUrlH5(String url) {
        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
            url = Config.URLH5 + url;
        }
        return url;
    }

    public void openWebBridge(String url, String title) {
        Intent intent = new Intent(activity, WebBridgeActivity.class);
        putExtra(intent, "site", url);
        putExtra(intent, "title", title);
        activity.startActivity(intent);
    }

    /** Opens the H5 page of that name, which the site serves under "named/". */
    public void openWebBridgeCommon(String name, String arg2) {
        // The name is URL-encoded, e.g. "a b" gives "named/a%20b", and it is also the page title.
        openWebBridge("named/" + Uri.encode(name), name);
    }

    /** Asks, then dials the number in the text (a label such as "电话：" is dropped). */
    public void call(String title, String phoneText) {
        // Only digits, +, * and # are kept, e.g. "电话：010-1234 5678" gives "01012345678". If
        // nothing is left, no dialog shows.
        final String number = phoneText == null ? "" : phoneText.replaceAll("[^0-9+*#]", "");
        if (number.equals("")) {
            return;
        }
        new AlertDialog.Builder(dialogHost())
                .setTitle(title == null ? "拨打电话" : title)
                .setMessage(number)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call1(number);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 跳转到拨打电话界面 */
    public void call1(String phone) {
        // Everything up to and including "tel:" is cut, so "tel:123" does not become
        // "tel:tel:123".
        if (phone.indexOf("tel:") >= 0) {
            phone = phone.substring(phone.indexOf("tel:") + 4);
        }
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
        // press call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Chat with a dealer's consultant. */
    public void contactDealer(String jpushAlias, String displayName) {
        activity.startActivity(chatIntent(jpushAlias, displayName));
    }

    /** Chat with the 云车 customer service. */
    public void contactYuncarServicer() {
        contactYuncarServicer(null);
    }

    public void contactYuncarServicer(String queueName) {
        Intent intent = chatIntent(SERVICE_USER_ID, "云车客服");
        // A null or empty queue name adds no extra.
        if (!TextUtils.isEmpty(queueName)) {
            intent.putExtra("queueName", queueName);
        }
        activity.startActivity(intent);
    }

    private Intent chatIntent(String userId, String nickname) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("toChatNickname", nickname);
        // The user's profile fields are read from UserInfo when the intent is built.
        intent.putExtra("mp", UserInfo.T2_User_avatarUrl);
        intent.putExtra("phone", UserInfo.T2_User_phone);
        intent.putExtra("trueName", UserInfo.T2_User_realName);
        intent.putExtra("userNickname", UserInfo.T2_User_displayName);
        return intent;
    }

    /** True when logged in; otherwise the login screen opens (with "source" set) and false is returned. */
    public static boolean isLoginSuccess(Activity a) {
        // A non-empty token is the only test of being logged in.
        if (!TextUtils.isEmpty(UserInfo.T2_token)) {
            return true;
        }
        Intent intent = new Intent(a, LoginActivity.class);
        // For example, this is "MessageActivity" when called from that screen.
        putExtra(intent, "source", a.getClass().getSimpleName());
        a.startActivity(intent);
        return false;
    }

    /**
     * Keeps the answer of dealer/login or user/login:
     * {token, employee:{id, username, phone, avatarUrl, jpushAlias, displayName, credit, alipay,
     * groupName, dealer:{id, name, type, typeName}}, user:{id, phone, jpushAlias, displayName,
     * avatarUrl, realName, birthday, gender}}.
     */
    public void loginAndRegisterResultT2(String type, JSONObject response) {
        Log.d("loginAndRegisterResultT2", type);
        // A missing token becomes "", which makes DataContainer.isLoginSuccess false below.
        UserInfo.T2_token = optString(response, "token");
        JSONObject employee = response.optJSONObject("employee");
        // A missing "employee", "dealer" or "user" block leaves the earlier values of those fields
        // untouched.
        if (employee != null) {
            UserInfo.T2_Emp_id = optString(employee, "id");
            UserInfo.T2_Emp_phone = optString(employee, "phone");
            UserInfo.T2_Emp_username = optString(employee, "username");
            UserInfo.T2_Emp_avatarUrl = optString(employee, "avatarUrl");
            UserInfo.T2_Emp_jpushAlias = optString(employee, "jpushAlias");
            UserInfo.T2_Emp_displayName = optString(employee, "displayName");
            UserInfo.T2_Emp_credit = optString(employee, "credit");
            UserInfo.T2_Emp_alipay = optString(employee, "alipay");
            UserInfo.T2_Emp_groupName = optString(employee, "groupName");
            JSONObject dealer = employee.optJSONObject("dealer");
            if (dealer != null) {
                UserInfo.T2_Emp_Dealer_id = optString(dealer, "id");
                UserInfo.T2_Emp_Dealer_name = optString(dealer, "name");
                UserInfo.T2_Emp_Dealer_type = optString(dealer, "type");
                UserInfo.T2_Emp_Dealer_typeName = optString(dealer, "typeName");
            }
        }
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            UserInfo.T2_User_id = optString(user, "id");
            UserInfo.T2_User_phone = optString(user, "phone");
            UserInfo.T2_User_jpushAlias = optString(user, "jpushAlias");
            UserInfo.T2_User_displayName = optString(user, "displayName");
            UserInfo.T2_User_avatarUrl = optString(user, "avatarUrl");
            UserInfo.T2_User_realName = optString(user, "realName");
            UserInfo.T2_User_birthday = optString(user, "birthday");
            UserInfo.T2_User_gender = optString(user, "gender");
        }
        // uid and tel mirror the user block.
        UserInfo.uid = UserInfo.T2_User_id;
        UserInfo.tel = UserInfo.T2_User_phone;
        DataContainer.isLoginSuccess = !UserInfo.T2_token.equals("");
        // Pushes for this employee reach the device under its alias (logout sets "guest").
        if (!UserInfo.T2_Emp_jpushAlias.equals("")) {
            // An empty alias is never sent.
            JPushInterface.setAlias(activity.getApplicationContext(), UserInfo.T2_Emp_jpushAlias, null);
        }
    }

    /** Back key: the first press warns, a second one within two seconds leaves the app. */
    public boolean exit(int keyCode, KeyEvent event) {
        // Only the down press of back is handled. Anything else returns false so the caller goes
        // on.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        long now = System.currentTimeMillis();
        // For example, presses at 0 and 1500 ms leave the app, while presses at 0 and 2500 ms warn
        // again. A gap of exactly 2000 ms also leaves.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            showShort("再按一次退出程序");
        } else {
            goOutFunction();
        }
        return true;
    }

    public void goOut() {
        goOutFunction();
    }

    /** Leaves the app: every active activity is finished. */
    public void goOutFunction() {
        // A copy is walked so the list can change while the activities finish.
        for (Activity a : new ArrayList<Activity>(activeActivityList)) {
            a.finish();
        }
        // A screen inside a tab also finishes the tab activity around it.
        if (activity.getParent() != null) {
            activity.getParent().finish();
        }
        activity.finish();
    }

    public boolean isConn() {
        boolean isConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            // isAvailable reports that connecting is possible, not that a connection is up.
            isConnFlag = network.isAvailable();
        }
        return isConnFlag;
    }

    public String fetchDevId() {
        String devId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is returned as "".
        return devId == null ? "" : devId;
    }

    /** Request stamp: the current time in seconds, in hex. */
    public String getNowTime() {
        // For example, 1700000000 seconds gives "6553f100".
        return Long.toHexString(System.currentTimeMillis() / 1000);
    }

    /** Request signature: MD5 (hex) of the relative URL, the stamp and the app key. */
    public String va(String url, String nowtime) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The order is URL, then stamp, then key, all as UTF-8. Any other order gives a
            // different signature.
            byte[] digest = md5.digest((url + nowtime + Config.API_ACCESS_TOKEN).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the result is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The failure is rethrown unchecked, so callers need no try.
            throw new RuntimeException(e);
        }
    }

    /** The newest live activity, or null. */
    public static Activity getActiveActivity() {
        return activeActivityList.isEmpty() ? null : activeActivityList.get(0);
    }

    public static List<Activity> getActiveActivityList() {
        // This is the live list itself, not a copy, so changes made through it change the
        // registry.
        return activeActivityList;
    }

    public static void loadImgStatic(Activity a, String url, ImageView iv, boolean loadFromCache) {
        // The defaults are no resize, no default image, no rounding and no storage copy.
        loadImgStatic(url, iv, a, false, 0, loadFromCache, false, 0);
    }

    public static void loadImgStatic(String url, ImageView iv, Activity a, boolean isUseNewSize, int defaultImgRes,
            boolean loadFromCache, boolean isRoundCorner, int roundPixels) {
        loadImgStatic(url, iv, a, isUseNewSize, defaultImgRes, loadFromCache, isRoundCorner, roundPixels, false, false);
    }

    /**
     * Loads the image into the view through Volley; the default image (an id above 0) shows until
     * it arrives and when it fails. needStorage keeps a copy on storage, getFromStorage shows that
     * copy when the download fails.
     */
    public static void loadImgStatic(String url, final ImageView iv, Activity a, final boolean isUseNewSize,
            int defaultImgRes, boolean loadFromCache, final boolean isRoundCorner, final int roundPixels,
            final boolean needStorage, final boolean getFromStorage) {
        if (defaultImgRes > 0) {
            // When a default is given it shows first, so a recycled view does not keep its old
            // image while this one loads.
            iv.setImageResource(defaultImgRes);
        }
        if (url == null || url.trim().equals("")) {
            // Forgetting the view's URL drops any answer still coming for its last request.
            imageViewUrls.remove(iv);
            return;
        }
        final String absUrl = getAbsoluteUrl(url.trim());
        // The last request for a view wins. Answers for earlier URLs are dropped in onResponse.
        imageViewUrls.put(iv, absUrl);
        ImageLoader loader;
        if (loadFromCache) {
            if (imageLoader == null) {
                imageLoader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());
            }
            loader = imageLoader;
        } else {
            // Without loadFromCache each call gets its own loader and cache, so nothing is reused
            // in memory.
            loader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());
        }
        loader.get(absUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley answers at once with a null bitmap when the image is not cached yet, and
                // the real one follows.
                if (bitmap == null || !absUrl.equals(imageViewUrls.get(iv))) {
                    return;
                }
                // The bitmap is scaled only once the view has been laid out, because before that
                // its size is 0.
                if (isUseNewSize && iv.getWidth() > 0 && iv.getHeight() > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, iv.getWidth(), iv.getHeight(), true);
                }
                if (isRoundCorner) {
                    bitmap = toRoundCorner(bitmap, roundPixels);
                }
                iv.setImageBitmap(bitmap);
                if (needStorage) {
                    // The stored copy is the scaled and rounded bitmap, not the downloaded one.
                    BitmapManager.storage(absUrl, bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("loadImg", "fail " + absUrl);
                // The stored copy is used only if the view still wants this URL.
                if (getFromStorage && absUrl.equals(imageViewUrls.get(iv))) {
                    Bitmap bitmap = BitmapManager.getFromStorage(absUrl, null);
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    public void loadImg(String url, ImageView iv, boolean loadFromCache) {
        loadImgStatic(activity, url, iv, loadFromCache);
    }

    /** A file in the temp folder, or null when the folder cannot be made (no storage). */
    public static File getTempFile(String fileName) {
        return fileIn(FilePathTemp, fileName);
    }

    /** A file in the image store (it need not exist yet), or null when there is no storage. */
    public static File getStorageFile(String fileName) {
        return fileIn(FilePathStorage, fileName);
    }

    private static File fileIn(String dirPath, String fileName) {
        File dir = new File(dirPath);
        // An existing folder is used as it is. A missing one that cannot be made gives null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName);
    }

    /** The last part of a path or URL. */
    public static String getFilenameFromPath(String urlOrPath) {
        return urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    public static Bitmap Bytes2Bimap(byte[] b) {
        // null or empty input gives null instead of a decode attempt.
        if (b == null || b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** The bitmap with its corners rounded by the given radius. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // ARGB_8888 is used so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn. The paint
        // colour matters only through its opaque alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 设置点击事件改变背景: the image darkens while pressed; the click still goes through. */
    public static void onTouchChangeBackgroud(ImageView v) {
        // The same view darkens and takes the touches.
        onTouchChangeBackgroud(v, v);
    }

    public static void onTouchChangeBackgroud(final ImageView v, View touchTarget) {
        touchTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setColorFilter(0x55000000);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled too, so the tint does not stay when something else takes
                    // over the touch, e.g. a scroll.
                    case MotionEvent.ACTION_CANCEL:
                        v.clearColorFilter();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed. Returning true would swallow the
                // click.
                return false;
            }
        });
    }

    public void hideSoftKeyBoard() {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 语音提醒: on while the screen is away, off while it shows. */
    public void voiceOpen() {
        isVoiceOpen = true;
    }

    public void voiceClose() {
        isVoiceOpen = false;
    }
}
