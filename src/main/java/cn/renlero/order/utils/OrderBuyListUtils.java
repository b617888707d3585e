/*
 * Backs a pull-down order list: one handler turns paged server responses into row maps, the other
 * binds those maps to list rows. The response handler stores pageNo, hasNextPage and pageCount on
 * the activity and sets the footer text. Depending on activity.QueryStatus, it then clears the
 * list or not before posting the page to activity.mUIHandler. The adapter handler inflates or
 * reuses a row, then shows bid orders with a dealer-quote count and other orders with a converted
 * price and a status.
 */
package cn.renlero.order.utils;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBuyListUtils{

	private CommonUtils comUtils;
	private PullDownActivity activity;

	public OrderBuyListUtils(CommonUtils comUtils,PullDownActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}
	/*
	 * 加载数据回复
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// One list instance is reused: it is cleared at the start of each paged response, and that
		// same object is posted to the UI handler every time.
		List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void failureLoad(int responseCode, String responseComment){
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}
		@Override
		public void success(JSONObject jsonObj, int responseCode,String responseComment, int addPoint) {
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}
		@Override
		public void success(JSONObject jsonObj, int responseCode,String responseComment, int pageNo, int pageSize,
				int pageCount, int total, boolean hasNextPage, String result) {
			try{
				// A code of -1 and any other code but 1 are handled alike; the early return also
				// skips the footer update at the end.
				if (responseCode == -1) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				}
				if (responseCode != 1) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				}
				// 处理第几页上提加载更多控件
				activity.pageNo = pageNo;
				activity.hasNextPage = hasNextPage;
				activity.pageCount = pageCount;

				// jsonObj调用要转换的数据对象
				Map<String, String> map = null;
				dataListCurrentPage.clear();
				JSONArray jsonArray = jsonObj.optJSONArray("data");
				JSONObject jsonObjTmp;

				if (jsonArray != null) {
					// getJSONObject throws if an element is not an object, which jumps to the
					// catch, so nothing from the page is posted.
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObjTmp = jsonArray.getJSONObject(i);
						map = new HashMap<String, String>();
						
						map.put("order_sn",CommonUtils.optString(jsonObjTmp, "order_sn"));
						map.put("status",CommonUtils.optString(jsonObjTmp, "status"));
						map.put("create_time",CommonUtils.optString(jsonObjTmp, "create_time"));
						map.put("jxs_code",CommonUtils.optString(jsonObjTmp, "jxs_code"));
						map.put("extension_code",CommonUtils.optString(jsonObjTmp, "extension_code"));
						map.put("bid_jxs_code",CommonUtils.optString(jsonObjTmp, "bid_jxs_code"));
						map.put("bid_price",CommonUtils.optString(jsonObjTmp, "bid_price"));
						map.put("discount",CommonUtils.optString(jsonObjTmp, "discount"));
						map.put("id",CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name",CommonUtils.optString(jsonObjTmp, "name"));
						map.put("color",CommonUtils.optString(jsonObjTmp, "color"));
						map.put("num",CommonUtils.optString(jsonObjTmp, "num"));
						map.put("pic", CommonUtils.optString(jsonObjTmp, "pic"));
						map.put("price",CommonUtils.optString(jsonObjTmp, "price"));
						
						dataListCurrentPage.add(map);
					}
				}
				// 更新大家总底部文字
				int pageNoShow = 0;
				// Caps the shown page at pageCount: with pageNo 5 and pageCount 3, 6 > 3 shows 3;
				// with pageNo 2 and pageCount 3, 3 > 3 is false, so it shows 2.
				if (activity.pageNo + 1 > activity.pageCount) {
					pageNoShow = activity.pageCount;
				} else {
					pageNoShow = activity.pageNo;
				}
				if (!activity.hasNextPage) {
					activity.notifyDidMoreText = "已经到结尾了 [第" + pageNoShow + "页/共"+ activity.pageCount + "页]";
				} else {
					activity.notifyDidMoreText = "显示更多信息 [第" + pageNoShow + "页/共"+ activity.pageCount + "页]";
				}
				Message msg ;
				// Status 0 clears the displayed list and then falls through to case 1, so both
				// post message 2. Status 2 posts message 1 for a load-more and stops the refresh
				// indicator. Any other value posts nothing.
				switch (activity.QueryStatus) {
				case 0:
					activity.dataMapList.clear();
					activity.myAdapter.notifyDataSetChanged();
				case 1:
					msg = activity.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					// 上提加载更多
					msg = activity.mUIHandler.obtainMessage(1); // 上提加载更多控件
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					// 取消不再刷新
					activity.mPullDownView.RefreshComplete();
					break;
				}
			}catch(Exception e){
				activity.mPullDownView.RefreshComplete();
				e.printStackTrace();
			}
			// 更新底部加载更多控件的页码文字
			int pageNoShow;
			// Runs after the try/catch, so it also runs when parsing threw, using whatever page
			// state the activity holds.
			if (activity.pageNo + 1 > activity.pageCount) {
				pageNoShow = activity.pageCount;
			} else {
				pageNoShow = activity.pageNo;
			}
			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第" + pageNoShow + "页/共"+ activity.pageCount + "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第" + pageNoShow + "页/共"+ activity.pageCount + "页]");
			}
		}
	};

	/* 适配 ListView */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try{
				ViewHold holder;
				// A new row is inflated and its child views cached in a ViewHold tag; a recycled
				// row reuses the cached lookups.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
						R.layout.activity_order_buy_list_item, null);
	
					holder.logoV = (ImageView) convertView.findViewById(R.id.logoV);
					holder.nameV = (TextView) convertView.findViewById(R.id.nameV);
					holder.typeV = (ImageView) convertView.findViewById(R.id.typeV);
					holder.oidV = (TextView) convertView.findViewById(R.id.oidV);
					holder.colorV = (TextView) convertView.findViewById(R.id.colorV);
					holder.priceV = (TextView) convertView.findViewById(R.id.priceV);
					holder.creattimeV = (TextView) convertView.findViewById(R.id.creattimeV);
					holder.statusV = (TextView) convertView.findViewById(R.id.statusV);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				Map<String, String> map = dataList.get(position);
				 
				CommonUtils.loadImgStatic(activity, map.get("pic").trim(),holder.logoV, true);
				holder.nameV.setText(map.get("name"));
				holder.oidV.setText("订单号:" + map.get("order_sn"));
				holder.colorV.setText(map.get("color"));
				holder.creattimeV.setText(map.get("create_time"));
				
				// A "bid_order" row gets the special badge and no status, and its price line shows
				// how many dealers quoted.
				if(map.get("extension_code").equals("bid_order")){
					holder.typeV.setBackgroundResource(R.drawable.order_special);
					holder.statusV.setVisibility(View.GONE);
					// An empty or "0" count shows the not-yet-quoted text; for example "3" shows
					// "3家经销商报价".
					if (map.get("num").equals("") || map.get("num").equals("0")) {
						holder.priceV.setText("未报价");
					} else {
						holder.priceV.setText(map.get("num") + "家经销商报价");
					}
				}else{
					holder.typeV.setBackgroundResource(R.drawable.order_common);
					// Every other extension_code gets the common badge, the price converted by
					// yuan2Wan with a "元" suffix, and a visible status line.
					holder.priceV.setText(FenAndYuan.yuan2Wan(map.get("price")) + "元");
					holder.statusV.setVisibility(View.VISIBLE);
					holder.statusV.setText(map.get("status"));
				}
				
			}catch(Exception e){
				// An exception is printed and convertView is returned as far as it was filled, so
				// that row may show partial or stale data.
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Holds each row's child views once after inflation, so findViewById is not repeated when a
	 * row is reused.
	 */
	private final class ViewHold {

		public ImageView logoV;
		public ImageView typeV;
		public TextView nameV;
		public TextView oidV;
		public TextView colorV;
		public TextView priceV;
		public TextView numV;
		public TextView creattimeV;
		public TextView statusV;
	}
}
