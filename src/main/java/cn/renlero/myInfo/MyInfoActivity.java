/*
 * Shows and edits the signed-in dealer's profile screen. Each onResume reloads profile data from
 * "dealer/info" after a 500 ms delay, and the response goes to MyInfoUtils. Row taps open edit or
 * detail screens, and the exit row logs out after a confirm dialog. Tapping the avatar row starts
 * a chain: pick from the gallery or take a photo, crop it in onActivityResult and startPhotoZoom,
 * save it to a temp file, then upload it in executeVolley4UploadImg. The uploaded avatar is then
 * tied to the account with a second request.
 */
package cn.renlero.myInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.renlero.MainTabActivity;
import cn.renlero.R;
import cn.renlero.myInfo.utils.MyInfoUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoActivity extends MyActivity implements View.OnClickListener {

	private String TAG = "MyInfoActivity";

	/**
	 * Built in onCreate and passed to MyInfoUtils. It provides the waiting dialog, toasts,
	 * preferences and the handler that delays executeVolley.
	 */
	private CommonUtils comUtils = null;
	// ============个人信息属性============
	public String id = "";
	/**
	 * Profile values are public and start as empty strings, not null.
	 */
	public String username = "";
	public String phone = "";
	public String avatarUrl = "";
	public String jpushAlias = "";
	public String displayName = "";
	public String credit = "";
	public String alipay = "";

	public String groupName = "";
	public String dealerId = "";
	public String dealerName = "";
	public String dealerType = "";
	public String dealerTypename = "";

	private ImageView back;
	private TextView title;
	private Intent intent = null;
	// ============布局============
	public ImageView headPhotoV;// 头像
	public TextView nickname_tv;// 昵称
	public TextView phone_no_tv;// 电话
	public TextView dealerNameV;// 企业名称
	public TextView groupNameV;// 职位
	public TextView alipayV;// 支付宝账号
	private View headPhotoRow;// 头像行
	private RelativeLayout nickname_tl;// 昵称
	private View alipayRL, creditRL, messageRL;
	private View passwordRL, aboutUsRL, questionRL, violationRL, plateRL;
	private LinearLayout goOutV;// 退出

	private MyInfoUtils myInfoUtils;
	/**
	 * Request codes for startActivityForResult. onActivityResult compares against the literals 1
	 * and 3, so PHOTOHRAPH and PHOTORESOULT must keep the values 1 and 3.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTONONE = 0;
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * The item order sets the "which" index in menuRowOnClickListener: 0 opens the gallery and 1
	 * opens the camera.
	 */
	private String[] menuArr = { "从相册中选取", "拍照" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_myinfo);

		// comUtils must exist before MyInfoUtils, because MyInfoUtils receives it in its
		// constructor.
		comUtils = new CommonUtils(this, null);
		myInfoUtils = new MyInfoUtils(comUtils, this);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("个人信息");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headPhotoV = (ImageView) findViewById(R.id.headPhotoV);
		headPhotoRow = findViewById(R.id.headPhotoRow);
		headPhotoRow.setOnClickListener(headPhoneRowOnClickListener);

		nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		phone_no_tv = (TextView) findViewById(R.id.phone_no_tv);
		dealerNameV = (TextView) findViewById(R.id.dealerNameV);
		groupNameV = (TextView) findViewById(R.id.groupNameV);
		alipayV = (TextView) findViewById(R.id.alipayV);

		goOutV = (LinearLayout) findViewById(R.id.goOutV);
		goOutV.setOnClickListener(this);

		alipayRL = (View) findViewById(R.id.alipayRL);
		alipayRL.setOnClickListener(this);

		creditRL = (View) findViewById(R.id.creditRL);
		creditRL.setOnClickListener(this);

		messageRL = (View) findViewById(R.id.messageRL);
		messageRL.setOnClickListener(this);

		passwordRL = (View) findViewById(R.id.passwordRL);
		passwordRL.setOnClickListener(this);

		aboutUsRL = (View) findViewById(R.id.aboutUsRL);
		aboutUsRL.setOnClickListener(this);

		questionRL = (View) findViewById(R.id.questionRL);
		questionRL.setOnClickListener(this);

		violationRL = (View) findViewById(R.id.violationRL);
		violationRL.setOnClickListener(this);

		plateRL = (View) findViewById(R.id.plateRL);
		plateRL.setOnClickListener(this);

		nickname_tl = (RelativeLayout) findViewById(R.id.nickname_tl);
		nickname_tl.setOnClickListener(this);

		// Shows the cached UserInfo.logo, or the default image, at once. A later upload replaces
		// it.
		VolleyUtils1.loadImgUseDefaultImg(UserInfo.logo, headPhotoV);
	}

	// ===============================

	public void executeVolley() {
		// The dialog opens here, before the delay, so it is visible during the 500 ms wait and the
		// request.
		comUtils.waitingDialogShow();
		comUtils.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 处理网址
				StringBuilder sb = new StringBuilder();
				// Built at run time so the URL comes from VolleyUtils1's base address.
				sb.append(VolleyUtils1.getAbsoluteUrl("dealer/info"));
				Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, sb.toString(),
						myInfoUtils.jsonHandlerByVolley,
						new VolleyUtils1(MyInfoActivity.this.comUtils, null).errorListener) {

					/**
					 * Passing some request headers 设置请求头的属性，跟HttpClient类似
					 */
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// The token is written into the shared static header map each time headers
						// are read, so the request sends whatever UserInfo.T2_token holds at send
						// time.
						VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
						return VolleyUtils1.getHeaders4String;
					}
				};
				// Without caching, every onResume shows fresh server data, including edits made on
				// MyInfoModifyActivity.
				stringRequestByGet.setShouldCache(false);
				VolleyUtils1.getInstance().add(stringRequestByGet);

			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		// One handler serves every row that registered "this". Rows with no case fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.goOutV:// 退出
			com.utils.dialog.AlertDialog ad = new com.utils.dialog.AlertDialog(this);
			ad.setTitle("我要退出");
			ad.setMessage("确定要退出当前账户吗？");

			ad.setPositiveButton("退出", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Logout steps run in order inside one try. If any step throws, the rest
						// are skipped, including navigation to LoginActivity, and the stack trace
						// is printed.
						JPushInterface.setAlias(getApplicationContext(), "guest", null);
						com.easemob.chatuidemomag.ui.LoginActivity.logout();
						// Saved phone and password are blanked and committed, so they are not
						// reused for a later login.
						comUtils.putString("tel", "");
						comUtils.putString("pwd", "");
						comUtils.commitPreferences();

						VolleyUtils1.clearCashe();
						UserInfo.clearAll();

						comUtils.showLong("注销成功");

						// The main-tab badge is hidden, the login screen is opened and this screen
						// is closed, all on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								MainTabActivity.dianTV.setVisibility(View.GONE);
								startActivity(new Intent(getBaseContext(), LoginActivity.class));
								finish();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ad.setNegativeButton("取消", null);
			break;
		case R.id.nickname_tl:
			// The edit screen gets the field "key" and its current trimmed value, so one activity
			// can edit both nickname and alipay.
			intent = new Intent(getBaseContext(), MyInfoModifyActivity.class);
			CommonUtils.putExtra(intent, "key", "nickname");
			CommonUtils.putExtra(intent, "value", this.nickname_tv.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.alipayRL:
			intent = new Intent(getBaseContext(), MyInfoModifyActivity.class);
			CommonUtils.putExtra(intent, "key", "alipay");
			CommonUtils.putExtra(intent, "value", this.alipayV.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.creditRL:
			intent = new Intent(getBaseContext(), PointMagActivity.class);
			startActivity(intent);
			break;
		case R.id.messageRL:
			intent = new Intent(getBaseContext(), MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.passwordRL:
			intent = new Intent(getBaseContext(), PasswordUpdateActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutUsRL:
			intent = new Intent(getBaseContext(), AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.questionRL:
			intent = new Intent(getBaseContext(), MyQuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.violationRL:
			intent = new Intent(getBaseContext(), ViolationQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.plateRL:
			intent = new Intent(getBaseContext(), LicencePlateActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// ===================
	@SuppressWarnings("deprecation")
	private View.OnClickListener headPhoneRowOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A non-cancelable dialog, so only a menu item or the cancel button closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
			builder.setTitle("获取图片");
			builder.setItems(menuArr, menuRowOnClickListener);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
	};

	private DialogInterface.OnClickListener menuRowOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				switch (which) {
				case 0: // 从相册中选取
					try {
						Intent picture = new Intent(Intent.ACTION_PICK, null);
						picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						// The gallery result returns with PHOTOZOOM. onActivityResult then crops
						// the picked URI found in data.getData().
						startActivityForResult(picture, PHOTOZOOM);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 1: // 拍照
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 将拍照结果保存至photo_file的Uri中，不保留在相册中
					Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "img1_tmp.jpg"));
					// The camera writes the photo to img1_tmp.jpg in external storage instead of
					// returning it. onActivityResult rebuilds the same path for request code 1, so
					// both file names must match.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(openCameraIntent, PHOTOHRAPH);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Name of the crop output file, shared by startPhotoZoom (crop target) and onActivityResult
	 * (file read after cropping).
	 */
	private String imgName = "yuncars_header_zoom.jpg";

	/**
	 * Runs three steps in sequence, each started from the previous callback. First a GET fetches
	 * an upload URL. Then the file is posted to that URL. Finally the returned uuid is sent to
	 * "dealer/update-avatar".
	 */
	public void executeVolley4UploadImg(final String img1FilePath1) {
		// The dialog opened here is closed at the end of the last step, or earlier if fetching the
		// URL or parsing the upload fails.
		comUtils.waitingDialogShow();
		Request<String> stringRequestByGet = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("miscellaneous/upload-url"), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optString turns a boolean into text, so {"success":true} and
							// {"success":"true"} both pass. A missing field gives "" and goes to
							// the else branch.
							if (jsonObject.optString("success").equals("true")) {
								final String url = jsonObject.optString("url");
								// 文件上传
								Properties headers1 = new Properties();
								// The file at img1FilePath1 is sent as the multipart field
								// "files[0]". No extra headers are added.
								HttpClientUtils.postUpload(url, headers1, "files[0]", img1FilePath1, comUtils,
										new HttpClientUtils.JsonResultHandler() {

											@Override
											public void success(String response) {
												try {
													Log.d(TAG, response);
													JSONArray jsonArray = new JSONArray(response);
													JSONObject json1 = jsonArray.optJSONObject(0);
													String uuid = json1.optString("uuid");

													final String link = json1.optString("link");// 显示用的头像url
													json1.optString("name");

													// 上传头像至服务器
													Map<String, String> params = new HashMap<String, String>();
													// The server links the avatar by uuid. link is kept
													// only for display once the server confirms.
													params.put("avatar", uuid);
													JSONObject paramsJson = new JSONObject(params);
													JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(
															Request.Method.POST,
															VolleyUtils1.getAbsoluteUrl("dealer/update-avatar"),
															paramsJson, new Response.Listener<JSONObject>() {

																public void onResponse(JSONObject response) {
																	try {
																		comUtils.showLong(response.optString("message"));
																		// The cached avatar URL is updated and the image
																		// reloaded only when the server reports success. The
																		// server message is shown either way.
																		if (response.optBoolean("success")) {// 上传成功后，更新缓存
																			Log.d("link", "dd:" + link);
																			UserInfo.T2_Emp_avatarUrl = link;
																			VolleyUtils1.loadImgUseDefaultImg(
																					UserInfo.T2_Emp_avatarUrl,
																					headPhotoV);
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	} finally {
																		comUtils.waitingDialogClose();
																	}
																}

															}, new VolleyUtils1(comUtils, null).errorListener) {
														/**
														 * Passing some request headers
														 * 设置请求头的属性，跟HttpClient类似
														 */
														@Override
														public Map<String, String> getHeaders()
																throws AuthFailureError {
															VolleyUtils1.getHeaders4Json.put(
																	"EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
															return VolleyUtils1.getHeaders4Json;
														}
													};
													VolleyUtils1.getInstance().add(stringRequest);
												} catch (Exception e) {
													e.printStackTrace();
													comUtils.showLong("头像上传失败");
													comUtils.waitingDialogClose();
												}
											}

											@Override
											public void failureLoad(int responseCode, String responseComment) {
												comUtils.showLong(responseComment);
											}

										});

							} else {
								comUtils.showLong("获取图片上传地址失败");
								comUtils.waitingDialogClose();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {
			/**
			 * Passing some request headers 设置请求头的属性，跟HttpClient类似
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return VolleyUtils1.getHeaders4Json;
			}
		};
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			try {
				// Not checked against data, because the camera result comes from the file passed
				// as EXTRA_OUTPUT rather than from the returned intent.
				if (requestCode == 1) {
					// 将拍照保存在本地的图片进行裁剪
					File picture = new File(Environment.getExternalStorageDirectory() + "/img1_tmp.jpg");
					startPhotoZoom(Uri.fromFile(picture));
				}

				if (data != null) {
					if (requestCode == PHOTOZOOM) {
						startPhotoZoom(data.getData());
					}

					// 处理结果
					if (requestCode == 3) {
						// Example: CommonUtils.FilePathTemp followed by "yuncars_header_zoom.jpg".
						// The cropped bitmap is rewritten to this path and that path is uploaded.
						String finalPath = CommonUtils.FilePathTemp + imgName;
						try {

							File file = CommonUtils.getTempFile(imgName);
							// When no temp file is available, the method returns without showing
							// or uploading anything.
							if (file == null) {
								return;
							}
							FileInputStream fis = new FileInputStream(file);
							// decodeStream returns null for an undecodable file, so bm.compress
							// then throws and is caught below.
							Bitmap bm = InputStream2Bitmap(fis);
							fis.close();

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// A JPEG copy at quality 50 is made only for the round-cornered
							// preview. The file written below uses Bitmap2Bytes.
							bm.compress(Bitmap.CompressFormat.JPEG, 50, stream);
							Bitmap bitmapRound = CommonUtils
									.toRoundCorner(CommonUtils.Bytes2Bimap(stream.toByteArray()), 1000);

							headPhotoV.setImageBitmap(bitmapRound);

							String img1FilePath1 = finalPath;
							FileOutputStream fos = new FileOutputStream(img1FilePath1);
							fos.write(Bitmap2Bytes(bm));
							fos.close();

							// Upload starts only after the file is fully written and closed.
							executeVolley4UploadImg(img1FilePath1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the system crop action on uri and asks for a square 150x150 result written to the
	 * imgName temp file. Requests 1 and PHOTOZOOM both call it.
	 */
	public void startPhotoZoom(Uri uri) {
		Log.d("--------", "startPhotoZoom");
		try {
			// If no temp file can be provided, no crop starts, so request code 3 never arrives.
			File file = CommonUtils.getTempFile(imgName);
			if (file == null) {
				return;
			}
			Uri imageUri = Uri.fromFile(file);

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// com.android.camera.action.CROP这个action是用来裁剪图片用的
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			// With return-data false the cropped image is not placed in the result intent. The
			// code-3 branch reads the file set by EXTRA_OUTPUT instead.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 裁剪结果保存到该URI
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("scale", true);

			Log.d("--------", "startPhotoZoom E1");

			startActivityForResult(intent, PHOTORESOULT);
			Log.d("--------", "startPhotoZoom E2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("--------", "startPhotoZoom E");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers the time this screen is in front.
		MobclickAgent.onResume(this);

		// Reloads the profile each time the screen returns to the front, for example after
		// MyInfoModifyActivity closes.
		executeVolley();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap InputStream2Bitmap(InputStream is) {
		// Returns null when the stream is not a decodable image. The caller then fails at compress
		// and the error is caught.
		return BitmapFactory.decodeStream(is);
	}
}
