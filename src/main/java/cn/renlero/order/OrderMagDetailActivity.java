/*
 * Shows the details of one maintenance order. onCreate reads the order id and a "pin" flag from
 * the launching intent, binds the views, and posts the user id and order id to the order-info
 * method. The success callback parses the response's "data" object into the String fields and
 * fills the views. The fields are shared with the click listeners, which read them when clicked,
 * so the rating button forwards whatever has loaded by then. onResume and onPause report the
 * screen's session to the analytics agent.
 */
package cn.renlero.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.order.utils.OrderMagDetailsUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.json.JSONObject;

public class OrderMagDetailActivity extends InstrumentedActivity {
	public CommonUtils comUtils = null;
	private OrderMagDetailsUtils orderMagDetailsUtils = null;
	/**
	 * Only the method part of the request is given here; it is passed as the first argument to
	 * HttpClientUtils.post.
	 */
	private String URL = "method=orderbInfo";

	private TextView headerTitleV;
	private TextView rightBtnV;
	private ImageView rightImgV;
	private ImageView backBtnV;
	private View rightImgBtnV;
	private TextView btnPingjia;
	private LinearLayout layoutBottom;

	private TextView oidV; // 订单编号
	private TextView main_typeV; // 预约保养类型
	private TextView cxnameV; // 车系
	private TextView cnameV; // 联系人
	private TextView ctelV; // 联系人电话
	private TextView timeV; // 预约时段
	private TextView discountV; // 折扣
	private TextView create_timeV; // 申请时间
	private ImageView typeV; // 4S或综合店
	private TextView dealerV; // 经销商
	private TextView salesV; // 顾问
	private TextView salesPhoneV; // 顾问电话
	private TextView daddressV; // 经销商地址
	private TextView jxs_tousuV; // 客服电话
	private TextView jxs_timeV; // 服务时间
	/**
	 * Taken from the intent extra and compared with "1" in the response callback to decide whether
	 * the bottom bar is shown.
	 */
	private String pin = "";
	/**
	 * Set first from the intent extra, then replaced with the oid returned in the response.
	 */
	private String oid = "";// 订单ID
	private TextView car_no;// 车牌
	private String status1 = "";// 订单状态
	private String service_id = "";// 服务大类
	private String status2 = "";// 订单审核
	private String create_time = "";// 申请时间
	private String end_time = "";// 服务完成时间
	private String cname = "";// 联系人姓名
	private String ctel = "";// 联系人手机
	private String sex = "";// 联系人性别
	private String cxname = "";// 车系
	private String main_types = "";// 保养类型
	private String discount = "";// 折扣
	private String dealer = "";// 经销商名称
	private String daddress = "";// 经销商地址
	private String jxs_time = "";// 经销商服务时间
	private String jxs_tousu = "";// 经销商投诉电话
	private String jxs_cate = "";// 经销商类别
	private String type = "";// 经销商类型(4S 或 综合店)
	private String main_type = "";// 保养类别
	private String time = "";// 预约时段
	private String sales = "";// 顾问
	private String dtel = "";// 顾问电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_mag_details);
		// Shared by the HTTP request and by the listeners that place phone calls.
		comUtils = new CommonUtils(this, null);
		orderMagDetailsUtils = new OrderMagDetailsUtils(comUtils, this);

		oid = CommonUtils.getExtra(getIntent(), "oid");
		pin = CommonUtils.getExtra(getIntent(), "pin");

		backBtnV = (ImageView) findViewById(R.id.backBtnV);
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);
		headerTitleV.setText("订单详情");
		rightBtnV = (TextView) findViewById(R.id.rightBtnV);
		rightBtnV.setText("");
		rightImgV = (ImageView) findViewById(R.id.rightImgV);
		rightImgBtnV = findViewById(R.id.rightImgBtnV);
		// The header here uses only the back button and the title, so the right image button is
		// hidden.
		rightImgBtnV.setVisibility(View.GONE);
		backBtnV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		CommonUtils.onTouchChangeBackgroud(backBtnV);

		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		
		btnPingjia = (TextView) findViewById(R.id.btnPingjia);
		// The listener reads the fields when clicked, not when registered. A tap before the
		// response arrives forwards the initial empty strings.
		btnPingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toIntent = new Intent(getBaseContext(),OrderPingjiaDetailActivity.class);
				CommonUtils.putExtra(toIntent, "oid", oid);
				CommonUtils.putExtra(toIntent, "dealer", dealer);
				CommonUtils.putExtra(toIntent, "time", time);
				CommonUtils.putExtra(toIntent, "discount", discount);
				CommonUtils.putExtra(toIntent, "cxname", cxname);
				CommonUtils.putExtra(toIntent, "cname", cname);
				CommonUtils.putExtra(toIntent, "sex", sex);
				CommonUtils.putExtra(toIntent, "ctel", ctel);
				startActivity(toIntent);
			}
		});
		
		oidV = (TextView) findViewById(R.id.oidV);
		main_typeV = (TextView) findViewById(R.id.main_typeV);
		cxnameV = (TextView) findViewById(R.id.cxnameV);
		cnameV = (TextView) findViewById(R.id.cnameV);
		ctelV = (TextView) findViewById(R.id.ctelV);
		timeV = (TextView) findViewById(R.id.timeV);
		discountV = (TextView) findViewById(R.id.discountV);
		create_timeV = (TextView) findViewById(R.id.create_timeV);
		car_no = (TextView) findViewById(R.id.car_no);
		typeV = (ImageView) findViewById(R.id.typeV);
		dealerV = (TextView) findViewById(R.id.dealerV);
		salesV = (TextView) findViewById(R.id.salesV);
		salesPhoneV = (TextView) findViewById(R.id.salesPhoneV);
		daddressV = (TextView) findViewById(R.id.daddressV);
		jxs_tousuV = (TextView) findViewById(R.id.jxs_tousuV);
		jxs_timeV = (TextView) findViewById(R.id.jxs_timeV);

		// 请求订单详情的参数
		Properties pdata = new Properties();
		// Request parameters: the logged-in user's id and the order id from the intent.
		pdata.put("uid", UserInfo.uid);
		pdata.put("oid", oid);

		// Nothing on screen beyond the static header is filled until this success callback runs.
		HttpClientUtils.post(URL, pdata, comUtils, false,
				new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {

						// The order fields are nested under the response's "data" key, not at its
						// top level.
						JSONObject object = jsonObj.optJSONObject("data");

						// optString returns "" for a missing key, so the equals checks below see
						// an empty string rather than null.
						oid = object.optString("oid");// 订单ID
						status1 = object.optString("status1");// 订单状态
						service_id = object.optString("service_id");// 服务大类
						status2 = object.optString("status2");// 订单审核
						create_time = object.optString("create_time");// 申请时间
						end_time = object.optString("end_time");// 服务完成时间
						cname = object.optString("cname");// 联系人姓名
						ctel = object.optString("ctel");// 联系人手机
						sex = object.optString("sex");// 联系人性别
						cxname = object.optString("cxname");// 车系
						main_types = object.optString("main_types");// 保养类型
						discount = object.optString("discount");// 折扣
						dealer = object.optString("dealer");// 经销商名称
						daddress = object.optString("daddress");// 经销商地址
						jxs_time = object.optString("jxs_time");// 经销商服务时间
						jxs_tousu = object.optString("jxs_tousu");// 经销商投诉电话
						jxs_cate = object.optString("jxs_cate");// 经销商类别
						type = object.optString("type");// 经销商类型(4S 或 综合店)
						main_type = object.optString("main_type");// 保养类别
						time = object.optString("time");// 预约时段
						sales = object.optString("sales");// 顾问
						dtel = object.optString("dtel");// 顾问电话

						oidV.setText("订单号：" + oid); // 订单编号
						main_typeV.setText(main_type); // 预约保养类型
						// The plate number is shown directly and is not kept in a field, so it is
						// not forwarded to the rating screen.
						car_no.setText(object.optString("car_no"));
						cxnameV.setText(cxname); // 车系
						// Name and sex are joined with no separator; cname "Li" and sex "X"
						// display as "LiX".
						cnameV.setText(cname + sex); // 联系人
						ctelV.setText(ctel); // 联系人电话
						timeV.setText("预约时段：" + time); // 预约时段

						// A discount of "10" is shown as the full-price label. Any other value
						// gets the discount suffix, so "8.5" displays as "8.5折".
						if (discount.equals("10")) {
							discountV.setText("全价");// 折扣
						} else {
							discountV.setText(discount + "折");// 折扣
						}

						create_timeV.setText("申请时间：" + create_time); // 申请时间

						// INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
						if(pin.equals("1")) {
							layoutBottom.setVisibility(View.VISIBLE);
						} else {
							layoutBottom.setVisibility(View.INVISIBLE);
						}

						// Any type other than these two leaves the image background as the layout
						// defines it.
						if (type.equals("4S")) { // 4S或综合店
							typeV.setBackgroundResource(R.drawable.dealer_4s);
						} else if (type.equals("综合店")) {
							typeV.setBackgroundResource(R.drawable.dealer_all);
						}

						dealerV.setText(dealer); // 经销商
						daddressV.setText("地址：" + daddress); // 经销商地址
						jxs_tousuV.setText("电话：" + jxs_tousu); // 客服电话
						// The dial listener reads the field jxs_tousu at click time, so it always
						// dials the number from the latest response.
						jxs_tousuV.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										// 跳转到拨打电话界面
										comUtils.call1(jxs_tousu);

									}
								});
						jxs_timeV.setText("服务时间：" + jxs_time); // 服务时间

						// 8 and 0 are View.GONE and View.VISIBLE. Unconfirmed or cancelled orders
						// hide the advisor phone and show a pending advisor. Every other status
						// shows the advisor, the phone, and a listener that dials dtel.
						if (status1.equals("未确认") || status1.equals("已取消")) {// 顾问和顾问电话是否显示
							salesPhoneV.setVisibility(8);
							salesV.setText("服务顾问：" + "待确认");
						} else {
							salesPhoneV.setVisibility(0);
							salesV.setText("服务顾问：" + sales);
							salesPhoneV.setText("联系电话：" + dtel);
							salesPhoneV
									.setOnClickListener(new View.OnClickListener() {

												public void onClick(View v) {
													comUtils.call1(dtel);
												}
											});
						}
					}
				});
	}

	/**
	 * Paired with onPause so the analytics agent can time how long the screen is visible.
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
