/*
 * Shows a booking form for one service provider and sends the booking to the server. onCreate
 * reads the provider, time slot and discount from the launching Intent, fills the views and wires
 * the listeners. A province-prefix panel with a dimming overlay supplies the first character of
 * the plate number. The radio groups set typeStr and sexStr, and a car-series picker returns its
 * choice through onActivityResult under request code 200. The submit button checks the series and
 * the plate, posts a signed form, and on success opens the returned web page and closes this
 * screen.
 */
package cn.renlero.index.repairUpkeep;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.Web4SignActivity;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修保养-套餐-预约
 */
public class SubscribeActivity extends Activity implements OnClickListener {
	private ImageView back;
	private TextView title;
	/**
	 * JSON array text of image URLs; its first entry is loaded as the logo, and the whole text is
	 * passed to the gallery as "pic".
	 */
	private String src;
	private TextView cxname;
	private String cxnameStr;
	private TextView name;
	private ImageView logo;
	private TextView img_num;
	private TextView index1, index2, index3;
	private TextView phone2;
	private TextView address;
	private TextView time;
	private TextView discount;
	private TextView cname;
	private TextView ctel;
	private TextView subBtn;
	private TextView btn1,btn2;
	private ImageView evaluationV;
	/**
	 * Parsed as an int to pick a star drawable; only 0 to 5 change the image, and text that is not
	 * a number is caught and ignored.
	 */
	private String evaluation;

	private Intent intentWeb;
	private Intent intentMap;
	private Intent galleryUrlIntent;

	private CommonUtils commonUtils = null;
	private RelativeLayout rl1;
	private RadioGroup radioGroup1;
	private RadioGroup radioGroup2;
	private RadioButton radio1_0;
	private RadioButton radio1_1;
	private RadioButton radio1_2;
	/**
	 * Chosen car series id; when it is null or empty, submit stops with a prompt. It is sent under
	 * the "cxname" key.
	 */
	private String cxid;
	private RadioButton radio2_1;
	private RadioButton radio2_2;
	private EditText car_noV;
	private TextView car_no_beforeV;

	/** 提交接口 */
	private String URL = "method=maintainsSubmit";
	/** 预约类别 */
	public String typeStr = "1";
	/** 性别 */
	public String sexStr = "0";
	/**
	 * Taken from UserInfo.carno and, when longer than 4 characters, split into the prefix view and
	 * the edit field.
	 */
	public String carNoStr;
	public String nameStr;
	public String logoStr;
	public String index1Str;
	public String index2Str;
	public String index3Str;
	public String phone2Str;
	public String addressStr;
	/**
	 * Provider id: sent as "did" and handed to the series picker as "jxs_id".
	 */
	public String didStr;
	/**
	 * Sent as "dateid" with the booking.
	 */
	public String idStr;
	public String dateStr;
	public String timesStr;
	public String discountStr;
	public String insuranceStr;
	/**
	 * Parsed from discountStr; 10 or more shows the no-discount text, anything lower shows
	 * discountStr as the discount.
	 */
	public double discountInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_repairupkeep_subscribe);

		commonUtils = new CommonUtils(this, null);

		galleryUrlIntent = new Intent(this, GalleryUrlActivity.class);
		cxid = this.getIntent().getStringExtra("cxid");
		cxnameStr = this.getIntent().getStringExtra("cxname");
		// 图集地址
		src = this.getIntent().getStringExtra("src");
		nameStr = this.getIntent().getStringExtra("name");
		logoStr = this.getIntent().getStringExtra("logo");
		index1Str = this.getIntent().getStringExtra("index1");
		index2Str = this.getIntent().getStringExtra("index2");
		index3Str = this.getIntent().getStringExtra("index3");
		phone2Str = this.getIntent().getStringExtra("phone2");
		addressStr = this.getIntent().getStringExtra("address");
		insuranceStr = this.getIntent().getStringExtra("insurance");
		didStr = this.getIntent().getStringExtra("did");

		dateStr = this.getIntent().getStringExtra("date");
		timesStr = this.getIntent().getStringExtra("times");

		discountStr = this.getIntent().getStringExtra("discount");
		// discountStr must parse as a double here. For example "8.5" gives 8.5, which is below 10,
		// so the discount message shows "8.5"; "10" selects the no-discount message.
		discountInt = Double.valueOf(discountStr);
		idStr = this.getIntent().getStringExtra("id");
		evaluation = this.getIntent().getStringExtra("evaluation");
		carNoStr = UserInfo.carno;

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);

		name = (TextView) findViewById(R.id.name);
		logo = (ImageView) findViewById(R.id.logo);
		img_num = (TextView) findViewById(R.id.img_num);
		index1 = (TextView) findViewById(R.id.index1);
		index2 = (TextView) findViewById(R.id.index2);
		index3 = (TextView) findViewById(R.id.index3);
		phone2 = (TextView) findViewById(R.id.phone2);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);
		discount = (TextView) findViewById(R.id.discount);
		cname = (TextView) findViewById(R.id.cname);
		ctel = (TextView) findViewById(R.id.ctel);
		cxname = (TextView) findViewById(R.id.cxname);
		subBtn = (TextView) findViewById(R.id.subBtn);
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		evaluationV = (ImageView) findViewById(R.id.evaluation);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		radio1_0 = (RadioButton) findViewById(R.id.radio1_0);
		radio1_1 = (RadioButton) findViewById(R.id.radio1_1);
		radio1_2 = (RadioButton) findViewById(R.id.radio1_2);
		radio2_1 = (RadioButton) findViewById(R.id.radio2_1);
		radio2_2 = (RadioButton) findViewById(R.id.radio2_2);
		car_noV = (EditText) findViewById(R.id.car_no);
		car_no_beforeV = (TextView) findViewById(R.id.car_no_beforeV);
		
		// The insurance booking option is made visible here only when the insurance extra equals
		// "1".
		if(insuranceStr.equals("1")){
			radio1_2.setVisibility(View.VISIBLE);
		}
		
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commonUtils.openWebBridge("?app_act=mfby/do_index", "");
			}
		});
		// The overlay and the prefix panel start hidden. Tapping the prefix view shows them, and
		// tapping a prefix or the overlay hides them again.
		shilterView = findViewById(R.id.shilterView);
		carNoBeforeView = findViewById(R.id.carNoBeforeView);
		shilterView.setOnClickListener(shilterViewOnClickListener);
		shilterView.setVisibility(View.GONE);
		carNoBeforeView.setVisibility(View.GONE);
		car_no_beforeV.setOnClickListener(car_no_beforeVOnClickListener);
		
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
		
		// All 30 prefix buttons share one listener, which copies the tapped button's own text, so
		// no per-button mapping is kept.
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
		
		JSONArray picJsonArray;
		try {
			// 商家图集以第一张作为logo显示
			picJsonArray = new JSONArray(src);
			if (picJsonArray != null && picJsonArray.length() > 0) {
				// For example, a 3-item array shows "3" followed by the unit text, and item 0
				// becomes the logo; an empty array loads the default drawable.
				img_num.setText(picJsonArray.length() + "张图片");
				CommonUtils.loadImgStatic(
						picJsonArray.getString(0).toString(), logo, this,
						false, R.drawable.adv_default, true, false, 0);
			} else {
				img_num.setText("0张图片");
				CommonUtils.loadImgStatic("", logo, this, false,
						R.drawable.adv_default, true, false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		galleryUrlIntent.putExtra("pic", src);
		cxname.setText(cxnameStr);
		name.setText(nameStr);
		index1.setText(index1Str);
		index2.setText(index2Str);
		index3.setText(index3Str);
		phone2.setText(phone2Str);
		address.setText(addressStr);
		ctel.setText(UserInfo.tel);
		// Shows the date and the time slot joined by one space.
		time.setText(dateStr + " " + timesStr);
		if (discountInt>=10) {
			discount.setText("该时间段工时无折扣优惠");
		}else {
			discount.setText("该时间段享受"+discountStr+"折工时优惠");
		}
		
		// For example, a 7-character plate puts its first character in the prefix view and the
		// other 6 in the edit field. Plates of 4 characters or fewer leave both views as the
		// layout set them.
		if (carNoStr!=null&&carNoStr.length()>4) {
			car_no_beforeV.setText(carNoStr.substring(0,1));
			car_noV.setText(carNoStr.substring(1));
		}

		back.setVisibility(View.VISIBLE);
		title.setText("维修保养服务商");

		// 监听实现
		back.setOnClickListener(this);
		phone2.setOnClickListener(this);
		rl1.setOnClickListener(this);
		subBtn.setOnClickListener(this);
		logo.setOnClickListener(this);

		radioGroup1.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGroup2.setOnCheckedChangeListener(onCheckedChangeListener);

		intentMap = new Intent(this, AroundMapActivity.class);
		intentWeb = new Intent(this, Web4SignActivity.class);

		// When no series came with the Intent, the series label shows a prompt in the red-to-grey
		// colour list and becomes the trigger for the series picker. Otherwise it gets no click
		// listener here.
		if (cxid == null || cxid.equals("") || cxnameStr == null
				|| cxnameStr.equals("")) {
			ColorStateList csl = getBaseContext().getResources()
					.getColorStateList(R.color.btn_text_color_red2grey);
			if (csl != null) {
				cxname.setTextColor(csl);
			}
			cxname.setText("请输入车系");
			cxname.setOnClickListener(cxnamesetOnClickListener);
		}

		try {
			// The switch has no default, so values outside 0 to 5 leave the layout's image.
			switch (Integer.parseInt(evaluation)) {
			case 0:
				evaluationV.setImageResource(R.drawable.star0);
				break;
			case 1:
				evaluationV.setImageResource(R.drawable.star1);
				break;
			case 2:
				evaluationV.setImageResource(R.drawable.star2);
				break;
			case 3:
				evaluationV.setImageResource(R.drawable.star3);
				break;
			case 4:
				evaluationV.setImageResource(R.drawable.star4);
				break;
			case 5:
				evaluationV.setImageResource(R.drawable.star5);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the series picker for this provider. Request code 200 must match the check in
	 * onActivityResult, or the choice is dropped.
	 */
	private OnClickListener cxnamesetOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SubscribeActivity.this,
					BasePriceQueryCarJXSActivity.class);
			CommonUtils.putExtra(intent, "jxs_id",
					didStr);
			startActivityForResult(intent, 200);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with code 200 replaces cxid and the label; a cancelled picker keeps
		// the previous series.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				cxid = CommonUtils.getExtra(data, "cxid");
				cxnameStr = CommonUtils.getExtra(data, "cxname");
				cxname.setText(cxnameStr);
			}
		}
	}


	private View carNoBeforeView;
	private View shilterView;
	private TextView carNoBefore_hu;
	private TextView carNoBefore_jin;
	private TextView carNoBefore_xin;
	private TextView carNoBefore_chuan;
	private TextView carNoBefore_ning;
	private TextView carNoBefore_ji;
	private TextView carNoBefore_jing;
	private TextView carNoBefore_yun;
	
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
	
	/**
	 * Writes the tapped prefix into the prefix view and closes the panel and overlay. The cast
	 * holds because only TextViews are registered with this listener.
	 */
	private OnClickListener carNoBeforeonClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			car_no_beforeV.setText(((TextView) v).getText().toString());
			shilterView.setVisibility(View.GONE);
			carNoBeforeView.setVisibility(View.GONE);
		}
	};

	/**
	 * Shared by both radio groups; their button ids differ, so one switch records both the booking
	 * type and the sex.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 根据选中项记录取值
			switch (checkedId) {
			case R.id.radio1_1:
				typeStr = "1";
				subBtn.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);
				break;
			case R.id.radio1_0:
				typeStr = "0";
				subBtn.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);
				break;
			// The insurance option first hides all three buttons, then shows one by
			// UserInfo.songbao: "0" shows btn1, "2" shows btn2 and "1" shows subBtn. Any other
			// value leaves none visible.
			case R.id.radio1_2:
				typeStr = "2";
				subBtn.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				if (UserInfo.songbao.equals("0")) {
					btn1.setVisibility(View.VISIBLE);
				} else if (UserInfo.songbao.equals("2")) {
					btn2.setVisibility(View.VISIBLE);
				}else if(UserInfo.songbao.equals("1")) {
					subBtn.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.radio2_1:
				sexStr = "0";
				break;
			case R.id.radio2_2:
				sexStr = "1";
				break;
			}
		}
	};

	/**
	 * Opens the prefix panel with the overlay behind it.
	 */
	private OnClickListener car_no_beforeVOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			shilterView.setVisibility(View.VISIBLE);
			carNoBeforeView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Tapping the overlay closes the panel without changing the prefix.
	 */
	private OnClickListener shilterViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			shilterView.setVisibility(View.GONE);
			carNoBeforeView.setVisibility(View.GONE);
		}
	};

	/**
	 * Routes clicks from the back button, phone, map row, submit button and logo by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.phone2:
			commonUtils.call(null, phone2.getText().toString().trim());
			break;
		case R.id.rl1:
			startActivity(intentMap);
			break;
		case R.id.subBtn:
			// Both checks show a message and break out before any request is built, so nothing is
			// sent without a series and a plate.
			if (cxid == null || cxid.equals("")) {
				commonUtils.showLong("请输入车系");
				break;
			}
			if (TextUtils.isEmpty(car_noV.getText().toString().trim())) {
				commonUtils.showLong("请输入车牌号");
				break;
			}
			Properties pdata = new Properties();

			// va is derived from the endpoint and this same nowtime, and both values are sent
			// together with the form.
			String nowtime = commonUtils.getNowTime();
			String va = commonUtils.va(URL, nowtime);
			pdata.put("nowtime", nowtime);
			pdata.put("va", va);

			pdata.put("uid", UserInfo.uid);
			pdata.put("did", didStr);
			pdata.put("cname", cname.getText().toString().trim());
			// The "cxname" parameter carries the series id, not the displayed name.
			pdata.put("cxname", cxid);
			// Plate is the prefix view's text followed by the edit field's text; for example "X"
			// and "A12345" give "XA12345".
			pdata.put("car_no", car_no_beforeV.getText().toString().trim()
					+ car_noV.getText().toString().trim());
			pdata.put("sex", sexStr);
			pdata.put("type", typeStr);
			pdata.put("ctel", ctel.getText().toString().trim());
			pdata.put("dateid", idStr);
			pdata.put("date", dateStr);
			pdata.put("times", timesStr);
			// A response code of 1 opens the web screen at Config.ip plus the returned "data"
			// path, tagged with this screen's name. finish() then removes the form from the back
			// stack. Any other code shows the server's comment and keeps the form open.
			HttpClientUtils.post(URL, pdata, commonUtils, true,
					new HttpClientUtils.JsonResultHandler() {
						@Override
						public void success(JSONObject jsonObj,
								int responseCode, String responseComment,
								int addPoint) {
							if (responseCode == 1) {
								String urlStr = jsonObj.optString("data");
								intentWeb.putExtra("site", Config.ip + urlStr);
								intentWeb.putExtra("type",
										"SubscribeActivity");
								startActivity(intentWeb);
								finish();
							} else {
								commonUtils.showLong(responseComment);
							}
						}
					});
			break;
		case R.id.logo:
			startActivity(galleryUrlIntent);
			break;
		}
	}

	/**
	 * Reports the resume and pause of this screen to the Umeng analytics agent.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
