/*
 * Shows an order-evaluation screen for one order and lets the user post a good or bad rating with
 * a note. onCreate wires the header and widgets, then sends a detail request whose callback fills
 * the text views and overwrites the order fields. The radio group records the chosen rating in
 * typePingjia, and the submit button posts that rating with the trimmed note and closes the screen
 * on success. onResume and onPause report the screen session to Umeng analytics.
 */
package cn.renlero.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.json.JSONObject;

public class OrderPingjiaDetailActivity extends InstrumentedActivity {

	public CommonUtils comUtils;
	private TextView headerTitleV, rightBtnV, btnPingjiaSubmit;
	private View rightImgBtnV;
	private ImageView rightImgV, backBtnV;

	private TextView dealerV;
	private TextView cxnameV; 
	private TextView cnameV; 
	private TextView ctelV; 
	private TextView timeV; 
	private TextView discountV; 
	private EditText inputEditText; 
	private RadioGroup pingjiaGroup;

	/**
	 * Starts as the "oid" intent extra, but the detail callback replaces it with the server's
	 * value, so a submit after loading sends the server's oid.
	 */
	private String oid;
	private String pin;
	private String URL = "method=orderbInfo";

	private String status1 = "";
	private String service_id = "";
	private String status2 = "";
	private String create_time = "";
	private String end_time = "";

	private String cname = "";
	private String ctel = "";
	private String sex = "";
	private String cxname = "";
	private String main_types = "";
	private String discount = "";
	private String dealer = "";
	private String daddress = "";
	private String jxs_time = "";
	private String jxs_tousu = "";
	private String jxs_cate = "";
	private String type = "";
	private String main_type = "";
	private String time = "";
	private String sales = "";
	private String dtel = ""; 
	
	/**
	 * Stays "" until a radio button is checked, then holds "0" for good or "1" for bad; a submit
	 * with no choice posts the empty string as the type.
	 */
	private String typePingjia = ""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pingjia_details);
		comUtils = new CommonUtils(this, null);
		oid = CommonUtils.getExtra(getIntent(), "oid");
		pin = CommonUtils.getExtra(getIntent(), "pin");

		// 初始化Header
		backBtnV = (ImageView) findViewById(R.id.backBtnV);
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);
		headerTitleV.setText("评价");
		rightBtnV = (TextView) findViewById(R.id.rightBtnV);
		rightBtnV.setText("");
		rightImgV = (ImageView) findViewById(R.id.rightImgV);
		rightImgBtnV = findViewById(R.id.rightImgBtnV);
		rightImgBtnV.setVisibility(View.GONE);
		backBtnV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		CommonUtils.onTouchChangeBackgroud(backBtnV);

		// 初始化控件
		btnPingjiaSubmit = (TextView) findViewById(R.id.btnPingjiaSubmit);
		dealerV = (TextView) findViewById(R.id.dealerV);
		cxnameV = (TextView) findViewById(R.id.cxnameV);
		cnameV = (TextView) findViewById(R.id.cnameV);
		ctelV = (TextView) findViewById(R.id.ctelV);
		timeV = (TextView) findViewById(R.id.timeV);
		discountV = (TextView) findViewById(R.id.discountV);
		inputEditText = (EditText) findViewById(R.id.inputEditText);
		pingjiaGroup = (RadioGroup) findViewById(R.id.pingjiaGroup);
		pingjiaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				  switch(checkedId){  
                  case R.id.pingjiaGood:  
                	  typePingjia = "0";
                      break;  
                  case R.id.pingjiaBad:  
                	  typePingjia = "1";
                      break;    
                  default:  
                      break;  
              }  
				
			}
		});

		// 初始化控件
		btnPingjiaSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming makes a whitespace-only note count as empty, and the same trimmed text
				// is what gets posted.
				if (inputEditText.getText().toString().trim().equals("")) {
					comUtils.showLong("请留下宝贵的一笔");
				} else {

					// Properties is a Hashtable, so each value put here must be non-null or put
					// throws NullPointerException.
					Properties pdata = new Properties();
					pdata.put("uid", UserInfo.uid);
					pdata.put("oid", OrderPingjiaDetailActivity.this.oid);
					pdata.put("type", typePingjia);
					pdata.put("note", inputEditText.getText().toString().trim());
					
					// The server's message is shown in every case, but the screen closes only on
					// code 1, so the user can edit and retry after a failure.
					HttpClientUtils.post("method=orderBevaluation", pdata, comUtils,
							false, new HttpClientUtils.JsonResultHandler() {
								@Override
								public void success(JSONObject jsonObj,
										int responseCode, String responseComment,
										int addPoint) {
									comUtils.showLong(responseComment);
									if (responseCode == 1) {
										finish();
									}
								};
							});
				}
			}
		});

		// 加载数据
		Properties pdata = new Properties();
		pdata.put("uid", UserInfo.uid);
		pdata.put("oid", OrderPingjiaDetailActivity.this.oid);
		// Runs once per onCreate with the same uid and oid as the submit request; its result fills
		// the views and overwrites the string fields above.
		HttpClientUtils.post(URL, pdata, comUtils, false,
				new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						// If the request failed or the response has no "data" object, the server
						// message is shown and nothing is filled in.
						JSONObject object = jsonObj.optJSONObject("data");
						if (responseCode != 1 || object == null) {
							comUtils.showLong(responseComment);
							return;
						}

						// optString returns "" for a missing key, so absent fields show as empty
						// text rather than "null".
						oid = object.optString("oid");
						status1 = object.optString("status1");
						service_id = object.optString("service_id");
						status2 = object.optString("status2");
						create_time = object.optString("create_time");
						end_time = object.optString("end_time");

						cname =object.optString("cname");
						ctel = object.optString("ctel");
						sex = object.optString("sex");
						cxname = object.optString("cxname");
						main_types = object.optString("main_types");
						discount = object.optString("discount");
						dealer = object.optString("dealer");
						daddress = object.optString("daddress");
						jxs_time = object.optString("jxs_time");
						jxs_tousu = object.optString("jxs_tousu");
						jxs_cate = object.optString("jxs_cate");
						type = object.optString("type");
						main_type = object.optString("main_type");
						time = object.optString("time");
						sales = object.optString("sales");
						dtel = object.optString("dtel");

						dealerV.setText(dealer);
						cxnameV.setText(cxname);
						// Name and sex are joined with no separator.
						cnameV.setText(cname + sex);
						ctelV.setText(ctel);
						timeV.setText("预约时段：" + time);
						// Only the exact string "10" gets the full-price label; any other value
						// gets the suffix, e.g. "8.5" shows as "8.5折" and "" shows as just "折".
						if (discount.equals("10")) {
							discountV.setText("全价");
						} else {
							discountV.setText(discount + "折");
						}
					}
				});

	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
