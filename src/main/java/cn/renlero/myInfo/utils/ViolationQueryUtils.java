/*
 * Feeds the violation screen. One Volley listener loads the user's cars into the activity's
 * gallery list, keeping only cars whose paperStatus is VALID. A second listener loads the
 * violation summary and records for the car selected in the gallery. It writes summary fields into
 * the gallery map at activity.positionGallery and fills activity.dataMapList, so the car list must
 * be loaded before a violation query returns. Two adapter handlers render these lists: one draws
 * the gallery cards, and the other draws each violation row from the maps the second listener
 * builds.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.ViolationQueryActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.DataContainer;
import cn.renlero.utils.adapter.AdapterUtils.AdapterHandler;

import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViolationQueryUtils {
	private CommonUtils comUtils;
	private ViolationQueryActivity activity;

	/**
	 * Stores the activity whose lists, adapters and refresh control the listeners below update.
	 */
	public ViolationQueryUtils(CommonUtils comUtils,
			ViolationQueryActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * 完整的解析出需要的JSON数据
	 */
	public Listener<String> jsonHandlerByVolley4mycarlist = new Listener<String>() {
		// Clears the gallery list first, so each response replaces the car list instead of adding
		// to it.
		public void onResponse(String response) {
			try {
				activity.dataMapListGallery.clear();
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// A value missing from a car object comes back from optString as an empty
						// string.
						String id = jsonObject.optString("id");
						String carLicense = jsonObject.optString("carLicense");
						String carStatus = jsonObject.optString("carStatus");
						String paperStatus = jsonObject
								.optString("paperStatus");
						String paperStatusComment = jsonObject
								.optString("paperStatusComment");
						String peccancyStatus = jsonObject
								.optString("peccancyStatus");

						// optJSONObject gives null when "brand" or "region" is absent, so an
						// empty object stands in and its fields read as empty strings.
						JSONObject brand = CommonUtils.optJSONObject(jsonObject, "brand");
						JSONObject region = CommonUtils.optJSONObject(jsonObject, "region");
						String brandId = brand
								.optString("id");
						String brandName = brand
								.optString("name");
						String brandImageUrl = brand.optString("imageUrl");

						String regionId = region
								.optString("id");
						String regionName = region
								.optString("name");

						Map<String, String> map = new HashMap<String, String>();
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
						// Only cars whose paperStatus is VALID enter the gallery. Any other value,
						// or an empty one from a missing key, means the map is built but dropped.
						if (paperStatus.equals("VALID")) {
							activity.dataMapListGallery.add(map);
						}
					}
				}
				// Reached only when parsing succeeds; the gallery adapter then redraws from
				// dataMapListGallery.
				activity.myAdapterGallery.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				// This listener has no finally block, so it resets the refresh control here only
				// on failure.
				activity.mPullDownView.RefreshComplete();
			}
		}

	};

	/*************************分页展示数据Gallery**********************************************/
	/**
	 * listView中自定义的Adapter类，用于填充数据
	 */
	public AdapterHandler adapterhandlerGallery = new AdapterHandler() {
		// Builds or reuses a gallery card. The summary keys stay null until the violation listener
		// fills them for that car, so each shows as an empty string until then. carLicense is set
		// for every car the listener above keeps.
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			ViewHolderGallery holder;
			if (convertView == null) {
				holder = new ViewHolderGallery();
				convertView = mInflater.inflate(R.layout.item_violation_gallery,
						null);
				holder.carPlateNumTV = (TextView) convertView
						.findViewById(R.id.carPlateNumTV);
				holder.violationUpdatetimeTV = (TextView) convertView
						.findViewById(R.id.violationUpdatetimeTV);
				holder.waitingNumTV = (TextView) convertView
						.findViewById(R.id.waitingNumTV);
				holder.yearCheckTV = (TextView) convertView
						.findViewById(R.id.yearCheckTV);
				holder.violationPointTV = (TextView) convertView
						.findViewById(R.id.violationPointTV);
				holder.violationMoneyTV = (TextView) convertView
						.findViewById(R.id.violationMoneyTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGallery) convertView.getTag();
			}
			Map<String, String> map = dataList.get(position);
			holder.carPlateNumTV.setText(map.get("carLicense").toString());
			holder.violationUpdatetimeTV
					.setText(map.get("violationUpdatetime") == null ? "" : map
							.get("violationUpdatetime").toString());
			holder.waitingNumTV
					.setText(map.get("waitingNum") == null ? "" : map.get(
							"waitingNum").toString());
			holder.yearCheckTV.setText(map.get("yearCheck") == null ? "" : map
					.get("yearCheck").toString());
			holder.violationPointTV
					.setText(map.get("violationPoint") == null ? "" : map.get(
							"violationPoint").toString());
			holder.violationMoneyTV
					.setText(map.get("violationMoney") == null ? "" : map.get(
							"violationMoney").toString());
			// Every call sizes the card to DataContainer.disWidth less 200 by a height of 500;
			// with disWidth 1080, a card is 880 by 500.
			Gallery.LayoutParams laParams = new Gallery.LayoutParams(
					DataContainer.disWidth - 200, 500);
			convertView.setLayoutParams(laParams);
			return convertView;
		}
	};

	/**
	 * Caches a gallery card's six text views between recycles.
	 */
	private final class ViewHolderGallery {
		public TextView carPlateNumTV;
		public TextView violationUpdatetimeTV;
		public TextView waitingNumTV;
		public TextView yearCheckTV;
		public TextView violationPointTV;
		public TextView violationMoneyTV;
	}

	/**
	 * listView中自定义的Adapter类，用于填充数据
	 */
	public AdapterHandler adapterhandler = new AdapterHandler() {
		// Renders a violation row from the maps built by jsonHandlerByVolley4ViolationQuery, where
		// fen and money already carry their 分 and 元 suffixes. A missing key makes toString throw;
		// the error is printed and convertView is returned with only the earlier fields set.
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHolderItem holderItem;
				if (convertView == null) {
					holderItem = new ViewHolderItem();
					convertView = mInflater.inflate(R.layout.item_violation_list,
							null);
					holderItem.actV = (TextView) convertView
							.findViewById(R.id.actV);
					holderItem.dateV = (TextView) convertView
							.findViewById(R.id.dateV);
					holderItem.areaV = (TextView) convertView
							.findViewById(R.id.areaV);
					holderItem.fenV = (TextView) convertView
							.findViewById(R.id.fenV);
					holderItem.moneyV = (TextView) convertView
							.findViewById(R.id.moneyV);
					holderItem.handledV = (TextView) convertView
							.findViewById(R.id.handledV);
					convertView.setTag(holderItem);
				} else {
					holderItem = (ViewHolderItem) convertView.getTag();
				}
				holderItem.actV.setText(dataList.get(position).get("act")
						.toString());
				holderItem.dateV.setText(dataList.get(position).get("date")
						.toString());
				holderItem.areaV.setText(dataList.get(position).get("area")
						.toString());
				holderItem.fenV.setText(dataList.get(position).get("fen")
						.toString());
				holderItem.moneyV.setText(dataList.get(position).get("money")
						.toString());
				holderItem.handledV
						.setText(dataList.get(position).get("handled")
								.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Handles the violation query for the car at activity.positionGallery, which must index an
	 * existing gallery entry. Otherwise get throws, the error is printed, and only the finally
	 * block runs.
	 */
	public Listener<String> jsonHandlerByVolley4ViolationQuery = new Listener<String>() {
		public void onResponse(String response) {
			try {
				// Cleared before parsing, so a response that fails to parse leaves the violation
				// list empty.
				activity.dataMapList.clear();
				JSONObject jsonObject = new JSONObject(response);
				String city = jsonObject.optString("city");
				String totalMoney = jsonObject.optString("totalMoney");
				String totalScore = jsonObject.optString("totalScore");
				String noHandled = jsonObject.optString("noHandled");
				String nowTime = jsonObject.optString("nowTime");
				String yearTest = jsonObject.optString("yearTest");

				// The summary goes into the selected car's gallery map. For example, nowTime "X"
				// is stored as "违章信息更新于:X" for the card's update-time text.
				activity.dataMapListGallery.get(activity.positionGallery).put(
						"violationUpdatetime", "违章信息更新于:" + nowTime);

				activity.dataMapListGallery.get(activity.positionGallery).put(
						"waitingNum", noHandled);
				activity.dataMapListGallery.get(activity.positionGallery).put(
						"yearCheck", yearTest);
				activity.dataMapListGallery.get(activity.positionGallery).put(
						"violationPoint", totalScore);
				activity.dataMapListGallery.get(activity.positionGallery).put(
						"violationMoney", totalMoney);
				// 调整显示内容
				activity.myAdapterGallery.notifyDataSetChanged();

				// wzList may be absent or not an array; in that case no rows are added and the
				// violation list stays empty.
				JSONArray jsonArray = jsonObject.optJSONArray("wzList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("act", CommonUtils.optString(jsonObjTmp, "act"));
						map.put("date",
								CommonUtils.optString(jsonObjTmp, "date"));
						map.put("area",
								CommonUtils.optString(jsonObjTmp, "area"));
						// Units are appended during parsing: fen "3" is stored as "3分" and money
						// "200" as "200元".
						map.put("fen", CommonUtils.optString(jsonObjTmp, "fen")
								+ "分");
						map.put("money",
								CommonUtils.optString(jsonObjTmp, "money")
										+ "元");
						map.put("code",
								CommonUtils.optString(jsonObjTmp, "code"));
						map.put("handled",
								CommonUtils.optString(jsonObjTmp, "handled"));

						// longitude, latitude, PayNo and CollectOrgan are stored in each map, as
						// is code, but the row adapter above does not display them.
						map.put("longitude",
								CommonUtils.optString(jsonObjTmp, "longitude"));
						map.put("latitude",
								CommonUtils.optString(jsonObjTmp, "latitude"));
						map.put("PayNo", CommonUtils.optString(jsonObjTmp, "PayNo"));
						map.put("CollectOrgan",
								CommonUtils.optString(jsonObjTmp, "CollectOrgan"));

						activity.dataMapList.add(map);
					}
				}

				// Reached only on success; a parse failure returns from the catch without
				// redrawing the violation list.
				activity.myAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				// 不管怎样，都重置上拉刷新和下拉刷新控件的状态
				activity.mPullDownView.RefreshComplete();
				// Runs on success and failure alike: it resets the refresh control and passes it
				// an empty load-more text.
				activity.mPullDownView.notifyDidMore("");
			}
		}

	};

	/**
	 * Caches a violation row's six text views between recycles.
	 */
	private final class ViewHolderItem {
		public TextView actV;
		public TextView dateV;
		public TextView areaV;
		public TextView fenV;
		public TextView moneyV;
		public TextView handledV;
	}

}
