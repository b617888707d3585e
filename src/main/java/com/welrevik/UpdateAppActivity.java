/*
 * Checks a server for a newer app version and prompts the user to update. After confirming a
 * network is available, it sends a delayed GET through Volley and parses the JSON reply into the
 * version fields. It then compares the installed version code with the server's lowest and newest
 * codes, and shows a forced dialog, an optional dialog or nothing. The isShowOnNoUpdate flag, set
 * through setShowOnNoUpdate before update(), marks a manual check: it shows a waiting dialog and a
 * "no new version" toast. An automatic check instead honours a stored skipCode preference and may
 * trigger LoginActivity's automatic login. Upgrading hands appUrl to CommonUtils.openWebBridge,
 * while downAppFile streams an APK on a worker thread, reports progress through handlerProcess and
 * then offers to install it.
 */
package com.welrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.httpclient.HttpClientPostSession;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateAppActivity {
	private static final String TAG = "Update";

	//	本地版本名称  Config.appVersionName
	private String appVersionName =  Config.appVersionName;
	private ProgressDialog pBar;
	private String title = "";
	private Handler handler = new Handler();
	/**
	 * True marks a manual check: it shows the waiting dialog, gives a toast when nothing is newer,
	 * and ignores skipCode.
	 */
	private boolean isShowOnNoUpdate = false; //当没有更新的时候是否进行提示
	// 服务器版本信息
	private int lowCode = 0;
	/**
	 * Filled by getServerVersion; lowCode/lowVer give the minimum usable version and
	 * newCode/newVer the newest one.
	 */
	private String lowVer = "";
	private int newCode = 0;
	private String newVer = "";
	private String newContent = "";
	/**
	 * Taken from the last path segment of appUrl; it is static, so the download and the install
	 * use the same file name.
	 */
	public static String appName = "";
	public String appUrl = "";

	// 文件下载信息
	private int downLoadFileSize = 0 ;
	/**
	 * These download counters are read by handlerProcess to drive pBar; fileSize comes from
	 * Content-Length, which is negative when the server leaves it out.
	 */
	private int fileSize = 0;

	private Activity activity;
	private CommonUtils comUtils;

	/**
	 * CommonUtils is built from the activity here and supplies dialogs, toasts, preferences and a
	 * handler to every path below.
	 */
	public UpdateAppActivity(Activity activity) {
		this.activity = activity;
		this.comUtils = new CommonUtils(this.activity,null);
	}

	/**
	 * 检查是否有更新，无条件执行更新的检查
	 */
	public void update() {
		// Any exception, including NameNotFoundException, is printed and swallowed, so a failed
		// check shows the user nothing.
		try {
			// With no network the method returns without any prompt, even on a manual check.
			if (!isNetworkAvailable(this.activity)) {
				return;
			}
			checkToUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查网络，判断是否有可用网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// Starts at false, so a null network info or any exception reports that no network is
		// available.
		boolean available = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable()) {
		        // 网络是可用状态
				available = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return available;
	}

// 读取远程信息
	private class ReadJSONFeedTask4Update extends AsyncTask<String, Void, String> {
		/**
		 * Form fields posted to the URL given to execute.
		 */
		private Properties pdata;

		public ReadJSONFeedTask4Update(Properties pdata) {
			this.pdata = pdata;
		}

		/**
		 * Runs on a worker thread and posts pdata to urls[0]; the raw reply goes to onPostExecute,
		 * which passes it to onResult on the UI thread.
		 */
		@Override
		protected String doInBackground(String... urls) {
			// The waiting dialog and the half-second pause happen only on a manual check.
			if(comUtils!=null && isShowOnNoUpdate){
				comUtils.waitingDialogShow();
				try {
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			HttpClientPostSession hcPost = new HttpClientPostSession();
			String result = hcPost.postPage(urls[0], pdata);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

	}

	/**
	 * 升级版本的检查OLD
	 */
	private void checkToUpdateOld() throws PackageManager.NameNotFoundException {
		// Builds nowtime and the va value from the version name and that time, then starts
		// ReadJSONFeedTask4Update with the version name as its URL argument.
		Log.d("appVersionName", appVersionName);
		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(appVersionName, nowtime);
		Properties pdata = new Properties();
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		// 读取远程信息
		new ReadJSONFeedTask4Update(pdata).execute(appVersionName);
	}



	/**
	 * 升级版本的检查
	 */
	private void checkToUpdate() throws PackageManager.NameNotFoundException {
		Log.d("appVersionName", appVersionName);
		// The waiting dialog opens at once, and the request itself follows 500 ms later on
		// comUtils.handler.
		if(comUtils!=null && isShowOnNoUpdate){
			comUtils.waitingDialogShow();
		}


		// Method 0 in StringRequest is Volley's GET; the reply is handed straight to onResult.
		this.comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// 读取远程信息
				Request<String> stringRequestByGet1 = new StringRequest(0,
						VolleyUtils1.getAbsoluteUrl("open/app-version?type=android_dealer"),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									UpdateAppActivity.this.onResult(response);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// This is in finally, so the dialog opened on a manual check
									// closes even when onResult throws; this listener runs only on
									// success.
									if(UpdateAppActivity.this.comUtils!=null && UpdateAppActivity.this.isShowOnNoUpdate){
										UpdateAppActivity.this.comUtils.waitingDialogClose();
									}
								}
							}
						}, new VolleyUtils1(UpdateAppActivity.this.comUtils, null).errorListener) {
					// Every request carries the shared header map from VolleyUtils1.
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return VolleyUtils1.getHeaders4String;
					}
				};
				VolleyUtils1.getInstance().add(stringRequestByGet1);

			}
		}, 500);
	}




	private void onResult(String result){
		try{
			if(result!=null){
				// The reply is URL-decoded as UTF-8 before JSON parsing, so a literal '+' in it
				// turns into a space.
				result = URLDecoder.decode(result, "utf-8");
				Log.d("update", result);
				boolean checkServerVersion = getServerVersion(result);
				Log.d("checkServerVersion", checkServerVersion +"");

				if (checkServerVersion) {
					//当前版本
					int currentCode = CurrentVersion.getVerCode(activity);

					//非手动检查时，自动处理以前的不升级请求
					boolean bAuto = false;
					if(!isShowOnNoUpdate){
						bAuto = true;
					}
					// skipCode is the newest code the user declined on an automatic check; it
					// defaults to 0.
					int skipCode = this.comUtils.getInt("skipCode", 0);

					Log.d("currentCode", currentCode + "");
					Log.d("lowCode", lowCode + "");
					Log.d("newCode", newCode +"");
					Log.d("skipCode", skipCode +"");

					// 跳过的版本号不低于当前版本号
					if(skipCode <= currentCode){
						skipCode = currentCode;
						this.comUtils.putInt("skipCode", currentCode);
						this.comUtils.commitPreferences();
					}
					// 通过判断确认当前版本低于最低使用版本，强制更新
					if (currentCode < lowCode) {
						showUpdateMustDialog();
					} else {
						// A manual check compares newCode only with the installed code and ignores
						// skipCode.
						if(!bAuto){	//手动检查
							if (currentCode < newCode) {
								showUpdateDialog();
							} else {
								this.comUtils.showShort("没有新版本更新");
							}
						}else{	  //自动检查
							// An automatic check prompts only when newCode is above the raised
							// skipCode; for example, skipCode 29 with newCode 29 shows nothing.
							if (skipCode < newCode) { //大于以前跳过的
								showUpdateDialog4MyClick();
							}
							else{ //自动检查
								//没有新版本需要更新，在登录界面进行自动登录
								if(this.activity instanceof LoginActivity){
									((LoginActivity)activity).loginAuto();
								}

							}
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 本地版本低于最新版本，选择更新
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private void showUpdateDialog() throws PackageManager.NameNotFoundException {
		// The message lists the installed version name, newVer and any content, then asks whether
		// to update.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(CurrentVersion.getVerName(this.activity));
		sb.append("\n");

		sb.append("新版本号：");
		sb.append(newVer);
		sb.append("\n");

		if(newContent != null && !newContent.equals("")){
			sb.append(newContent);
			sb.append("\n");
		}

		sb.append("是否更新？");

		// The server's title is used unless it is null or blank.
		String setTitle = title;
		if(title == null || title.trim().equals("")){
			setTitle = "有新版本可用";
		}
		// The upgrade action sits on the negative button, and the positive button closes the
		// dialog with no side effect.
		Dialog dialog = new AlertDialog.Builder(this.activity).setTitle(setTitle).setMessage(sb.toString())
				// 设置内容
				.setNegativeButton("现在升级",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击"确认"后的操作
								showProgressBar();
							}
						}).setPositiveButton("以后再说",//返回
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();// 创建
		// The dialog is not cancelable, so Back or an outside tap cannot close it; a button must
		// be chosen.
		dialog.setCancelable(false);
		// 显示对话框
		dialog.show();
	}

	/**
	 * 本地版本低于最新版本，选择更新（自动检查时使用，选择以后再说则记录跳过的版本）
	 *
	 * @throws PackageManager.NameNotFoundException
	 */
	private void showUpdateDialog4MyClick() throws PackageManager.NameNotFoundException {
		// Same message as showUpdateDialog, but declining here stores newCode as skipCode.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(CurrentVersion.getVerName(this.activity));
		sb.append("\n");

		sb.append("新版本号：");
		sb.append(newVer);
		sb.append("\n");

		if(newContent != null && !newContent.equals("")){
			sb.append(newContent);
			sb.append("\n");
		}

		sb.append("是否更新？");

		String setTitle = title;
		if(title == null || title.trim().equals("")){
			setTitle = "有新版本可用";
		}
		Dialog dialog = new AlertDialog.Builder(this.activity).setTitle(setTitle).setMessage(sb.toString())
				// 设置内容
				.setNegativeButton("现在升级",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击"确认"后的操作
								showProgressBar();
							}
						}).setPositiveButton("以后再说",//返回
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//保存本次选择的版本，下次自动检测的时候，不再提示需要更新
						UpdateAppActivity.this.comUtils.putInt("skipCode", newCode);
						UpdateAppActivity.this.comUtils.commitPreferences();
					}
				}).create();// 创建
		dialog.setCancelable(false);
		// 显示对话框
		dialog.show();
	}


	/**
	 * 强制更新操作，选择退出或强制更新
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private void showUpdateMustDialog() throws PackageManager.NameNotFoundException {
		// Also shows the minimum version name; the only choices are upgrading or goOutFunction.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(CurrentVersion.getVerName(this.activity));
		sb.append("\n");

		sb.append("新版本号：");
		sb.append(newVer);
		sb.append("\n");

		sb.append("最低版本号：");
		sb.append(lowVer);
		sb.append("\n");

		if(newContent != null && !newContent.equals("")){
			sb.append(newContent);
			sb.append("\n");
		}

		sb.append("是否更新？");

		String setTitle = title;
		if(title == null || title.trim().equals("")){
			setTitle = "有新版本可用";
		}
		Dialog dialog = new AlertDialog.Builder(this.activity).setTitle(setTitle).setMessage(sb.toString())
				// 设置内容
				.setNegativeButton("现在升级",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击"确认"后的操作
								showProgressBar();
							}
						}).setPositiveButton("退出",//返回
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateAppActivity.this.comUtils.goOutFunction();
					}
				}).create();// 创建
		dialog.setCancelable(false);
		// 显示对话框
		dialog.show();
	}

	// 先放到新窗口，进行下载
	protected void showProgressBar() {
		// No progress bar is shown here: appUrl is passed to CommonUtils.openWebBridge.
		this.comUtils.openWebBridge(this.appUrl, null);
		
	}

	/**
	 * 获取服务器上的版本号信息
	 * 
	 * @return
	 */
	private boolean getServerVersion(String newVerJSON) {
		// Returns true only when a non-empty reply parses and both code fields hold integers.
		// optString gives an empty string for a missing key, so parseInt throws and false is
		// returned; fields set before the failure keep their new values.
		try {

			if (newVerJSON != null && !newVerJSON.equals("")) {
				/*{"status":"成功",
					  "lowestVersion":"2.0.0",
					  "lowestCode":2,
					  "newestVersion":"2.9.9",
					  "newestCode":29,
					  "directUrl":"http://download.example/app.apk",
					  "content":"1、增加生成订单\n2、增加查询历史订单"
					}
				 * */
				JSONObject jsonObj = new JSONObject(newVerJSON);

				this.lowCode = Integer.parseInt(jsonObj.optString("lowestCode"));
				this.lowVer = jsonObj.optString("lowestVersion");
				this.newCode = Integer.parseInt(jsonObj.optString("newestCode"));
				this.newVer = jsonObj.optString("newestVersion");
				this.title = jsonObj.optString("title");
				this.newContent = jsonObj.optString("content");
				this.appUrl = jsonObj.optString("directUrl");
				
				// For a directUrl ending in /app.apk this gives app.apk; with no '/', lastIndexOf
				// returns -1 and the whole URL is kept.
				appName =  this.appUrl.substring(this.appUrl.lastIndexOf("/") + 1);
				Log.d("wwwwwwww-appName", appName);
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return false;
	}


	//	下载程序的Apk文件
	protected void downAppFile(final String url) {
		// Shows pBar, then downloads on a new thread so the network call stays off the UI thread;
		// status goes back through sendMsg.
		Log.d("", url);

		this.pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					Log.isLoggable("DownTag", (int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}

					// The length is cast to int, and sendMsg(0) then sets it as the bar's maximum.
					UpdateAppActivity.this.fileSize = (int) entity.getContentLength();
					sendMsg(0);
					// Without mounted external storage the stream is closed and message -1 is sent
					// instead of writing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// The file goes into app-specific external storage under appName and
						// replaces any earlier copy; installNewApk reads the same path.
						File file = new File(activity.getExternalFilesDir(null), UpdateAppActivity.appName);
						if (file.exists()) {
							Log.d("update", "delete ok");
							file.delete();
						}
						fileOutputStream = new FileOutputStream(file);
					} else {
						sendMsg(-1);
						is.close();
						return;
					}
					Log.d("update", Environment.getExternalStorageState() + "");
					Log.d("update", Environment.getExternalStorageDirectory() + "");

					byte[] buf = new byte[1024];
					int ch = -1;
					///保存文件
					while ((ch = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, ch);							
						UpdateAppActivity.this.downLoadFileSize += ch;							
						sendMsg(1);
					}
					fileOutputStream.flush();
					is.close();
					fileOutputStream.close();
					// The install prompt appears only after the file is flushed and closed.
					UpdateAppActivity.this.haveDownLoad();
				} catch (ClientProtocolException e) {
					// Protocol and I/O failures both send message -1, which shows the error toast.
					Log.e("ERROR11", e.getLocalizedMessage());
					sendMsg(-1);
					e.printStackTrace();					
				} catch (IOException e) {
					Log.e("ERROR22", e.getLocalizedMessage());
					sendMsg(-1);
					e.printStackTrace();					
				}
			}
		}.start();
	}

	/**
	 * Sends a status code to handlerProcess: 0 sets the maximum, 1 updates progress, 2 reports
	 * completion and -1 shows the error toast.
	 */
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handlerProcess.sendMessage(msg);
	}

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that creates this
	 * object, and its messages run there.
	 */
	private Handler handlerProcess = new Handler(){
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pBar.setMax(fileSize);
					break;
				case 1:
					pBar.setProgress(downLoadFileSize);
					break;	
				case 2:
					UpdateAppActivity.this.comUtils.showShort("下载完成");
					break;	
				case -1:
					UpdateAppActivity.this.comUtils.showLong("下载出错，请确认sd卡是否正常后，重新尝试！");
					break;
				}
			}
			super.handleMessage(msg);			
		}		
	}; 


	protected void haveDownLoad() {
		// Called from the download thread; posting to handler moves the dialog work onto the
		// thread that owns handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(activity).setTitle("下载完成").setMessage("是否安装新的应用")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts the installer, finishes the activity, then stores
								// isFirstRun as "true" in the main preferences.
								installNewApk();
								activity.finish();
								SharedPreferences appPrefs = activity.getSharedPreferences(Config.packageName + ".main_preferences",
										Activity.MODE_PRIVATE);

								SharedPreferences.Editor prefsEditor = appPrefs.edit();
								prefsEditor.putString("isFirstRun", "true");
								prefsEditor.commit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();// 创建
				installDialog.setCancelable(false);
				// 显示对话框
				installDialog.show();				
			}

		});
	}

	protected void installNewApk() {
		try {
			// Opens the downloaded file in a new task with the package-archive MIME type; any
			// failure, such as no activity to handle it, is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(activity.getExternalFilesDir(null), UpdateAppActivity.appName)),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("update", e.getLocalizedMessage());
		}

	}

	//设置检查更新的时候是否当作没有更新的时候显示提示（手动检查设置）
	public void setShowOnNoUpdate(boolean isShowOnNoUpdate) {
		// Call this before update(); true makes the check manual.
		this.isShowOnNoUpdate = isShowOnNoUpdate;
	}
}
