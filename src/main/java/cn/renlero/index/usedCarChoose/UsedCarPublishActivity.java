/*
 * Activity that collects a used-car listing (text fields, five yes/no style radio groups, three
 * month pickers, two city pickers and up to five photos) and uploads it to the server with the
 * photos. onCreate binds every view and sends clicks to onClick, which opens the pickers, the
 * series chooser, the photo dialog, or submit. Radio choices are kept in string fields that submit
 * reads later. Photos go through the gallery or the camera, then a crop activity, and land in the
 * two parallel upload lists. The shared imgCurrent field ties these asynchronous steps together,
 * so only one photo flow can be in progress at a time. submit checks the fields in a fixed order,
 * stops at the first failure with a toast, and otherwise posts everything.
 */
package cn.renlero.index.usedCarChoose;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.utils.httpclient.HttpClientUtils.JsonResultHandler;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.SelectDatePopupWindow;
import com.utils.city.SelectCityPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class UsedCarPublishActivity extends InstrumentedActivity implements OnClickListener {
	private ImageView back;
	private TextView title;
	private TextView right_title;

	private TextView brandid2;
	private TextView chexi;
	private EditText goods_name;
	private EditText pailiang;
	private EditText paifang;
	private EditText color_name;
	private EditText size_name;
	private EditText service_life;
	private EditText used_for;
	private EditText price;
	private EditText name;
	private EditText mobile;
	private EditText description;

	private RadioGroup radioGroup1;
	private RadioButton radio1_1;
	private RadioButton radio1_2;
	private RadioGroup radioGroup2;
	private RadioButton radio2_1;
	private RadioButton radio2_2;
	private RadioGroup radioGroup3;
	private RadioButton radio3_1;
	private RadioButton radio3_2;
	private RadioGroup radioGroup4;
	private RadioButton radio4_1;
	private RadioButton radio4_2;
	private RadioGroup radioGroup5;
	private RadioButton radio5_1;
	private RadioButton radio5_2;
	private LinearLayout cert_on_date;
	private LinearLayout annual_survey_date;
	private LinearLayout insurance_date;
	private LinearLayout meet_city;
	private LinearLayout cert_on;

	private TextView cert_on_date_year;
	private TextView cert_on_date_month;
	private TextView annual_survey_date_year;
	private TextView annual_survey_date_month;
	private TextView insurance_date_year;
	private TextView insurance_date_month;
	private TextView cert_on_city;
	private TextView meet_city_p;
	private TextView meet_city_c;
	private TextView meet_city_a;

	private ImageView img1V;
	private ImageView img2V;
	private ImageView img3V;
	private ImageView img4V;
	private ImageView img5V;

	private SelectDatePopupWindow selectDatePopupWindow;// 日期选择弹出窗口组件
	private SelectCityPopupWindow selectCityPopupWindow;// 城市选择弹出窗口组件

	/**
	 * Only the method query string; it is passed unchanged to HttpClientUtils.postUploadArr in
	 * submit.
	 */
	private String URL = "method=save_usedcars";

	/**
	 * Values sent by submit if a radio group is never touched; onCheckedChangeListener replaces
	 * each one with the label of the chosen button.
	 */
	private String biansuxiang = "手动";
	private String tianchuang = "有";
	private String full_certs = "是";
	private String maintains_type = "是";
	private String gender = "男";

	/**
	 * Parallel lists: imgArr holds slot keys such as "img3" and imgFilePathArr holds the file path
	 * at the same index; both are appended together in onActivityResult. Picking a photo for the
	 * same slot again appends a second entry instead of replacing the first.
	 */
	List<String> imgArr = new ArrayList<String>();
	List<String> imgFilePathArr = new ArrayList<String>();

	private CommonUtils commonUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_index_usedcar_publish);

		// Shared helper for toasts and hiding the keyboard; it is also handed to the upload call.
		commonUtils = new CommonUtils(this);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		
		right_title = (TextView) findViewById(R.id.right_tv);

		brandid2 = (TextView) findViewById(R.id.brandid2);
		chexi = (TextView) findViewById(R.id.chexi);
		goods_name = (EditText) findViewById(R.id.goods_name);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio1_1 = (RadioButton) findViewById(R.id.radio1_1);
		radio1_2 = (RadioButton) findViewById(R.id.radio1_2);
		radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		radio2_1 = (RadioButton) findViewById(R.id.radio2_1);
		radio2_2 = (RadioButton) findViewById(R.id.radio2_2);
		pailiang = (EditText) findViewById(R.id.pailiang);
		paifang = (EditText) findViewById(R.id.paifang);
		color_name = (EditText) findViewById(R.id.color_name);
		size_name = (EditText) findViewById(R.id.size_name);
		cert_on_city = (TextView) findViewById(R.id.cert_on_city);
		service_life = (EditText) findViewById(R.id.service_life);
		cert_on_date_year = (TextView) findViewById(R.id.cert_on_date_year);
		cert_on_date_month = (TextView) findViewById(R.id.cert_on_date_month);
		annual_survey_date_year = (TextView) findViewById(R.id.annual_survey_date_year);
		annual_survey_date_month = (TextView) findViewById(R.id.annual_survey_date_month);
		insurance_date_year = (TextView) findViewById(R.id.insurance_date_year);
		insurance_date_month = (TextView) findViewById(R.id.insurance_date_month);
		radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
		radio3_1 = (RadioButton) findViewById(R.id.radio3_1);
		radio3_2 = (RadioButton) findViewById(R.id.radio3_2);
		used_for = (EditText) findViewById(R.id.used_for);
		radioGroup4 = (RadioGroup) findViewById(R.id.radioGroup4);
		radio4_1 = (RadioButton) findViewById(R.id.radio4_1);
		radio4_2 = (RadioButton) findViewById(R.id.radio4_2);
		price = (EditText) findViewById(R.id.price);
		name = (EditText) findViewById(R.id.name);
		radioGroup5 = (RadioGroup) findViewById(R.id.radioGroup5);
		radio5_1 = (RadioButton) findViewById(R.id.radio5_1);
		radio5_2 = (RadioButton) findViewById(R.id.radio5_2);
		mobile = (EditText) findViewById(R.id.mobile);
		meet_city_p = (TextView) findViewById(R.id.meet_city_p);
		meet_city_c = (TextView) findViewById(R.id.meet_city_c);
		meet_city_a = (TextView) findViewById(R.id.meet_city_a);
		description = (EditText) findViewById(R.id.description);

		cert_on_date = (LinearLayout) findViewById(R.id.cert_on_date);
		annual_survey_date = (LinearLayout) findViewById(R.id.annual_survey_date);
		insurance_date = (LinearLayout) findViewById(R.id.insurance_date);
		meet_city = (LinearLayout) findViewById(R.id.meet_city);
		cert_on = (LinearLayout) findViewById(R.id.cert_on);

		img1V = (ImageView) findViewById(R.id.img1V);
		img2V = (ImageView) findViewById(R.id.img2V);
		img3V = (ImageView) findViewById(R.id.img3V);
		img4V = (ImageView) findViewById(R.id.img4V);
		img5V = (ImageView) findViewById(R.id.img5V);

		// Built once and reused for every series pick; the "type" extra is put again on each
		// click.
		chexiIntent = new Intent(this, BasePriceQueryCarActivity.class);

		back.setVisibility(View.VISIBLE);
		
		right_title.setVisibility(View.VISIBLE);
		
		title.setText("二手车");
		right_title.setText("发布");

		// Prefills the contact number from the logged-in user; submit still requires exactly 11
		// characters.
		mobile.setText(UserInfo.tel);
		
		// The colour state list lets the "发布" text change colour with its pressed or enabled
		// state.
		ColorStateList csl=(ColorStateList)getBaseContext().getResources().getColorStateList(R.color.btn_text_color_red2grey);  
	     if(csl!=null){  
	    	 right_title.setTextColor(csl);  
	      } 

		back.setOnClickListener(this);
		
		right_title.setOnClickListener(this);

		brandid2.setOnClickListener(this);

		// One listener serves all five groups; it can switch on the checked id alone because the
		// button ids are distinct across groups.
		radioGroup1.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup2.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup3.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup4.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup5.setOnCheckedChangeListener(onCheckedChangeListener);

		cert_on_date.setOnClickListener(this);
		annual_survey_date.setOnClickListener(this);
		insurance_date.setOnClickListener(this);
		meet_city.setOnClickListener(this);
		cert_on.setOnClickListener(this);

		img1V.setOnClickListener(this);
		img2V.setOnClickListener(this);
		img3V.setOnClickListener(this);
		img4V.setOnClickListener(this);
		img5V.setOnClickListener(this);
	}

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case writes only the field of its own group, so the five choices stay
			// independent of each other.
			switch (checkedId) {
			case R.id.radio1_1:
				biansuxiang = "手动";
				break;
			case R.id.radio1_2:
				biansuxiang = "自动";
				break;

			case R.id.radio2_1:
				tianchuang = "有";
				break;
			case R.id.radio2_2:
				tianchuang = "无";
				break;

			case R.id.radio3_1:
				full_certs = "是";
				break;
			case R.id.radio3_2:
				full_certs = "否";
				break;

			case R.id.radio4_1:
				maintains_type = "是";
				break;
			case R.id.radio4_2:
				maintains_type = "否";
				break;

			case R.id.radio5_1:
				gender = "男";
				break;
			case R.id.radio5_2:
				gender = "女";
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The string passed to each helper is the key later code depends on. "img1".."img5" become
		// imgCurrent and the upload key whose digit submit parses. "1"-"3" pick the date row, and
		// "1"/"2" pick the meeting-city or plate-city row.
		switch (v.getId()) {

		case R.id.img1V:
			imgVOnClickListener("img1");
			break;
		case R.id.img2V:
			imgVOnClickListener("img2");
			break;
		case R.id.img3V:
			imgVOnClickListener("img3");
			break;
		case R.id.img4V:
			imgVOnClickListener("img4");
			break;
		case R.id.img5V:
			imgVOnClickListener("img5");
			break;

		case R.id.brandid2:
			chexiIntent.putExtra("type", "3");
			// Request code 100 is the one onActivityResult matches to fill brandid2 and chexi.
			this.startActivityForResult(chexiIntent, 100);
			break;

		case R.id.cert_on:
			initSelectCityPopuWindow("2");
			break;

		case R.id.cert_on_date:
			initPopupWindow("1");
			break;

		case R.id.annual_survey_date:
			initPopupWindow("2");
			break;
		case R.id.insurance_date:
			initPopupWindow("3");
			break;

		case R.id.meet_city:
			initSelectCityPopuWindow("1");
			break;

		case R.id.back_iv:
			finish();
			break;
		case R.id.right_tv:
			submit();
			break;
		}
	}

	/**
	 * Validation runs top to bottom and returns at the first empty required field, so the user
	 * sees one message per tap. The engine type, usage, price and description fields are optional.
	 */
	private void submit() {
		// chexi holds the series id returned as "cxid" by the chooser, not the title shown in
		// brandid2; it is empty until a series has been picked.
		String cxid = chexi.getText().toString().trim();
		if (TextUtils.isEmpty(cxid)) {
			commonUtils.showLong("请选择车系");
			return;
		}

		String goodsName = goods_name.getText().toString().trim();
		if (TextUtils.isEmpty(goodsName)) {
			commonUtils.showLong("请输入车型");
			return;
		}

		String pailiangStr = pailiang.getText().toString().trim();
		if (TextUtils.isEmpty(pailiangStr)) {
			commonUtils.showLong("请输入排量");
			return;
		}

		String paifangStr = paifang.getText().toString().trim();
		String colorName = color_name.getText().toString().trim();
		if (TextUtils.isEmpty(colorName)) {
			commonUtils.showLong("请输入车身颜色");
			return;
		}

		String sizeName = size_name.getText().toString().trim();
		if (TextUtils.isEmpty(sizeName)) {
			commonUtils.showLong("请输入内饰颜色");
			return;
		}

		// Not trimmed. The plate-city picker writes "province city", so once the picker has been
		// used the text is never empty, even when the city part is blank.
		String certOnCity = cert_on_city.getText().toString();
		if (TextUtils.isEmpty(certOnCity)) {
			commonUtils.showLong("请输入车牌所在地");
			return;
		}

		String serviceLife = service_life.getText().toString().trim();
		if (TextUtils.isEmpty(serviceLife)) {
			commonUtils.showLong("请输入行驶里程");
			return;
		}

		// No check here: if a date picker was never used, the year and month views keep their
		// layout text, and that text is joined with "-" and sent.
		String certOnDate = cert_on_date_year.getText() + "-" + cert_on_date_month.getText();
		String annualSurveyDate = annual_survey_date_year.getText() + "-" + annual_survey_date_month.getText();
		String insuranceDate = insurance_date_year.getText() + "-" + insurance_date_month.getText();

		String usedFor = used_for.getText().toString().trim();
		String priceStr = price.getText().toString().trim();
		String nameStr = name.getText().toString().trim();
		if (TextUtils.isEmpty(nameStr)) {
			commonUtils.showLong("请输入车主姓名");
			return;
		}

		String mobileStr = mobile.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass; an empty field fails on the first
		// test.
		if (TextUtils.isEmpty(mobileStr) || mobileStr.length() != 11) {
			commonUtils.showLong("请输正确的手机号码");
			return;
		}

		// Joined with single spaces. When the picker blanks the county, the result ends in a
		// trailing space.
		String meetCity = meet_city_p.getText() + " " + meet_city_c.getText() + " " + meet_city_a.getText();

		String descriptionStr = description.getText().toString().trim();

		// img_num is the highest slot number used, not the count of photos. For imgArr
		// ["img2","img5"], substring(3) gives "2" and "5", so the value sent is "5". With no
		// photos it is "0". The parse relies on every key starting with the three letters "img".
		int imgNumBig = 0;
		for (int i = 0; i < imgArr.size(); i++) {
			int imgNum = Integer.parseInt(imgArr.get(i).substring(3));
			if (imgNum > imgNumBig) {
				imgNumBig = imgNum;
			}
		}

		String img_num = String.valueOf(imgNumBig);

		// Properties is a Hashtable, so putting a null value, such as an unset UserInfo.uid,
		// throws NullPointerException before any request is made.
		Properties pdata = new Properties();
		pdata.put("uid", UserInfo.uid);
		pdata.put("brandid2", cxid);
		pdata.put("goods_name", goodsName);
		pdata.put("biansuxiang", biansuxiang);
		pdata.put("tianchuang", tianchuang);
		pdata.put("pailiang", pailiangStr);
		pdata.put("paifang", paifangStr);
		pdata.put("color_name", colorName);
		pdata.put("size_name", sizeName);
		pdata.put("cert_on_city", certOnCity);
		pdata.put("service_life", serviceLife);
		pdata.put("cert_on_date", certOnDate);
		pdata.put("annual_survey_date", annualSurveyDate);
		pdata.put("insurance_date", insuranceDate);
		pdata.put("full_certs", full_certs);
		pdata.put("used_for", usedFor);
		pdata.put("maintains_type", maintains_type);
		pdata.put("price", priceStr);
		pdata.put("name", nameStr);
		pdata.put("gender", gender);
		pdata.put("mobile", mobileStr);
		pdata.put("meet_city", meetCity);
		pdata.put("description", descriptionStr);
		pdata.put("img_num", img_num);

		// The key list and path list are passed together and must stay index-aligned.
		HttpClientUtils.postUploadArr(URL, pdata, imgArr, imgFilePathArr, commonUtils, new JsonResultHandler() {

			@Override
			public void success(String result) {
				commonUtils.showLong(result);
			}

			@Override
			public void success(JSONObject jsonObj, int responseCode, String responseComment, int point) {
				// Any non-zero code shows the server's comment. Code 1 additionally shows the
				// success toast and closes the screen. Code 0 shows nothing and keeps the form
				// open.
				if (responseCode != 0) {
					commonUtils.showLong(responseComment);
				}

				if (responseCode == 1) {
					commonUtils.showLong("二手车发布成功");
					finish();
				}
			}
		});
	}

	/**
	 * 时间日期
	 */
	private void initPopupWindow(String typeString) {
		// The keyboard is hidden first so the bottom popup is not covered by it.
		commonUtils.hideSoftKeyBoard();

		// A new popup is created on each call. The type string is stored in it and read back as
		// typeStr by itemsOnClick to know which row to fill.
		selectDatePopupWindow = new SelectDatePopupWindow(UsedCarPublishActivity.this, itemsOnClick, typeString);
		// 显示窗口
		selectDatePopupWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed for any button, but values are copied only when the id is
			// R.id.ok.
			selectDatePopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ok:
				String yearStr = selectDatePopupWindow.yearStr;
				String monthOfYearStr = selectDatePopupWindow.monthOfYearStr;
				String typeStr = selectDatePopupWindow.typeStr;
				// "1" fills the registration date, "2" the annual inspection date and "3" the
				// insurance date, matching the strings passed from onClick.
				if (typeStr.equals("1")) {
					cert_on_date_year.setText(yearStr);
					cert_on_date_month.setText(monthOfYearStr);
				} else if (typeStr.equals("2")) {
					annual_survey_date_year.setText(yearStr);
					annual_survey_date_month.setText(monthOfYearStr);
				} else if (typeStr.equals("3")) {
					insurance_date_year.setText(yearStr);
					insurance_date_month.setText(monthOfYearStr);
				}

				break;
			}
		}

	};

	/**
	 * 地址选择
	 */
	private void initSelectCityPopuWindow(String typeString) {
		commonUtils.hideSoftKeyBoard();

		// Same pattern as the date popup: the type string travels with the popup and comes back as
		// typeStr in selectCityItemsOnClick.
		selectCityPopupWindow = new SelectCityPopupWindow(this, selectCityItemsOnClick, typeString);

		// 显示窗口
		selectCityPopupWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	// 为弹出窗口实现监听类
	private OnClickListener selectCityItemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			selectCityPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ok:
				String typeStr = selectCityPopupWindow.typeStr;

				String provinceStr = selectCityPopupWindow.provincePicker.getSelectedText();
				String city = selectCityPopupWindow.cityPicker.getSelectedText();
				String couny = selectCityPopupWindow.counyPicker.getSelectedText();

				// Meeting city: a placeholder city entry ("市辖区" or "县") is replaced by the
				// province name, and a placeholder county becomes empty.
				if (typeStr.equals("1")) {
					if (city.equals("市辖区") || city.equals("县")) {
						city = provinceStr;
					}
					if (couny.equals("市辖区") || couny.equals("县")) {
						couny = "";
					}

					meet_city_p.setText(provinceStr);
					meet_city_c.setText(city);
					meet_city_a.setText(couny);

				} else if (typeStr.equals("2")) {
					// Plate city: a placeholder city is blanked and the county is not used, so the
					// text is "province city" or "province " with a trailing space.
					if (city.equals("市辖区") || city.equals("县")) {
						city = "";
					}
					if (!couny.equals("市辖区") && couny.equals("县")) {
					}

					cert_on_city.setText(provinceStr + " " + city);
				}

				break;
			}
		}

	};

	private Intent chexiIntent;

	/**
	 * PHOTONONE and PHOTOHRAPH are dialog row indices that must match the order of menuArr.
	 * PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT double as request codes for the camera, gallery and
	 * crop results.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int PHOTONONE = 0;
	private static final int PHOTOHRAPH = 1;
	private static final int PHOTOZOOM = 2;
	private static final int PHOTORESOULT = 3;

	private String[] menuArr = { "从相册中选取", "拍照" };
	/**
	 * Set on each slot tap and read by every later step (temp file names, result handling, which
	 * view gets the bitmap). A new tap overwrites it, so a pending result lands in whichever slot
	 * was tapped last.
	 */
	private String imgCurrent = "";

	public void imgVOnClickListener(String img) {
		imgCurrent = img;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建AlertDialog.Builder对象
		builder.setTitle("获取图片");// 设置对话框标题
		builder.setItems(menuArr, menuRowOnClickListener);// 设置单击事件监听器

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Not cancelable, so only the "取消" button or a menu row can close the dialog.
		builder.setCancelable(false);

		builder.show();// 显示对话框
	}

	private DialogInterface.OnClickListener menuRowOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case PHOTONONE:
				// The gallery result comes back under PHOTOZOOM and goes straight to the crop
				// step.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent1, PHOTOZOOM);
				break;
			case PHOTOHRAPH:
				// The camera writes to "<slot>_tmp.jpg", the same name onActivityResult rebuilds.
				// If no temp file can be made, nothing is launched.
				File imgTepFile = CommonUtils.getTempFile(imgCurrent + "_tmp.jpg");
				if (imgTepFile != null) {
					Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgTepFile));
					startActivityForResult(intent2, PHOTOHRAPH);
				}
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled result (resultCode 0) with request 100 falls through to the else-if,
			// which also rejects 0, so the call is ignored.
			if (resultCode == RESULT_OK && requestCode == 100) {
				brandid2.setText(data.getStringExtra("title"));

				chexi.setText(data.getStringExtra("cxid"));
			} else if (resultCode != 0) {
				// The camera is handled before the null check because, with EXTRA_OUTPUT set, the
				// photo is read from the temp file rather than from the returned intent.
				if (requestCode == PHOTOHRAPH) {
					File imgTepFile = CommonUtils.getTempFile(imgCurrent + "_tmp.jpg");
					if (imgTepFile == null) {
						return;
					}
					startPhotoZoom(Uri.fromFile(imgTepFile));
				}

				// A null intent stops gallery and crop handling here; a camera result has already
				// started cropping.
				if (data == null) {
					return;
				}

				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}

				if (requestCode == PHOTORESOULT) {

					try {
						// Reads the crop output, re-encodes it as JPEG at quality 50 into
						// FilePathTemp plus "<slot>.jpg", registers that file for upload, then
						// decodes it again for the preview.
						File imgZoomFile = CommonUtils.getTempFile(imgCurrent + "_zoom.jpg");
						if (imgZoomFile == null) {
							return;
						}

						FileInputStream fileInputStream = new FileInputStream(imgZoomFile);
						Bitmap photoBmp = InputStream2Bitmap(fileInputStream);
						fileInputStream.close();

						String img1FilePath1 = CommonUtils.FilePathTemp + imgCurrent + ".jpg";
						FileOutputStream fileOutputStream = new FileOutputStream(img1FilePath1);
						fileOutputStream.write(Bitmap2Bytes(photoBmp));
						fileOutputStream.close();

						// Both lists are appended in the same step so that submit and the upload
						// see matching indices.
						imgArr.add(imgCurrent);
						imgFilePathArr.add(img1FilePath1);// 添加到待上传列表

						FileInputStream fileInputStream1 = new FileInputStream(img1FilePath1);
						Bitmap photoBmp1 = InputStream2Bitmap(fileInputStream1);
						fileInputStream1.close();

						if (imgCurrent.equals("img1")) {
							img1V.setImageBitmap(photoBmp1);
						}
						if (imgCurrent.equals("img2")) {
							img2V.setImageBitmap(photoBmp1);
						}
						if (imgCurrent.equals("img3")) {
							img3V.setImageBitmap(photoBmp1);
						}
						if (imgCurrent.equals("img4")) {
							img4V.setImageBitmap(photoBmp1);
						}
						if (imgCurrent.equals("img5")) {
							img5V.setImageBitmap(photoBmp1);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reached only for non-cancelled results other than request 100.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 50 trades size for detail; a null bitmap throws here and is caught by the
		// caller's try block.
		bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	public Bitmap InputStream2Bitmap(InputStream is) {
		// Returns null when the stream cannot be decoded as an image.
		return BitmapFactory.decodeStream(is);
	}

	@SuppressWarnings("deprecation")
	public void startPhotoZoom(Uri uri) {
		// The crop writes to "<slot>_zoom.jpg", which the PHOTORESOULT branch reads back. If no
		// temp file can be made, cropping is skipped and no photo is added.
		File imgZoomFile = CommonUtils.getTempFile(imgCurrent + "_zoom.jpg");
		if (imgZoomFile == null) {
			return;
		}
		Uri imgUri = Uri.fromFile(imgZoomFile);

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// "return-data" is false, so the cropped image comes only from the output file and not
		// from the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("scale", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
