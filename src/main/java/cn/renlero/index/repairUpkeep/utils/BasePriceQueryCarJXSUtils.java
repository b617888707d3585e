/*
 * Turns server JSON into lists of string maps for a car brand and series picker, and draws that
 * list's rows. The brand handler flattens an object keyed by letter into one map per brand, each
 * tagged with its letter. It then either restores the saved list state or hands the brands to the
 * activity's Poplulate task. The series handler appends a one-key header map per brand, then a
 * four-key map per series, and finishes the pull-down view's loading states. The adapter handler
 * picks a header or an item layout by counting each map's keys, so header maps must keep exactly
 * one key.
 */
package cn.renlero.index.repairUpkeep.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.repairUpkeep.BasePriceQueryCarJXSActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePriceQueryCarJXSUtils {

	private CommonUtils comUtils;
	private BasePriceQueryCarJXSActivity act;

	/**
	 * Only a BasePriceQueryCarJXSActivity is kept. With any other activity the field stays null,
	 * and every handler write to it fails inside that handler's try block.
	 */
	public BasePriceQueryCarJXSUtils(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		if (act instanceof BasePriceQueryCarJXSActivity) {
			this.act = (BasePriceQueryCarJXSActivity) act;
		}
	}

	/**
	 * 车系品牌
	 */
	public HttpClientUtils.JsonResultHandler carsBrandJsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// Only responseCode 1 is processed; any other code leaves the activity's lists unchanged.
		// "data" is reparsed from its string form, so it must be a JSON object whose values are
		// arrays of brands.
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {
			/**
			 * 请求后台成功，并返回成功
			 */
			if (responseCode == 1) {
				try {
					JSONObject jsonObject = new JSONObject(jsonObj.get("data")
							.toString());
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = jsonObject.keys();
					// Keys are read in the order keys() returns them. Each key becomes the
					// "letter" of every brand in its array: key "A" with two brands adds two maps,
					// both with letter "A".
					while (iterator.hasNext()) {
						String key = iterator.next();
						JSONArray jsonArray = jsonObject.optJSONArray(key);
						// Values that are not arrays, and empty arrays, are skipped rather than
						// failing the loop.
						if (null != jsonArray && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject jsonObjTmp = jsonArray
										.getJSONObject(i);
								map.put("letter", key);
								map.put("bid", CommonUtils.optString(
										jsonObjTmp, "id"));
								map.put("bcode", CommonUtils.optString(
										jsonObjTmp, "brand_code"));
								map.put("title", CommonUtils.optString(
										jsonObjTmp, "brand_name"));
								map.put("url", CommonUtils.optString(jsonObjTmp,
										"brand_logo"));
								act.mItems.add(map);
							}
						}
					}

					// mItems is filled either way. After a configuration change, the saved items
					// and section positions are reused, and the adapter is set only when both are
					// non-empty. A saved search text is put back and drives the index bar's
					// visibility.
					if (act.savedInstanceState != null) {
						act.mListItems = act.savedInstanceState
								.getStringArrayList("mListItems");
						act.mListSectionPos = act.savedInstanceState
								.getIntegerArrayList("mListSectionPos");
						if (act.mListItems != null && act.mListItems.size() > 0
								&& act.mListSectionPos != null
								&& act.mListSectionPos.size() > 0) {
							act.setListAdaptor();
						}
						String constraint = act.savedInstanceState
								.getString("constraint");
						if (constraint != null && constraint.length() > 0) {
							act.mSearchView.setText(constraint);
							act.setIndexBarViewVisibility(constraint);
						}
					} else {
						// With no saved state, the whole brand list is passed as the task's single
						// argument.
						act.new Poplulate()
								.execute(new ArrayList[] { act.mItems });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void success(String result) {
		}
	};

	/**
	 * 车系
	 */
	public HttpClientUtils.JsonResultHandler carsXiJsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// Rows are appended to dataMapList, never cleared here, so each successful response adds
		// to the rows already loaded.
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {

			/**
			 * 请求后台成功，并返回成功
			 */
			if (responseCode == 1) {

				try {
					JSONObject jsonObject = new JSONObject(jsonObj.get("data")
							.toString());
					JSONArray blist;
					JSONArray cxlist;

					if (null != jsonObject && jsonObject.length() > 0) {
						// throws when "bid" is missing
						jsonObject.getString("bid");
						// A missing "blist" yields null from optJSONArray, and the
						// following length() call throws into the catch below, so the pull-down
						// view is never marked complete.
						blist = jsonObject.optJSONArray("blist");
						for (int i = 0; i < blist.length(); i++) {
							JSONObject blistTmp = blist.getJSONObject(i);
							String bnname = CommonUtils.optString(blistTmp,
									"bnname");

							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("title", bnname);
							act.dataMapList.add(map1);

							cxlist = blistTmp.optJSONArray("cxlist");
							// A brand without "cxlist" gets null, and the null check ends the
							// loop, so the brand still shows as a header with no items.
							for (int j = 0; cxlist != null && j < cxlist.length(); j++) {
								JSONObject cxlistTmp = cxlist.getJSONObject(j);
								Map<String, String> map11 = new HashMap<String, String>();
								map11.put("title", CommonUtils.optString(
										cxlistTmp, "cxname"));
								// Both ends of the range pass through the same yuan2Wan conversion
								// and are joined with a hyphen into one display string.
								map11.put(
										"price",
										FenAndYuan.yuan2Wan(CommonUtils
												.optString(cxlistTmp,
														"minprice"))
												+ "-"
												+ FenAndYuan
														.yuan2Wan(CommonUtils
																.optString(
																		cxlistTmp,
																		"maxprice")));
								map11.put("logo", CommonUtils.optString(
										cxlistTmp, "cxpic"));
								map11.put("cxid", CommonUtils.optString(
										cxlistTmp, "cxid"));
								act.dataMapList.add(map11);
							}
					
						}

						// This runs only once every brand and series has been parsed; it ends both
						// the load-more and refresh states.
						act.mPullDownView.notifyDidMore("");
						act.mPullDownView.RefreshComplete();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void success(String result) {
		}

	};

	/**
	 * ------------- AdapterHelper ---------------------
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		// These values are the view types, so they must stay within 0 to getViewTypeCount() minus
		// one for list recycling to work.
		private final int ItemList = 0;
		private final int ItemSection = 1;

		public int getViewTypeCount() {
			return 2;
		}

		// A map with one key is a section header, such as {"title": ...} from the series handler.
		// A series map has four keys and a brand map has five, so both draw as items.
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			Map<String, String> map = dataList.get(position);

			int mapSize = map.keySet().size();
			switch (mapSize) {
			case 1:
				return ItemSection;
			default:
				return ItemList;
			}
		}

		// The list only hands back a recycled convertView of the same view type, so each tag cast
		// matches the holder created for that type. If an exception occurs, it is printed and
		// convertView is returned as it stands.
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity activity) {
			try {

				switch (getItemViewType(position,dataList)) {
				/**
				 * default List
				 */
				case ItemList:
					ViewHoldItem holder1 = null;
					if (convertView == null) {
						holder1 = new ViewHoldItem();
						convertView = mInflater.inflate(
								R.layout.activity_car_list_item, null);

						holder1.titleV = (TextView) convertView
								.findViewById(R.id.titleV);
						holder1.priceV = (TextView) convertView
								.findViewById(R.id.priceV);
						holder1.logoV = (ImageView) convertView
								.findViewById(R.id.logoV);
						convertView.setTag(holder1);
					} else {
						holder1 = (ViewHoldItem) convertView.getTag();
					}
					Map<String, String> map1 = dataList.get(position);

					holder1.titleV.setText(map1.get("title"));
					holder1.priceV.setText(map1.get("price"));
					// The logo is trimmed before loading, and adv_default serves as the
					// placeholder image.
					CommonUtils.loadImgStatic(map1.get("logo").trim(), holder1.logoV,
							activity, false, R.drawable.adv_default, true,
							false, 0);
					break;

				/**
				 * ItemSection
				 */
				case ItemSection:
					ViewHoldSection holder2 = null;
					if (convertView == null) {
						holder2 = new ViewHoldSection();
						convertView = mInflater.inflate(
								R.layout.activity_car_list_section, null);
						holder2.titleV = (TextView) convertView
								.findViewById(R.id.titleV);
						convertView.setTag(holder2);
					} else {
						holder2 = (ViewHoldSection) convertView.getTag();
					}
					Map<String, String> map2 = dataList.get(position);
					holder2.titleV.setText(map2.get("title"));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Holders cache the findViewById results in the view's tag, so recycled rows skip the lookups.
	 */
	private final class ViewHoldItem {
		public TextView titleV;
		public TextView priceV;
		public ImageView logoV;
	}

	private class ViewHoldSection {
		public TextView titleV;
	}
}
