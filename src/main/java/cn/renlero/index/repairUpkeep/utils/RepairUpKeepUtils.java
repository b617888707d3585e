/*
 * Loads pages of service-provider records as JSON and shows them in a pull-down list. The JSON
 * handler turns each successful page into a list of string maps, copies the paging state onto the
 * shared PullDownActivity, and posts that list to the activity's UI handler with a message code
 * picked from its QueryStatus. Error codes and failures only set the footer text and end the
 * refresh. The adapter handler binds each map to a recycled row and opens the timing screen for
 * that row's "did" when its query button is tapped.
 */
package cn.renlero.index.repairUpkeep.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.repairUpkeep.FacilitatorListActivity;
import cn.renlero.index.repairUpkeep.RepairUpkeepTimingActivity;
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

public class RepairUpKeepUtils {
	/**
	 * Shared helper held for the callers of this class; neither handler below reads it.
	 */
	private CommonUtils comUtils;
	/**
	 * Both handlers read and write this activity's public paging fields, pull-down view and UI
	 * handler, so they work only on the activity given here.
	 */
	private PullDownActivity activity;
	
	public RepairUpKeepUtils(CommonUtils comUtils, PullDownActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}
	
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// The same list is cleared and refilled on each paged success and sent as msg.obj every
		// time, so anyone still holding an earlier message sees its contents change.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
	 	public void success(JSONObject jsonObj, int responseCode, String responseComment, int pageNo, int pageSize, int pageCount, int total, boolean hasNextPage, String result) {
			try {
				// Codes -1 and 0 are both treated as failure: the server's comment becomes the
				// footer and the refresh ends, and the paging fields keep their old values. The
				// early return also skips the footer code after the try block.
				if (responseCode == -1) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else if (responseCode == 0) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else {
					// Paging state is copied before parsing, so a parse exception still leaves the
					// activity on the new page numbers.
					activity.pageNo = pageNo;
					activity.hasNextPage = hasNextPage;
					activity.pageCount = pageCount;
					dataListCurrentPage.clear();
					// optJSONArray gives null when "data" is missing or is not an array, and an
					// empty page is posted in that case.
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();

							map.put("did", CommonUtils.optString(jsonObjTmp, "did"));
							map.put("type", CommonUtils.optString(jsonObjTmp, "type"));
							map.put("logo", CommonUtils.optString(jsonObjTmp, "logo"));
							map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
							map.put("address", CommonUtils.optString(jsonObjTmp, "address"));
							map.put("phone1", CommonUtils.optString(jsonObjTmp, "phone1"));
							map.put("phone2", CommonUtils.optString(jsonObjTmp, "phone2"));
							map.put("index1", CommonUtils.optString(jsonObjTmp, "index1"));
							map.put("index2", CommonUtils.optString(jsonObjTmp, "index2"));
							map.put("index3", CommonUtils.optString(jsonObjTmp, "index3"));
							map.put("dis", CommonUtils.optString(jsonObjTmp, "dis"));
							map.put("evaluation", CommonUtils.optString(jsonObjTmp, "evaluation"));
							map.put("insurance", CommonUtils.optString(jsonObjTmp, "insurance"));
							map.put("yh", CommonUtils.optString(jsonObjTmp, "yh"));
							map.put("he", CommonUtils.optString(jsonObjTmp, "he"));
							map.put("jxs_lng", CommonUtils.optString(jsonObjTmp, "jxs_lng"));
							map.put("jxs_lat", CommonUtils.optString(jsonObjTmp, "jxs_lat"));

							dataListCurrentPage.add(map);
						}
					}
					// The page shown is capped at the page count. For example, pageNo 3 with
					// pageCount 2 gives 4 > 2 and shows 2, while pageNo 1 with pageCount 3 gives 2
					// > 3 false and shows 1.
					int pageNoShow = 0;
					if (((activity.pageNo + 1) > activity.pageCount)) {
						pageNoShow = activity.pageCount;
					} else {
						pageNoShow = activity.pageNo;
					}
					// The stored text reads "reached the end [page X of Y]" when there is no next
					// page and "show more [page X of Y]" otherwise.
					if ((!activity.hasNextPage)) {
						activity.notifyDidMoreText = "已经到结尾了 [第" + pageNoShow + "页/共"+activity.pageCount+"页]";
					} else {
						activity.notifyDidMoreText = "显示更多信息 [第" + pageNoShow + "页/共"+activity.pageCount+"页]";
					}
					Message msg = null;
					// QueryStatus 0 and 1 post message 2, and status 2 posts message 1 and also
					// ends the pull-down refresh. Any other status posts nothing.
					switch (activity.QueryStatus) {
					case 0:
					case 1: {// 第一次查询
						msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					}
					case 2: {// 下拉刷新
						msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						activity.mPullDownView.RefreshComplete();
						break;
					}
					}
				}
			} catch (Exception e) {
				// An exception ends the refresh and then falls through to the footer update below.
				activity.mPullDownView.RefreshComplete();
				e.printStackTrace();
			}
			// This runs after a parsed page or a caught exception and sets the same footer text as
			// above, built from the activity's current paging fields.
			int pageNoShow = 0;
			if (((activity.pageNo + 1) > activity.pageCount)) {
				pageNoShow = activity.pageCount;
			} else {
				pageNoShow = activity.pageNo;
			}
			if ((!activity.hasNextPage)) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第" + pageNoShow + "页/共"+activity.pageCount+"页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第" + pageNoShow + "页/共"+activity.pageCount+"页]");
			}
		}

		@Override
		public void success(JSONObject jsonObj, int responseCode, String responseComment, int addPoint) {
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}

		@Override
		public void failureLoad(int responseCode, String responseComment) {
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}
	};
	
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent, final List<Map<String, String>> dataList, LayoutInflater mInflater, final Activity act) {
			try {
				ViewHold holder = null;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_facilitator_list, null);
					holder.typeV = (ImageView) convertView.findViewById(R.id.type);
					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.quanV = (ImageView) convertView.findViewById(R.id.quan);
					holder.heV = (ImageView) convertView.findViewById(R.id.he);
					holder.disV = (TextView) convertView.findViewById(R.id.dis);
					holder.evaluationV = (ImageView) convertView.findViewById(R.id.evaluation);
					holder.index1V = (TextView) convertView.findViewById(R.id.index1);
					holder.index2V = (TextView) convertView.findViewById(R.id.index2);
					holder.index3V = (TextView) convertView.findViewById(R.id.index3);
					holder.phone2V = (TextView) convertView.findViewById(R.id.phone2);
					holder.insuranceV = (ImageView) convertView.findViewById(R.id.insurance);
					holder.query_saleV = (TextView) convertView.findViewById(R.id.query_sale);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				final Map<String, String> map = dataList.get(position);
				// If the activity is not a FacilitatorListActivity, this cast throws, and the
				// outer catch returns the view unbound.
				final FacilitatorListActivity facilitatorListActivity = (FacilitatorListActivity) activity;
				// A type other than "4S" or "综合店" leaves whatever type image the recycled view
				// already had.
				if (!TextUtils.isEmpty(map.get("type")) && map.get("type").equals("4S")) {
					holder.typeV.setImageResource(R.drawable.triangle_4s);
				} else if (!TextUtils.isEmpty(map.get("type")) && map.get("type").equals("综合店")) {
					holder.typeV.setImageResource(R.drawable.triangle_synthesis);
				}

				holder.nameV.setText(map.get("name"));

				// A distance appears only when the application has a location string and the row
				// has both coordinates. For example, dis " 3.2" shows as "3.2KM", and otherwise
				// "无" is shown.
				if ((!TextUtils.isEmpty(facilitatorListActivity.myApplication.locationString)) && (!TextUtils.isEmpty(map.get("jxs_lat"))) && (!TextUtils.isEmpty(map.get("jxs_lng")))) {
					holder.disV.setText(map.get("dis").trim() + "KM");
				} else {
					holder.disV.setText("无");
				}

				// A non-numeric or empty evaluation is treated as out of range. Values outside
				// 0..5 keep the recycled star image.
				int evaluation = -1;
				try {
					evaluation = Integer.parseInt(map.get("evaluation"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				switch (evaluation) {
				case 0:
					holder.evaluationV.setImageResource(R.drawable.star0);
					break;
				case 1:
					holder.evaluationV.setImageResource(R.drawable.star1);
					break;
				case 2:
					holder.evaluationV.setImageResource(R.drawable.star2);
					break;
				case 3:
					holder.evaluationV.setImageResource(R.drawable.star3);
					break;
				case 4:
					holder.evaluationV.setImageResource(R.drawable.star4);
					break;
				case 5:
					holder.evaluationV.setImageResource(R.drawable.star5);
					break;
				}

				holder.index1V.setText(map.get("index1"));
				holder.index2V.setText(map.get("index2"));
				holder.index3V.setText(map.get("index3"));
				holder.phone2V.setText(map.get("phone2"));

				// This is parsed without a fallback, so a non-numeric value aborts binding of the
				// remaining fields.
				if (Integer.parseInt(map.get("insurance")) == 1) {
					holder.insuranceV.setVisibility(View.VISIBLE);
				} else {
					holder.insuranceV.setVisibility(View.GONE);
				}

				// Both badges are hidden first, and each is shown below only when its flag is
				// exactly "1".
				holder.quanV.setVisibility(View.GONE);
				holder.heV.setVisibility(View.GONE);
				if (map.get("yh").equals("1")) {
					holder.quanV.setVisibility(View.VISIBLE);
				} else {
					holder.quanV.setVisibility(View.GONE);
				}
				if (map.get("he").equals("1")) {
					holder.heV.setVisibility(View.VISIBLE);
				} else {
					holder.heV.setVisibility(View.GONE);
				}

				// A new listener is set on every bind, replacing the recycled view's old one, so a
				// tap always opens the timing screen with this row's did and the activity's
				// current cxid and cxname.
				holder.query_saleV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, RepairUpkeepTimingActivity.class);
						intent.putExtra("did", map.get("did"));
						intent.putExtra("cxid", facilitatorListActivity.cxid);
						intent.putExtra("cxname", facilitatorListActivity.cxname);
						activity.startActivity(intent);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	private final class ViewHold {
		public ImageView typeV;
		public TextView nameV;
		public ImageView quanV;
		public ImageView heV;
		public TextView disV;
		public ImageView evaluationV;
		public TextView index1V;
		public TextView index2V;
		public TextView index3V;
		public TextView phone2V;
		public ImageView insuranceV;
		public TextView query_saleV;
	}

}
