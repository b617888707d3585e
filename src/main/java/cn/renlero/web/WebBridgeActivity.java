/*
 * Hosts a bridge WebView that loads a server page with an access-token header and trades events
 * with its JavaScript. Lifecycle changes and activity results are pushed to the page through the
 * "AppToJsHandler" handler as JsonUtils envelopes, while scan results go through
 * WebViewNative.function instead. A file input in the page opens a camera-or-gallery dialog, and
 * the image is handed back through mUploadMessage, which holds at most one pending chooser. Back
 * presses go to the WebBridgeListen set in onCreate, which either switches the main tab or
 * finishes the activity.
 */
package cn.renlero.web;

import android.app.Activity;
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
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlero.MainTabActivity;
import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.utils.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 说明: 任何操作需要和h5打交到, 都要在此类中进行交互!
 */
public class WebBridgeActivity extends MyActivity {
	
	protected ImageView leftIV, rightIV;
	protected TextView leftTV, rightTV, titleTV;
	protected View leftLayout, rightLayout;
	protected BridgeWebView mWebView;

	protected ValueCallback<Uri> mUploadMessage;
	/** html文件内的链接资源 **/
	protected String site = null;
	/** activity的title **/
	protected String title = null;
	protected String type = null;

	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request codes matched by onActivityResult, so each must stay distinct from the others.
	 */
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	public static final int YC_GotoLoginPage = 4;
	public static final int YC_GotoAddCar = 5;
	public static final int YC_CodeScan = 6;
	private String TAG = getClass().getSimpleName();
	public MyApplication myApplication = null;
	private CommonUtils comUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewbridge);

		// Created before checkNet and initView because the Volley error listener, WebViewNative
		// and the page-load dialogs all use it.
		comUtils = new CommonUtils(this, null);
		// The extras give the page path to load, the header title and a type; a type of "index"
		// changes what back does.
		site = CommonUtils.getExtra(getIntent(), "site");
		title = CommonUtils.getExtra(getIntent(), "title");
		type = CommonUtils.getExtra(getIntent(), "type");
		myApplication = (MyApplication) this.getApplication();
		if (title == null || title.equals(""))
			title = "云车网";

		// Cancels all pending Volley requests, then sends a GET to the version endpoint; the
		// success body is ignored and failures go to VolleyUtils1's error listener.
		checkNet(); // 检测网络

		initHeadView();
		initView();

		// Until this runs, onBackPressed does nothing because the listener is still null.
		setWebBridgeListen(new WebBridgeListen());
	}
	
	public void checkNet() {
		VolleyUtils1.cancelAll();
		StringRequest request = new StringRequest(
				com.android.volley.Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("open/app-version?type=android_dealer"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The header map is static and shared with myLoadUrl, so the current token is
				// written in just before each use.
				VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		request.setShouldCache(false);
		VolleyUtils1.getInstance().add(request);
		
	}	
	

	private void initHeadView() {
		/** 头布局 **/
		leftLayout = findViewById(R.id.leftLayout);
		rightLayout = findViewById(R.id.rightLayout);
		leftIV = (ImageView) findViewById(R.id.leftIV);
		rightIV = (ImageView) findViewById(R.id.rightIV);
		leftTV = (TextView) findViewById(R.id.leftTV);
		rightTV = (TextView) findViewById(R.id.rightTV);
		titleTV = (TextView) findViewById(R.id.titleTV);

		// rightLayout has no case in the switch, so its clicks fall to default and do nothing.
		leftLayout.setOnClickListener(onClickListener);
		rightLayout.setOnClickListener(onClickListener);

		leftIV.setVisibility(View.VISIBLE);
		leftTV.setVisibility(View.GONE);
		leftIV.setImageResource(R.drawable.icon_back);
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftLayout:
				onBackPressed();
				break;
			default:
				break;
			}

		}
	};

	protected void initView() {
		mWebView = (BridgeWebView) findViewById(R.id.webView1);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Handlers are registered before the page loads, so its scripts can call them from the
		// start.
		WebViewNative nativeJS = new WebViewNative(mWebView, this, comUtils);
		nativeJS.registerHandlerDefault();

		mWebView.setDownloadListener(new MyWebViewDownLoadListener(this)); // 设置下载监听器
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient(this));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);

		// 更好的支持H5
		mWebView.getSettings().setDomStorageEnabled(true);
		// Caps the HTML5 app cache at 8 MB (1024 * 1024 * 8 bytes), stored under the app's cache
		// directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		// 手机版本
		String ua = mWebView.getSettings().getUserAgentString();
		Log.d("---ua1", ua);

		// Appends a fixed marker to the default user agent; it goes out with every request from
		// this view.
		mWebView.getSettings().setUserAgentString(ua + "yuncars-android version-20");

		ua = mWebView.getSettings().getUserAgentString();
		Log.d("---ua2", ua);

		// Loaded last so that all the settings above apply to the first request.
		myLoadUrl(mWebView, site);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Tells the page it regained focus; the script receives
		// {"responseData":{"event":"windowFocus"},"responseCode":200}.
		try {
			JSONObject object = new JSONObject();
			object.put("event", "windowFocus");

			 mWebView.callHandler("AppToJsHandler",
			 JsonUtils.getJsonStr4Response(object), null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();

		// Mirrors onResume with a "windowBlur" event.
		try {
			JSONObject object = new JSONObject();
			object.put("event", "windowBlur");
			
			 mWebView.callHandler("AppToJsHandler",
			 JsonUtils.getJsonStr4Response(object), null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void myLoadUrl(BridgeWebView webView, String remoteUrl) {
		/**
		 * 得到绝对路径(相对于服务器端)后, 带上token头加载
		 */

		remoteUrl = CommonUtils.getAbsoluteUrlH5(remoteUrl);

		Log.d("---", remoteUrl);
		
		setName(remoteUrl);
		
		VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
		webView.loadUrl(remoteUrl, VolleyUtils1.getHeaders4String);
	}

	/**
	 * 检查是否具有存储SD卡
	 */
	public final boolean checkSDcard() {
		// True only when external storage is mounted; in any other state the user sees a toast and
		// false comes back.
		boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (flag == false) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/** 上传文件 **/
	protected final void selectImage() {
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr = { "相机", "相册" };
		new AlertDialog.Builder(this)
				.setItems(selectPicTypeStr,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is the camera and index 1 is the gallery, matching the
								// order in selectPicTypeStr.
								switch (which) {
								case 0:
									openCarcme();
									break;

								case 1:
									chosePic();
									break;
								default:
									break;
								}

								// Set right after the chosen activity starts, but still before any
								// result can arrive; each pick overwrites the same compress.jpg in
								// a temp folder on external storage.
								compressPath = Environment
										.getExternalStorageDirectory()
										.getPath()
										+ "/fuiou_wmp/temp";
								new File(compressPath).mkdirs();
								compressPath = compressPath + File.separator
										+ "compress.jpg";
							}
						})
				.show();
	}

	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name comes from the current time in milliseconds, so each shot gets its own
		// file.
		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
		File vFile = new File(imagePaths);
		// Creates the missing parent folders, or deletes a leftover file of the same name so the
		// camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		// EXTRA_OUTPUT makes the camera write the full image to cameraUri instead of returning a
		// thumbnail.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);

		startActivityForResult(intent, REQ_CAMERA);
	}

	// 拍照
	private void afterOpenCamera() {
		try {
			File f = new File(imagePaths);
			// Registers the photo in the gallery and writes a compressed copy to compressPath; the
			// upload callback still receives cameraUri.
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
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	private void chosePic() {
		// Removes the previous compressed file before a new pick.
		FileUtils.delFile(compressPath);

		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型

		Intent wrapperIntent = Intent.createChooser(innerIntent, null);

		// Same value as the REQ_CHOOSE field, which is the code onActivityResult matches.
		int REQ_CHOOSE = 3;
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	// 选择
	private Uri afterChosePic(Intent data) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };

			// Looks up the file path in the DATA column of the picked content URI.
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
				return null;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst(); // 将游标移至开头 ，凡是类似与这样picasa，不是本地的图片，不能获取电话路径的，都报错

			String path = cursor.getString(column_index);
			// The extension check is exact-case, so "a.jpg" and "a.JPG" pass but "a.Jpg" or any
			// other type gets a toast and null.
			if (path != null && (path.endsWith(".png") || path.endsWith(".PNG")
					|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				// The callback gets the compressed copy, not the original file.
				File newFile = FileUtils.compressFile(path, compressPath);
				return Uri.fromFile(newFile);
			}
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	String imagePaths; // 拍照图片路径
	Uri cameraUri; // 拍照返回的uri
	String compressPath = ""; // 压缩路径
	private WebBridgeListen webBridgeListen;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// On cancel, a pending upload receives null and is cleared so the page can open a
			// chooser again; for other request codes the result is dropped.
			if (resultCode != RESULT_OK) {
				Log.d("resultCode", "resultCode != RESULT_OK");
				if ((requestCode == REQ_CAMERA || requestCode == REQ_CHOOSE) && mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				return;
			}

			switch (requestCode) {			
			case YC_GotoLoginPage: { // 从登陆页过来的
				// The "response" extra must hold JSON object text; otherwise the constructor
				// throws, the outer catch takes over and super is skipped.
				String loginUserInfo = CommonUtils.getExtra(intent, "response");
				JSONObject object = new JSONObject();
				object.put("event", "LoginSuccess");
				object.put("data", new JSONObject(loginUserInfo));

				// 回调H5接口
				mWebView.callHandler("AppToJsHandler", JsonUtils.getJsonStr4Response(object), null);
				break;
			}

			case YC_GotoAddCar: { // 从添加车辆页过来的

				String carcode = CommonUtils.getExtra(intent, "carLicense");
				JSONObject carJson = new JSONObject();
				carJson.put("carcode", carcode);

				JSONObject object = new JSONObject();
				object.put("data", carJson);
				object.put("event", "AddCarSuccess");

				// 回调H5接口
				mWebView.callHandler("AppToJsHandler", JsonUtils.getJsonStr4Response(object), null);
				break;
			}
			case YC_CodeScan: {
				// Holds the script callback of the pending scan; while it is null the result is
				// only logged.
				if(WebViewNative.function == null) {
					Log.d("WebViewNative.function", "WebViewNative.function == null");
					break;
				}
				
				String code2String = CommonUtils.getExtra(intent, "code2String");
				JSONObject codeJson = new JSONObject();
				codeJson.put("code", code2String);
				// Calls the scan callback with an envelope such as
				// {"responseData":{"code":"..."},"responseCode":200}.
				WebViewNative.function.onCallBack(JsonUtils.getJsonStr4Response(codeJson));	
				break;
			}
			case REQ_CAMERA: {
				Uri uri = cameraUri;
				if (mUploadMessage != null) {
					afterOpenCamera();
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				} else
					return;

				break;
			}
			case REQ_CHOOSE: {
				if (mUploadMessage != null) {
					Uri uri = afterChosePic(intent);
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				} else
					return;

				break;
			}

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected class MyWebChromeClient extends WebChromeClient {
		/* 上传文件 */ // For Android 3.0+
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// Takes only the first request while one is pending; later ones are ignored until
			// onActivityResult clears mUploadMessage.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				selectImage();
			}
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		// For Android > 4.1.1
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleTV.setText(title);
			
			String url = view.getUrl();
			// Appends on every title event, so a URL can appear more than once in urlList, while
			// urlTitleMap keeps only the latest title for each URL.
			urlList.add(url);
			urlTitleMap.put(url, title);
		}

	}
	
	/**  存储h5传递过来的网址  **/
	protected List<String> urlList = new ArrayList<String>();
	/** 根据网址,而得到新的标题  **/
	protected Map<String ,String> urlTitleMap = new HashMap<String, String>();	

	private class MyWebViewClient extends BridgeWebViewClient {
		private Context mContext;

		public MyWebViewClient(Context context) {
			// Needs mWebView to be assigned already; initView finds the view before it builds this
			// client.
			super(mWebView);
			mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Shown on every page start and closed in onPageFinished, so the dialog covers each
			// load.
			comUtils.waitingDialogShow();
			Log.i(TAG, "onPageStarted");
			Log.d(TAG, "URL地址:" + url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			comUtils.waitingDialogClose();
			Log.i(TAG, "onPageFinished");
			
			try{
				String title = view.getTitle();
				// A null or empty page title leaves the header text as it was.
				if( title != null && ! title.equals("") ){
					titleTV.setText(title);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		};

		@Override
		public void onReceivedError(WebView view, int errorCode,  String description, String failingUrl) {		
			// Errors are only logged; the page shows whatever the WebView renders.
			Log.i(TAG, "onReceivedError");
		}
	}
	
	public void setWebBridgeListen(WebBridgeListen webBridgeListen) {
		this.webBridgeListen = webBridgeListen;
	}

	public class WebBridgeListen {
		public void onBackPressedListen(String type, Activity activity){
			// For "index" the first tab of MainTabActivity is selected through its static fields
			// and the activity stays open; any other type, null included, finishes the activity.
			if(type != null && type.equals("index")) {
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
			} else {
				activity.finish();
			}				
		}
	}
	
	public void onBackPressed() {
		// Does not call super, so back does nothing while the listener is unset.
		if(webBridgeListen != null)
			webBridgeListen.onBackPressedListen(type, this);
	}

}
