/*
 * Turns a JSON array of coupons from a Volley response into one string map per coupon. Each map
 * also gets three display strings built here: a service-type line, an HTML validity period and a
 * note on car requirements. The page goes to the owning activity's UI handler under a message code
 * picked by QueryStatus, and the pull-down refresh is ended in a finally block. The adapter
 * handler binds each map to a recycled row and renders the two HTML strings through Html.fromHtml.
 * It colours the row red when the activity's filter is empty and grey when it is not.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.MyTicketActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTicketUtils {
	private CommonUtils comUtils;
	private MyTicketActivity activity;
	
	public MyTicketUtils(CommonUtils utils,MyTicketActivity act){
		this.comUtils = utils;
		this.activity = act;
	}
	
	public Response.Listener<String> jsonHandlerByVolley4CouponList = new Response.Listener<String>() {
		//成功返回后执行的部分
		@Override
		public void onResponse(String response) {
			try {
				Log.d("ssss", response);
				// Each response builds a fresh list, so a page already sent to the handler is not
				// changed by later responses.
				List<Map<String,String>> dataListCurrentPage = new ArrayList<Map<String,String>>();
				
				// One builder serves every coupon and is emptied before each service line is
				// built.
				StringBuilder sb = new StringBuilder();
				JSONArray jsonArray = new JSONArray(response);
				if(jsonArray != null){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj = jsonArray.getJSONObject(i);
						String id = obj.optString("id");
						String code = obj.optString("code");
						String usedAt = obj.optString("usedAt");
						String couponName = obj.optString("couponName");
						String couponTitle = obj.optString("couponTitle");
						String couponMoney = obj.optString("couponMoney");
						String couponKindName = obj.optString("couponKindName");
						// A missing "couponTimeLimit" object is read as empty, giving empty start
						// and end dates.
						JSONObject timeLimitObj = CommonUtils.optJSONObject(obj, "couponTimeLimit");
						String couponTimeLimitStart = timeLimitObj.optString("start");
						String couponTimeLimitEnd = timeLimitObj.optString("end");
						String couponTimeout = obj.optString("couponTimeout");
						String couponCanRepeat = obj.optString("couponCanRepeat");
						String couponCanShare = obj.optString("couponCanShare");
						
						String couponUsageCycle = obj.optString("couponUsageCycle");
						String couponCarValid = obj.optString("couponCarValid");
						
					    //业务类型
						sb.setLength(0);
						sb.append("业务类型:");
						// A missing "couponServices" array is read as an empty one.
						JSONArray servicesArray = obj.optJSONArray("couponServices");
						if(servicesArray == null){
							servicesArray = new JSONArray();
						}
						// An element that is not an object gives null, and the exception that
						// follows ends parsing of the whole response in the catch block.
						for(int j=0;j<servicesArray.length();j++){
							JSONObject obj1 = servicesArray.optJSONObject(j);
							sb.append(obj1.optString("text"));
							sb.append("、");
						}
						// Removes the last character. For services "A" and "B" the line ends "A、B"
						// with no trailing separator, and with no services the trailing colon
						// itself is removed.
						sb.deleteCharAt(sb.length()-1);
						String couponServices = sb.toString();
				        
				        //Coupon使用年限
				        String couponTimeLimit = "";
				        // With no start date, end E gives "有效期至：<br/>E". With start S it gives
				        // "有效期：<br/>S-<br/>E". The breaks become line breaks when the row renders
				        // the string as HTML.
				        if(couponTimeLimitStart.length() == 0){
				        	couponTimeLimit = "有效期至：<br/>"+couponTimeLimitEnd;
				        }else{
				        	couponTimeLimit = "有效期：<br/>"+couponTimeLimitStart+"-<br/>"+couponTimeLimitEnd;
				        }
				        
				        //Coupon车辆要求
				        String couponCarValidString = "";
				        // NONE and any value other than HAS or IS leave the note empty.
				        if(couponCarValid.equals("NONE")){
				        	couponCarValidString = "";
				        }else if(couponCarValid.equals("HAS")){
				        	couponCarValidString = "需要拥有认证车辆";
				        }else if(couponCarValid.equals("IS")){
				        	couponCarValidString = "需要认证车辆才能使用";
				        }
				        
						Map<String,String> map = new HashMap<String,String>();
						map.put("id", id);
						map.put("code", code);
						map.put("usedAt", usedAt);
						map.put("couponName", couponName);
						map.put("couponTitle", couponTitle);
						map.put("couponMoney", couponMoney);
						map.put("couponKindName", couponKindName);
						map.put("couponTimeLimitStart", couponTimeLimitStart);
						map.put("couponTimeLimitEnd", couponTimeLimitEnd);
						map.put("couponTimeout", couponTimeout);
						map.put("couponCanRepeat", couponCanRepeat);
						map.put("couponCanShare", couponCanShare);
						map.put("couponUsageCycle", couponUsageCycle);
						map.put("couponCarValid", couponCarValid);
						
						map.put("couponServices", couponServices);
						map.put("couponTimeLimit", couponTimeLimit);
						map.put("couponCarValidString", couponCarValidString);
						
						dataListCurrentPage.add(map);
					}
				}
				
				// The adapter is told to refresh before the handler receives the new page.
				activity.myAdapter.notifyDataSetChanged();
				Message msg;
				// QueryStatus 0 sends message 0, 1 sends message 2, and 2 sends message 1 and ends
				// the refresh at once. Other values send nothing.
				switch(activity.QueryStatus){
					case 0:
						msg = activity.mUIHandler.obtainMessage(0);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 1:
						msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 2:
						msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						activity.mPullDownView.RefreshComplete();
						break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs after both success and failure, so the pull-down view always leaves its
				// refreshing and loading state.
				activity.mPullDownView.RefreshComplete();
				activity.mPullDownView.notifyDidMore("");
			}
		}//response
	}; 
	
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler(){

		/* (non-Javadoc)
		 * @see cn.renlero.utils.adapter.AdapterUtils.AdapterHandler#getView(int, android.view.View, android.view.ViewGroup, java.util.List, android.view.LayoutInflater, android.app.Activity)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHolderItem holder = null;
				// A new row is inflated only when no recycled view is supplied, and its child
				// views are cached in the tag.
				if (convertView == null) {
					holder = new ViewHolderItem();
					convertView = mInflater.inflate(R.layout.item_my_ticket_list, null);
					holder.layoutBG = (LinearLayout) convertView.findViewById(R.id.layoutBG);
					holder.couponTitleV = (TextView) convertView.findViewById(R.id.couponTitleV);
					holder.couponCarValidStringV = (TextView) convertView.findViewById(R.id.couponCarValidStringV);
					holder.couponMoneyBV = (TextView) convertView.findViewById(R.id.couponMoneyBV);
					holder.couponMoneyV = (TextView) convertView.findViewById(R.id.couponMoneyV);
					holder.couponTimeLimitV = (TextView) convertView.findViewById(R.id.couponTimeLimitV);
					holder.couponServicesV = (TextView) convertView.findViewById(R.id.couponServicesV);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderItem) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);
				
				// Every key read here is filled by the listener from optString or string
				// concatenation, so these lookups do not yield null for its maps.
				holder.couponTitleV.setText(map.get("couponTitle").toString());
				holder.couponCarValidStringV.setText(map.get("couponCarValidString").toString());
				holder.couponMoneyV.setText(map.get("couponMoney").toString());
				holder.couponTimeLimitV.setText(Html.fromHtml(map.get("couponTimeLimit").toString()));
				holder.couponServicesV.setText(Html.fromHtml(map.get("couponServices").toString()));
				
				//-----------------------区别显示-----------------------
				// 未过期
				if (activity.filter.equals("")) {
					holder.couponMoneyBV.setTextColor(Color.parseColor("#CD3943"));
					holder.couponMoneyV.setTextColor(Color.parseColor("#CD3943"));
					holder.layoutBG.setBackgroundResource(R.drawable.myticket_item_red);
				} else {
					holder.couponMoneyBV.setTextColor(Color.parseColor("#B4B4B4"));
					holder.couponMoneyV.setTextColor(Color.parseColor("#B4B4B4"));
					holder.layoutBG.setBackgroundResource(R.drawable.myticket_item_grey);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
	};
	/**
	 * Caches a coupon row's child views in its tag, so rebinding a recycled view needs no lookups.
	 */
	private final class ViewHolderItem { 
		public TextView couponTitleV;
		public TextView couponCarValidStringV;
		public TextView couponMoneyBV;
		public TextView couponMoneyV;
		public TextView couponTimeLimitV;
		public TextView couponServicesV;
		
		public LinearLayout layoutBG;
	}
}
