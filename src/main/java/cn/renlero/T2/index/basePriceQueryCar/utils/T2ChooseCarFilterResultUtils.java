/*
 * Parses paged car-model search results from a Volley string response, hands them to
 * T2ChooseCarFilterResultActivity, and binds each resulting row to a list item view.
 * jsonHandlerBrandByVolley writes the page number, page count and has-next flag straight into the
 * activity's fields. It then builds one map per item and posts the list to the activity's
 * mUIHandler, with a message code chosen by the activity's QueryStatus. adapterhandler reads the
 * same map keys (imageUrl, name, priceRangeMin, priceRangeMax) when called for a row, so the keys
 * in both places must stay in step.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarFilterResultActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2ChooseCarFilterResultUtils {
	private CommonUtils comUtils;
	private T2ChooseCarFilterResultActivity activity;

	public T2ChooseCarFilterResultUtils(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		// The cast means the constructor must be given a T2ChooseCarFilterResultActivity; any
		// other Activity throws ClassCastException here.
		activity = (T2ChooseCarFilterResultActivity) act;
	}

	/**
	 * 车型筛选结果分页处理
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		// One list instance serves every response: it is cleared and refilled, and the same object
		// is sent as msg.obj each time, so whoever keeps the message's list sees its contents
		// replaced by the next response.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObjectIn = new JSONObject(response);
				// If the response has no "pages" object, optJSONObject returns null and optInt
				// throws, which jumps to the catch: no message is sent and the activity keeps its
				// previous page fields.
				int pageNo = jsonObjectIn.optJSONObject("pages").optInt(
						"current");
				Log.d("pa---------", pageNo + "");
				int pageCount = jsonObjectIn.optJSONObject("pages").optInt(
						"total");
				Log.d("pa---------", pageCount + "");
				// Example: current 3, total 4 gives true; current 4, total 4 gives false.
				boolean hasNextPage = (pageNo < pageCount) ? true : false;
				// 存入类变量当中
				activity.pageNo = pageNo;
				activity.hasNextPage = hasNextPage;
				activity.pageCount = pageCount;
				dataListCurrentPage.clear();
				// items
				JSONArray jsonArrayItems = jsonObjectIn.optJSONArray("items");
				if (jsonArrayItems != null) {
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id",CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name",CommonUtils.optString(jsonObjTmp, "name"));
						map.put("imageUrl",CommonUtils.optString(jsonObjTmp, "imageUrl"));
						// A missing priceRange object makes optJSONObject return null; the item is
						// then kept with empty price values.
						JSONObject jObjectPriceRange = jsonObjTmp.optJSONObject("priceRange");
						map.put("priceRangeMin",jObjectPriceRange != null ? jObjectPriceRange.optString("min") : "");
						map.put("priceRangeMax",jObjectPriceRange != null ? jObjectPriceRange.optString("max") : "");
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
				// QueryStatus 0 sends what 0, 1 sends what 2, and 2 sends what 1; only status 2
				// also ends the pull refresh here, and any other status sends nothing.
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
				// A parse failure in any single item drops the whole page, but the refresh
				// indicator is still closed.
				e.printStackTrace();
				// 上拉刷新完成
				activity.mPullDownView.RefreshComplete();
			}
			// 设置上拉刷新的提示文字
			int pageNoShow = (activity.pageNo + 1 > activity.pageCount) ? activity.pageCount
					: activity.pageNo;
			// Reached after both the success and the failure path, so the footer text is refreshed
			// from whatever page fields the activity holds. Example: pageNo 5, pageCount 4 gives
			// 5+1>4, so the shown page is capped at 4.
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
			List<Map<String, String>> dataList, LayoutInflater mInflater, final Activity act) {
		ViewHold holder = null;
		try {
			// A recycled convertView already carries its ViewHold in the tag, so inflation and
			// view lookups happen only for new views.
			if (convertView == null) {
				holder = new ViewHold();
				convertView = mInflater.inflate(R.layout.activity_t2_car_filterresult_list_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
				holder.nameV = (TextView) convertView.findViewById(R.id.nameV);
				holder.priceV = (TextView) convertView
						.findViewById(R.id.priceV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			final Map<String, String> map = dataList.get(position);
			//采用volley显示图片
			int defaultImageId = 0;
			// The placeholder id is passed only while the image view has no drawable; a recycled
			// view that already holds one passes 0 instead.
			if (holder.imgV.getDrawable() == null) {
				defaultImageId = R.drawable.adv_default;
			}
			VolleyUtils1.loadImg(map.get("imageUrl"),holder.imgV,defaultImageId);
			holder.nameV.setText(map.get("name"));
			// An item without priceRange passes two empty strings to yuan2Wan. Any exception in
			// this block is caught, and the row is returned partly filled.
			holder.priceV.setText(FenAndYuan.yuan2Wan(map.get("priceRangeMin"))+ "-" + FenAndYuan.yuan2Wan(map.get("priceRangeMax")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
		}
	};

	private class ViewHold {
		public ImageView imgV;
		public TextView nameV;
		public TextView priceV;
	}

	
}
