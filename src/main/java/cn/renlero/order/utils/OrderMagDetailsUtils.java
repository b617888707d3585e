/*
 * Holds a result handler for an OrderMagDetailActivity request; its success callback reads logo,
 * uid, name, mobileNo, saler, position, zfbAccountNo and pointMag as strings from the top level of
 * the reply, and optString does not throw when a key is absent.
 */
package cn.renlero.order.utils;

import cn.renlero.order.OrderMagDetailActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import org.json.JSONObject;

public class OrderMagDetailsUtils {
	private CommonUtils comUtils;
	private OrderMagDetailActivity activity;
	
	public OrderMagDetailsUtils(CommonUtils comUtils,OrderMagDetailActivity activity)
	{
		this.comUtils = comUtils;
		this.activity = activity;
	}
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		@Override
		public void success(JSONObject jsonObj) 
		{
			try
			{
				String logoimg = jsonObj.optString("logo");				
				String oid = jsonObj.optString("uid");
				String lotNo = jsonObj.optString("name");
				String mobileNo = jsonObj.optString("mobileNo");
				String saler = jsonObj.optString("saler");
				String position = jsonObj.optString("position");
				String zfbAccountNo = jsonObj.optString("zfbAccountNo");
				String pointMag = jsonObj.optString("pointMag");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
 
}
