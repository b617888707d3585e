/*
 * Turns a JSON array of point records from a Volley response into a list of string maps, hands
 * that list to the fragment's UI handler, and renders each map as a list row. The listener writes
 * the fragment's shared fields hasNextPage and notifyDidMoreText. It reads the fragment's
 * QueryStatus to pick the message code, so the fragment must set QueryStatus before the request
 * goes out. The adapter handler reads the keys the listener stores, such as detailsMessage,
 * createdAt, detailsOrderId and credit.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.PointMagFragment1;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils.AdapterHandler;

import com.android.volley.Response.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointMagFragment1Utils {
	private CommonUtils comUtils;
	private PointMagFragment1 fragment1;

	/**
	 * Keeps the fragment whose fields the listener reads and writes; it must be non-null by the
	 * time a response arrives.
	 */
	public PointMagFragment1Utils(CommonUtils comUtils,
			PointMagFragment1 fragment1) {
		this.comUtils = comUtils;
		this.fragment1 = fragment1;
	}

	/**
	 * 完整的解析出需要的JSON数据
	 */
	public Listener<String> jsonHandlerByVolley = new Listener<String>() {
		// The listener holds this list and clears it at the start of each response, so every
		// message carries this same list instance.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		public void onResponse(String response) {
			try {
				Log.d("-----b", response);
				dataListCurrentPage.clear();// 清空上次的数据
				// Reset before parsing and not set again in this method, so the end-of-list text
				// is the one chosen further down.
				fragment1.hasNextPage = false;

				JSONArray jsonArrayItems = new JSONArray(response);
				// 遍历jsonArrayItems，添加进入dataListCurrentPage
				if (jsonArrayItems != null) {
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// optString yields an empty string for a missing key, so each map holds
						// all seven keys even when the JSON lacks some.
						String id = jsonObjTmp.optString("id");
						String credit = jsonObjTmp.optString("credit");
						String createdAt = jsonObjTmp.optString("createdAt");
						String type = jsonObjTmp.optString("type");
						String typeText = jsonObjTmp.optString("typeText");

						// optJSONObject returns null when "details" is missing or not an object,
						// and both details fields are then stored as empty strings.
						JSONObject details = jsonObjTmp.optJSONObject("details");
						String detailsMessage = details != null ? details
								.optString("message") : "";
						String detailsOrderId = details != null ? details
								.optString("orderId") : "";

						map.put("id", id);
						map.put("credit", credit);
						map.put("createdAt", createdAt);
						map.put("type", type);
						map.put("typeText", typeText);

						map.put("detailsMessage", detailsMessage);
						map.put("detailsOrderId", detailsOrderId);

						dataListCurrentPage.add(map);
					}
				}
				if (fragment1.pageNo + 1 > fragment1.pageCount) {
				} else {
				}

				if (!fragment1.hasNextPage) {
					fragment1.notifyDidMoreText = "已经到结尾了";
				} else {
					fragment1.notifyDidMoreText = "显示更多信息";
				}

				// QueryStatus selects the handler message code: 0 sends what=0, 1 sends what=2,
				// and 2 sends what=1 and also ends the pull-down refresh. Any other value sends no
				// message.
				switch (fragment1.QueryStatus) {
				case 0:
					Message msg1 = fragment1.mUIHandler.obtainMessage(0);
					msg1.obj = dataListCurrentPage;
					msg1.sendToTarget();
					break;
				case 1:
					Message msg = fragment1.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					Message msg2 = fragment1.mUIHandler.obtainMessage(1);
					msg2.obj = dataListCurrentPage;
					msg2.sendToTarget();
					fragment1.mPullDownView.RefreshComplete();
					break;
				}

			} catch (Exception e) {
				// A parse error is only printed; the finally block still runs after this return,
				// so the refresh control is reset on failure too.
				e.printStackTrace();
				return;
			} finally {
				// 不管怎样，都重置上拉刷新和下拉刷新控件的状态
				fragment1.mPullDownView.RefreshComplete();
			}
		}

	};

	/**
	 * listView中自定义的Adapter类，用于填充数据
	 */
	public AdapterHandler adapterhandler = new AdapterHandler() {
		// Reuses convertView when one is passed in, reading its ViewHold from the tag; otherwise
		// it inflates the item layout and caches the four text views in a new holder. For example,
		// a map with credit "20" and detailsOrderId "A1" shows "20分" and "订单编号：A1".
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
							R.layout.activity_point_mag_item1, null);

					holder.detailsMessageV = (TextView) convertView
							.findViewById(R.id.detailsMessageV);
					holder.createdAtV = (TextView) convertView
							.findViewById(R.id.createdAtV);
					holder.detailsOrderIdV = (TextView) convertView
							.findViewById(R.id.detailsOrderIdV);
					holder.creditV = (TextView) convertView
							.findViewById(R.id.creditV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				Map<String, String> map = dataList.get(position);

				holder.detailsMessageV.setText(map.get("detailsMessage"));
				holder.createdAtV.setText(map.get("createdAt"));
				holder.detailsOrderIdV.setText("订单编号："
						+ map.get("detailsOrderId"));
				holder.creditV.setText(map.get("credit") + "分");
			} catch (Exception e) {
				// Any failure is only printed, and convertView is still returned to the list.
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Caches a row's text views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHold {
		public TextView detailsMessageV;
		public TextView createdAtV;
		public TextView detailsOrderIdV;
		public TextView creditV;
	}
}
