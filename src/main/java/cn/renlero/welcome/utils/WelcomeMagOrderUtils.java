/*
 * Parses one page of maintenance-order JSON into row maps for WelcomeMagOrderActivity and binds
 * them to list rows whose button sends a grab request. jsonHandlerByVolley fills a reused list and
 * builds footer text from the activity's paging fields. It then posts the list to mUIHandler
 * according to QueryStatus and ends the refresh in a finally block. On a button click,
 * adapterhandler sends a GET with the employee token. A successful reply opens a dialog that
 * either opens the order page or reloads the activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.welcome.WelcomeMagOrderActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.utils.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeMagOrderUtils {

	private CommonUtils comUtils;
	/**
	 * Typed as WelcomeMagOrderActivity so the dialog can call reload() and the parser can read the
	 * paging fields and handlers.
	 */
	private WelcomeMagOrderActivity activity;

	public WelcomeMagOrderUtils(CommonUtils comUtils,WelcomeMagOrderActivity activity) {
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
				// The same list is cleared and then sent as msg.obj on every response, so the
				// handler's copy is emptied by the next response.
				this.dataListCurrentPage.clear();
				// Non-array text throws here. The catch logs it and posts nothing, and the finally
				// still ends the refresh.
				JSONArray jsonArrayItems = new JSONArray(s);
				if (jsonArrayItems != null) {
					JSONObject jsonObjTmp = null;
					Map<String,String> map = null;
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						jsonObjTmp = jsonArrayItems.getJSONObject(i);

						map = new HashMap<String, String>();
						// Every field is stored as a string, so getView parses maintainDiscount
						// and grabByOur again.
						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("time",
								CommonUtils.optString(jsonObjTmp, "time"));
						map.put("maintainDatetime",
								CommonUtils.optString(jsonObjTmp, "maintainDatetime"));
						map.put("maintainDiscount",
								CommonUtils.optString(jsonObjTmp, "maintainDiscount"));
						map.put("carBrandName",
								CommonUtils.optString(jsonObjTmp, "carBrandName"));
						map.put("grabByOur",
								CommonUtils.optString(jsonObjTmp, "grabByOur"));
						this.dataListCurrentPage.add(map);
					}
				}
				/* 获取当前页码，便于显示效果 */
				int pageNoShow = (activity.pageNo + 1) > activity.pageCount ? activity.pageCount
						: activity.pageNo;

				// pageNoShow caps the shown page at pageCount. With pageNo 4 and pageCount 3 it
				// gives 3, and with pageNo 2 and pageCount 5 it gives 2.
				if (!activity.hasNextPage) {
					activity.notifyDidMoreText = "已经到结尾了 [第" + pageNoShow + "页/共"
							+ activity.pageCount + "页]";
				} else {
					activity.notifyDidMoreText = "显示更多信息 [第" + pageNoShow + "页/共"
							+ activity.pageCount + "页]";
				}
				// 将当前页数据传递给界面处理
				Message msg;
				// Status 0 posts what=0, 1 posts what=2 and 2 posts what=1. Other values post
				// nothing.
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
					// The finally below calls RefreshComplete again for every status.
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
			// Runs even after a parse failure, using whatever paging values the activity currently
			// holds.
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
		 * Cached row children, stored with setTag so recycled rows reuse them.
		 */
		public TextView idV,carBrandNameV,maintainDatetimeV,maintainDiscountV,timeV, 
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
				// Inflate and cache only when no recycled row is given. Otherwise reuse the holder
				// from the tag.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
							R.layout.activity_welcome_mag_order_item, null);
					holder.idV = (TextView) convertView.findViewById(R.id.idV);
					holder.carBrandNameV = (TextView) convertView.findViewById(R.id.carBrandNameV);
					holder.maintainDatetimeV =  (TextView) convertView.findViewById(R.id.maintainDatetimeV);
					holder.maintainDiscountV =  (TextView) convertView.findViewById(R.id.maintainDiscountV);
					holder.timeV = (TextView) convertView.findViewById(R.id.timeV);
					holder.btnFunction = (TextView) convertView.findViewById(R.id.btnFunction);
					holder.itemLayoutV = (LinearLayout) convertView.findViewById(R.id.itemLayoutV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataList.get((int) position);
				// 加载文字
				holder.idV.setText("编号：" + map.get("id"));
				holder.carBrandNameV.setText("客户信息："+map.get("carBrandName"));
				holder.maintainDatetimeV.setText("预约时间："+map.get("maintainDatetime"));
				holder.timeV.setText(map.get("time"));
				
				// maintainDiscount大于等于10表示全价，否则表示几折
				try {
					// Example: "8.5" shows 8.5折, and "10" or "12" shows 全价. The original string is
					// shown rather than the parsed number, so "08" shows 08折. A missing or
					// non-numeric value throws, and the raw value is shown instead.
					double maintainDiscount = Double.parseDouble(map.get("maintainDiscount"));
					if (maintainDiscount >= 10) {
						holder.maintainDiscountV.setText("全价");
					}else{
						holder.maintainDiscountV.setText(map.get("maintainDiscount")+"折");
					}
				} catch (Exception e) {
					holder.maintainDiscountV.setText(map.get("maintainDiscount"));
				}
				// 判断本店是否抢单
				boolean grabByOur = Boolean.parseBoolean(map.get("grabByOur"));
				// parseBoolean is true only for "true", ignoring case. A missing flag leaves the
				// grab button active.
				if (grabByOur) {
					holder.btnFunction.setText("本店已抢单");
					// 设置其灰色灰底。无法点击。
					holder.btnFunction.setClickable(false);
					// 设置按钮背景灰色
					holder.btnFunction
							.setBackgroundResource(R.drawable.corner_bg_greyfilled1);
					holder.btnFunction.setTextColor(Color.parseColor("#ff888888"));
				} else {
					holder.btnFunction.setText("抢单");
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
				// The listener is set even when the button is not clickable. setOnClickListener
				// also makes the view clickable again, so clickability is set again after it.
				holder.btnFunction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// /dealer/order-maintain-grab{?id}
						String url = "dealer/order-maintain-grab?id="
								+ map.get("id");

						// 构造调用服务器的URL
						StringBuilder urlSb = new StringBuilder(
								VolleyUtils1.getAbsoluteUrl(url));

						// The request URL carries this row's id, captured through the final map.
						Request stringRequestByGet = new StringRequest(
								Request.Method.GET, urlSb.toString(),
								new Response.Listener<String>() {
									public void onResponse(String response) {
										Log.d("----dd",response);
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											// optBoolean defaults to false, so a reply without
											// 'success' counts as a failure and its 'message' is
											// shown.
											if (!jsonObject.optBoolean("success", false)) {
												comUtils.showLong(jsonObject
														.optString("message"));
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}
										// Only a valid response with success reaches here.
										// The dialog is built on the parent activity of
										// comUtils.activity.
										final AlertDialog ad = new AlertDialog(comUtils.activity.getParent());
										// The first button opens the maintenance order page
										// without dismissing the dialog. The second reloads the
										// activity's list and then dismisses the dialog.
										comUtils.showDialogConfirm1_parent(ad,"提示",
												"抢单成功，是否立即进行确认？","马上行动","等一等",
												new View.OnClickListener() {//马上行动
													@Override
													public void onClick(View v) {
														comUtils.openWebBridge(
																"yd/maintain-order/"
																		+ map.get("id"), null);
													}
												},
												new View.OnClickListener() {//等一等
													@Override
													public void onClick(View v) {
														// 刷新一遍
														activity.reload();
														ad.dismiss();
													}
												});
									}
								},new VolleyUtils1(comUtils,null).errorListener) {
							// Each call puts the current T2_token into the static map
							// VolleyUtils1.getHeaders4String and returns that same shared map.
							@Override
							public Map<String, String> getHeaders()
									throws AuthFailureError {
								// 设置发送参数列表
								VolleyUtils1.getHeaders4String
										.put("EMPLOYEE-ACCESS-TOKEN",
												UserInfo.T2_token);
								return VolleyUtils1.getHeaders4String;
							}
						};

						// 加入请求队列
						stringRequestByGet.setShouldCache(false);
						// Caching is turned off just before this, so every grab goes to the server
						// rather than being served from cache.
						VolleyUtils1.getInstance().add(stringRequestByGet);
					}
				});
				holder.btnFunction.setClickable(!grabByOur);
			} catch (Exception e1) {
				// An exception while binding leaves the row partly filled from its previous data,
				// and the row is still returned.
				e1.printStackTrace();
			}
			return convertView;
		}
	};
}
