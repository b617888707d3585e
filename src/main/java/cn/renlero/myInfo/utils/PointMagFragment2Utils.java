/*
 * Parses a JSON array of point-exchange records from a Volley response into string maps, passes
 * them to the fragment's UI handler, and renders each map as a list row. The listener writes
 * hasNextPage and notifyDidMoreText on the fragment and reads its QueryStatus to choose the
 * message code. The adapter handler then reads the typeText, createdAt, id and credit keys that
 * the listener stores.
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
import cn.renlero.myInfo.PointMagFragment2;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils.AdapterHandler;

import com.android.volley.Response.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointMagFragment2Utils {
	private CommonUtils comUtils;
	private PointMagFragment2 fragment2;

	/**
	 * Keeps the fragment whose paging fields, handler and refresh control the listener uses; it
	 * must be non-null when a response arrives.
	 */
	public PointMagFragment2Utils(CommonUtils comUtils,
			PointMagFragment2 fragment2) {
		this.comUtils = comUtils;
		this.fragment2 = fragment2;
	}

	/**
	 * 完整的解析出需要的JSON数据
	 */
	public Listener<String> jsonHandlerByVolley = new Listener<String>() {
		// The listener holds this list and clears it on each response, so the handler receives the
		// same instance every time.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		public void onResponse(String response) {
			try {
				Log.d("-----b", response);
				dataListCurrentPage.clear();// 清空上次的数据
				// Reset before parsing and not set again here, so the end-of-list text is the one
				// chosen below.
				fragment2.hasNextPage = false;

				JSONArray jsonArrayItems = new JSONArray(response);
				// 遍历jsonArrayItems，添加进入dataListCurrentPage
				if (jsonArrayItems != null) {
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Missing keys come back from optString as empty strings, so every map
						// carries all five keys.
						String id = jsonObjTmp.optString("id");
						String credit = jsonObjTmp.optString("credit");
						String createdAt = jsonObjTmp.optString("createdAt");
						String type = jsonObjTmp.optString("type");
						String typeText = jsonObjTmp.optString("typeText");

						map.put("id", id);
						map.put("credit", credit);
						map.put("createdAt", createdAt);
						map.put("type", type);
						map.put("typeText", typeText);

						dataListCurrentPage.add(map);
					}
				}
				if (fragment2.pageNo + 1 > fragment2.pageCount) {
				} else {
				}

				if (!fragment2.hasNextPage) {
					fragment2.notifyDidMoreText = "已经到结尾了";
				} else {
					fragment2.notifyDidMoreText = "显示更多信息";
				}

				// Maps QueryStatus to a handler code: 0 sends what=0, 1 sends what=2, and 2 sends
				// what=1 and ends the pull-down refresh. Other values send nothing.
				switch (fragment2.QueryStatus) {
				case 0:
					Message msg1 = fragment2.mUIHandler.obtainMessage(0);
					msg1.obj = dataListCurrentPage;
					msg1.sendToTarget();
					break;
				case 1:
					Message msg = fragment2.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					Message msg2 = fragment2.mUIHandler.obtainMessage(1);
					msg2.obj = dataListCurrentPage;
					msg2.sendToTarget();
					fragment2.mPullDownView.RefreshComplete();
					break;
				}

			} catch (Exception e) {
				// Errors are only printed; the finally block still runs, so the refresh control is
				// reset either way.
				e.printStackTrace();
				return;
			} finally {
				// 不管怎样，都重置上拉刷新和下拉刷新控件的状态
				fragment2.mPullDownView.RefreshComplete();
			}
		}

	};

	/**
	 * listView中自定义的Adapter类，用于填充数据
	 */
	public AdapterHandler adapterhandler = new AdapterHandler() {
		// Inflates the item layout and fills a new holder only when no view is recycled; otherwise
		// it reuses the holder from the tag. For example, id "88" and credit "100" show as "编号：88"
		// and "申请兑换：100分".
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
							R.layout.activity_point_mag_item2, null);

					holder.typeTextV = (TextView) convertView
							.findViewById(R.id.typeTextV);
					holder.createdAtV = (TextView) convertView
							.findViewById(R.id.createdAtV);
					holder.idV = (TextView) convertView.findViewById(R.id.idV);
					holder.creditV = (TextView) convertView
							.findViewById(R.id.creditV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				Map<String, String> map = dataList.get(position);

				holder.typeTextV.setText(map.get("typeText"));
				holder.createdAtV.setText(map.get("createdAt"));
				holder.idV.setText("编号：" + map.get("id"));
				holder.creditV.setText("申请兑换：" + map.get("credit") + "分");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Holds the row's text views between recycles.
	 */
	private class ViewHold {
		public TextView typeTextV;
		public TextView createdAtV;
		public TextView idV;
		public TextView creditV;
	}
}
