/*
 * Turns Volley responses for the dealer-selection screen into list data: dealer records with a
 * computed distance, plus province and city lists for the region filter. Dealer parsing posts its
 * list to T2ChooseDistributorListActivity's mUIHandler and updates the pull-to-refresh footer. The
 * row binder shows each dealer and keeps a check box in step with
 * T2DataContainer.dealersByCarSelected. Checked dealers are stored per activity.carId under a key
 * built from the static regionCurrent and regionNameCurrent. The region handlers append to the
 * activity's cityList1 and cityList2 and redraw their adapters.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseDistributorListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Distance;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2ChooseDistributorListUtils {
	private CommonUtils comUtils;
	private T2ChooseDistributorListActivity activity;

	public T2ChooseDistributorListUtils(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		activity = (T2ChooseDistributorListActivity) act;
	}

	/**
	 * 经销商列表处理
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		// The same list instance is cleared, refilled and sent as msg.obj on every response, so
		// its receiver sees the contents replaced by the next one.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void onResponse(String response) {
			try {
				Log.d("-----b",response);
				dataListCurrentPage.clear();
				// items
				JSONArray jsonArrayItems = new JSONArray(response);
				if (jsonArrayItems != null) {
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id",CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name",CommonUtils.optString(jsonObjTmp, "name"));
						map.put("phone",CommonUtils.optString(jsonObjTmp, "phone"));
						map.put("rating",CommonUtils.optString(jsonObjTmp, "rating"));
						map.put("region",CommonUtils.optString(jsonObjTmp, "region"));
						map.put("address",CommonUtils.optString(jsonObjTmp, "address"));
						map.put("imageUrl",CommonUtils.optString(jsonObjTmp, "imageUrl"));
						// position is read as [lng, lat]: index 1 is latitude, index 0 is
						// longitude. A missing array is stored as "0" coordinates.
						JSONArray positionArray = jsonObjTmp.optJSONArray("position");
						// A position array with fewer than two entries throws here, and the outer
						// catch then drops the whole response.
						map.put("positionLat", positionArray != null ? positionArray.get(1).toString() : "0");
						map.put("positionLng", positionArray != null ? positionArray.get(0).toString() : "0");
						// 通过经纬度换算距离
						String distance = "0KM";
						// The text starts as "0KM", becomes "定位失败" when the app has no saved
						// location, and "未知" takes over when the dealer position is "0". Example:
						// activity.lat null, saved location non-empty, dealer at [116.4, 39.9]:
						// neither inner test matches, so "0KM" is stored.
						if (activity.lng == null || activity.lat == null || map.get("positionLng").equals("0") || map.get("positionLat").equals("0")) {
							if (TextUtils.isEmpty(activity.myApplication.getLocation())) {
								distance = "定位失败";
							}
							if (map.get("positionLng").equals("0") || map.get("positionLat").equals("0")) {
								distance = "未知";
							}
						}else {
							// Arguments go in the order own lng, own lat, dealer lng, dealer lat.
							// A non-numeric value throws NumberFormatException, which drops the
							// whole response.
							distance = Distance.getDistance(Double.parseDouble(activity.lng), Double.parseDouble(activity.lat), Double.parseDouble(map.get("positionLng")), Double.parseDouble(map.get("positionLat")))+"KM";
						}
						map.put("distance", distance);
						dataListCurrentPage.add(map);
					}
				}
				// 避免出现第5页/共4页的错误情况
				int pageNoShow = (activity.pageNo + 1 > activity.pageCount) ? activity.pageCount
				: activity.pageNo;
				// 设置上拉刷新的提示文字
				activity.notifyDidMoreText = !activity.hasNextPage ? "已经到结尾了"
				+ " [第" + pageNoShow + "页/共" + activity.pageCount
				+ "页]" : "显示更多信息" + " [第" + pageNoShow + "页/共"
				+ activity.pageCount + "页]";
				//更新数据
				Message msg;
				// Status 0 sends what 0, 1 sends what 2, and 2 sends what 1 and also ends the pull
				// refresh; other values send nothing.
				switch (activity.QueryStatus) {
					case 0:
						msg =  activity.mUIHandler.obtainMessage(0);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 1:
						msg =  activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 2:
						msg =  activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						// 上拉刷新完成
						activity.mPullDownView.RefreshComplete();
						break;
				default:
					break;
				}
			} catch (Exception e) {
				// One malformed dealer abandons the whole list, but the refresh indicator is still
				// closed.
				e.printStackTrace();
				// 上拉刷新完成
				activity.mPullDownView.RefreshComplete();
			}
			// 设置上拉刷新的提示文字
			int pageNoShow = (activity.pageNo + 1 > activity.pageCount) ? activity.pageCount
					: activity.pageNo;
			// Reached on both the success and the failure path, so the footer is updated either
			// way. Example: pageNo 5, pageCount 4 shows page 4.
			String notifyDidMoreText = !activity.hasNextPage ? "已经到结尾了"
					+ " [第" + pageNoShow + "页/共" + activity.pageCount
					+ "页]" : "显示更多信息" + " [第" + pageNoShow + "页/共"
					+ activity.pageCount + "页]";
			activity.mPullDownView.notifyDidMore(notifyDidMoreText);
		}
	};
	
	//列表项视图处理器
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			List<Map<String, String>> dataList,
			LayoutInflater mInflater, final Activity act) {
		ViewHold holder = null;
		try {
			// Recycled rows reuse the ViewHold stored in the tag and skip inflation.
			if (convertView == null) {
				holder = new ViewHold();
				convertView = mInflater.inflate(R.layout.activity_t2_choose_distributor_list_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
				holder.nameV = (TextView) convertView.findViewById(R.id.nameV);
				holder.distanceV = (TextView) convertView.findViewById(R.id.distanceV);
				holder.addressV = (TextView) convertView.findViewById(R.id.addressV);
				holder.ratingV = (ImageView) convertView.findViewById(R.id.ratingV);
				holder.imgCheckedV = (CheckBox) convertView.findViewById(R.id.imgCheckedV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			final Map<String, String> map = dataList.get(position);
			//采用volley显示图片
			int defaultImageId = 0;
			if (holder.imgV.getDrawable() == null) {
				defaultImageId = R.drawable.adv_default;
			}
			VolleyUtils1.loadImg(map.get("imageUrl"),holder.imgV,defaultImageId);
			holder.nameV.setText(map.get("name"));
			holder.addressV.setText(map.get("address"));
			holder.distanceV.setText(map.get("distance"));
			try {
				// Only ratings 0 to 5 set an image. Any other number, or a non-numeric string
				// whose parse failure is caught below, leaves the image view unchanged, which on a
				// recycled row means the previous dealer's stars.
				switch (Integer.parseInt(map.get("rating"))) {
					case 0:
						holder.ratingV.setImageResource(R.drawable.star0);
						break;
					case 1:
						holder.ratingV.setImageResource(R.drawable.star1);
						break;
					case 2:
						holder.ratingV.setImageResource(R.drawable.star2);
						break;
					case 3:
						holder.ratingV.setImageResource(R.drawable.star3);
						break;
					case 4:
						holder.ratingV.setImageResource(R.drawable.star4);
						break;
					case 5:
						holder.ratingV.setImageResource(R.drawable.star5);
						break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//处理选中状态
			holder.imgCheckedV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					//选中逻辑在onClick中处理
				}
			});
			// The listener is replaced on every bind because it captures this row's map. CheckBox
			// toggles its state before onClick runs, so isChecked() here gives the new state.
			holder.imgCheckedV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					String dealerId = map.get("id");
					// The key is built at click time from the static fields, so the dealer is
					// filed under the region selected when the box is clicked; regionCurrent "12"
					// and regionNameCurrent "A" give "12##A".
					String regionKey = regionCurrent+"##"+regionNameCurrent;
					Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCarSelected.get(activity.carId);
					// The per-car map is created on the first click and stored, so later clicks
					// and the restore pass below share it.
					if (dealersByRegionSelected == null) {
						dealersByRegionSelected = new HashMap<String, List<String>>();
						T2DataContainer.dealersByCarSelected.put(activity.carId, dealersByRegionSelected);
					}
					if (cb.isChecked()) {
						//该地区尚无已选经销商
						if(!dealersByRegionSelected.containsKey(regionKey)){
							List<String> dealers = new ArrayList<String>();
							dealers.add(dealerId);
							dealersByRegionSelected.put(regionKey, dealers);
						}else {
							//找得到未选上
							if(!dealersByRegionSelected.get(regionKey).contains(dealerId)){
								dealersByRegionSelected.get(regionKey).add(dealerId);
							}
						}
					}else {
						// Unchecking removes the dealer from every region's list for this car, not
						// only from the current region; lists left empty stay in the map.
						for (String key : dealersByRegionSelected.keySet()) {
							String regionKeyText = regionCurrent+"##"+regionNameCurrent;
							dealersByRegionSelected.get(key).remove(dealerId);
						}
					}
					Log.d("-----b",T2DataContainer.dealersByCarSelected+"");
				}
			});
			//根据已选经销商恢复勾选状态
			Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCarSelected.get(activity.carId);
			// The box is reset first because a recycled view keeps the previous row's state. It is
			// then checked if the dealer id appears under any region for this car. setChecked
			// fires the change listener, not onClick, so this restore does not edit the stored
			// selection.
			holder.imgCheckedV.setChecked(false);
			if (dealersByRegionSelected != null) {
				Log.d("-----bs",dealersByRegionSelected.toString());
				for (String key : dealersByRegionSelected.keySet()) {
					String dealerId = map.get("id");
					List<String> dealers = dealersByRegionSelected.get(key);
					if (dealers.contains(dealerId)) {
						holder.imgCheckedV.setChecked(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
		}
	};
	/**
	 * 地区处理器
	 */
	public static String regionCurrent = "";
	/**
	 * Both fields are static, so their values are shared by every instance; the click listener
	 * above reads them to build the region key.
	 */
	public static String regionNameCurrent = "";
	public Response.Listener<String> jsonHandlerCityProvinceByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				// items
				JSONArray jsonArrayItems = new JSONArray(response);
				// A "全部" entry with id "0" is added first, then each province. cityList1 is not
				// cleared here, so each response appends a further full set.
				if (jsonArrayItems != null) {
					//默认全部
					Map<String, String> map0 = new HashMap<String, String>();
					map0.put("id", "0");
					map0.put("name", "全部");
					activity.cityList1.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
						activity.cityList1.add(map);
					}
					activity.simpleAdapter1.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public Response.Listener<String> jsonHandlerCityAreaByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObjectIn = new JSONObject(response);
				String idProvince = jsonObjectIn.optString("id");
				// items
				JSONArray jsonArrayItems = jsonObjectIn.optJSONArray("children");
				if (jsonArrayItems != null) {
					// The city-level "全部" entry takes the province's own id, so choosing it stands
					// for the whole province. With no children array, nothing is added, and
					// cityList2 is appended to without clearing.
					Map<String, String> map0 = new HashMap<String, String>();
					map0.put("id", idProvince);
					map0.put("name", "全部");
					activity.cityList2.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
						activity.cityList2.add(map);
					}
					activity.simpleAdapter2.setSelectPostion(-1);
					activity.simpleAdapter2.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stored as convertView's tag so that recycled rows skip findViewById.
	 */
	private class ViewHold {
		public ImageView imgV;//经销商的图片
		public TextView nameV;//名称
		public TextView distanceV;//距离
		public TextView addressV;//位置
		public ImageView ratingV;//评分
		public CheckBox imgCheckedV;//勾
	}

	
}
