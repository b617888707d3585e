/*
 * Handles the JSON reply for a car list request and fills the list held by
 * CarListDetailActivityBackup. The raw reply is first cached in preferences. A parsed reply with
 * code 1 then turns each entry of data.carslist into a string map and appends it to the activity's
 * mItems. If the activity has saved instance state, the list, section positions and search text
 * are restored from that state; otherwise the activity's Poplulate task is started on mItems.
 */
package cn.renlero.index.basePriceQueryCar.utils;

import android.app.Activity;

import cn.renlero.index.basePriceQueryCar.CarListDetailActivityBackup;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarListDetailUtilsBackup {
	private CarListDetailActivityBackup act = null;
	private CommonUtils comUtils = null;
	
	public CarListDetailUtilsBackup(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		
		// Any other Activity leaves act null, so the handler below would fail on its first access
		// to act.
		if ((act instanceof CarListDetailActivityBackup)) {
			this.act = ((CarListDetailActivityBackup) act);
		}
	}
	
	public HttpClientUtils.JsonResultHandler JsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		public void success(String result) {
			// The key includes the activity's cxid, so each cxid gets its own cached reply.
			comUtils.putString("carListDetailActivityResult"
					+ act.cxid, result);
			comUtils.commitPreferences();
		}
		
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {
			// Only code 1 is handled; any other code leaves mItems unchanged.
			if (responseCode == 1) {
				try {
					// The data value is parsed again from its string form, so it must be a JSON
					// object or the catch below takes over.
					JSONObject dataObj = new JSONObject(jsonObj.get("data")
							.toString());
					
					JSONArray carslistArr = dataObj.optJSONArray("carslist");
					// A missing or empty carslist adds nothing, sets no adapter and starts no
					// task.
					if (carslistArr != null && carslistArr.length() > 0) {
						for (int index = 0; index < carslistArr.length(); index++) {

							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObjTmp = carslistArr
									.getJSONObject(index);

							map.put("letter",
									CommonUtils.optString(jsonObjTmp, "cbeijing"));
							map.put("title",
									CommonUtils.optString(jsonObjTmp, "cname"));
							// Both prices go through FenAndYuan.yuan2WanYuan before they are
							// stored as display strings.
							map.put("price1",
									FenAndYuan.yuan2WanYuan(CommonUtils.optString(jsonObjTmp, "price")));
							map.put("price2",
									FenAndYuan.yuan2WanYuan(CommonUtils.optString(jsonObjTmp, "bao_price")));
							map.put("cid",
									CommonUtils.optString(jsonObjTmp, "cid"));
							map.put("url",
									CommonUtils.optString(jsonObjTmp, "url"));

							// Entries are appended without clearing mItems, so a repeated reply
							// adds the same cars again.
							act.mItems.add(map);
						}

						if (act.savedInstanceState != null) {
							act.mListItems = act.savedInstanceState
									.getStringArrayList("mListItems");
							act.mListSectionPos = act.savedInstanceState
									.getIntegerArrayList("mListSectionPos");

							// The adapter is set only when both saved lists are present and
							// non-empty.
							if (act.mListItems != null
									&& act.mListItems.size() > 0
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
							// Poplulate is an inner class of the activity, so it is created
							// through act.new.
							act.new Poplulate()
									.execute(new ArrayList[] { act.mItems });
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
