/*
 * Turns a JSON configuration response into a flat row list and shows it in a list with two row
 * types. jsonHandlerByVolley reads the "specs" array into one title row per category, followed by
 * that category's spec rows. Each row is a string map tagged with "layoutStatus". The listener
 * then hands the list to the activity's mUIHandler, with a message code picked from QueryStatus.
 * adapterhandler reads the same "layoutStatus" key to choose between the title and item layouts,
 * so both halves depend on the "0"/"1" convention.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2CarConfigurationActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2CarConfigurationUtils {
	private CommonUtils comUtils;
	/**
	 * Supplies QueryStatus, mUIHandler and mPullDownView, which onResponse reads on every
	 * response, so it must be set before a response arrives.
	 */
	private PullDownActivity activity;
	private T2CarConfigurationActivity activity1;
	
	public T2CarConfigurationUtils(CommonUtils comUtils,PullDownActivity activity,T2CarConfigurationActivity activity1){
		this.comUtils = comUtils;
		this.activity = activity;
		this.activity1 = activity1;
	}
	
	private final class ViewHolderTitle {
		public TextView titleV;
	}

	private final class ViewHolderItem {
		public TextView nameV;
		public TextView valueV;
	}

	/**
	 * The row list is one instance kept by this listener. It is cleared on each response and sent
	 * as msg.obj each time, so the handler receives the same list object on every call.
	 */
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void onResponse(String response) {
			try {
				/**获取当前页数据 ---start*/
				dataListCurrentPage.clear();
				JSONObject jsonObj = new JSONObject(response);
				// A missing or non-array "specs" gives null. The list then stays empty and is
				// still sent to the handler.
				JSONArray jsonArray = jsonObj.optJSONArray("specs");
				if( jsonArray != null ){
					for (int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						//key
						String category = jsonObjTmp.optString("category");
						//title
						Map<String, String> mapTitle = new HashMap<String, String>();
						mapTitle.put("category", category);
						// "0" marks a title row and item rows get "1". getItemViewType parses this
						// value, so any other value falls to the adapter's default branch and no
						// view is bound.
						mapTitle.put("layoutStatus", "0");
						dataListCurrentPage.add(mapTitle);
						//data
						JSONArray jsonArrayChildren = jsonObjTmp.optJSONArray("specs");
						for( int j = 0; j < jsonArrayChildren.length(); j++){
							Map<String, String> mapItem = new HashMap<String, String>();
							mapItem.put("name", jsonArrayChildren.optJSONObject(j).optString("name"));
							mapItem.put("unit", jsonArrayChildren.optJSONObject(j).optString("unit"));
							mapItem.put("value", jsonArrayChildren.optJSONObject(j).optString("value"));
							mapItem.put("layoutStatus", "1");
							dataListCurrentPage.add(mapItem);
						}
					}
				}
				/**获取当前页数据 ---end*/
				/**更新UI界面 ---start*/
				switch(activity.QueryStatus){
					case 0:
						Message msg = activity.mUIHandler.obtainMessage(0);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 1:
						Message msg2 = activity.mUIHandler.obtainMessage(2);
						msg2.obj = dataListCurrentPage;
						msg2.sendToTarget();
						break;
					case 2:
						Message msg1 = activity.mUIHandler.obtainMessage(1);
						msg1.obj = dataListCurrentPage;
						msg1.sendToTarget();
						activity.mPullDownView.RefreshComplete();
						break;
					default:
				}
				/**更新UI界面 ---end*/
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs after both success and a caught exception, so the pull-down view leaves its
				// refreshing state either way; in case 2 RefreshComplete is reached twice.
				activity.mPullDownView.RefreshComplete();
				activity.mPullDownView.notifyDidMore("");
			}
		}
	};
	
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler(){
		@Override
		public View getView(int position, View convertView, ViewGroup parent, List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act) {
			try{
				// Row type comes from the map's "layoutStatus": 0 for a category title, 1 for a
				// spec row.
				int layoutStatus = getItemViewType(position,dataList);
				switch(layoutStatus){
					case 0:
						/**
						 * 标题的UI ---start 
						 */
						ViewHolderTitle holderTitle;
						// A recycled convertView keeps its holder in the tag, so the child views
						// are looked up only when the view is first inflated.
						if (convertView == null) {
							holderTitle = new ViewHolderTitle();
							convertView = mInflater.inflate(R.layout.activity_t2_index_basepricequerycar_cardconf_item_title, null);
						
							holderTitle.titleV = (TextView) convertView.findViewById(R.id.titleV);
							convertView.setTag(holderTitle);
						} else {
							holderTitle = (ViewHolderTitle) convertView.getTag();
						}
						String title = dataList.get(position).get("category");
						holderTitle.titleV.setText(title);
						/**
						 * 标题的UI ---end 
						 */
						break;
					case 1:
						/**
						 * 数据的UI ---start 
						 */
						ViewHolderItem holderItem;
						if (convertView == null) {
							holderItem = new ViewHolderItem();
							convertView = mInflater.inflate(R.layout.activity_t2_index_basepricequerycar_cardconf_item,null);
							
							holderItem.nameV = (TextView) convertView.findViewById(R.id.nameV);
							holderItem.valueV = (TextView) convertView.findViewById(R.id.valueV);
							convertView.setTag(holderItem);
						} else {
							holderItem = (ViewHolderItem) convertView.getTag();
						}
						
						holderItem.nameV.setText(dataList.get(position).get("name").toString());
						String value = dataList.get(position).get("value").toString();
						String unit = dataList.get(position).get("unit").toString();
						// An empty value leaves the cell blank, so the unit is not shown alone.
						// Otherwise value and unit are joined with no space; for example, value
						// "4530" and unit "mm" show "4530mm".
						if( value.equals("") ){
							holderItem.valueV.setText("");
						}else{
							holderItem.valueV.setText(value+unit);
						}
						/**
						 * 数据的UI ---end 
						 */
						break;
					default:
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			return Integer.parseInt(dataList.get(position).get("layoutStatus"));
		}
		@Override
		public int getViewTypeCount() {//BaseAdapter总共有多少种view
			// Matches the two layoutStatus values, 0 and 1.
			return 2;
		}
	};

}
