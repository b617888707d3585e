/*
 * Turns a paged JSON list of messages into maps, one per message, and draws each message as a list
 * row. The response listener writes the paging numbers into fragment1, posts the parsed page to
 * fragment1.mUIHandler with a message code chosen by fragment1.QueryStatus, then sets the footer
 * text. The listener reads and writes fragment1, so it relies on the constructor that takes the
 * fragment. adapterhandler fills recycled rows from the keys the listener stores.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.MessageActivity;
import cn.renlero.myInfo.MessageFragment1;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1.优惠消息
 * 
 */
public class MessageFragment1Utils {
	private CommonUtils comUtils;
	private MessageActivity activity;
	private MessageFragment1 fragment1;

	public MessageFragment1Utils(CommonUtils comUtils, MessageActivity act) {
		this.comUtils = comUtils;
		activity = act;
	}

	public MessageFragment1Utils(CommonUtils comUtils, MessageFragment1 fragment1) {
		this.comUtils = comUtils;
		this.fragment1 = fragment1;
	}

	// Response.Listener<String> 它接收一个String参数,我们只需要在onResponse()方法当中对这个参数进行处理就可以了
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		// The same list object is cleared and refilled on every response and handed to the UI
		// handler each time.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		public void onResponse(String response) {
			try {

				Log.d("-----b", response);
				dataListCurrentPage.clear();
				JSONObject jsonObjectIn = new JSONObject(response);// 读取Json数据
				/** pages 分页 begin */
				int pageNo = jsonObjectIn.optJSONObject("pages").optInt("current");
				int pageCount = jsonObjectIn.optJSONObject("pages").optInt("total");
				fragment1.pageNo = pageNo;
				// For example, current 2 and total 5 give hasNextPage true; current 5 and total 5
				// give false.
				fragment1.hasNextPage = pageNo < pageCount ? true : false;
				fragment1.pageCount = pageCount;
				/** pages 分页 end */

				JSONArray fuwuArr = jsonObjectIn.optJSONArray("items");

				if (fuwuArr != null) {
					for (int i = 0; i < fuwuArr.length(); i++) {
						JSONObject jsonObjTmp = fuwuArr.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("time", CommonUtils.optString(jsonObjTmp, "time"));
						map.put("message", CommonUtils.optString(jsonObjTmp, "message"));
						map.put("type", CommonUtils.optString(jsonObjTmp, "type"));
						map.put("typeText", CommonUtils.optString(jsonObjTmp, "typeText")); 
						map.put("typeImage", CommonUtils.optString(jsonObjTmp, "typeImage"));
						map.put("read", CommonUtils.optString(jsonObjTmp, "read"));
						/** 复杂的取出方式 */
						map.put("extras_act", jsonObjTmp.optJSONObject("extras").optString("act"));
						map.put("extras_page", jsonObjTmp.optJSONObject("extras").optString("page"));
						map.put("extras_params", jsonObjTmp.optJSONObject("extras").optString("params"));
						map.put("extras_image", jsonObjTmp.optJSONObject("extras").optString("image"));
						dataListCurrentPage.add(map);

					}
				}

				/***
				 * 第3步：将Json数据填充到通用型ListView
				 */
				int c = fragment1.pageNo + 1;// 如改变后的页码大于总页码，把改变后的页码设置成总页码
				if (c > fragment1.pageCount) {
					c = fragment1.pageCount;
				} else {
					c = fragment1.pageNo;
				}
				if (!fragment1.hasNextPage) {
					fragment1.notifyDidMoreText = "已经到结尾了 [第" + c + "页" + "/共" + fragment1.pageCount + "页]";
				} else {
					fragment1.notifyDidMoreText = "显示更多信息" + " [第" + c + "页" + "/共" + fragment1.pageCount + "页]";
				}

				Message msg = null;
				// The message codes do not follow the status numbers: status 1 sends code 2 and
				// status 2 sends code 1. Any other status sends no message at all.
				switch (fragment1.QueryStatus) {
				case 0:// 0:初始化查询
					msg = fragment1.mUIHandler.obtainMessage(0);
					msg.obj = dataListCurrentPage;// list;
					msg.sendToTarget();
					break;
				case 1:// 1:user下拉刷新，查询最新信息
					msg = fragment1.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;// list;
					msg.sendToTarget();
					break;
				case 2:// 2:user上拉加载，查询下一页信息
					msg = fragment1.mUIHandler.obtainMessage(1);
					msg.obj = dataListCurrentPage;// list;
					msg.sendToTarget();
					fragment1.mPullDownView.RefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/** 结束下拉或上拉动作 begin */
			finally {
				fragment1.mPullDownView.RefreshComplete();
			}

			// Computed again outside the try from fragment1's fields. If parsing failed, the
			// footer still shows the last paging values that were stored.
			int c = fragment1.pageNo + 1;// 如改变后的页码大于总页码，把改变后的页码设置成总页码
			if (c > fragment1.pageCount) {
				c = fragment1.pageCount;
			} else {
				c = fragment1.pageNo;
			}
			if (!fragment1.hasNextPage) {
				fragment1.mPullDownView.notifyDidMore("已经到结尾了 [第" + c + "页" + "/共" + fragment1.pageCount + "页]");
			} else {
				fragment1.mPullDownView.notifyDidMore("显示更多信息" + " [第" + c + "页" + "/共" + fragment1.pageCount + "页]");
			}
			/** 结束下拉或上拉动作 end */
		}
	};

	/**
	 * 
	 * 2-1、适配器
	 * 
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		// 根据position 下标，从mData中取数据
		public View getView(int position, View convertView, ViewGroup parent, List<Map<String, String>> mData, LayoutInflater mInflater, Activity activity) {
			try {
				ViewHold viewHold;
				if (convertView == null) {
					viewHold = new ViewHold();
					convertView = mInflater.inflate(R.layout.activity_message_frag1_item, null);
					
					viewHold.typeImageV = (ImageView) convertView.findViewById(R.id.typeImageV);
					viewHold.hongdianV = (ImageView) convertView.findViewById(R.id.hongdianV);
					viewHold.typeTextV = (TextView) convertView.findViewById(R.id.typeTextV);
					viewHold.timeV = (TextView) convertView.findViewById(R.id.timeV);
					viewHold.messageV = (TextView) convertView.findViewById(R.id.messageV);
					viewHold.arrowIV = (ImageView) convertView.findViewById(R.id.arrowIV);
				
					convertView.setTag(viewHold);
				} else {
					viewHold = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = mData.get(position);
				
				// The default image is passed only when the ImageView has no drawable yet. A
				// recycled row that already shows an image passes 0 instead.
				int default_pic = 0;
				if(viewHold.typeImageV.getDrawable()== null){
					default_pic = R.drawable.adv_default;
				}
				VolleyUtils1.loadImg(map.get("typeImage"), viewHold.typeImageV, default_pic);
				/** 右侧箭头处理 */
				viewHold.arrowIV.setVisibility(View.VISIBLE);
				// Visibility is reset to VISIBLE first, so a recycled row does not keep a hidden
				// arrow. The arrow is hidden only when extras_act equals "none".
				if(map.get("extras_act").equals("none")){
					viewHold.arrowIV.setVisibility(View.GONE);
				}
								
				viewHold.typeTextV.setText(map.get("typeText"));
				viewHold.timeV.setText(map.get("time"));
				viewHold.messageV.setText(map.get("message"));
		
				// The red dot is shown unless read is exactly "true". A null value throws, and the
				// catch returns the row with the fields set so far.
				if (map.get("read").equals("true")) {
					viewHold.hongdianV.setVisibility(View.GONE);
				} else {
					viewHold.hongdianV.setVisibility(View.VISIBLE);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/********************* 采用ViewHold来 优化ListView begin **************************/
	private class ViewHold {
		public ImageView typeImageV;
		public ImageView hongdianV;
		public TextView typeTextV;
		public TextView timeV;
		
		public TextView messageV;
		public ImageView arrowIV;
	}
	/********************* 采用ViewHold来 优化ListView end **************************/

}
