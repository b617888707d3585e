/*
 * Edits one profile field chosen by the "key" extra and posts the new value to the server.
 * onCreate reads key and value from the intent and shows a text box, switching to a gender radio
 * group for "sex" and adding a date picker for "birthday"; in both cases the text box, shown or
 * hidden, still carries the chosen value. The done button's listener picks an endpoint and
 * parameter name from key and sends a JSON POST through Volley. On a success flag it copies the
 * trimmed text into the matching UserInfo field and closes the screen. gender is shared state:
 * onCreate and the radio listener write it, and the done listener reads it.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyInfoModifyActivity extends MyActivity {

	/**
	 * Built in onCreate with this activity; used to show the server message and handed to the
	 * Volley error listener.
	 */
	public CommonUtils comUtils;

	/**
	 * key selects the edited field (sex, birthday, name, nickname or alipay are handled); value is
	 * the current value used to prefill the widgets.
	 */
	private String key;
	private String value;

	private EditText contentV;
	private RadioGroup contentSexV;
	private RadioButton sexSecretV;
	private RadioButton sexManV;
	private RadioButton sexWomanV;
	private DatePicker contentDateV;

	/**
	 * Server code for the chosen gender: "0" for 保密, "1" for 男, "2" for 女. It stays null until
	 * value matches one of these or a button is checked.
	 */
	private String gender;

	private TextView headerTitleV;
	private View rightImgBtnV;
	private ImageView rightImgV;
	private ImageView backBtnV;

	private ImageView back;
	private TextView title;

	private TextView right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_myinfo_modify);

		comUtils = new CommonUtils(this, null);

		// key must be present, because every branch below calls key.equals on it.
		key = CommonUtils.getExtra(getIntent(), "key");
		value = CommonUtils.getExtra(getIntent(), "value");

		// 初始化
		contentV = (EditText) findViewById(R.id.contentV);
		contentSexV = (RadioGroup) findViewById(R.id.contentSexV);

		sexSecretV = (RadioButton) findViewById(R.id.sexSecretV);
		sexManV = (RadioButton) findViewById(R.id.sexManV);
		sexWomanV = (RadioButton) findViewById(R.id.sexWomanV);

		contentDateV = (DatePicker) findViewById(R.id.contentDateV);
		contentDateV.setCalendarViewShown(false);// 不显示日历

		// For name, nickname and alipay this prefilled box is the whole editing UI; the sex branch
		// overwrites its text below.
		contentV.setText(value);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("信息修改");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setText("完成");
		// rightBtnVOnClickListener is a field initialised when the activity object is constructed,
		// so it is already set before onCreate runs.
		right_tv.setOnClickListener(rightBtnVOnClickListener);

		// 性别
		if (key.equals("sex")) {
			contentV.setVisibility(View.GONE);
			contentSexV.setVisibility(View.VISIBLE);
			// The text is cleared so the checked listener below can refill it. Pre-checking
			// happens before that listener is attached, so the preselected text and gender are set
			// here directly.
			contentV.setText("");

			// The three checks are independent; a value matching none of them leaves every button
			// unchecked and gender null.
			if (value.equals("保密")) {
				sexSecretV.setChecked(true);
				contentV.setText("保密");
				gender = "0";
			}
			if (value.equals("男")) {
				sexManV.setChecked(true);
				contentV.setText("男");
				gender = "1";
			}
			if (value.equals("女")) {
				sexWomanV.setChecked(true);
				contentV.setText("女");
				gender = "2";
			}
		}
		// Each later choice rewrites both the text box, whose text becomes UserInfo.sex on
		// success, and gender, which is the value the request sends.
		contentSexV
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.sexSecretV:
							contentV.setText("保密");
							gender = "0";
							break;
						case R.id.sexManV:
							contentV.setText("男");
							gender = "1";
							break;
						case R.id.sexWomanV:
							contentV.setText("女");
							gender = "2";
							break;
						default:
							break;
						}
					}
				});

		// 生日
		if (key.equals("birthday")) {
			try {
				// The text box stays visible above the picker, cut to one line with 10-pixel
				// margins, and mirrors the picked date.
				contentV.setLines(1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
				contentV.setLayoutParams(lp);

				contentDateV.setVisibility(View.VISIBLE);

				// Defaults to today from a Chinese-locale calendar; a non-empty value overrides
				// it.
				Calendar c = Calendar.getInstance(Locale.CHINA);
				int year = c.get(Calendar.YEAR);
				int monthOfYear = c.get(Calendar.MONTH);
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				if (value != null && !value.equals("")) {
					// value is read as yyyy-MM-dd: "1990-03-07" gives year 1990, month index 2
					// (Calendar months start at 0) and day 7. A shorter or non-numeric value
					// throws, and the catch below skips the rest of the birthday setup, including
					// init.
					year = Integer.parseInt(value.substring(0, 4));
					monthOfYear = Integer.parseInt(value.substring(5, 7)) - 1;
					dayOfMonth = Integer.parseInt(value.substring(8, 10));
				}

				// init only sets the starting date; the text box changes only when the user moves
				// the picker, so an untouched picker submits the original value.
				contentDateV.init(year, monthOfYear, dayOfMonth,
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Zero-pads month and day so the text keeps the yyyy-MM-dd shape
								// parsed above: picker values 1990, 2, 7 give "1990-03-07".
								String month = "" + (monthOfYear + 1);
								if (monthOfYear + 1 < 10) {
									month = "0" + (monthOfYear + 1);
								}
								String day = "" + dayOfMonth;
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								}
								contentV.setText(year + "-" + month + "-" + day);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener rightBtnVOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				// Each handled key sets one parameter and its endpoint; url stays empty when key
				// matches none of them.
				String url = "";

				Map<String, String> params = new HashMap<String, String>();

				// 性别
				if (key.equals("sex")) {
					params.put("gender", gender);
					url = VolleyUtils1.getAbsoluteUrl("dealer/update-gender");
				}

				// 生日
				if (key.equals("birthday")) {
					params.put("birthday", contentV.getText().toString().trim());
					url = VolleyUtils1.getAbsoluteUrl("dealer/update-birthday");
				}

				// 真实姓名
				if (key.equals("name")) {
					params.put("realName", contentV.getText().toString().trim());
					url = VolleyUtils1.getAbsoluteUrl("dealer/update-realname");
				}

				// 昵　称
				if (key.equals("nickname")) {
					params.put("display", contentV.getText().toString().trim());
					url = VolleyUtils1.getAbsoluteUrl("dealer/update-display");
				}

				// 支付宝账号
				if (key.equals("alipay")) {
					params.put("alipay", contentV.getText().toString().trim());
					url = VolleyUtils1.getAbsoluteUrl("dealer/update-alipay");
				}

				// The map becomes the JSON body, so for the sex key the server receives
				// {"gender":"1"} when 男 is chosen.
				JSONObject paramsJson = new JSONObject(params);
				JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(
						Request.Method.POST, url, paramsJson,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// The server message is shown whether or not the update
									// succeeded; only a true success flag updates UserInfo and
									// closes the screen.
									comUtils.showLong(response
											.optString("message"));
									if (response.optBoolean("success")) {
										// The cache is filled from the text box, not from params,
										// which is why the sex branch keeps the box text in step
										// with gender.
										if (key.equals("sex")) {
											UserInfo.sex = contentV.getText()
													.toString().trim();
										}
										if (key.equals("birthday")) {
											UserInfo.birthday = contentV
													.getText().toString()
													.trim();
										}
										if (key.equals("name")) {
											UserInfo.name = contentV.getText()
													.toString().trim();
										}
										if (key.equals("nickname")) {
											UserInfo.nickname = contentV
													.getText().toString()
													.trim();
										}
										if (key.equals("alipay")) {
											UserInfo.alipay = contentV
													.getText().toString()
													.trim();
										}
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new VolleyUtils1(comUtils,null).errorListener) {
					// Headers come from the static map in VolleyUtils1. Each call writes the
					// current UserInfo.T2_token into it, so every later request that reads the map
					// sees that token.
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						VolleyUtils1.getHeaders4Json.put(
								"EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
						return VolleyUtils1.getHeaders4Json;
					}
				};
				// Added to the shared Volley queue; the callbacks above run later, after onClick
				// has returned.
				VolleyUtils1.getInstance().add(stringRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below for each visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
