/*
 * Hosts a web page in a WebView under a native title bar and turns special links from the page
 * into app actions. onCreate reads the intent extras and sets up the header, then initView
 * configures the WebView and loads the start page through myLoadUrl. Each link the page follows
 * reaches loadDateCheck through MyWebViewClient, which dials, opens native screens, shows the
 * share sheet or map, sets the back mode in flagBackBtn, or loads the URL itself through
 * myLoadUrl. MyWebChromeClient records page titles for onPageFinished and starts file uploads,
 * whose pending callback mUploadMessage is answered in onActivityResult or cancelUpload.
 */
package cn.renlero.web;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.renlero.MainTabActivity;
import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.myInfo.FindPasswordOrRegisterActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.myInfo.MyTicketActivity;
import cn.renlero.order.OrderBuyListActivity;
import cn.renlero.order.OrderMagListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.ShareSDKShow;
import cn.renlero.utils.encrypt.EncryptUtil;

import com.core.utils.UserInfo;
import com.utils.MyActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Web4SignActivity extends MyActivity {
	private String TAG = getClass().getSimpleName();
	public MyApplication myApplication = null;
	// 声明一个WebView
	protected WebView mWebView;
	/**
	 * Pending upload callback from the page. While it is non-null, openFileChooser ignores new
	 * requests; cancelUpload and onActivityResult answer it and then set it back to null.
	 */
	protected ValueCallback<Uri> mUploadMessage;

	protected String site, title, right_title;
	protected String type;
	protected String noTitleBar;

	protected TextView right_tv;
	protected View backBtnV;
	protected TextView headerTitleV;

	protected TextView rightBtnV;
	protected View rightImgBtnV;
	protected ImageView rightImgV;
	private CommonUtils comUtils;
	protected View headerItem;
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				goBack();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by loadDateCheck from backbtnfun markers in each followed URL and read by goBack. Every
	 * handled non-tel link resets it to 0 first.
	 */
	protected int flagBackBtn = 0;// 0-显示，1-返回app，2-返回主页
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * urlList only grows, one entry per received title. urlTitleMap keeps the latest title per URL
	 * so onPageFinished can restore the header when a page is shown again.
	 */
	protected List<String> urlList = new ArrayList<String>();
	protected Map<String, String> urlTitleMap = new HashMap<String, String>();
	/**
	 * Debounce flags for the share sheet and the map: each is set when its link is handled and
	 * cleared by a runnable posted 2 seconds later.
	 */
	protected boolean isShareSDKActivity = false, isMapSDKActivity = false;
	/**
	 * Static so AroundMapActivity can read it; loadDateCheck clears it and puts in exactly one
	 * place before starting the map.
	 */
	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		comUtils = new CommonUtils(this, null);
		// 获取传递过来的参数
		site = CommonUtils.getExtra(getIntent(), "site");
		title = CommonUtils.getExtra(getIntent(), "title");
		right_title = CommonUtils.getExtra(getIntent(), "right_title");
		type = CommonUtils.getExtra(getIntent(), "type");
		noTitleBar = CommonUtils.getExtra(getIntent(), "noTitleBar");

		headerItem = findViewById(R.id.headerItem);
		// The header is hidden when the noTitleBar extra is "1" or when the site URL contains
		// "test_zero_wait".
		if (noTitleBar.equals("1") || (site != null && site.contains("test_zero_wait"))) {
			headerItem.setVisibility(View.GONE);
		}

		myApplication = (MyApplication) getApplication();

		if (title == null || title.equals("")) {
			title = "云车网";
		}

		backBtnV = findViewById(R.id.back_iv);
		headerTitleV = (TextView) findViewById(R.id.title_tv);
		headerTitleV.setText(title);
		backBtnV.setVisibility(View.VISIBLE);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setText(right_title);
		backBtnV.setOnClickListener(onClickListener);
		right_tv.setOnClickListener(onClickListener);

		// Runs after the header views are bound, because the page callbacks it installs write to
		// headerTitleV and right_tv.
		initView();

		// With no right_title the right button becomes a refresh button. The type checks below run
		// later and replace this text and listener for their types, so their order matters.
		if (right_title == null || right_title.trim().equals("")) {
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("刷新");
			right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.reload();
				}
			});
		}

		// Hides back so the user leaves through the orders button, which also finishes this
		// activity.
		if (type != null && type.equals("SubscribeActivity")) {
			backBtnV.setVisibility(View.GONE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("我的订单");
			right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Web4SignActivity.this, OrderMagListActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}

		if (type != null && type.equals("getOutOfDangerAidIntent")) {
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("快捷服务");
			right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another instance of this activity with a relative site; myLoadUrl
					// prefixes Config.ip to it.
					Intent intent = new Intent(Web4SignActivity.this, Web4SignActivity.class);
					CommonUtils.putExtra(intent, "site", "/?app_act=cxzs/service");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Mode 0 steps back in WebView history and only leaves when there is none; mode 1 leaves at
	 * once; mode 2 goes to the main tabs. When type is "index" this screen sits inside
	 * MainTabActivity, so leaving means switching to the first tab through its static fields
	 * instead of finishing.
	 */
	protected void goBack() {
		if (flagBackBtn == 0) {
			if (mWebView.canGoBack()) {
				mWebView_goBack();
			} else {
				if (type != null && type.equals("index")) {
					MainTabActivity.btn0.setChecked(true);
					MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
				} else {
					Web4SignActivity.this.finish();
				}
			}
		} else if (flagBackBtn == 1) { // 1-返回app
			if (type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
			} else {
				Web4SignActivity.this.finish();
			}
		} else if (flagBackBtn == 2) { // 2-返回主页
			if (type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
			} else {
				// In mode 2 outside a tab, MainTabActivity is started without finishing this
				// activity.
				Intent intent = new Intent(Web4SignActivity.this, MainTabActivity.class);
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
				startActivity(intent);
			}
		}
	}

	protected void initView() {
		// 获取到WebView组件
		mWebView = (WebView) findViewById(R.id.webView1);
		// 使用自己的WebViewClient
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// MyWebViewClient routes every followed link through loadDateCheck; MyWebChromeClient
		// handles titles and file choosers.
		mWebView.setWebViewClient(new MyWebViewClient(this));
		WebSettings webSettings = mWebView.getSettings();
		// 加载JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);// 可以缩放
		webSettings.setUseWideViewPort(true);// 自适应
		webSettings.setLoadWithOverviewMode(true);// 概览模式

		// 滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示

		mWebView.getSettings().setDomStorageEnabled(true);
		// Allows 8 MiB (1024 * 1024 * 8 bytes) of app cache, stored in the app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		myLoadUrl(mWebView, site);
	}

	protected void mWebView_goBack() {
		mWebView.goBack();
	}

	/**
	 * Static lock object, so loadDateCheck runs one call at a time across all instances of this
	 * activity.
	 */
	protected static Integer integer = new Integer(8987967);

	protected class MyWebViewClient extends WebViewClient {
		@SuppressWarnings("unused")
		private Context mContext;

		public MyWebViewClient(final Context context) {
			mContext = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted");
			Log.d(TAG, "URL地址:" + url);
			// The waiting dialog shown here is closed in onPageFinished.
			comUtils.waitingDialogShow();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished");
			comUtils.waitingDialogClose();
			super.onPageFinished(view, url);

			try {
				// Looks up the title onReceivedTitle stored for this exact URL.
				String title = (String) urlTitleMap.get(url);
				headerTitleV.setText(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 点击代一个超级链接时，所要调用的重写的方法
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// loadDateCheck returns true on every path, so the WebView never follows a link by
			// itself; any page load happens through myLoadUrl.
			synchronized (integer) {
				Log.i(TAG, "shouldOverrideUrlLoading");
				boolean b = loadDateCheck(view, url);
				Log.i(TAG, "shouldOverrideUrlLoading END");
				return b;
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			Log.i(TAG, "onReceivedError");
		}
	};

	/**
	 * Routes a followed URL. "tel:" is checked first and skips the back-state reset. The other
	 * routes match by substring, mostly anywhere in the URL, and are tested in a fixed order, so
	 * the first matching branch wins.
	 */
	private boolean loadDateCheck(final WebView view, final String url) {
		Log.d("url", url);
		if (url.indexOf("tel:") >= 0) {
			comUtils.call1(url);
			return true;
		}

		// Resets the back button each time so a previous page's backbtnfun setting does not carry
		// over.
		flagBackBtn = 0;
		backBtnV.setVisibility(View.VISIBLE);
		// Restores the refresh button unless the caller gave a right_title or the
		// getOutOfDangerAidIntent type keeps its own button.
		if ((type == null || !type.equals("getOutOfDangerAidIntent")) && (right_title == null || right_title.trim().equals(""))) {
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("刷新");
			right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.reload();
				}
			});
		}

		// app://gotodealers
		if (url.indexOf("app://gotodealers") >= 0) {
			Intent intent = new Intent(Web4SignActivity.this, BasePriceQueryCarActivity.class);
			CommonUtils.putExtra(intent, "type", "2");
			CommonUtils.putExtra(intent, "yh", "1");
			startActivity(intent);
		} else if (url.indexOf("app://gotocouponslist") >= 0) {
			Intent intent = new Intent(Web4SignActivity.this, MyTicketActivity.class);
			startActivity(intent);
		} else {
			// 返回处理方式，0-显示/app/home，1-返回app，2-返回主页
			if (url.indexOf("backbtnfun=gobacktoapp:") >= 0) {
				flagBackBtn = 1;
			} else if (url.indexOf("backbtnfun=gobacktohome") >= 0) {
				flagBackBtn = 2;
			} else if (url.indexOf("backbtnfun=noshow") >= 0) {
				backBtnV.setVisibility(View.GONE); // 不显示返回按钮
			}

			// On the order-success page, back is hidden and the right button opens the purchase
			// order list and finishes this activity.
			if (url.indexOf("app_act=orderSubmit/success") >= 0) {
				backBtnV.setVisibility(View.GONE);
				right_tv.setVisibility(View.VISIBLE);
				right_tv.setText("我的订单");
				right_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Intent intent = new Intent(Web4SignActivity.this, OrderBuyListActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}

			if (url.indexOf("app://gowebback") >= 0) {
				goBack();
			} else if (url.indexOf("app://showshare") >= 0) {
				// A second showshare within 2 seconds is dropped here; the flag is cleared by the
				// runnable posted to comUtils.handler.
				if (isShareSDKActivity) {
					return true;
				}
				isShareSDKActivity = true;
				comUtils.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isShareSDKActivity = false;// 等于false，可以继续调用showshare方法
					}
				}, 2 * 1000);

				if (PlatformListFakeActivity.isForeground) {
					// 正在进行分享
					return true;
				}

				Log.d("url1", url);

				String title = "", des = "", imgurl = "", weburl = "";
				// 参数以"&&"分隔，键值以"=="分隔
				String urlS1, key, value;
				String[] urlArr = url.split("&&");
				for (int i = 0; i < urlArr.length; i++) {
					urlS1 = urlArr[i];
					String[] urlS1Arr = urlS1.split("==");
					if (urlS1Arr.length < 2) {
						continue;
					}
					key = urlS1Arr[0];
					value = urlS1Arr[1];

					if (key == null || value == null) {
						continue;
					}
					if (key.equals("title")) {
						title = value;
					}
					if (key.equals("des")) {
						des = value;
					}
					if (key.equals("imgurl")) {
						imgurl = value;
					}
					if (key.equals("weburl")) {
						weburl = value;
					}
				}
				// The share link gets va and nowtime appended. va is computed from weburl before
				// the append, using the same nowtime.
				if (weburl != null && !weburl.equals("")) {
					String nowtime = comUtils.getNowTime();
					String va = comUtils.va(weburl, nowtime);
					weburl += "&va=" + va + "&nowtime=" + nowtime;
				}
				// Only title and des are URL-decoded, so the "A%20B" example becomes "A B"; imgurl
				// and weburl are used as received.
				try {
					title = URLDecoder.decode(title, "UTF-8");
					des = URLDecoder.decode(des, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ShareSDKShow share = new ShareSDKShow(this);
				share.hidden();
				share.setTitle(title);
				share.setText(des);
				share.setImageUrl(CommonUtils.getAbsoluteUrl(imgurl));
				// 微信好友, 链接地址
				share.setTitleUrl(weburl);
				// 微信Url字段
				share.setUrl(weburl);

				// On a completed share, the page "/?app_act=qd/qding&fx=2" is loaded through
				// myLoadUrl, so it gets Config.ip, uid, va and location added.
				share.setCallback(new PlatformActionListener() {
					@Override
					public void onError(final Platform arg0, final int arg1, final Throwable arg2) {
						Log.d("setCallback", "onError");
					}

					@Override
					public void onComplete(final Platform arg0, final int arg1, final HashMap<String, Object> arg2) {
						Log.d("setCallback", "onComplete");
						// 跳转到签到完成页面
						myLoadUrl(mWebView, "/?app_act=qd/qding&fx=2");
					}

					@Override
					public void onCancel(final Platform arg0, final int arg1) {
						Log.d("setCallback", "onCancel");
					}
				});

				// 直接通过弹出的窗口进行分享
				share.showShare(false, null, false);

			} else if (url.indexOf("app://gobackapp") >= 0) {
				if (type != null && type.equals("index")) {
					goBack();
				} else {
					finish();
				}
			} else if (url.indexOf("app://gobackmain") == 0) {
				Intent intent = new Intent(Web4SignActivity.this, MainTabActivity.class);
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
				startActivity(intent);

			} else if (url.indexOf("app://error=") >= 0) {
				String error = url.substring(url.indexOf("app://error=") + 12);
				comUtils.showDialog(null, error);

			} else if (url.indexOf("app://success=") >= 0) {
				String success = url.substring(url.indexOf("app://success=") + 14);
				comUtils.showDialog(null, success);

			} else if (url.indexOf("app://gotologin") >= 0) {
				if (url.indexOf("url=") >= 0) {
					// Everything after the first "url=" (4 characters) is the target, including
					// any later parameters. An empty UserInfo.uid means logged out, so the target
					// is handed to LoginActivity instead of being loaded.
					String urlgoto = url.substring(url.indexOf("url=") + 4);
					if (!UserInfo.uid.equals("")) {
						myLoadUrl(view, urlgoto);
					} else {
						Intent intent = new Intent(Web4SignActivity.this, LoginActivity.class);
						CommonUtils.putExtra(intent, "urlgoto", urlgoto);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(Web4SignActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			} else if (url.indexOf("app://gotoreg") == 0) {
				if (url.indexOf("url=") >= 0) {
					String urlgoto = url.substring(url.indexOf("url=") + 4);
					Intent intent = new Intent(Web4SignActivity.this, FindPasswordOrRegisterActivity.class);
					CommonUtils.putExtra(intent, "urlgoto", urlgoto);
					intent.putExtra("type", 1);// 找回密码/注册
					startActivity(intent);
				} else {
					Intent intent = new Intent(Web4SignActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			} else if (url.indexOf("app://gotomap") >= 0) {

				// Skips the map while AroundMapActivity is in the foreground or during the 2
				// seconds after the last map link.
				if (AroundMapActivity.isForeground || isMapSDKActivity) {
					// 正在地图页面
					return true;
				}
				isMapSDKActivity = true;
				comUtils.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isMapSDKActivity = false;// 等于false，可以继续打开地图
					}
				}, 2 * 1000);

				String name = "", addr = "", deslatitude = "", deslongitude = "";
				String urlS1, key, value;
				String[] urlArr = url.split("&&");
				for (int i = 0; i < urlArr.length; i++) {
					urlS1 = urlArr[i];
					String[] urlS1Arr = urlS1.split("==");
					if (urlS1Arr.length < 2) {
						continue;
					}
					key = urlS1Arr[0];
					value = urlS1Arr[1];

					if (key == null || value == null) {
						continue;
					}
					if (key.equals("name")) {
						name = value;
					}
					if (key.equals("addr")) {
						addr = value;
					}
					if (key.equals("deslatitude")) {
						deslatitude = value;
					}
					if (key.equals("deslongitude")) {
						deslongitude = value;
					}
				}

				try {
					name = URLDecoder.decode(name, "UTF-8");
					addr = URLDecoder.decode(addr, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Log.d("name", name);
				Log.d("addr", addr);
				Log.d("deslatitude", deslatitude);
				Log.d("deslongitude", deslongitude);

				// Renames keys for the map screen: addr becomes address, deslongitude becomes lng,
				// deslatitude becomes lat. Coordinates stay undecoded strings.
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("address", addr);
				map.put("lng", deslongitude);
				map.put("lat", deslatitude);
				dataMapList4Map.clear();
				dataMapList4Map.add(map);

				Intent intent = new Intent(Web4SignActivity.this, AroundMapActivity.class);
				CommonUtils.putExtra(intent, "type", "Web4SignActivity");
				CommonUtils.putExtra(intent, "titleIn", name);
				startActivity(intent);

			} else if (url.indexOf("app://gotoqrcode") >= 0) {
				if (url.indexOf("url=") >= 0) {
					// The target URL gets a trailing empty "code" parameter before it is passed to
					// CaptureActivity.
					String urlgoto = url.substring(url.indexOf("url=") + 4) + "&code=";
					Intent intent = new Intent(getBaseContext(), CaptureActivity.class);
					CommonUtils.putExtra(intent, "urlgoto", urlgoto);
					startActivity(intent);
				} else {
					comUtils.showLong("缺少参数url");
				}
			} else {
				// All other links, plain web pages included, load through myLoadUrl.
				myLoadUrl(view, url);
			}
		}

		return true;
	}

	/**
	 * 加载网页：相对路径自动拼接域名，本站页面附加uid、校验值va和当前经纬度。
	 * 
	 * @param webView
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	public void myLoadUrl(final WebView webView, String url) {
		// 相对路径，自动拼接域名
		if (url.indexOf("http") == -1) {
			// Any URL with no "http" in it is treated as relative and prefixed with Config.ip;
			// "/?app_act=cxzs/service" becomes Config.ip followed by that path.
			url = Config.ip + url;
		}

		// URLs on other hosts load unchanged, so uid, va and location are added only for the host
		// of Config.ip.
		if (!isOwnSiteUrl(url)) {
			Log.d("web load url", url);
			webView.loadUrl(url);
			return;
		}

		// va is the MD5 of the current uid wrapped in two fixed strings, recomputed on each load.
		String va = EncryptUtil.md5Util("YOUR_VA_SALT_PREFIX" + UserInfo.uid + "YOUR_VA_SALT_SUFFIX");
		// A URL with no "?" gets "?uid=U&va=V"; one already holding "?a=1" gets "&uid=U&va=V"
		// after it. Either way the location parameters below can then start with "&".
		if (url.contains("?")) {
			url = url + "&uid=" + UserInfo.uid + "&va=" + va;
		} else {
			url = url + "?uid=" + UserInfo.uid + "&va=" + va;
		}

		url += "&deslatitude=" + myApplication.latitude;
		url += "&deslongitude=" + myApplication.longitude;

		Log.d("web load url", url);
		webView.loadUrl(url);
	}

	/**
	 * Compares hosts case-insensitively. A string Uri.parse gives no host for counts as foreign,
	 * so it is loaded without uid.
	 */
	private boolean isOwnSiteUrl(final String url) {
		String host = Uri.parse(url).getHost();
		String ownHost = Uri.parse(String.valueOf(Config.ip)).getHost();
		return host != null && ownHost != null && host.equalsIgnoreCase(ownHost);
	}

	/**
	 * 处理文件上传
	 */
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Stores the callback and opens the camera/gallery dialog only when no upload is pending.
		 */
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				selectImage();
			}
		}

		/**
		 * This overload and the three-argument one funnel into the two-argument form.
		 */
		public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public void onReceivedTitle(final WebView view, final String title) { // 获得网页标题
			super.onReceivedTitle(view, title);
			// Besides updating the header, stores URL to title so onPageFinished can show it when
			// that URL loads again.
			headerTitleV.setText(title);
			String url = view.getUrl(); // 获得网页url
			Log.d("ANDROID_LAB", "TITLE=" + title);
			Log.d("ANDROID_LAB", "url=" + url);
			urlList.add(url);
			urlTitleMap.put(url, title);
		}
	}

	String compressPath = ""; // 压缩后的图片路径
	String imagePaths;
	Uri cameraUri;

	/**
	 * Returns false, after a toast, when external storage is not mounted; selectImage then cancels
	 * the upload.
	 */
	public final boolean checkSDcard() {
		final boolean flag = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;

	/**
	 * Offers camera (index 0) or gallery (index 1); dismissing the dialog answers the page with
	 * null.
	 */
	protected final void selectImage() {
		if (!checkSDcard()) {
			cancelUpload();
			return;
		}
		String[] selectPicTypeStr =
				{ "相机", "相册" };
		new AlertDialog.Builder(this).setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				// 相机拍摄
				case 0:
					openCarcme();
					break;
				// 手机相册
				case 1:
					chosePic();
					break;
				default:
					break;
				}

				// 压缩后的图片地址
				compressPath =
						Environment.getExternalStorageDirectory().getPath()
								+ "/fuiou_wmp/temp";
				new File(compressPath).mkdirs();
				compressPath =
						compressPath + File.separator + "compress" + ".jpg";
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				cancelUpload();
			}
		}).show();
	}

	/**
	 * Answering with null tells the page nothing was picked, and clearing the field lets
	 * openFileChooser accept the next request.
	 */
	private void cancelUpload() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	/**
	 * Names the photo file by current time in milliseconds, creates its folder or deletes an old
	 * file of that name, and keeps cameraUri for onActivityResult.
	 */
	private void openCarcme() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		imagePaths =
				Environment.getExternalStorageDirectory().getPath()
						+ "/fuiou_wmp/temp/"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		File vFile = new File(imagePaths);
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * Registers the photo in the gallery and writes a compressed copy to compressPath;
	 * onActivityResult itself hands the page cameraUri, the original file. Errors are only logged.
	 */
	private void afterOpenCamera() {
		try {
			File f = new File(imagePaths);
			addImageGallery(f);
			FileUtils.compressFile(f.getPath(),
					compressPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加到相册
	 * 
	 * @param file
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void chosePic() {
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED);// 查看类型
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Resolves the picked content URI to a file path through the DATA column. Only paths ending in
	 * ".png", ".PNG", ".jpg" or ".JPG" are accepted; they are compressed into compressPath and
	 * that file's URI is returned. Any rejection or error returns null.
	 */
	private Uri afterChosePic(Intent data) {
		try {
			String[] proj =
					{ MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null,
					null);
			if (null == cursor) {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
						.show();
				return null;
			}
			int column_index =
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			if (path != null
					&& (path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				File newFile =
						FileUtils.compressFile(path, compressPath);
				return Uri.fromFile(newFile);
			} else {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 拍照或选择图片的结果回调
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		try {
			if (null != mUploadMessage) {

				Uri uri = null;
				if(requestCode==REQ_CAMERA){
					//相机拍摄
					if (resultCode == RESULT_OK) {
						afterOpenCamera();
						uri = cameraUri;
					}
				}else if(requestCode==REQ_CHOOSE){
					//相册选取
					uri = afterChosePic(intent);
				}

				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;

				super.onActivityResult(requestCode, resultCode, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back key uses WebView history first, then switches to the first tab for "index" or
		// finishes; unlike goBack, flagBackBtn is not consulted. Returns true when handled here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) { // 表示按返回键
			// 时的操作
			mWebView_goBack();
		} else {// 否则退出程序
			if (type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0); // 设置第一个tab为当前的选项tab
			} else {
				finish();
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}
}
