/*
 * Turns JSON array responses from Volley requests into lists of string maps for the owning
 * distributor-list activity, and binds those maps to list rows. The distributor listener reads the
 * activity's location, paging counters and QueryStatus. It adds a distance to each entry and sends
 * the page to the activity's mUIHandler, then updates the pull-down view's footer text. The two
 * city listeners append entries straight into the activity's cityList1 and cityList2 and refresh
 * their adapters. All state is shared through public fields of the activity passed to the
 * constructor.
 */
package cn.renlero.T2.index.repairUpkeep.utils;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.repairUpkeep.T2Choose4UpkeepDistributorListActivity;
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

public class T2Choose4UpkeepDistributorListUtils {
	private CommonUtils comUtils;
	private T2Choose4UpkeepDistributorListActivity activity;
	/**
	 * Static, so these values are shared by every instance and outlive any one utils object.
	 */
	public static String regionCurrent="";
	public static String regionNameCurrent="";
	public T2Choose4UpkeepDistributorListUtils(CommonUtils comUtils, Activity act) {
		super();
		this.comUtils = comUtils;
		// The cast fails with ClassCastException unless the caller passes a
		// T2Choose4UpkeepDistributorListActivity.
		this.activity = (T2Choose4UpkeepDistributorListActivity) act;
	}

	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		// The same list instance is cleared and refilled on each response and handed out as
		// msg.obj.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String arg0) {
			JSONArray jsonArrayItems = null;
			try {
				Log.d("-----b", arg0);
				dataListCurrentPage.clear();
				jsonArrayItems = new JSONArray(arg0);
				Message msg = null;
				if (jsonArrayItems != null) {
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						
						map.put("id", comUtils.optString(jsonObjTmp, "id"));
						map.put("name", comUtils.optString(jsonObjTmp, "name"));
						map.put("phone", comUtils.optString(jsonObjTmp, "phone"));
						map.put("rating", comUtils.optString(jsonObjTmp, "rating"));
						map.put("region", comUtils.optString(jsonObjTmp, "region"));
						map.put("address", comUtils.optString(jsonObjTmp, "address"));
						map.put("imageUrl", comUtils.optString(jsonObjTmp, "imageUrl"));
						map.put("serviceTime", comUtils.optString(jsonObjTmp, "serviceTime"));
						// position is given as [lng, lat]; a missing array is stored as "0"
						// coordinates.
						JSONArray positionArray = jsonObjTmp.optJSONArray("position");
						map.put("positionLat", positionArray != null ? positionArray.get(1).toString() : "0");
						map.put("positionLng", positionArray != null ? positionArray.get(0).toString() : "0");
						String distance="0KM";
						// Distance is computed only when the activity has both coordinates and the
						// entry has non-"0" coordinates; otherwise it stays "0KM" unless a case
						// below applies.
						if (activity.lng!=null&&activity.lat!=null&&!map.get("positionLng").equals("0")&&!map.get("positionLat").equals("0")) {
						distance=Distance.getDistance(Double.parseDouble(activity.lng),Double.parseDouble(activity.lat),Double.parseDouble(map.get("positionLng")),Double.parseDouble(map.get("positionLat")))+"KM";
						}else {
							if (TextUtils.isEmpty(activity.myApplication.getLocation())) {
								
								distance="定位失败";
								
							}
							// Checked after the location test, so an entry with no position shows
							// "未知" even when location also failed.
							if (map.get("positionLng").equals("0")||map.get("positionLat").equals("0")) {
								distance="未知";
							}
						}
						map.put("distance", distance);
						dataListCurrentPage.add(map);
					}

				}
				// Caps the shown page at pageCount: pageNo 3 of 3 gives 4>3, so 3 is shown; pageNo
				// 2 of 3 gives 3>3 false, so 2 is shown.
				int pageNoShow=activity.pageNo+1>activity.pageCount?activity.pageCount:activity.pageNo;
				if (!activity.hasNextPage) {
					activity.notifyDidMoreText = "已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
				} else {
					activity.notifyDidMoreText = "显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
				}
				// QueryStatus 1 maps to message 2 and 2 maps to message 1; any status other than
				// 0, 1 or 2 sends nothing.
				switch (activity.QueryStatus) {
				case 0:
					Message msg1 = activity.mUIHandler
							.obtainMessage(0);
					msg1.obj = dataListCurrentPage;
					msg1.sendToTarget();
					break;
				case 1:
					msg = activity.mUIHandler
							.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					msg = activity.mUIHandler
							.obtainMessage(1);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					activity.mPullDownView.RefreshComplete();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and when parsing throws, so the pull-down spinner always stops.
				activity.mPullDownView.RefreshComplete();

			}
			// Recomputed outside the try so the footer text is set even when the response failed
			// to parse.
			int pageNoShow=activity.pageNo+1>activity.pageCount?activity.pageCount:activity.pageNo;
			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
			}

		}
	};
	
	public Response.Listener<String> jsonHandlerCityProvinceByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String arg0) {
			JSONArray jsonArrayItems = null;
			try { 
				jsonArrayItems = new JSONArray(arg0);
				if (jsonArrayItems != null) {
					// An "全部" entry with id "0" is placed first; the list is appended to, not
					// cleared, before it.
					Map<String, String> map0 = new HashMap<String, String>();
					map0.put("id", "0");
					map0.put("name", "全部");
					activity.cityList1.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", comUtils.optString(jsonObjTmp, "id"));
						map.put("name", comUtils.optString(jsonObjTmp, "name"));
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
		public void onResponse(String arg0) {
			JSONArray jsonArrayItems = null;
			JSONObject jsonObjectIn = null;
			try {
				jsonArrayItems = new JSONArray(arg0);
				for (int i = 0; i < jsonArrayItems.length(); i++) {
					int id = jsonArrayItems.optJSONObject(i).optInt("id");
					// provinceId must parse as an int; if it doesn't, the exception is caught and
					// no area is added.
					if (id==Integer.parseInt(activity.provinceId)) {
						jsonObjectIn = jsonArrayItems.optJSONObject(i);
						break;
					}
				}
				// No province in the response matches provinceId, so cityList2 is left unchanged.
				if (jsonObjectIn==null) {
					return;
				}
				String idProvince = jsonObjectIn.optString("id");
				jsonArrayItems = jsonObjectIn.optJSONArray("children");
				if (jsonArrayItems != null) {
					Map<String, String> map0 = new HashMap<String, String>();
					// The "全部" row carries the province's own id, so picking it selects the whole
					// province.
					map0.put("id", idProvince);
					map0.put("name", "全部");
					activity.cityList2.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", comUtils.optString(jsonObjTmp, "id"));
						map.put("name", comUtils.optString(jsonObjTmp, "name"));
						activity.cityList2.add(map);
					}
					// Clears any highlighted row, since earlier positions now point at different
					// entries.
					activity.simpleAdapter2.setSelectPostion(-1);
					activity.simpleAdapter2.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace(); 
			}  
		}
	};

	/**
	 * Holds one row's views and is stored as the row's tag, so a recycled row skips findViewById.
	 */
	private class ViewHold {
		ImageView imgV;
		TextView nameV;
		TextView distanceV;
		TextView addressV;
		ImageView ratingV;
	}

	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {

			try {
				ViewHold holder = null;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater
							.inflate(
									R.layout.activity_t2_choose_maintain_distributor_list_item,
									null);
					holder.imgV = (ImageView) convertView
							.findViewById(R.id.imgV);
					holder.nameV = (TextView) convertView
							.findViewById(R.id.nameV);
					holder.distanceV = (TextView) convertView
							.findViewById(R.id.distanceV);
					holder.addressV = (TextView) convertView
							.findViewById(R.id.addressV);
					holder.ratingV = (ImageView) convertView
							.findViewById(R.id.ratingV);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				Map<String, String> map = dataList.get(position);
				// A default image is passed only while the view has no drawable yet; a recycled
				// view that already shows an image passes 0.
				int failedImg = holder.imgV.getDrawable()==null?R.drawable.adv_default:0;
				VolleyUtils1.loadImg(map.get("imageUrl"), holder.imgV,
						failedImg);
				holder.nameV.setText(map.get("name"));
				holder.addressV.setText(map.get("address"));
				holder.distanceV.setText(map.get("distance"));
				try {
					// Ratings outside 0–5 leave the star image unchanged, so a recycled row keeps
					// its earlier stars; a non-numeric rating throws and is caught here after the
					// text fields are already set.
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

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
}
