/*
 * Edits or adds one of the user's cars: a plate prefix picker and text field, city and car-series
 * pickers, photo slots for plate, driving-licence or identity pictures, and a save action.
 * onCreate wires the plate picker, then the views, then loads the car by carId through
 * T2MyCarDetailUtils. Picker results come back through onActivityResult, which sends request codes
 * below 10 to the city and series handler and the rest to the photo flow. The photo flow is:
 * choose gallery or camera, crop, shrink, show, and upload. Shared fields carLicense, paperImage,
 * identityImage, seriesId and regionId collect the input that executeVolley4Save and
 * executeVolley4Edit check and post.
 */
package cn.renlero.T2.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.myinfo.utils.T2MyCarDetailUtils;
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
import com.utils.switchBtn.SwitchButton;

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

/**
 * One onClick handles the header buttons, the picker rows and the four image slots;
 * onCheckedChanged handles the two switches.
 */
public class T2MyCarDetailActivity extends MyActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private String TAG = "T2MyCarDetailActivity";

	private T2MyCarDetailUtils t2MyCarDetailUtils = null;
	private CommonUtils comUtils;

	private ImageView back;
	public ImageView cxLogoIV;
	public ImageView cxArrowIV;
	public ImageView cardLinpaiFrontIV;
	public ImageView cardLinpaiBackIV;
	public ImageView xingShiZhengIV;
	public ImageView identityIV;

	public TextView xingShiZhengTV;
	public TextView carFrameNoIV;
	public TextView carEngineNoIV;
	public TextView identityTV;
	public TextView statusTV;

	public View layoutEngine;
	public View layoutLinpai;
	public View layoutXingShiZheng;
	public View layoutIdentity;
	public View layoutBreakRuleRemind;

	public TextView cardLinpaiFrontTV;
	public TextView cardLinpaiBackTV;
	public TextView cardLinpaiTitleTV;
	public TextView xingShiZhengTitleTV;
	public TextView identityTitleTV;
	public TextView cxNameTV;
	public TextView cityTV;

	private TextView title;
	public TextView right_tv;
	public SwitchButton linshiCardSB;
	public SwitchButton breakRuleSB;
	public EditText car_no;
	public TextView car_no_beforeV;

	private TextView carNoBefore_yun;
	private TextView carNoBefore_jing;
	private TextView carNoBefore_ji;
	private TextView carNoBefore_ning;
	private TextView carNoBefore_chuan;
	private TextView carNoBefore_xin;
	private TextView carNoBefore_jin;
	private TextView carNoBefore_hu;
	private TextView carNoBefore_zhe;
	private TextView carNoBefore_yu;
	private TextView carNoBefore_xiang;
	private TextView carNoBefore_qiong;
	private TextView carNoBefore_gan;
	private TextView carNoBefore_wan;
	private TextView carNoBefore_yue;
	private TextView carNoBefore_sun;
	private TextView carNoBefore_meng;
	private TextView carNoBefore_zang;
	private TextView carNoBefore_yu1;
	private TextView carNoBefore_gui;
	private TextView carNoBefore_liao;
	private TextView carNoBefore_e;
	private TextView carNoBefore_shan;
	private TextView carNoBefore_qing;
	private TextView carNoBefore_lu;
	private TextView carNoBefore_hei;
	private TextView carNoBefore_min;
	private TextView carNoBefore_gan1;
	private TextView carNoBefore_ji1;
	private TextView carNoBefore_gui1;

	public View cityLayout;
	public View carXiLayout;
	private View carNoBeforeView;
	private View shilterView;

	/**
	 * When this equals "UPLOAD", executeVolley4CheckLinence returns without asking the server.
	 */
	public String paperStatus; // 纸质行驶证状态
	/**
	 * Prefix label text plus the typed plate text; the check, save and edit only go ahead when it
	 * is exactly 7 characters long.
	 */
	public String carLicense; // 车牌号码
	/**
	 * Holds one upload uuid for a driving-licence image, or "front,back" for a temporary plate, as
	 * built by setImageValueFromUpload.
	 */
	public String paperImage; // 纸质行驶证正面和背面
	public String identityImage; // 身份证图片

	/**
	 * Taken from the launching intent. When null or empty, no detail load runs, the violation
	 * switch does not call the server, and edit refuses.
	 */
	private String carId = null;

	private String pagetype = null;

	/**
	 * A value of 0 means nothing has been chosen yet; save and edit stop with a prompt until both
	 * are non-zero.
	 */
	public int seriesId = 0;
	public int regionId = 0;

	/**
	 * Rebuilds carLicense on every edit from the current prefix plus the new text. For example,
	 * prefix "京" and typed "A12345" give 7 characters, which triggers the server check.
	 */
	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			carLicense = car_no_beforeV.getText().toString()
					+ s.toString();
			executeVolley4CheckLinence();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public String cityId = "";
	public String cityCode = "";
	public String cityName = "";
	public String province = "";

	public String cxId = "";
	public String cxName = "";
	public String cxLogo = "";

	/**
	 * From the intent, default true. When false, the series row is fixed to the passed cxId and
	 * cxName and its chooser does not open.
	 */
	private boolean canOpenCX = true;

	/**
	 * initLicence must run before initView, because the text watcher added in initView reads
	 * car_no_beforeV. executeVolley needs comUtils and t2MyCarDetailUtils, which initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_mycar_detail);

		initLicence();

		initView();

		executeVolley();
	}

	private void initView() {

		// Each extra is read through CommonUtils; carId and pagetype decide between the add and
		// edit behaviour below.
		carId = CommonUtils.getExtra(getIntent(), "carId");
		canOpenCX = CommonUtils.getExtraBoolean(getIntent(), "canOpenCX", true);
		cxId = CommonUtils.getExtra(getIntent(), "cxId");
		cxName = CommonUtils.getExtra(getIntent(), "cxName");
		pagetype = CommonUtils.getExtra(getIntent(), "pagetype");

		Log.d("====carId", carId);

		// This comUtils instance supplies toasts, the waiting dialog and every request's error
		// listener in this class.
		comUtils = new CommonUtils(T2MyCarDetailActivity.this, null);
		t2MyCarDetailUtils = new T2MyCarDetailUtils(comUtils, this);

		back = (ImageView) findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("爱车详情");

		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setText("保存");

		back.setOnClickListener(this);
		right_tv.setOnClickListener(this);

		statusTV = (TextView) findViewById(R.id.statusTV);
		// In add mode the certification status label is hidden.
		if (pagetype != null && pagetype.equals("add")) {
			statusTV.setVisibility(View.GONE);
		}

		cityLayout = findViewById(R.id.cityLayout);
		cityLayout.setOnClickListener(this);
		cityTV = (TextView) findViewById(R.id.cityTV);

		carXiLayout = findViewById(R.id.carXiLayout);
		carXiLayout.setOnClickListener(this);
		cxNameTV = (TextView) findViewById(R.id.cxNameTV);

		cxLogoIV = (ImageView) findViewById(R.id.cxLogoIV);
		cxArrowIV = (ImageView) findViewById(R.id.cxArrowIV);
		cardLinpaiFrontIV = (ImageView) findViewById(R.id.cardLinpaiFrontIV);
		cardLinpaiBackIV = (ImageView) findViewById(R.id.cardLinpaiBackIV);
		xingShiZhengIV = (ImageView) findViewById(R.id.xingShiZhengIV);
		identityIV = (ImageView) findViewById(R.id.identityIV);

		cardLinpaiFrontIV.setOnClickListener(this);
		cardLinpaiBackIV.setOnClickListener(this);
		xingShiZhengIV.setOnClickListener(this);
		identityIV.setOnClickListener(this);

		cardLinpaiFrontTV = (TextView) findViewById(R.id.cardLinpaiFrontTV);
		cardLinpaiBackTV = (TextView) findViewById(R.id.cardLinpaiBackTV);
		xingShiZhengTV = (TextView) findViewById(R.id.xingShiZhengTV);
		identityTV = (TextView) findViewById(R.id.identityTV);

		cardLinpaiTitleTV = (TextView) findViewById(R.id.cardLinpaiTitleTV);
		xingShiZhengTitleTV = (TextView) findViewById(R.id.xingShiZhengTitleTV);
		identityTitleTV = (TextView) findViewById(R.id.identityTitleTV);

		linshiCardSB = (SwitchButton) findViewById(R.id.linshiCardSB);
		breakRuleSB = (SwitchButton) findViewById(R.id.breakRuleSB);
		linshiCardSB.setOnCheckedChangeListener(this);
		breakRuleSB.setOnCheckedChangeListener(this);

		car_no = (EditText) findViewById(R.id.car_no);
		car_no.addTextChangedListener(textWatcher);

		layoutEngine = findViewById(R.id.layoutEngine);
		layoutLinpai = findViewById(R.id.layoutLinpai);
		layoutXingShiZheng = findViewById(R.id.layoutXingShiZheng);
		layoutIdentity = findViewById(R.id.layoutIdentity);
		layoutBreakRuleRemind = findViewById(R.id.layoutBreakRuleRemind);

		carEngineNoIV = (TextView) findViewById(R.id.carEngineNoIV);
		carFrameNoIV = (TextView) findViewById(R.id.carFrameNoIV);

		// After these calls the violation row shows with its switch disabled, the driving-licence
		// section shows, and the temporary-plate, identity and engine sections are hidden.
		layoutXingShiZheng.setVisibility(View.GONE);
		layoutBreakRuleRemind.setVisibility(View.VISIBLE);
		breakRuleSB.setEnabled(false);

		layoutLinpai.setVisibility(View.GONE);
		layoutXingShiZheng.setVisibility(View.VISIBLE);

		layoutIdentity.setVisibility(View.GONE);
		layoutEngine.setVisibility(View.GONE);
		// layoutIdentity was just set GONE, so isShown is false here and the unnumbered titles are
		// always applied. These match the titles used when the server reports no uploaded paper.
		if (!layoutIdentity.isShown()) {
			cardLinpaiTitleTV.setText("请上传临牌照片");
			xingShiZhengTitleTV.setText("请上传行驶证正面图片");
			identityTitleTV.setText("请上传身份证正面图片");
		}

		// Starts as uncertified with fixed colours until the loaded car data arrives.
		statusTV.setText("未认证");
		statusTV.setBackgroundColor(Color.parseColor("#FFFECE"));
		statusTV.setTextColor(Color.parseColor("#BBBBBB"));

		// When the series is fixed, a null or non-numeric cxId throws inside parseInt. The catch
		// leaves seriesId at 0, so save will still ask for a series.
		try {
			if (!canOpenCX) {
				cxArrowIV.setVisibility(View.GONE);
				cxNameTV.setText(cxName);
				this.seriesId = Integer.parseInt(cxId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resultCode -1 is Activity.RESULT_OK. Request 3 comes from the city list and request 2 from
	 * the series chooser, as started in onClick.
	 */
	protected void onActivityResult4CityAndCX(int requestCode, int resultCode,
			Intent intent) {
		Log.d("requestCode", "" + requestCode);
		Log.d("resultCode", "" + resultCode);
		if (resultCode == -1 && requestCode == 3) {
			try {
				cityId = intent.getExtras().getString("cityId");
				cityCode = intent.getExtras().getString("cityCode");
				cityName = intent.getExtras().getString("cityName");
				province = intent.getExtras().getString("province");

				// Province and city are joined for display, for example "广东" and "深圳" give "广东深圳".
				// When they are equal, as for "北京", the name is shown once.
				String cityShow = province + cityName;

				if (province.equals(cityName)) {
					cityShow = cityName;
				}

				cityTV.setText(cityShow);
				// The label is set before parsing, so a non-numeric cityId leaves the label
				// updated but regionId at its previous value.
				this.regionId = Integer.parseInt(cityId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (resultCode == -1 && requestCode == 2) {
			try {
				cxName = intent.getExtras().getString("cxName");
				cxId = intent.getExtras().getString("cxId");
				cxLogo = intent.getExtras().getString("cxLogo");

				cxNameTV.setText(cxName);
				// The series logo loads from its URL, with adv_default shown as the placeholder.
				VolleyUtils1.loadImg(cxLogo, cxLogoIV,
						R.drawable.adv_default);
				// seriesId follows the chooser's cxId; a parse failure keeps the old value, but
				// the name and logo have already changed.
				this.seriesId = Integer.parseInt(cxId);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets up the plate-prefix picker. shilterView and the carNoBeforeView grid start hidden, and
	 * every prefix label shares carNoBeforeonClick, so adding a prefix only needs a lookup and a
	 * listener here.
	 */
	private void initLicence() {
		// ----- 车牌输入
		car_no_beforeV = (TextView) findViewById(R.id.car_no_beforeV);
		car_no_beforeV
				.setOnClickListener(car_no_beforeVOnClickListener);
		shilterView = findViewById(R.id.shilterView);
		carNoBeforeView = findViewById(R.id.carNoBeforeView);
		shilterView.setOnClickListener(shilterViewOnClickListener);
		shilterView.setVisibility(View.GONE);
		carNoBeforeView.setVisibility(View.GONE);

		carNoBefore_yun = (TextView) findViewById(R.id.carNoBefore_yun);
		carNoBefore_jing = (TextView) findViewById(R.id.carNoBefore_jing);
		carNoBefore_ji = (TextView) findViewById(R.id.carNoBefore_ji);
		carNoBefore_ning = (TextView) findViewById(R.id.carNoBefore_ning);

		carNoBefore_chuan = (TextView) findViewById(R.id.carNoBefore_chuan);
		carNoBefore_xin = (TextView) findViewById(R.id.carNoBefore_xin);
		carNoBefore_jin = (TextView) findViewById(R.id.carNoBefore_jin);
		carNoBefore_hu = (TextView) findViewById(R.id.carNoBefore_hu);

		carNoBefore_zhe = (TextView) findViewById(R.id.carNoBefore_zhe);
		carNoBefore_yu = (TextView) findViewById(R.id.carNoBefore_yu);
		carNoBefore_xiang = (TextView) findViewById(R.id.carNoBefore_xiang);
		carNoBefore_qiong = (TextView) findViewById(R.id.carNoBefore_qiong);

		carNoBefore_gan = (TextView) findViewById(R.id.carNoBefore_gan);
		carNoBefore_wan = (TextView) findViewById(R.id.carNoBefore_wan);
		carNoBefore_yue = (TextView) findViewById(R.id.carNoBefore_yue);
		carNoBefore_sun = (TextView) findViewById(R.id.carNoBefore_sun);

		carNoBefore_meng = (TextView) findViewById(R.id.carNoBefore_meng);
		carNoBefore_zang = (TextView) findViewById(R.id.carNoBefore_zang);
		carNoBefore_yu1 = (TextView) findViewById(R.id.carNoBefore_yu1);
		carNoBefore_gui = (TextView) findViewById(R.id.carNoBefore_gui);

		carNoBefore_liao = (TextView) findViewById(R.id.carNoBefore_liao);
		carNoBefore_e = (TextView) findViewById(R.id.carNoBefore_e);
		carNoBefore_shan = (TextView) findViewById(R.id.carNoBefore_shan);
		carNoBefore_qing = (TextView) findViewById(R.id.carNoBefore_qing);

		carNoBefore_lu = (TextView) findViewById(R.id.carNoBefore_lu);
		carNoBefore_hei = (TextView) findViewById(R.id.carNoBefore_hei);
		carNoBefore_min = (TextView) findViewById(R.id.carNoBefore_min);
		carNoBefore_gan1 = (TextView) findViewById(R.id.carNoBefore_gan1);

		carNoBefore_ji1 = (TextView) findViewById(R.id.carNoBefore_ji1);
		carNoBefore_gui1 = (TextView) findViewById(R.id.carNoBefore_gui1);

		carNoBefore_yun.setOnClickListener(carNoBeforeonClick);
		carNoBefore_jing.setOnClickListener(carNoBeforeonClick);
		carNoBefore_ji.setOnClickListener(carNoBeforeonClick);
		carNoBefore_ning.setOnClickListener(carNoBeforeonClick);

		carNoBefore_chuan.setOnClickListener(carNoBeforeonClick);
		carNoBefore_xin.setOnClickListener(carNoBeforeonClick);
		carNoBefore_jin.setOnClickListener(carNoBeforeonClick);
		carNoBefore_hu.setOnClickListener(carNoBeforeonClick);

		carNoBefore_zhe.setOnClickListener(carNoBeforeonClick);
		carNoBefore_yu.setOnClickListener(carNoBeforeonClick);
		carNoBefore_xiang.setOnClickListener(carNoBeforeonClick);
		carNoBefore_qiong.setOnClickListener(carNoBeforeonClick);

		carNoBefore_gan.setOnClickListener(carNoBeforeonClick);
		carNoBefore_wan.setOnClickListener(carNoBeforeonClick);
		carNoBefore_yue.setOnClickListener(carNoBeforeonClick);
		carNoBefore_sun.setOnClickListener(carNoBeforeonClick);

		carNoBefore_meng.setOnClickListener(carNoBeforeonClick);
		carNoBefore_zang.setOnClickListener(carNoBeforeonClick);
		carNoBefore_yu1.setOnClickListener(carNoBeforeonClick);
		carNoBefore_gui.setOnClickListener(carNoBeforeonClick);

		carNoBefore_liao.setOnClickListener(carNoBeforeonClick);
		carNoBefore_e.setOnClickListener(carNoBeforeonClick);
		carNoBefore_shan.setOnClickListener(carNoBeforeonClick);
		carNoBefore_qing.setOnClickListener(carNoBeforeonClick);

		carNoBefore_lu.setOnClickListener(carNoBeforeonClick);
		carNoBefore_hei.setOnClickListener(carNoBeforeonClick);
		carNoBefore_min.setOnClickListener(carNoBeforeonClick);
		carNoBefore_gan1.setOnClickListener(carNoBeforeonClick);

		carNoBefore_ji1.setOnClickListener(carNoBeforeonClick);
		carNoBefore_gui1.setOnClickListener(carNoBeforeonClick);
	}

	// ----- 车牌输入
	private View.OnClickListener car_no_beforeVOnClickListener = new View.OnClickListener() {
		// Tapping the prefix label opens the picker together with shilterView.
		public void onClick(View v) {
			shilterView.setVisibility(View.VISIBLE);
			carNoBeforeView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Tapping shilterView closes the picker and keeps the current prefix.
	 */
	private View.OnClickListener shilterViewOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			shilterView.setVisibility(View.GONE);
			carNoBeforeView.setVisibility(View.GONE);
		}
	};

	/**
	 * Copies the tapped label's text in as the new prefix, then closes the picker. carLicense is
	 * rebuilt and checked here because changing the prefix does not fire the text watcher on
	 * car_no.
	 */
	private View.OnClickListener carNoBeforeonClick = new View.OnClickListener() {
		public void onClick(View v) {
			car_no_beforeV.setText(((TextView) v).getText().toString());
			shilterView.setVisibility(View.GONE);
			carNoBeforeView.setVisibility(View.GONE);

			carLicense = car_no_beforeV.getText().toString()
					+ car_no.getText().toString();
			executeVolley4CheckLinence();
		}

	};

	// ----- 检验车牌检验
	public void executeVolley4CheckLinence() {
		// Both callers assign carLicense just before calling, so it is non-null on these paths.
		Log.d("--ooaaa", carLicense.length() + "");
		// A 7-character plate is needed before the server is asked, for example a one-character
		// prefix plus six typed characters.
		if (carLicense.length() != 7 || "UPLOAD".equals(this.paperStatus)) {
			return;
		}

		Request<String> request = new StringRequest(
				Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("user/car-owner-exist?license="
						+ carLicense + "&carId=" + carId),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("-----oo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean exist = jsonObject.optBoolean("exist");
							boolean userOwned = jsonObject
									.optBoolean("userOwned");
							boolean paperUploaded = jsonObject
									.optBoolean("paperUploaded");
							boolean paperValid = jsonObject
									.optBoolean("paperValid");

							// When the server reports uploaded paper, the identity section appears
							// and the titles gain step numbers. A visible identity section also
							// makes identityImage required in edit and adds it to the save body.
							if (paperUploaded) {
								layoutIdentity.setVisibility(View.VISIBLE);

								cardLinpaiTitleTV.setText("1,请上传临牌照片");
								xingShiZhengTitleTV.setText("1,请上传行驶证正面图片");
								identityTitleTV.setText("2,请上传身份证正面图片");
							} else {
								layoutIdentity.setVisibility(View.GONE);

								cardLinpaiTitleTV.setText("请上传临牌照片");
								xingShiZhengTitleTV.setText("请上传行驶证正面图片");
								identityTitleTV.setText("请上传身份证正面图片");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The user token is written into the shared static header map before that map is
				// returned, so other requests that use the map also carry it.
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};

		VolleyUtils1.getInstance().add(request);
	}

	/**
	 * Each is filled by a completed upload; paperImage is only assembled once both are non-empty.
	 */
	private String cardLinpaiFrontUUID = "";
	private String cardLinpaiBackUUID = "";

	/**
	 * Works in two steps: a GET obtains an upload URL, then HttpClientUtils posts the file at
	 * imgCurrentPath as "files[0]". imgCurrentPath must already point at the prepared JPEG, which
	 * onActivityResult sets just before calling. The slot number selects which field receives the
	 * returned uuid.
	 */
	public void executeVolley4UploadImg(final int whichImageView) {
		Request<String> request = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("miscellaneous/upload-url"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							// optString turns a boolean true into "true". A missing key gives "",
							// which takes the failure branch.
							if (!success.equals("true")) {
								comUtils.showLong("获取图片上传地址失败");
							} else {
								String url = jsonObject.optString("url");

								HttpClientUtils.postUpload(url,
										new Properties(), "files[0]",
										imgCurrentPath, comUtils,
										new HttpClientUtils.JsonResultHandler() {

											@Override
											public void success(String response) {
												try {
													// The upload reply is read as a JSON array, and only
													// its first element's uuid is used. An empty array
													// gives a null object, which throws, and the catch
													// then restores the slot's placeholder.
													JSONObject jsonObject = new JSONArray(
															response)
															.optJSONObject(0);
													String uuid = jsonObject
															.optString("uuid");
													String link = jsonObject
															.optString("link");
													String name = jsonObject
															.optString("name");

													comUtils.showLong("处理中");
													setImageValueFromUpload(
															uuid,
															whichImageView);

												} catch (Exception e) {
													resetImageView(whichImageView);
													e.printStackTrace();
												}
											}

											@Override
											public void failureLoad(
													int responseCode,
													String responseComment) {
												// On a failed upload the slot goes back to its
												// placeholder, so the picture shown never claims an
												// upload that did not happen.
												resetImageView(whichImageView);
												comUtils.showLong(responseComment);
											}
										});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// This request adds no token itself; it sends whatever the shared JSON header map
				// holds at that moment.
				return VolleyUtils1.getHeaders4Json;
			}
		};

		VolleyUtils1.getInstance().add(request);
	}

	/**
	 * The checked state picks the open or the close endpoint for car id. breakRuleSB is passed
	 * here, so SwitchButton must be usable as a CheckBox.
	 */
	private void peccancy(CheckBox breakRuleRemindCB, String id) {
		if (breakRuleRemindCB.isChecked()) {
			executeVolley4BreakRuleRemind("user/car-peccancy-open?id=" + id);
		} else {
			executeVolley4BreakRuleRemind("user/car-peccancy-close?id=" + id);
		}
	}

	// ----- 违章开启关闭
	public void executeVolley4BreakRuleRemind(String url) {
		// Shows the server's message whatever the success flag says; caching is off so each toggle
		// reaches the server.
		Request<String> request = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl(url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("-----oo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							String message = jsonObject.optString("message");
							comUtils.showLong(message);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		request.setShouldCache(false);
		VolleyUtils1.getInstance().add(request);
	}

	/**
	 * Loads the existing car, and its response goes to
	 * t2MyCarDetailUtils.jsonHandlerBrandByVolley. The waiting dialog is shown before the request
	 * is queued.
	 */
	public void executeVolley() {

		// With no carId (add mode) nothing is loaded and no dialog appears.
		if (carId == null || carId.equals("")) {
			return;
		}

		comUtils.waitingDialogShow();

		Request<String> request = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("user/car-owner?id=" + carId),
				t2MyCarDetailUtils.jsonHandlerBrandByVolley,
				new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		request.setShouldCache(false);
		VolleyUtils1.getInstance().add(request);

	}

	// ----- 保存车辆
	public void executeVolley4Save() {
		// Checks run in a fixed order (series, city, plate) and only the first failing one is
		// reported.
		try {
			if (seriesId == 0) {
				comUtils.showLong("请选择车系");
				return;
			}

			if (regionId == 0) {
				comUtils.showLong("请选择所在城市");
				return;
			}

			if (carLicense == null || carLicense.length() != 7) {
				comUtils.showLong("请输入有效车牌号");
				return;
			}

			// The plate is upper-cased once, for example "京a12345" becomes "京A12345". The same
			// value is posted and handed back to a web caller.
			final String carLicense2 = carLicense.toUpperCase();

			Map<String, String> param = new HashMap<String, String>();
			param.put("seriesId", String.valueOf(seriesId));
			param.put("regionId", String.valueOf(regionId));
			param.put("carLicense", carLicense2);
			param.put("paperImage", this.paperImage);

			// identityImage is only sent while the identity section is on screen, which follows
			// the last plate check.
			if (layoutIdentity.isShown()) {
				param.put("identityImage", identityImage);
			}

			JSONObject jsonParam = new JSONObject(param);

			JsonRequest<JSONObject> request = new JsonObjectRequest(
					Request.Method.POST,
					VolleyUtils1.getAbsoluteUrl("user/car-owner-add"),
					jsonParam, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d("----save", response.toString());

								boolean success = response.optBoolean("success");
								String message = response.optString("message");
								String carOwnerId = response
										.optString("carOwnerId");

								comUtils.showLong(message);

								// On success the screen always closes. When launched with
								// fromWebBridgeActivity it first returns the raw response and the
								// plate with RESULT_OK.
								if (success) {
									boolean isH5Call = CommonUtils
											.getExtraBoolean(getIntent(),
													"fromWebBridgeActivity",
													false);
									if (isH5Call) {
										Intent resultI = new Intent();
										CommonUtils
												.putExtra(resultI, "response",
														response.toString());
										CommonUtils.putExtra(resultI,
												"carLicense", carLicense2);
										setResult(RESULT_OK, resultI);
									}

									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new VolleyUtils1(comUtils, null).errorListener) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					VolleyUtils1.getHeaders4Json.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
					return VolleyUtils1.getHeaders4Json;
				}
			};

			VolleyUtils1.getInstance().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----修改车辆
	public void executeVolley4Edit() {
		// Applies the same first three checks as save, then checks the uploaded images against the
		// current switch and identity state before posting.
		try {
			if (seriesId == 0) {
				comUtils.showLong("请选择车系");
				return;
			}

			if (regionId == 0) {
				comUtils.showLong("请选择所在城市");
				return;
			}

			if (carLicense == null || carLicense.length() != 7) {
				comUtils.showLong("请输入有效车牌号");
				return;
			}

			// With the temporary-plate switch on, paperImage must split into exactly two ids, for
			// example "u1,u2". With it off, it must be one non-empty id with no comma, so "u1"
			// passes and "u1,u2" fails.
			if (linshiCardSB.isChecked()) {
				if (paperImage == null || paperImage.split(",").length != 2) {
					comUtils.showLong("临牌上传失败，请重新上传");
					return;
				}
			} else {
				if (paperImage == null || paperImage.length() == 0
						|| paperImage.indexOf(",") != -1) {
					comUtils.showLong("行驶证上传失败，请重新上传");
					return;
				}
			}

			if (layoutIdentity.isShown()) {
				if (identityImage == null || identityImage.length() == 0) {
					comUtils.showLong("身份证上传失败，请重新上传");
					return;
				}
			}

			// Edit needs the existing car id, which is sent both in the body and in the query
			// string.
			if (carId == null || carId.equals("")) {
				comUtils.showLong("carId为空");
				return;
			}

			Map<String, String> param = new HashMap<String, String>();
			param.put("id", String.valueOf(carId));
			param.put("seriesId", String.valueOf(seriesId));
			param.put("regionId", String.valueOf(regionId));
			param.put("carLicense", carLicense.toUpperCase());
			param.put("paperImage", this.paperImage);

			if (layoutIdentity.isShown()) {
				param.put("identityImage", identityImage);
			}

			JSONObject jsonParam = new JSONObject(param);

			JsonRequest<JSONObject> request = new JsonObjectRequest(
					Request.Method.POST,
					VolleyUtils1.getAbsoluteUrl("user/car-owner-edit" + "?id="
							+ carId), jsonParam,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d("----save", response.toString());

								boolean success = response.optBoolean("success");
								String message = response.optString("message");
								String carOwnerId = response
										.optString("carOwnerId");

								comUtils.showLong(message);

								if (success) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new VolleyUtils1(comUtils, null).errorListener) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					VolleyUtils1.getHeaders4Json.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
					return VolleyUtils1.getHeaders4Json;
				}
			};

			request.setShouldCache(false);
			VolleyUtils1.getInstance().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The temporary-plate switch swaps which upload section shows. The violation switch only calls
	 * the server for a car that already has an id.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.linshiCardSB:
			if (isChecked) {
				layoutLinpai.setVisibility(View.VISIBLE);
				layoutXingShiZheng.setVisibility(View.GONE);
			} else {
				layoutLinpai.setVisibility(View.GONE);
				layoutXingShiZheng.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.breakRuleSB:
			if (carId != null && !carId.equals("")) {
				peccancy(breakRuleSB, carId);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Request codes 2 and 3 stay below 10, so onActivityResult routes their results to
	 * onActivityResult4CityAndCX. Slots 1 to 4 name the image views used by the photo flow.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.carXiLayout:
			if (canOpenCX) {
				Intent intent = new Intent(getBaseContext(),
						T2ChooseCar4MyCarActivity.class);
				startActivityForResult(intent, 2);
			}
			break;

		case R.id.cityLayout:
			Intent intent2 = new Intent(getBaseContext(),
					T2CityListActivity.class);
			startActivityForResult(intent2, 3);
			break;

		case R.id.cardLinpaiFrontIV:
			openImgDialog(1);
			break;
		case R.id.cardLinpaiBackIV:
			openImgDialog(2);
			break;
		case R.id.xingShiZhengIV:
			openImgDialog(3);
			break;
		case R.id.identityIV:
			openImgDialog(4);
			break;

		case R.id.back_iv:
			finish();
			break;
		case R.id.right_tv:
			executeVolley4Save();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps slot 1 to 4 onto its image view; any other number gives null.
	 */
	private ImageView getImageView(int whichImageView) {
		ImageView imageView = null;
		switch (whichImageView) {
		case 1:
			imageView = this.cardLinpaiFrontIV;
			break;
		case 2:
			imageView = this.cardLinpaiBackIV;
			break;
		case 3:
			imageView = this.xingShiZhengIV;
			break;
		case 4:
			imageView = this.identityIV;
			break;
		}
		return imageView;
	}

	/**
	 * Restores the slot's placeholder drawable after a failed upload.
	 */
	private void resetImageView(int whichImageView) {
		try {
			switch (whichImageView) {
			case 1:
				this.cardLinpaiFrontIV
						.setImageResource(R.drawable.card_linpai_front);
				break;
			case 2:
				this.cardLinpaiBackIV
						.setImageResource(R.drawable.card_linpai_back);
				break;
			case 3:
				this.xingShiZhengIV
						.setImageResource(R.drawable.card_xingshizheng_front);
				break;
			case 4:
				this.identityIV.setImageResource(R.drawable.card_shengfen);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a returned uuid by slot. For example, front "u1" alone leaves paperImage unchanged; a
	 * later back "u2" makes it "u1,u2". Slot 3 overwrites paperImage with a single uuid, so
	 * whichever of these uploads finishes last decides its value.
	 */
	private void setImageValueFromUpload(String uuid, int whichImageView) {
		switch (whichImageView) {
		case 1:
			cardLinpaiFrontUUID = uuid;
			if (cardLinpaiFrontUUID.length() != 0
					&& cardLinpaiBackUUID.length() != 0) {
				this.paperImage = cardLinpaiFrontUUID + ","
						+ cardLinpaiBackUUID;
			}
			break;
		case 2:
			cardLinpaiBackUUID = uuid;
			if (cardLinpaiFrontUUID.length() != 0
					&& cardLinpaiBackUUID.length() != 0) {
				this.paperImage = cardLinpaiFrontUUID + ","
						+ cardLinpaiBackUUID;
			}
			break;
		case 3:
			this.paperImage = uuid;
			break;
		case 4:
			this.identityImage = uuid;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// cancelAll runs on every pause and stop, and these also happen while the gallery, camera
		// or crop screen is in front.
		VolleyUtils1.cancelAll();
	}

	@Override
	public void onStop() {
		super.onStop();
		VolleyUtils1.cancelAll();
	}

	/**
	 * All photo codes are 10 or above, so onActivityResult sends their results to the photo
	 * branch. PHOTONONE is compared with the result code, not the request code.
	 */
	private static final int PHOTONONE = 10;
	private static final int PHOTOHRAPH = 11; // 拍照
	private static final int PHOTOZOOM = 12; // 缩放
	private static final int PHOTORESOULT = 13;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Item index 0 is the gallery and 1 is the camera, matching the cases in
	 * menuRowOnClickListener.
	 */
	private String[] menuArr = { "从相册中选取", "拍照" };
	/**
	 * The slot number as text, used as the base for temp file names. For example, slot 3 uses
	 * "3_tmp.jpg", "3_zoom.jpg" and finally "3.jpg".
	 */
	private String imgCurrent = ""; // 当前图片
	private String imgCurrentPath = "";
	private int whichImageView;
	/**
	 * A gallery pick returns with PHOTOZOOM and goes straight to cropping. The camera writes its
	 * full photo to the slot's temp file through EXTRA_OUTPUT and returns with PHOTOHRAPH.
	 */
	private DialogInterface.OnClickListener menuRowOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			switch (item) {

			case 0: // 从相册中选取
				try {
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
							null);
					intentFromGallery.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intentFromGallery, PHOTOZOOM);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 1: // 从相机中获取
				try {
					File tmpFilePathTmp = CommonUtils.getTempFile(imgCurrent
							+ "_tmp.jpg");
					// If no temp file can be obtained, the camera is not started.
					if (tmpFilePathTmp != null) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tmpFilePathTmp));
						startActivityForResult(intentFromCapture, PHOTOHRAPH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Records the slot before the dialog opens, because every later step in the photo flow reads
	 * imgCurrent and whichImageView. The dialog cannot be dismissed by tapping outside; only an
	 * item or Cancel closes it.
	 */
	public void openImgDialog(int whichImageView) {
		this.imgCurrent = String.valueOf(whichImageView);
		this.whichImageView = whichImageView;

		AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				this);
		alertDialog.setTitle("获取图片");
		alertDialog.setItems(menuArr, menuRowOnClickListener);
		alertDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * requestCode below 10 means the city or series pickers. Everything else is the gallery,
	 * camera or crop flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (requestCode < 10) {
				onActivityResult4CityAndCX(requestCode, resultCode, data);
			} else {

				// Compares the result code, not the request code; the photo flow ends here when a
				// caller returns 10 or when the camera, gallery or crop step is cancelled.
				if (resultCode == PHOTONONE || resultCode == RESULT_CANCELED) {
					return;
				}

				// The camera result is read back from the temp file rather than from the intent,
				// then cropped.
				if (requestCode == PHOTOHRAPH) {
					File tmpFilePathTmp = CommonUtils.getTempFile(imgCurrent
							+ "_tmp.jpg");
					if (tmpFilePathTmp == null) {
						return;
					}
					startPhotoZoom(Uri.fromFile(tmpFilePathTmp)); // 拍照取值
				}

				// Gallery and crop results are only handled when an intent came back. The crop
				// output itself is read from the zoom file.
				if (data != null) {
					if (requestCode == PHOTOZOOM) {
						startPhotoZoom(data.getData());
					}
					if (requestCode == PHOTORESOULT) {
						try {
							File tmpFilePathZoom = CommonUtils
									.getTempFile(imgCurrent + "_zoom.jpg");
							if (tmpFilePathZoom == null) {
								return;
							}

							// The cropped file is decoded at reduced size and re-encoded as JPEG
							// at quality 50 into "<slot>.jpg". That file is decoded again for
							// display, and its path becomes the upload source before the upload
							// starts.
							FileInputStream outst = new FileInputStream(
									tmpFilePathZoom);
							Bitmap bitmap = InputStream2Bitmap(outst);
							outst.close();
							String img1FilePath1 = CommonUtils.FilePathTemp
									+ imgCurrent + ".jpg";
							FileOutputStream out = new FileOutputStream(
									img1FilePath1);
							out.write(Bitmap2Bytes(bitmap));
							out.close();
							FileInputStream inst = new FileInputStream(
									img1FilePath1);
							Bitmap bitmap2 = InputStream2Bitmap(inst);
							inst.close();

							// whichImageView holds the slot chosen in openImgDialog, so the
							// preview lands in the slot the user tapped.
							getImageView(whichImageView).setImageBitmap(
									bitmap2);
							imgCurrentPath = img1FilePath1;

							executeVolley4UploadImg(whichImageView);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// The superclass is only notified when an intent came back.
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-encodes as JPEG at quality 50; the stored file is the shrunk bitmap, not the original
	 * photo.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	// -----InputStream转换Bitmap
	public Bitmap InputStream2Bitmap(InputStream is) {
		Bitmap bitmap;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 4; // 宽高设为原来的四分之一
		options.inTempStorage = new byte[100 * 1024];

		bitmap = BitmapFactory.decodeStream(is, null, options);
		return bitmap;
	}

	/**
	 * Starts the crop screen on the given image and has it write to "<slot>_zoom.jpg" instead of
	 * returning data. The PHOTORESOULT branch then reads that file. If no zoom file can be
	 * obtained, no crop starts.
	 */
	public void startPhotoZoom(Uri uri) {
		Log.d("--------", "startPhotoZoom");
		try {
			File tmpFilePathZoom = CommonUtils.getTempFile(imgCurrent
					+ "_zoom.jpg");
			if (tmpFilePathZoom == null) {
				return;
			}
			Uri uriTo = Uri.fromFile(tmpFilePathZoom);

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");

			intent.putExtra("return-data", false);

			// 设置要保存文件的path
			intent.putExtra("output", uriTo);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			// 设置是否允许缩放
			intent.putExtra("scale", true);

			Log.d("--------", "startPhotoZoom E1");
			startActivityForResult(intent, PHOTORESOULT);
			Log.d("--------", "startPhotoZoom E2");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("--------", "startPhotoZoom E");
	}

}
