/*
 * Feeds the "my questions" paged list. jsonResultHandler parses each paged JSON response into
 * string maps and stores the server's paging values on the PullDownActivity. It then posts the
 * page to that activity's mUIHandler. adapterhandler renders each map as a row showing reply
 * count, title, board and date. Both handlers depend on the activity passed to the constructor.
 * Non-data responses only end the pull-down states, showing the server's message.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyQuestionAskUtils <br/>
 * Function: 我的问答——提问.
 * 
 */
public class MyQuestionAskUtils {
	private CommonUtils comUtils;
	/**
	 * Shared owner of the pull-down view, UI handler and paging fields used by both handlers.
	 */
	private PullDownActivity activity;

	public MyQuestionAskUtils(CommonUtils commonUtils, PullDownActivity activity) {
		this.comUtils = commonUtils;
		this.activity = activity;
	}

	/**
	 * JsonHttp通信处理方法.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		// Reused across pages: each data response clears and refills this same list and posts this
		// same instance to the UI handler.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		// On failure the load-more footer shows the server's message and the refresh state is
		// ended.
		@Override
		public void failureLoad(int statusCode, String responeInfo) {
			// 通信请求：加载更多信息
			activity.mPullDownView.notifyDidMore(responeInfo);

			// 通信请求：刷新列表
			activity.mPullDownView.RefreshComplete();
		}

		// No list arrives in this variant, so it ends the pull-down states exactly like a failure.
		@Override
		public void success(JSONObject jsonObj, int statusCode, String responeInfo, int addPoint) {
			// 通信请求：加载更多信息
			activity.mPullDownView.notifyDidMore(responeInfo);

			// 通信请求：刷新列表
			activity.mPullDownView.RefreshComplete();
		}

		// Status -1 or 0 returns early after ending the pull-down states, so the footer text at
		// the end of the method is not recomputed for those responses.
		@Override
		public void success(JSONObject jsonObj, int statusCode, String responeInfo, int pageNo, int pageSize, int totalPages, int total, boolean hasNextPage, String totalStatus) {
			try {
				if (statusCode == -1) {
					// 通信请求：加载更多信息
					activity.mPullDownView.notifyDidMore(responeInfo);

					// 通信请求：刷新列表
					activity.mPullDownView.RefreshComplete();
					return;
				} else if (statusCode == 0) {
					// 通信请求：加载更多信息
					activity.mPullDownView.notifyDidMore(responeInfo);

					// 通信请求：刷新列表
					activity.mPullDownView.RefreshComplete();
					return;
				} else {
					// These fields must be set before the footer text is built, because the text
					// reads them back from the activity.
					activity.pageNo = pageNo;
					activity.hasNextPage = hasNextPage;
					activity.pageCount = totalPages;
					dataListCurrentPage.clear();

					// 获取返回值：列表
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					// Without a "data" array the page is posted empty, while paging state still
					// changes.
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("qid", CommonUtils.optString(jsonObjTmp, "qid"));
							map.put("title", CommonUtils.optString(jsonObjTmp, "title"));
							map.put("cat", CommonUtils.optString(jsonObjTmp, "cat"));
							map.put("qname", CommonUtils.optString(jsonObjTmp, "qname"));
							map.put("acontent", CommonUtils.optString(jsonObjTmp, "acontent"));
							map.put("create_time", CommonUtils.optString(jsonObjTmp, "create_time"));
							map.put("reply_num", CommonUtils.optString(jsonObjTmp, "reply_num"));
							map.put("class", CommonUtils.optString(jsonObjTmp, "class"));
							map.put("date", CommonUtils.optString(jsonObjTmp, "date"));
							map.put("url", CommonUtils.optString(jsonObjTmp, "url"));

							this.dataListCurrentPage.add(map);
						}
					}
					int pageNoShow;
					// Shows at most the total page count. pageNo 4 with 4 pages gives 5 > 4, so 4
					// is shown. pageNo 1 with 4 pages gives 2 > 4 false, so 1 is shown.
					if ((activity.pageNo + 1) > activity.pageCount) {
						pageNoShow = activity.pageCount;
					} else {
						pageNoShow = activity.pageNo;
					}
					if (!activity.hasNextPage) {
						activity.notifyDidMoreText = "已经到结尾了 [第" + pageNoShow + "页/共" + activity.pageCount + "页]";
					} else {
						activity.notifyDidMoreText = "显示更多信息 [第" + pageNoShow + "页/共" + activity.pageCount + "页]";
					}
					// 按查询状态把当前页数据发给界面
					switch (activity.QueryStatus) {
						// QueryStatus 0 and 1 send what=2; status 2 sends what=1 and ends the
						// refresh here; unmatched statuses send nothing.
						case 0:
						case 1:
							Message msg = activity.mUIHandler.obtainMessage(2);
							msg.obj = dataListCurrentPage;
							msg.sendToTarget();
							break;
						case 2:
							msg = activity.mUIHandler.obtainMessage(1);
							msg.obj = dataListCurrentPage;
							msg.sendToTarget();

							// 通信请求：刷新列表
							activity.mPullDownView.RefreshComplete();
							break;
					}
				}
			} catch (Exception e) {
				// 通信请求：刷新列表
				activity.mPullDownView.RefreshComplete();
				// A parse failure ends the refresh and then still reaches the footer update below
				// with the previously stored paging values.
				e.printStackTrace();
			}

			// Runs on the data path and after a caught exception, setting the footer directly from
			// the clamped page and total.
			int pageNoShow;
			if ((activity.pageNo + 1) > activity.pageCount) {
				pageNoShow = activity.pageCount;
			} else {
				pageNoShow = activity.pageNo;
			}
			if (!activity.hasNextPage) {
				// 通信请求：加载更多信息
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第" + pageNoShow + "页/共" + activity.pageCount + "页]");
			} else {
				// 通信请求：加载更多信息
				activity.mPullDownView.notifyDidMore("显示更多信息 [第" + pageNoShow + "页/共" + activity.pageCount + "页]");
			}
		}

	};

	private final class ViewHold {
		public TextView reply_numV;
		public TextView titleV;
		public TextView classV;
		public TextView dateV;
	}

	/**
	 * UI事件处理方法.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent, List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act) {
			try {
				ViewHold holder;
				// Only a fresh row is inflated and its views looked up; recycled rows take the
				// holder from their tag.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.activity_myquestion_ask_item, null);
					holder.reply_numV = (TextView) convertView.findViewById(R.id.reply_numV);
					holder.titleV = (TextView) convertView.findViewById(R.id.titleV);
					holder.classV = (TextView) convertView.findViewById(R.id.classV);
					holder.dateV = (TextView) convertView.findViewById(R.id.dateV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				// reply_num must parse as an int: "0" shows the unanswered label and "3" shows the
				// answer label followed by 3. A non-numeric value throws before any text is set,
				// so a recycled row keeps its previous texts.
				int numInt = Integer.parseInt(map.get("reply_num"));
				String numStr;
				if (numInt == 0) {
					numStr = "未回答";
				} else {
					numStr = "回答:" + numInt;
				}

				holder.reply_numV.setText(numStr);
				holder.titleV.setText(map.get("title"));
				holder.classV.setText("所属板块：" + map.get("class"));
				// Shows only the first ten characters of the date; a date shorter than ten
				// characters throws after the other three views are already filled, and the
				// exception is caught.
				holder.dateV.setText(map.get("date").substring(0, 10));// 只显示年月日
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};// UI Handler END!
}
