/*
 * Feeds the "my answers" paged list. jsonResultHandler turns each paged JSON response into a list
 * of string maps. It writes paging state (pageNo, hasNextPage, pageCount, notifyDidMoreText) back
 * onto the PullDownActivity and posts the list to that activity's mUIHandler. adapterhandler binds
 * each map to a reusable row view. Both handlers work on the activity passed to the constructor.
 * Failed, non-paged and status -1/0 responses only end the pull-down states with the server's
 * message.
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
 * ClassName: MyQuestionAnswerUtils <br/>
 * Function: 我的问答——回答.
 * 
 */
public class MyQuestionAnswerUtils {

	private CommonUtils comUtils;
	/**
	 * Owns the pull-down view, UI handler and paging fields that both handlers read and write.
	 */
	private PullDownActivity activity;

	public MyQuestionAnswerUtils(CommonUtils commonUtils, PullDownActivity activity) {
		this.comUtils = commonUtils;
		this.activity = activity;
	}

	/**
	 * JsonHttp通信处理方法.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		// A single list instance serves every page: it is cleared and refilled on each data
		// response, and that same instance is the one posted to the UI handler.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		// Ends both the load-more and the refresh state of the pull-down view, using the server's
		// message as footer text.
		@Override
		public void failureLoad(int statusCode, String responeInfo) {
			// 通信请求：加载更多信息
			activity.mPullDownView.notifyDidMore(responeInfo);

			// 通信请求：刷新列表
			activity.mPullDownView.RefreshComplete();
		}

		// The non-paged success variant carries no list, so it ends the pull-down states the same
		// way a failure does.
		@Override
		public void success(JSONObject jsonObj, int statusCode, String responeInfo, int addPoint) {
			// 通信请求：加载更多信息
			activity.mPullDownView.notifyDidMore(responeInfo);

			// 通信请求：刷新列表
			activity.mPullDownView.RefreshComplete();
		}

		// Status -1 and 0 end the pull-down states and return early, which skips the footer update
		// at the end of the method; any other status is treated as a data page.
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
					// Paging state is stored on the activity first, so the footer text below is
					// built from the server's values.
					activity.pageNo = pageNo;
					activity.hasNextPage = hasNextPage;
					activity.pageCount = totalPages;
					dataListCurrentPage.clear();

					// 获取返回值：列表
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					// A missing "data" array leaves the list empty, but paging is still updated
					// and the empty list is still posted.
					if (jsonArray != null) {
						for (int afi = 0; afi < jsonArray.length(); afi++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(afi);
							Map<String, String> map = new HashMap<String, String>();
							map.put("qid", CommonUtils.optString(jsonObjTmp, "qid"));
							map.put("qname", CommonUtils.optString(jsonObjTmp, "qname"));
							map.put("title", CommonUtils.optString(jsonObjTmp, "title"));
							map.put("acontent", CommonUtils.optString(jsonObjTmp, "acontent"));
							map.put("date", CommonUtils.optString(jsonObjTmp, "date"));
							map.put("adate", CommonUtils.optString(jsonObjTmp, "adate"));
							map.put("num", CommonUtils.optString(jsonObjTmp, "num"));
							map.put("class", CommonUtils.optString(jsonObjTmp, "class"));

							this.dataListCurrentPage.add(map);
						}
					}
					int pageNoShow;
					// Clamps the shown page to the total. pageNo 3 of 3 gives 4 > 3, so 3 is
					// shown. pageNo 5 with a total of 3 shows 3. pageNo 2 of 3 gives 3 > 3 false,
					// so 2 is shown.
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
						// QueryStatus 0 and 1 post with what=2; status 2 posts with what=1 and
						// also ends the refresh; any other value posts nothing.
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
				// After a parse error the refresh is ended, then control falls through to the
				// footer update below, which uses whatever paging state was already stored.
				e.printStackTrace();
			}

			// Reached after the data path or a caught exception; it recomputes the same clamped
			// page and pushes the footer text straight into the view.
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
		public TextView titleV;
		public TextView classV;
		public TextView dateV;
		public TextView acontentV;
	}

	/**
	 * UI事件处理方法.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent, List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act) {
			try {
				ViewHold holder;
				// Inflates the row and looks up the four text views only for a fresh row; a
				// recycled convertView reuses the holder kept in its tag.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.activity_myquestion_answer_item, null);
					holder.titleV = (TextView) convertView.findViewById(R.id.titleV);
					holder.acontentV = (TextView) convertView.findViewById(R.id.acontentV);
					holder.classV = (TextView) convertView.findViewById(R.id.classV);
					holder.dateV = (TextView) convertView.findViewById(R.id.dateV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);
				holder.titleV.setText(map.get("title"));
				holder.acontentV.setText(map.get("acontent"));
				holder.classV.setText("所属板块：" + map.get("class"));
				// Keeps the first ten characters of the date. A shorter or missing date throws
				// here, and the exception is caught after title, content and class are already
				// set.
				holder.dateV.setText(map.get("date").substring(0, 10));// 只显示年月日
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};// UI Handler END!
}
