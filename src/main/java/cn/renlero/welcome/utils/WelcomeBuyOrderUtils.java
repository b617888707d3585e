/*
 * Turns one page of buy-order JSON from a Volley response into row maps, posts them to the
 * pull-down activity's UI handler, and draws each row of the list. jsonHandlerByVolley reads
 * paging state that the activity holds (pageNo, pageCount, hasNextPage, QueryStatus), builds the
 * footer text from it, and ends the pull-down refresh in a finally block. adapterhandler binds
 * maps with the same keys (id, carName, carPrice, quotedNumber, quotedByOur, quoteId, carImageUrl)
 * to recycled row views. Both members share only the comUtils and activity passed to the
 * constructor.
 */
package cn.renlero.welcome.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeBuyOrderUtils {

	private CommonUtils comUtils;
	/**
	 * Supplies the paging fields, mUIHandler and mPullDownView that the response handler reads and
	 * drives.
	 */
	private PullDownActivity activity;

	public WelcomeBuyOrderUtils(CommonUtils comUtils,PullDownActivity activity) {
		super();
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * 处理列表查询结果
	 */
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		/* 当前页的列表数据 */
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String,String>>();
		
		@Override
		public void onResponse(String s) {
			try {
				Log.d("-----b",s);
				// One list is reused for every response and is also the object sent as msg.obj, so
				// the next response empties the list the handler was given.
				this.dataListCurrentPage.clear();
				// A body that is not a JSON array throws here. The catch logs it, no message is
				// posted, and the finally still ends the refresh.
				JSONArray jsonArrayItems = new JSONArray(s);
				if (jsonArrayItems != null) {
					JSONObject jsonObjTmp = null;
					Map<String,String> map = null;
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						jsonObjTmp = jsonArrayItems.getJSONObject(i);

						map = new HashMap<String, String>();
						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("time",
								CommonUtils.optString(jsonObjTmp, "time"));
						map.put("quotedByOur",
								CommonUtils.optString(jsonObjTmp, "quotedByOur"));
						map.put("quotedNumber",
								CommonUtils.optString(jsonObjTmp, "quotedNumber"));

						// optJSONObject returns null when an item has no 'quote' or 'car' object,
						// and the next call then throws. Control jumps to the catch, and rows
						// parsed before that item are not posted.
						JSONObject jsonQuote = jsonObjTmp.optJSONObject("quote");
						map.put("quoteId", jsonQuote.optString("id"));
						
						JSONObject jsonCar = jsonObjTmp.optJSONObject("car");
						map.put("carId", jsonCar.optString("id"));
						map.put("carName", jsonCar.optString("name"));
						map.put("carPrice", jsonCar.optString("price"));
						map.put("carImageUrl", jsonCar.optString("imageUrl"));
						this.dataListCurrentPage.add(map);
					}
				}
				/* 获取当前页码，便于显示效果 */
				int pageNoShow = (activity.pageNo + 1) > activity.pageCount ? activity.pageCount
						: activity.pageNo;

				// pageNoShow caps the shown page at pageCount. With pageNo 4 and pageCount 3, 4+1
				// > 3 gives 3. With pageNo 2 and pageCount 5, it stays 2. The text is kept on the
				// activity, and the footer itself is set after the finally.
				if (!activity.hasNextPage) {
					activity.notifyDidMoreText = "已经到结尾了 [第" + pageNoShow + "页/共"
							+ activity.pageCount + "页]";
				} else {
					activity.notifyDidMoreText = "显示更多信息 [第" + pageNoShow + "页/共"
							+ activity.pageCount + "页]";
				}
				// 将当前页数据传递给界面处理
				Message msg;
				// QueryStatus picks the message code: 0 sends what=0, 1 sends what=2 and 2 sends
				// what=1. Any other value posts nothing.
				switch (activity.QueryStatus) {
				case 0:
					// 进行首次刷新和显示到列表中
					msg = activity.mUIHandler
							.obtainMessage(0);										//初始化刷新
					msg.obj = this.dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 1:
					msg = activity.mUIHandler
							.obtainMessage(2);
					// 将数据传递给进行处理的扩展方法中
					msg.obj = this.dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					// 显示到列表中并结束刷新
					msg = activity.mUIHandler.obtainMessage(1);
					msg.obj = this.dataListCurrentPage;
					msg.sendToTarget();
					// Only this branch ends the refresh before the finally, which calls
					// RefreshComplete again.
					activity.mPullDownView.RefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 不管查询成功还是失败，都结束刷新
				activity.mPullDownView.RefreshComplete();
			}
			/* 结束刷新或更多 */
			int pageNoShow = (activity.pageNo + 1) > activity.pageCount ? activity.pageCount
					: activity.pageNo;
			// Runs after the try even when parsing failed, so the footer always shows the
			// activity's current paging fields.
			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第" + pageNoShow
						+ "页/共" + activity.pageCount + "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第" + pageNoShow
						+ "页/共" + activity.pageCount + "页]");
			}
		}
	};
	
	/**
	 * ListView优化之ViewHold
	 */
	private final class ViewHold {
		/**
		 * Child views of one inflated row, kept as the row's tag so that a recycled row skips
		 * findViewById.
		 */
		public ImageView carImageUrlV;
		public TextView idV,carNameV, carPriceV, quotedNumberV, timeV, 
				btnFunction;
		public LinearLayout itemLayoutV;
	}
	/**
	 * 列表项视图
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder = null;
				// A null convertView means there is no recycled row to reuse. Otherwise the holder
				// stored by setTag is read back.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
							R.layout.activity_welcome_buy_order_item, null);
					holder.carImageUrlV = (ImageView) convertView
							.findViewById(R.id.carImageUrlV);
					holder.idV = (TextView) convertView.findViewById(R.id.idV);
					holder.carNameV = (TextView) convertView.findViewById(R.id.carNameV);
					holder.carPriceV =  (TextView) convertView.findViewById(R.id.carPriceV);
					holder.quotedNumberV = (TextView) convertView.findViewById(R.id.quotedNumberV);
					holder.timeV = (TextView) convertView.findViewById(R.id.timeV);
					holder.btnFunction = (TextView) convertView.findViewById(R.id.btnFunction);
					holder.itemLayoutV = (LinearLayout) convertView.findViewById(R.id.itemLayoutV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataList.get((int) position);
				// 加载图片
				VolleyUtils1.loadImgUseDefaultImg(map.get("carImageUrl"),
						holder.carImageUrlV);
				// 加载文字
				holder.idV.setText("编号：" + map.get("id"));
				holder.carNameV.setText(map.get("carName"));
				holder.carPriceV.setText("指导价："
						+ FenAndYuan.yuan2WanYuan(map.get("carPrice")));
				holder.timeV.setText(map.get("time"));
				
				// 显示报价的经销商数量
				int quotedNumber = Integer.parseInt(map.get("quotedNumber"));
				// parseInt throws on a missing or non-numeric quotedNumber. The outer catch then
				// returns the row, and its later fields keep text from the row's previous use. For
				// example, "3" shows 已有3家经销商报价.
				if (quotedNumber > 0) {
					holder.quotedNumberV.setText("已有xx家经销商报价"
							.replace("xx", String.valueOf(quotedNumber)));
				}else{
					holder.quotedNumberV.setText("目前无人报价");
				}
				// 判断本店是否已报价
				boolean quotedByOur = Boolean.valueOf(map.get("quotedByOur"));

				// Boolean.valueOf is true only for "true", in any letter case. Null or any other
				// text gives the clickable 抢单报价 style.
				if (quotedByOur) {
					holder.btnFunction.setText("本店已报价");
					// 设置其灰色灰底。无法点击。
					holder.btnFunction.setClickable(false);
					// 设置按钮背景灰色
					holder.btnFunction
							.setBackgroundResource(R.drawable.corner_bg_greyfilled1);
					holder.btnFunction.setTextColor(Color.parseColor("#ff888888"));
				} else {
					holder.btnFunction.setText("抢单报价");
					// 设置其正常。可以点击。
					holder.btnFunction.setClickable(true);
					// 设置按钮背景
					holder.btnFunction
							.setBackgroundResource(R.drawable.button_red2grey_frame);
					// 设置按钮字体
					ColorStateList csl = activity.getResources().getColorStateList(
							R.color.btn_text_color_red_grey);
					holder.btnFunction.setTextColor(csl);
				}
				// map is final, so the listener captures this row's quoteId. A recycled view gets
				// a fresh listener on each bind.
				holder.btnFunction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						comUtils.openWebBridge(
								"/yd/inquire-order/"+map.get("quoteId"), "");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
}
