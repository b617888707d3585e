/*
 * Parses a JSON array of cars from a Volley response into one string map per car and sends that
 * page to the owning activity's UI handler. It also draws each list row with a checkbox that picks
 * a single car. The response listener picks the handler's message code from the activity's
 * QueryStatus and ends the pull-down refresh in its finally block, so the refresh ends even when
 * parsing fails. The adapter handler keeps the chosen car id across rows. Checking a box stores
 * that id and redraws the list, and redrawing the matching row rewires the activity's bottom
 * button to suit that car's paper status.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.myInfo.MyTicket2CodeActivity;
import cn.renlero.myInfo.MyTicketCarListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTicketCarListUtils {
	private CommonUtils comUtils;
	private MyTicketCarListActivity activity;
	
	public MyTicketCarListUtils(CommonUtils utils,MyTicketCarListActivity act){
		this.comUtils = utils;
		this.activity = act;
	}
	
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		// One list lives as long as the listener and is cleared at the start of each response, so
		// every message carries this same instance.
		List<Map<String,String>> dataListCurrentPage = new ArrayList<Map<String,String>>();
		
		//成功返回后执行的部分
		@Override
		public void onResponse(String response) {
			try {
				Log.d("ssss", response);
				dataListCurrentPage.clear();
				JSONArray jsonArray = new JSONArray(response);
				if(jsonArray != null){
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.optString("id");
							String carLicense = obj.optString("carLicense");
							String carStatus = obj.optString("carStatus");
							String paperStatus = obj.optString("paperStatus");
							String paperStatusComment = obj.optString("paperStatusComment");
							String peccancyStatus = obj.optString("peccancyStatus");
							
							// optJSONObject returns null when "brand" or "region" is missing, so an
							// empty object stands in and its fields read as empty strings.
							JSONObject brand = CommonUtils.optJSONObject(obj, "brand");
							JSONObject region = CommonUtils.optJSONObject(obj, "region");
							String brandId = brand.optString("id");
							String brandName = brand.optString("name");
							String brandImageUrl = brand.optString("imageUrl");
							
							String regionId = region.optString("id");
							String regionName = region.optString("name");
							
							Map<String,String> map = new HashMap<String,String>();
							map.put("id", id);
							map.put("carLicense", carLicense);
							map.put("carStatus", carStatus);
							map.put("paperStatus", paperStatus);
							map.put("paperStatusComment", paperStatusComment);
							map.put("peccancyStatus", peccancyStatus);
							map.put("brandId", brandId);
							map.put("brandName", brandName);
							map.put("brandImageUrl", brandImageUrl);
							map.put("regionId", regionId);
							map.put("regionName", regionName);
							
							dataListCurrentPage.add(map);
						}
					}
					// The adapter is told to refresh before the handler receives the new page.
					activity.myAdapter.notifyDataSetChanged();
					Message msg;
					// The message code depends on QueryStatus: 0 sends message 0, 1 sends message
					// 2, and 2 sends message 1 and ends the refresh at once. Any other value sends
					// nothing.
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
					// A malformed response lands here after the list has been cleared, and no
					// message is sent.
					e.printStackTrace();
				}finally{
					// The finally block runs on success and failure alike, so the pull-down view
					// is always told the refresh and load-more are done.
					activity.mPullDownView.RefreshComplete();
					activity.mPullDownView.notifyDidMore("");
				}
			}//response
	}; 
	
	/**
	 * Builds and binds each car row and keeps the single selected car id for the whole list.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler(){

		// 当前选中车辆的id
		private int selectCarId = 0;
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold hold;
				// A new row is inflated only when no recycled view is supplied. Its child views
				// are looked up once and cached in the tag.
				if (convertView == null) {
					hold = new ViewHold();
					convertView = mInflater.inflate(R.layout.activity_myticket_car_item,null);
	                hold.brandImageUrlV = (ImageView) convertView.findViewById(R.id.brandImageUrlV);//车辆品牌
	                hold.carLicenseV = (TextView) convertView.findViewById(R.id.carLicenseV);//车牌号
	                hold.paperStatusCommentV = (TextView) convertView.findViewById(R.id.paperStatusCommentV);//认证状态
	                hold.brandNameV = (TextView) convertView.findViewById(R.id.brandNameV);//品牌名称
	                hold.defaultCarCB = (CheckBox) convertView.findViewById(R.id.defaultCarCB);//选择车辆
	                convertView.setTag(hold);
				} else {
					hold = (ViewHold) convertView.getTag();
				}
				Map<String, String> map = dataList.get(position);
				
				final String id = map.get("id");
				final String carLicense = map.get("carLicense");
				final String carStatus = map.get("carStatus");
				final String paperStatus = map.get("paperStatus");
				final String paperStatusComment = map.get("paperStatusComment");
				final String peccancyStatus = map.get("peccancyStatus");
				final String brandId = map.get("brandId");
				final String brandName = map.get("brandName");
				final String brandImageUrl = map.get("brandImageUrl");
				final String regionId = map.get("regionId");
				final String regionName = map.get("regionName");
				
				//品牌图标
				int defaultImg = 0;
				// The placeholder is passed only while the image view has no drawable yet. A
				// recycled row that still shows an earlier image gets 0.
				if(hold.brandImageUrlV.getDrawable() == null){
					defaultImg = R.drawable.adv_default;
				}
				VolleyUtils1.loadImg(brandImageUrl, hold.brandImageUrlV,defaultImg);
				
				hold.carLicenseV.setText(carLicense);
				hold.paperStatusCommentV.setText(paperStatusComment);
				hold.brandNameV.setText(brandName);
				
				// 认证状态背景色
				if(paperStatus.equals("VALID")){
					hold.paperStatusCommentV.setBackgroundColor(Color.parseColor("#ffc91623"));
				}else {
					hold.paperStatusCommentV.setBackgroundColor(Color.parseColor("#ff006600"));
				}
				
				// A non-numeric id throws NumberFormatException here. The catch block below takes
				// it, and the row is returned only partly bound.
				if(selectCarId == Integer.parseInt(id)){//按钮
					hold.defaultCarCB.setChecked(true);
					
					// The bottom button is set only while the selected row is being drawn. VALID
					// opens the code screen with the activity's code and this licence, UPLOAD
					// greys the button out, and anything else opens the car detail screen for this
					// id.
					if(paperStatus.equals("VALID")){//红色，立即使用
						activity.bottomBtn.setText("立即使用");
						activity.bottomBtn.setBackgroundResource(R.drawable.button_corner_bg_redfilled_slow);
						activity.bottomBtn.setClickable(true);
						activity.bottomBtn.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								Intent intent = new Intent(activity,MyTicket2CodeActivity.class);
								CommonUtils.putExtra(intent, "code", activity.code2Num);
								CommonUtils.putExtra(intent, "license", carLicense);
								activity.startActivity(intent);
							}
						});
					}else if(paperStatus.equals("UPLOAD")){//灰色，等待认证通过
						activity.bottomBtn.setText("等待认证通过");
						activity.bottomBtn.setBackgroundColor(Color.parseColor("#ffcccccc"));
						activity.bottomBtn.setClickable(false);
					}else{//红色，前往认证
						activity.bottomBtn.setText("前往认证");
						activity.bottomBtn.setBackgroundResource(R.drawable.button_corner_bg_redfilled_slow);
						activity.bottomBtn.setClickable(true);
						activity.bottomBtn.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								Intent intent = new Intent(activity,T2MyCarDetailActivity.class);
								CommonUtils.putExtra(intent, "carId", id);
								activity.startActivity(intent);
							}
						});
					}
				}else{
					hold.defaultCarCB.setChecked(false);
				}
				
				// 勾选后记录选中车辆并刷新列表
				hold.defaultCarCB.setOnClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						CheckBox cb = (CheckBox) view;
						if(cb.isChecked()){//checkBox
							selectCarId = Integer.parseInt(id);
							activity.myAdapter.notifyDataSetChanged();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	};
	
	/**
	 * Holds a row's child views in its tag, so a recycled view skips findViewById.
	 */
	private class ViewHold {
        public ImageView brandImageUrlV;
        public TextView carLicenseV;
        public TextView paperStatusCommentV;
        public TextView brandNameV;
        public CheckBox defaultCarCB;
	}
}
