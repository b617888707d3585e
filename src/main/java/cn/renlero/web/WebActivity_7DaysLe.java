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

import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.renlero.MainTabActivity;
import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.myInfo.FindPasswordOrRegisterActivity;
import cn.renlero.myInfo.LoginActivity;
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

public class WebActivity_7DaysLe extends MyActivity {
	private String TAG = getClass().getSimpleName();
	protected View headerItem;
	
	public static List<Map<String, String>> dataMapList4Map=new ArrayList<Map<String, String>>();
	/**
	 * Static lock object, so shouldOverrideUrlLoading calls are serialized across every instance
	 * of this activity, not just within one.
	 */
	protected static Integer integer=new Integer(8987967);
	
	public MyApplication myApplication=null;
	
	private CommonUtils comUtils;
	
	protected String site;
	protected String title;
	protected String type;
	protected String noTitleBar;
	protected String right_title;
	protected TextView rightBtnV;
	protected ImageView rightImgV;
	protected View rightImgBtnV;
	protected TextView headerTitleV;
	protected WebView mWebView;

	/**
	 * Only back_iv reacts here; right_tv also gets this listener in onCreate, but its clicks fall
	 * to default and do nothing until shareMag or a type branch sets its own listener.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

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
	protected View backBtnV;
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback; while non-null, new chooser requests are ignored, so every path
	 * that finishes a choice must answer it and set it back to null.
	 */
	protected ValueCallback<Uri> mUploadMessage;
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	protected TextView right_tv;
	/**
	 * Back mode: 0 steps back through WebView history first, 1 leaves without using history, 2
	 * jumps to the home tab; loadDateCheck resets it to 0 on every non-tel link.
	 */
	protected int flagBackBtn = 0;
	/**
	 * Grows by one entry per received title and is not trimmed here; urlTitleMap keeps only the
	 * latest title per URL.
	 */
	protected List<String> urlList = new ArrayList<String>();
	protected Map<String, String> urlTitleMap = new HashMap<String, String>();
	/**
	 * Debounce flags: set on the first share or map link and cleared by a handler 2000 ms later,
	 * so repeats inside that window are dropped.
	 */
	protected boolean isShareSDKActivity=false;
	protected boolean isMapSDKActivity=false;

	protected class MyWebChromeClient extends WebChromeClient {
		// 网页选择文件时由WebView回调
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {

			// A second request while one is pending returns without ever calling the new callback.
			if (mUploadMessage != null) {
				return;
			}
			mUploadMessage = uploadMsg;
			selectImage();
		}

		/**
		 * Both shorter and longer overloads funnel into the two-argument form, which ignores
		 * acceptType and capture and always offers camera or gallery.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		/**
		 * 当获取到网页title以后
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			headerTitleV.setText(title);
			String url=view.getUrl();
			
			Log.d("ANDROID_LAB", "TITLE=" + title);
			Log.d("ANDROID_LAB", "url=" + url);
			// Storing the title under the current URL lets onPageFinished restore it, because
			// navigating to a page updates the header only from this map.
			urlList.add(url);
			urlTitleMap.put(url, title);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		comUtils=new CommonUtils(this, null);
		
		// noTitleBar is compared with equals directly, so the extra read here must be non-null for
		// that key.
		site = CommonUtils.getExtra(getIntent(), "site");
		title = CommonUtils.getExtra(getIntent(), "title");
		right_title = CommonUtils.getExtra(getIntent(), "right_title");
		type = CommonUtils.getExtra(getIntent(), "type");
		noTitleBar = CommonUtils.getExtra(getIntent(), "noTitleBar");
		headerItem = (View) findViewById(R.id.headerItem);
		// The header bar is hidden when noTitleBar is "1" or when site contains the given marker
		// text.
		if (noTitleBar.equals("1") || (site!=null && site.contains("test_zero_wait"))) {
			headerItem.setVisibility(View.GONE);
		}
		myApplication =(MyApplication) getApplication();
		
		if(title==null || title.equals("")){
			title="示例应用";
		}
		backBtnV = (View) findViewById(R.id.back_iv);
		headerTitleV = (TextView) findViewById(R.id.title_tv);
		headerTitleV.setText(title);
		backBtnV.setVisibility(View.VISIBLE);
		right_tv=(TextView) findViewById(R.id.right_tv);
		right_tv.setText(right_title);
		backBtnV.setOnClickListener(onClickListener);
		right_tv.setOnClickListener(onClickListener);
		rightImgV=(ImageView) findViewById(R.id.search);
		
		// initView already calls myLoadUrl and thus shareMag; the type branches below then
		// override right_tv, until the next shareMag call in onPageFinished sets it again.
		initView();

		// SubscribeActivity mode hides back and turns the right text into an orders button that
		// opens OrderMagListActivity and closes this screen.
		if (type!=null && type.equals("SubscribeActivity")) {
			backBtnV.setVisibility(View.GONE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("我的订单");
			right_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 打开订单列表
					Intent intent = new Intent(WebActivity_7DaysLe.this, OrderMagListActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		
		///补充功能，为“非常规救援”添加跳转到“快捷服务”
		if (type!=null && type.equals("getOutOfDangerAidIntent")) {
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("快捷服务");
			right_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(WebActivity_7DaysLe.this,WebActivity_7DaysLe.class);
					// The path is relative, so myLoadUrl in the new instance prefixes Config.ip
					// before loading.
					CommonUtils.putExtra(intent, "site", "/?app_act=cxzs/service");
					startActivity(intent);
				}
			});
		}
}
	
	/**
	 * 分享功能
	 */
	private void shareMag(String url){
		if (url.contains("?app_act=qitianle/do_index")) {
			right_tv.setVisibility(View.GONE);
			rightImgV.setVisibility(View.VISIBLE);
			rightImgV.setImageResource(R.drawable.share);
			rightImgV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareSDKShow share = new ShareSDKShow(WebActivity_7DaysLe.this);
					share.setTitle(headerTitleV.getText().toString());
					share.setText(headerTitleV.getText().toString());
					// The shared link is always this fixed wx path, whatever page is showing; only
					// the title and text come from the current header.
					share.setTitleUrl(Config.ip + "?app_act=qitianle/wx");
					share.setUrl(Config.ip + "?app_act=qitianle/wx");
					share.showShare(false, null, false);
				}
			});
		} else {
			rightImgV.setVisibility(View.GONE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("刷新");
			right_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mWebView.reload();
				}
			});
		}
	}

	/**
	 * 点击后退要做的事情
	 */
	protected void goBack() {
		if (flagBackBtn == 0) {
			if (mWebView.canGoBack()) {
				mWebView_goBack();
			} else {
				if (type != null && type.equals("index")) {
					MainTabActivity.btn0.setChecked(true);
					MainTabActivity.mTabHost.setCurrentTab(0);
				} else {
					finish();
				}
			}
		} else if (flagBackBtn == 1) {
			if (type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
			} else {
				finish();
			}
		} else if (flagBackBtn == 2) {
			// "gobacktohome"：点击后退时直接返回首页
			if (type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
			} else {
				// Flag 2 outside the index tab sets the home tab through MainTabActivity's static
				// fields and starts MainTabActivity without finishing this one.
				Intent sendIntent = new Intent(WebActivity_7DaysLe.this, MainTabActivity.class);
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
				startActivity(sendIntent);
			}
		}
	}

	protected void initView() {
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.setWebViewClient(new MyWebViewClient(this));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
    	webSettings.setLoadWithOverviewMode(true);
    	mWebView.setVerticalScrollbarOverlay(true); 
    	
    	//把滚动条放置在WabView外部
    	mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	mWebView.setHorizontalScrollBarEnabled(false);
    	
    	
    	//本地缓存
    	mWebView.getSettings().setDomStorageEnabled(true);  //localstorage
    	// 1024*1024*8 = 8,388,608 bytes of application cache, stored under the app's cache
    	// directory.
    	mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
    	String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
    	mWebView.getSettings().setAppCachePath(appCachePath);
    	mWebView.getSettings().setAllowFileAccess(true);
    	mWebView.getSettings().setAppCacheEnabled(true);
		
		// The first page goes through myLoadUrl so it gets the same prefixing and parameters as
		// intercepted links.
		myLoadUrl(mWebView, site);
	}

	/**回退*/
	protected void mWebView_goBack() {
		mWebView.goBack();
	}

	private class MyWebViewClient extends WebViewClient {
		@SuppressWarnings("unused")
		private Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted");
			Log.d(TAG,"URL地址:"+url);
			// The waiting dialog opens on each page start; only onPageFinished closes it.
			comUtils.waitingDialogShow();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished");
			comUtils.waitingDialogClose();
			super.onPageFinished(view, url);
			// Exceptions from shareMag or the title lookup are printed and swallowed so the
			// callback returns normally; a URL with no recorded title sets null.
			try{
				shareMag(url);
				String title=urlTitleMap.get(url);
				headerTitleV.setText(title);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			Log.i(TAG, "onReceivedError");
			
		}

		// return false代表在当前webview中点击后的链接在当前webview打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// loadDateCheck always returns true, so WebView never follows a link itself; each
			// navigation is reloaded through myLoadUrl or turned into a native action.
			synchronized(integer){
				Log.i(TAG, "shouldOverrideUrlLoading" );
				boolean b= loadDateCheck(view, url);
				Log.i(TAG, "shouldOverrideUrlLoading END" );
				return b;
			}
		}
	}

	/**对特殊url的处理*/
	private boolean loadDateCheck(WebView view, String url) {
		Log.d("url", url);
		if (url.indexOf("tel:") >= 0) {
			comUtils.call1(url);
		} else {
			flagBackBtn = 0;
			backBtnV.setVisibility(View.VISIBLE);
			if (url.indexOf("backbtnfun=gobacktoapp:") >= 0) {
				flagBackBtn = 1;
			} else if (url.indexOf("backbtnfun=gobacktohome") >= 0) {
				flagBackBtn = 2;
			} else if (url.indexOf("backbtnfun=noshow") >= 0) {
				backBtnV.setVisibility(View.GONE);
			}
			// After an order-success page the back button is hidden and the right text opens
			// OrderBuyListActivity, closing this screen.
			if (url.indexOf("app_act=orderSubmit/success") >= 0) {
				backBtnV.setVisibility(View.GONE);
				right_tv.setVisibility(View.VISIBLE);
				right_tv.setText("我的订单");
				right_tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 打开订单列表
						Intent intent = new Intent(WebActivity_7DaysLe.this, OrderBuyListActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}

			if (url.indexOf("app://gowebback") >= 0) {
				// 返回上一级 检查
				goBack();
			}else if(url.indexOf("app://showshare") >= 0){  
				if (!isShareSDKActivity) {
					isShareSDKActivity=true;
					comUtils.handler.postDelayed(new Runnable() {
						public void run() {
							isShareSDKActivity=false;
						}
					},2000);
					if (!PlatformListFakeActivity.isForeground) {
						Log.d("url1", url);
						String title="";
						String des="";
						String imgurl="";
						String weburl="";
						String[] urlArr = url.split("&&");
						
						for(int i=0;i<urlArr.length;i++){
							String urlS1=urlArr[i];
							String[] urlS1Arr = urlS1.split("==");
							if (urlS1Arr.length>=2){
								String key=urlS1Arr[0];
								String value=urlS1Arr[1];
								if (key!=null && value!=null){
									if(key.equals("title")){
										title=value;
									}
									if(key.equals("des")){
										des=value;
									}
									if(key.equals("imgurl")){
										imgurl=value;
									}
									if(key.equals("weburl")){
										weburl=value;
									}
								}
							}
						}
						if (weburl!=null && !weburl.equals("")){//给分享链接附加签名
							String nowtime = comUtils.getNowTime();
							String va = comUtils.va(weburl, nowtime);
							// The share link gains va and nowtime parameters computed by comUtils
							// from the link and the current time.
							weburl = weburl + "&va=" + va + "&nowtime=" + nowtime;
						}
						try {
							// Only title and des are URL-decoded; imgurl is made absolute and
							// weburl is used as built above.
							title= URLDecoder.decode(title,"UTF-8");
							des= URLDecoder.decode(des,"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						ShareSDKShow share = new ShareSDKShow(this);
						share.hidden();
						share.setTitle(title);
						share.setText(des);
						share.setImageUrl(CommonUtils.getAbsoluteUrl(imgurl));
						share.setTitleUrl(weburl);
						share.setUrl(weburl);
						share.showShare(false, null, false);
					}
				}
			} else if (url.indexOf("app://gobackapp") >= 0) {
				// For the index tab goBack may still step back through history; other modes simply
				// close the activity.
				if (type != null && type.equals("index")) {
					goBack();
				} else {
					finish();
				}
			} else if (url.indexOf("app://gobackmain") == 0) {
				// 返回首页
				Intent sendIntent = new Intent(WebActivity_7DaysLe.this,MainTabActivity.class);
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
				startActivity(sendIntent);
			} else if (url.indexOf("app://error=") >= 0) {
				// 返回并提示错误
				String error = url.substring(url.indexOf("app://error=") + 12);
				comUtils.showDialog(null,error);
			} else if (url.indexOf("app://success=") >= 0) {
				// 成功并提示文字信息
				String success = url.substring(url.indexOf("app://success=") + 14);
				comUtils.showDialog(null,success);
			} else if (url.indexOf("app://gotologin") >= 0) {
				// 去登陆
				if (url.indexOf("url=") >= 0) {
					// Everything after the first "url=" is kept, query included; a logged-in user
					// (non-empty uid) loads it here, otherwise the login screen receives it as
					// "urlgoto".
					String urlgoto = url.substring(url.indexOf("url=") + 4);
					if (!UserInfo.uid.equals("")) {
						myLoadUrl(view, urlgoto);
					} else {
						Intent sendIntent = new Intent(WebActivity_7DaysLe.this, LoginActivity.class);
						CommonUtils.putExtra(sendIntent, "urlgoto", urlgoto);
						startActivity(sendIntent);
					}
				} else {
					Intent sendIntent = new Intent(WebActivity_7DaysLe.this,LoginActivity.class);
					startActivity(sendIntent);
				}
			}else if(url.indexOf("app://gotoreg") == 0){
				// 去注册
				if (url.indexOf("url=") >= 0) {
					String urlgoto = url.substring(url.indexOf("url=") + 4);
					if (!UserInfo.uid.equals("")) {
						myLoadUrl(view, urlgoto);
					} else {
						Intent sendIntent = new Intent(WebActivity_7DaysLe.this, FindPasswordOrRegisterActivity.class);
						CommonUtils.putExtra(sendIntent, "urlgoto", urlgoto);
						// The register screen gets int extra type 1; without url= this command
						// opens the login screen instead.
						sendIntent.putExtra("type", 1);
						startActivity(sendIntent);
					}
				} else {
					Intent sendIntent = new Intent(WebActivity_7DaysLe.this,LoginActivity.class);
					startActivity(sendIntent);
				}
			} else if (url.indexOf("app://gotomap") >= 0) {
				// Skipped while the map screen is in front or inside the 2000 ms window of a
				// previous map link.
				if (!AroundMapActivity.isForeground && !isMapSDKActivity) {
					isMapSDKActivity=true;
					comUtils.handler.postDelayed(new Runnable() {
						public void run() {
							isMapSDKActivity=false;
						}
					},2000);
					String name="";
					String addr="";
					String deslatitude="";
					String deslongitude="";
					String[] urlArr = url.split("&&");
					
					for(int i=0;i<urlArr.length;i++){
						String urlS1=urlArr[i];
						String[] urlS1Arr = urlS1.split("==");
						if (urlS1Arr.length>=2){
							String key=urlS1Arr[0];
							String value=urlS1Arr[1];
							if (key!=null && value!=null){
								if(key.equals("name")){
									name=value;
								}
								if(key.equals("addr")){
									addr=value;
								}
								if(key.equals("deslatitude")){
									deslatitude=value;
								}
								if(key.equals("deslongitude")){
									deslongitude=value;
								}
							}
						}
					}
					try {
						name= URLDecoder.decode(name,"UTF-8");
						addr= URLDecoder.decode(addr,"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					Log.d("name",name);
					Log.d("addr",addr);
					Log.d("deslatitude",deslatitude);
					Log.d("deslongitude",deslongitude);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("address", addr);
					map.put("lng", deslongitude);
					map.put("lat", deslatitude);
					// Cleared first so the list holds only the location from this link.
					dataMapList4Map.clear();
					dataMapList4Map.add(map);
					
					// 打开地图
					Intent sendIntent = new Intent(WebActivity_7DaysLe.this, AroundMapActivity.class);
					CommonUtils.putExtra(sendIntent, "type", "WebActivity");
					CommonUtils.putExtra(sendIntent, "titleIn", name);
					startActivity(sendIntent);
				}
			} else if (url.indexOf("app://gotoqrcode") >= 0) {
				// 去扫码
				if (url.indexOf("url=") >= 0) {
					String urlgoto = url.substring(url.indexOf("url=") + 4);
					// urlgoto always ends in "&code=" before it is handed to the scan screen.
					urlgoto = urlgoto + "&code=";// 做扫码处理
					Intent sendIntent = new Intent(getBaseContext(),
							CaptureActivity.class);
					CommonUtils.putExtra(sendIntent, "urlgoto", urlgoto);
					startActivity(sendIntent);
				} else {
					comUtils.showLong("缺少参数url");
				}
			} else {
				// Ordinary links are reloaded through myLoadUrl so they get the same host check
				// and parameters as the first page.
				myLoadUrl(view, url);
			}
		}
		return true;
	}
	
	public void myLoadUrl(WebView webView,String url){
		shareMag(url);
		if(url.indexOf("http")==-1) {
			url=Config.ip+url;
		}
		if (isAppHost(url)) {
			String va=EncryptUtil.md5Util("SALT_PREFIX_PLACEHOLDER"+UserInfo.uid+"SALT_SUFFIX_PLACEHOLDER");
			if (url.contains("?")) {
				url=url+"&uid="+UserInfo.uid+"&va="+va;
			}else {
				url=url+"?uid="+UserInfo.uid+"&va="+va;
			}
			url=url+"&deslatitude="+myApplication.latitude;
			url=url+"&deslongitude="+myApplication.longitude;
		}
		Log.d("web load url", url);
		webView.loadUrl(url);
	}

	private boolean isAppHost(String url) {
		// Hosts are compared case-insensitively; a URL without a parsable host never counts as the
		// app host.
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(String.valueOf(Config.ip)).getHost();
		return host != null && appHost != null && host.equalsIgnoreCase(appHost);
	}

	public final boolean checkSDcard() {
		boolean flag = false;
		String str = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other state shows a toast and
		// returns false.
		if (str.equals("mounted") == true)
			flag = true;
		else
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		return flag;
	}


	/**
	 * select image
	 */
	protected final void selectImage() {
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr = { "相机", "相册" };
		new AlertDialog.Builder(this)
				.setItems(selectPicTypeStr,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 相机拍摄
								switch (which) {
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
								// 压缩图片的保存路径
								compressPath = Environment
										.getExternalStorageDirectory().getPath()
										+ "/fuiou_wmp/temp";
								new File(compressPath).mkdirs();

								compressPath = compressPath + File.separator
										+ "compress" + ".jpg";

							}

						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Answering null on cancel completes the page's request and clears the
					// callback so later choosers are accepted.
					public void onCancel(DialogInterface dialog) {
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
					}
				}).show();

	}

	/**
	 * File Uri of the photo being taken; after a successful capture it is what the page receives,
	 * not the compressed copy.
	 */
	Uri cameraUri;
	/**
	 * Each photo gets a timestamped name; missing parent folders are created, and an existing file
	 * of that name is deleted before capture.
	 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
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

	String imagePaths;
	String compressPath = "";

	/**
	 * Registers the photo in MediaStore and writes a compressed copy to compressPath; any failure
	 * is printed and ignored.
	 */
	private void afterOpenCamera() {
		try {
			File f = new File(imagePaths);
			addImageGallery(f);
			FileUtils.compressFile(f.getPath(), compressPath);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	}

	private void chosePic() {
		// Removes the compressed file from the previous selection before a new pick; on the first
		// pick compressPath is still "".
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);

	}

	/**
	 * Resolves the picked item's file path through the MediaStore DATA column. Only names ending
	 * .png, .PNG, .jpg or .JPG are compressed and returned; others toast and yield null. Null
	 * data, e.g. after backing out, throws inside the try and also returns null.
	 */
	private Uri afterChosePic(Intent data) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
				return null;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			if (path != null
					&& (path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				File newFile = FileUtils.compressFile(path, compressPath);//先做压缩处理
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (mUploadMessage != null) {
				Uri uri = null;
				if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) { // 拍照
					afterOpenCamera();
					uri = cameraUri;

				} else if (requestCode == REQ_CHOOSE) { // 相册
					uri = afterChosePic(data);

				}
				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go to the default handling untouched.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Unlike goBack, this ignores flagBackBtn: history first, then the index tab switch (key
		// consumed), else finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView_goBack();
			return true;
		} else if (type != null && type.equals("index")) {
			MainTabActivity.btn0.setChecked(true);
			MainTabActivity.mTabHost.setCurrentTab(0);
		} else {
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
