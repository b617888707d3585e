/*
 * Shows the splash screen for a fixed delay, then opens the guide screen on a first run or the
 * login screen otherwise. onCreate picks the top image from a saved preference, falling back to a
 * bundled drawable. It then starts the delayed switch and requests the start-up advertisement,
 * whose image URL is written back to that same preference for the next launch. The static
 * loginAuto4T2 posts the saved credentials and, depending on which activity called it, closes that
 * activity and moves on to the main tabs or to a web page.
 */
package cn.renlero;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.myInfo.FindPasswordOrRegisterActivity;
import cn.renlero.myInfo.LicencePlateActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.BitmapManager;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.DataContainer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends MyActivity {
	/**
	 * Delay in milliseconds before next() runs, so the splash stays up for three seconds.
	 */
	private int time = 3000;
	public CommonUtils comUtils;
	private String splashActivityResult;
	private ImageView splashTopV;
	private ImageView splashBottomV;
	/**
	 * Starts empty and is replaced in onCreate by the saved preference, whose default is also "",
	 * so a fresh install falls through to the bundled image.
	 */
	private String splashTopImgStoragePath = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		comUtils = new CommonUtils(this);
		DataContainer.devId = comUtils.fetchDevId();
		splashActivityResult = comUtils.getString("splashActivityResult", null);
		splashTopV = (ImageView) findViewById(R.id.splashTopV);
		splashBottomV = (ImageView) findViewById(R.id.splashBottomV);
		splashTopImgStoragePath = comUtils.getString(
				"splashTopImgStoragePath", "");

		// Anything of five characters or fewer counts as no saved image, e.g. the default "" gives
		// length 0 and shows R.drawable.splash_top. A longer value is tried from storage and still
		// falls back to the drawable when no bitmap comes back.
		if (splashTopImgStoragePath.length() > 5) {
			Bitmap bm = BitmapManager.getFromStorage(splashTopImgStoragePath,
					null);
			if (bm != null) {
				splashTopV.setImageBitmap(bm);
			} else {
				splashTopV.setImageResource(R.drawable.splash_top);
			}
		} else {
			splashTopV.setImageResource(R.drawable.splash_top);
		}
		// The Handler is created on the main thread here, so next() runs there once the delay has
		// passed, regardless of whether the advertisement request below has answered.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				next();
			}
		}, time);
		MobclickAgent.updateOnlineConfig(this);

		executeVolley4initAdv();
	}

	/**
	 * Finishing after startActivity removes the splash from the back stack, so Back from the guide
	 * or login screen does not return here.
	 */
	private void next() {
		Intent intent;
		if (isFirstRun()) {
			intent = new Intent(SplashActivity.this, MyGuideViewActivity.class);
		} else {
			intent = new Intent(SplashActivity.this, LoginActivity.class);
		}
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Detaches every view from the window's decor view before the activity is torn down.
		View view = getWindow().getDecorView();
		ViewGroup vg = (ViewGroup) view;
		vg.removeAllViews();
		super.onDestroy();
	}

	/**
	 * Only a stored value other than "" or "true" counts as not first run, e.g. a missing key
	 * reads as "" and gives true, while "false" gives false. Nothing in this class writes the key.
	 */
	private boolean isFirstRun() {
		SharedPreferences sp = getSharedPreferences(Config.packageName
				+ ".main_preferences", 0);
		String isFirstRun = sp.getString("isFirstRun", "");
		if (isFirstRun == null || isFirstRun.equals("")
				|| isFirstRun.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		Log.d("Splash onPause", "onPause");
		// Drops the bitmaps from both image views when the splash leaves the foreground.
		splashTopV.setImageBitmap(null);
		splashBottomV.setImageBitmap(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	/**
	 * Auto login is attempted only when both the saved tel and the saved pwd are non-empty.
	 */
	private void login() {
		if (!comUtils.getString("tel", "").equals("")
				&& !comUtils.getString("pwd", "").equals("")) {
			Log.d("auto login", "auto login ....");
			loginAuto4T2(comUtils, this, null);
			
		} else {
			Log.d("auto login", "auto login failed");
		}
	}
	/**
	 * Posts the saved tel and pwd as a JSON body to user/login. The response goes to
	 * comUtils.loginAndRegisterResultT2 before any navigation. Request errors go to the
	 * VolleyUtils1 error listener, and exceptions while building or handling the request are
	 * printed, not thrown.
	 */
	public static void loginAuto4T2(final CommonUtils comUtils,
			final Activity activity, final String urlgoto) {
		try{
			final String url = "user/login";
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", comUtils.getString("tel", ""));
			params.put("password", comUtils.getString("pwd", ""));
			JSONObject paramsJson = new JSONObject(params);
			
			JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.POST, VolleyUtils1.getAbsoluteUrl(url), paramsJson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try{
						Log.d("-----ddlogin", response.toString());
						comUtils.loginAndRegisterResultT2("login", response);
						if (activity instanceof LicencePlateActivity
								&& !activity.isFinishing()) {
							activity.finish();
						}
						// Only a calling FindPasswordOrRegisterActivity triggers navigation, and
						// it is finished first.
						if (activity instanceof FindPasswordOrRegisterActivity) {
							if (!activity.isFinishing())
								activity.finish();

							if (urlgoto == null || urlgoto.equals("")) {
								Intent intent1 = new Intent(activity,
										MainTabActivity.class);
								if (MainTabActivity.btn0 != null) MainTabActivity.btn0.setChecked(true);
								if (MainTabActivity.mTabHost != null) MainTabActivity.mTabHost.setCurrentTab(0);
								activity.startActivity(intent1);
							} else {
								if (urlgoto.indexOf("app://gobackmain") == 0) {
									Intent intent1 = new Intent(activity,
											MainTabActivity.class);
									if (MainTabActivity.btn0 != null) MainTabActivity.btn0.setChecked(true);
									if (MainTabActivity.mTabHost != null) MainTabActivity.mTabHost.setCurrentTab(0);
									activity.startActivity(intent1);
								} else {
									comUtils.openWebBridge(urlgoto, "");
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, new VolleyUtils1(comUtils, null).errorListener){

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return VolleyUtils1.getHeaders4Json;
				}
			};
			VolleyUtils1.getInstance().add(stringRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 加载广告信息
	 */
	private void executeVolley4initAdv() {
		// The response is expected to be a JSON array of advertisement objects for the
		// "app-dealer-start" slot.
		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String imageUrl = jsonObject.optString("imageUrl");
						String url = jsonObject.optString("url");
						String name = jsonObject.optString("name");
						// 已保存的图片地址与当前一致时不再加载
						if(splashTopImgStoragePath!=null && splashTopImgStoragePath.equals(imageUrl)){
							Log.d("splashTopImgStoragePath", imageUrl);
							Log.d("Result", "存在：判断sd中是否存在文件了");
							return;
						}
						CommonUtils.loadImgStatic(imageUrl, splashTopV,
								SplashActivity.this, false, -1, true, false,
								0, true, true);
						// Each loaded entry overwrites the preference, so after the loop it holds
						// the URL of the last entry processed, e.g. with two entries the second
						// one's imageUrl.
						comUtils.putString("splashTopImgStoragePath",imageUrl);
						comUtils.commitPreferences();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "app-dealer-start");
	}
}
