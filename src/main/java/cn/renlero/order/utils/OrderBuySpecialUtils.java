/*
 * Turns a server reply about one special-purchase order into screen content on an
 * OrderBuySpecialActivity. The public jsonResultHandler is handed to HttpClientUtils, and its
 * success callback reads the order fields from the reply's data object. It writes them into the
 * activity's views, passes each dealer bid to activity.addView, and then chooses between the
 * waiting view and the bid list. The CommonUtils and activity given to the constructor are kept
 * for the handler's lifetime, so the activity's view fields must exist before a reply is handled.
 */
package cn.renlero.order.utils;

import android.view.View;

import cn.renlero.order.OrderBuySpecialActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBuySpecialUtils {
	private CommonUtils comUtils;
	private OrderBuySpecialActivity activity;
	
	public OrderBuySpecialUtils(CommonUtils comUtils,OrderBuySpecialActivity activity)
	{
		this.comUtils = comUtils;
		this.activity = activity;
	}
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		@Override
		public void success(JSONObject jsonObj,int responseCode,String responseComment,int addPoint) 
		{
			try
			{
				// Any code other than 1 is treated as a failure: the server's message is shown
				// through comUtils and no view is changed.
				if(responseCode != 1)
				{
					comUtils.showLong(responseComment);
				} else
				{
					JSONObject object = jsonObj.optJSONObject("data");
					String order_sn = object.optString("order_sn");
					String status = object.optString("status");
					String create_time = object.optString("create_time");
					String jxs_code = object.optString("jxs_code");
					String cname = object.optString("cname");
					String ctel = object.optString("ctel");
					String caddress = object.optString("caddress");
					String hopedate = object.optString("hopedate");
					String city1 = object.optString("city1");
					String city2 = object.optString("city2");
					String demand = object.optString("demand");
					String reply = object.optString("reply");
					
					String bid_dealer_id = object.optString("bid_dealer_id");

					String id = object.optString("id");
					String name = object.optString("name");//采购车类型
					String color = object.optString("color");//颜色
					String price1 = object.optString("price1");//单价
					String price2 = object.optString("price2");//总价
					String num = object.optString("num");//数量
					String integral = object.optString("integral");//积分
					String pic = object.optString("pic");//图片
					String act = object.optString("act");//活动
					
					
					
					// The picture URL is loaded into logoV through CommonUtils; quantity and
					// points get unit suffixes, so num 2 shows as 2台 and integral 50 shows as 50分.
					CommonUtils.loadImgStatic(activity, pic, activity.logoV, true);
					activity.order_snV.setText("订单号:" + order_sn);
					activity.nameV.setText(name);
					activity.colorV.setText(color);
					activity.price1V.setText(price1);
					activity.integralV.setText(integral + "分");
					activity.price2V.setText(price2);
					activity.numV.setText(num +"台");
					activity.ctelV.setText(ctel);
					activity.create_timeV.setText(create_time);
					activity.hopedateV.setText(hopedate);
					activity.city1V.setText(city1);
					activity.city2V.setText(city2);
					activity.demandV.setText(demand);
					activity.actV.setText(act);
					
					JSONArray dealerlistJsonArr = object.optJSONArray("dealerlist");
					if(dealerlistJsonArr != null)
					{
						for(int i=0;i<dealerlistJsonArr.length();i++)
						{
							// getJSONObject throws if an entry is not an object; the catch below
							// then ends the loop, so later dealers are not added and the
							// visibility switch is skipped.
							JSONObject jsonObjTmp = dealerlistJsonArr.getJSONObject(i);
							String mark = jsonObjTmp.optString("mark");//经销商标题
							String jxs_code_ = jsonObjTmp.optString("jxs_code");//经销商code	
							String price = jsonObjTmp.optString("price");//经销商报价
							String doid = jsonObjTmp.optString("doid");//竞价ID
							String dealer = jsonObjTmp.optString("dealer");//报价说明
							String type = jsonObjTmp.optString("type");//0:特价 	1:降价
							activity.addView(dealer,price,mark,type,doid);
						}
					}
					
					// A missing or empty dealerlist shows the waiting container and hides the list
					// container; one or more entries do the reverse.
					if(dealerlistJsonArr == null || dealerlistJsonArr.length() == 0)
					{
						activity.containerWaitsureGifV.setVisibility(View.VISIBLE);
						activity.containerV.setVisibility(View.GONE);
					} else
					{
						activity.containerWaitsureGifV.setVisibility(View.GONE);
						activity.containerV.setVisibility(View.VISIBLE);
					}
					
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
 
}
