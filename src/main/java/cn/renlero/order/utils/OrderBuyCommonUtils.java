/*
 * Fills the order-detail screen of OrderBuyCommonActivity from a server response. The handler is a
 * public field meant to be passed to HttpClientUtils as the result callback. It writes straight
 * into the activity's view fields, wires the customer and dealer phone numbers to comUtils.call1,
 * and shows the sales section unless the status marks the order as unconfirmed.
 */
package cn.renlero.order.utils;

import android.view.View;

import cn.renlero.order.OrderBuyCommonActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.utils.FenAndYuan;

import org.json.JSONObject;

public class OrderBuyCommonUtils{

	private CommonUtils comUtils;
	private OrderBuyCommonActivity activity;
	
	public OrderBuyCommonUtils(CommonUtils comUtils,OrderBuyCommonActivity activity){ 
		this.comUtils = comUtils;
		this.activity = activity;
	}
	/*
	 * 加载数据回复
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		@Override
		public void success(JSONObject jsonObj, int responseCode, String responseComment, int addPoint) {
			try{
				if (responseCode != 1) {
					comUtils.showLong(responseComment);
				} else {
					// If "data" is absent, object is null and the next call throws; the outer
					// catch then leaves every view unchanged.
					final JSONObject object = jsonObj.optJSONObject("data");
					
					// These locals are final because the click listeners below capture ctel and
					// dtel.
					final String order_sn = object.optString("order_sn");
					final String status = object.optString("status");
					final String create_time = object.optString("create_time");
					
					final String jxs_code = object.optString("jxs_code");
					final String cname = object.optString("cname");
					final String ctel = object.optString("ctel");
					final String caddress = object.optString("caddress");
					final String hopedate = object.optString("hopedate");
					final String city1 = object.optString("city1");
					final String city2 = object.optString("city2");
					final String demand = object.optString("demand");
					final String reply = object.optString("reply");
					
					final String bid_dealer_id = object.optString("bid_dealer_id");
					final String id = object.optString("id");
					final String name = object.optString("name");
					final String color = object.optString("color");
					final String price1 = object.optString("price1");
					final String price2 = object.optString("price2");
					final String num = object.optString("num");
					final String integral = object.optString("integral");
					final String pic = object.optString("pic");
					
					final String dealer = object.optString("dealer");
					final String daddress = object.optString("daddress");
					final String times = object.optString("times");
					final String dtousu = object.optString("dtousu");
					
					final String sales = object.optString("sales");
					final String dtel = object.optString("dtel");
					
					CommonUtils.loadImgStatic(activity, pic, activity.logoV, true);
					activity.statusV.setText(status);
					activity.order_snV.setText("订单号:" + order_sn );
					activity.nameV.setText(name);
					activity.colorV.setText(color);
					// If yuan2Wan throws on text it cannot convert, the raw price string is shown
					// instead, with no "元" suffix.
					try{
						activity.price1V.setText(FenAndYuan.yuan2Wan(price1) + "元");
					}catch(Exception e){
						e.printStackTrace();
						activity.price1V.setText(price1);
					}
					activity.integralV.setText(integral + "分");
					try{
						activity.price2V.setText(FenAndYuan.yuan2Wan(price2) + "元");
					}catch(Exception e){
						e.printStackTrace();
						activity.price2V.setText(price2);
					}
					activity.numV.setText(num + "台");
					activity.ctelV.setText(ctel);
					activity.create_timeV.setText(create_time);
					activity.hopedateV.setText(hopedate);
					activity.city1V.setText(city1);
					activity.city2V.setText(city2);
					activity.demandV.setText(demand);
					activity.dealerV.setText(dealer);
					activity.daddressV.setText(daddress);
					activity.timesV.setText(times);
					activity.dtousuV.setText(dtousu);
					activity.replyV.setText(reply);
					
					activity.ctelV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							comUtils.call1(ctel);
						}
					});
					
					// The sales layout is only ever made visible here, never hidden, so a layout
					// already visible stays visible when the status contains the unconfirmed text.
					if(status.indexOf("未确认") != -1){
						//如果订单状态为未确认则不显示销售信息
					}else{
						activity.salesLayout.setVisibility(View.VISIBLE);
						if(sales != null) {
							activity.salesV.setText(sales);
						}
						if(dtel != null) {
							activity.dtelV.setText(dtel);
							activity.dtelV.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									comUtils.call1(dtel);
								}
							});
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
