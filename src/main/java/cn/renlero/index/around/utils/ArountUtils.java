/*
 * Supplies the network callback and the list-row binders for the around screen of a pull-down list
 * activity. jsonResultHandler turns each paged JSON reply into a list of string maps, writes
 * paging state back onto the activity, builds the footer text and posts the page to the activity's
 * UI handler with a message code chosen by the activity's QueryStatus. Each AdapterHandler field
 * inflates one row layout, caches its views in a ViewHold tag and wires click listeners; four of
 * them cast the held activity to AroundActivity to call back into it.
 */
package cn.renlero.index.around.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.around.AroundActivity;
import cn.renlero.index.around.AroundDetailActivity;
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

public class ArountUtils {

	private CommonUtils comUtils;

	/**
	 * Read and written by the result handler for its paging fields and pull-down view, and used to
	 * launch the detail screen.
	 */
	private PullDownActivity activity;

	public ArountUtils(CommonUtils comUtils, PullDownActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * Each callback updates the pull-down footer through notifyDidMore; only the paged success
	 * variant parses data.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		// One list instance is reused for every reply: clear() empties it before refilling, and
		// that same object is what gets posted as msg.obj.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
		public void failureLoad(int responseCode, String responseComment) {
			// A failed load shows the server's comment in the footer and ends the pending refresh
			// so the view leaves its loading state.
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}

		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {
			// The non-paged success variant carries no list to show, so it only reports the
			// comment and ends the refresh.
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}

		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int pageNo, int pageSize,
				int pageCount, int total, boolean hasNextPage, String result) {
			try {
				// Codes -1 and 0 are handled the same way: the comment goes to the footer, the
				// refresh ends and the method returns before the trailing footer update below; any
				// other code is treated as a successful page.
				if (responseCode == -1) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else if (responseCode == 0) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else {
					// Paging state is written onto the activity before parsing, so it is already
					// updated even if a later row throws into the catch.
					activity.pageNo = pageNo;
					activity.hasNextPage = hasNextPage;
					activity.pageCount = pageCount;

					dataListCurrentPage.clear();

					// A missing or non-array "data" gives null from optJSONArray, which leaves the
					// page empty instead of failing.
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					Log.d("", jsonArray + "");
					if (jsonArray != null) {
						// Each row becomes a map of fifteen string fields copied through
						// CommonUtils.optString; the merchant binder and its click listener read
						// them back by these keys.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
							map.put("category", CommonUtils.optString(jsonObjTmp, "category"));
							map.put("times", CommonUtils.optString(jsonObjTmp, "times"));
							map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
							map.put("address", CommonUtils.optString(jsonObjTmp, "address"));
							map.put("dis", CommonUtils.optString(jsonObjTmp, "dis"));
							map.put("index1", CommonUtils.optString(jsonObjTmp, "index1"));
							map.put("index2", CommonUtils.optString(jsonObjTmp, "index2"));
							map.put("index3", CommonUtils.optString(jsonObjTmp, "index3"));
							map.put("jxs_id", CommonUtils.optString(jsonObjTmp, "jxs_id"));
							map.put("lng", CommonUtils.optString(jsonObjTmp, "lng"));
							map.put("lat", CommonUtils.optString(jsonObjTmp, "lat"));
							map.put("logo_src", CommonUtils.optString(jsonObjTmp, "logo_src"));
							map.put("jxs_recommned", CommonUtils.optString(jsonObjTmp, "jxs_recommned"));
							map.put("yh", CommonUtils.optString(jsonObjTmp, "yh"));
							dataListCurrentPage.add(map);
						}
					}

					// pageNoShow is the smaller of pageNo and pageCount: page 3 of 3 gives 3+1>3,
					// so 3; page 2 of 3 gives 3>3 false, so 2; a pageNo of 5 with pageCount 3 is
					// clamped to 3.
					int pageNoShow;
					if (activity.pageNo + 1 > activity.pageCount) {
						pageNoShow = activity.pageCount;
					} else {
						pageNoShow = activity.pageNo;
					}

					// The text is only stored on the activity here; the footer itself is set after
					// the catch.
					if (!activity.hasNextPage) {
						activity.notifyDidMoreText = ("已经到结尾了 [第" + pageNoShow + "页/共" + activity.pageCount + "页]");
					} else {
						activity.notifyDidMoreText = ("显示更多信息 [第" + pageNoShow + "页/共" + activity.pageCount + "页]");
					}

					Message msg;
					// 集中处理查询状态后的附加动作
					switch (activity.QueryStatus) {
					case 0:
					case 1:
						msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 2:
						msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();

						activity.mPullDownView.RefreshComplete();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// An exception while parsing, such as a non-object entry in "data", ends the
				// refresh and then falls through to the footer update below.
				activity.mPullDownView.RefreshComplete();
				e.printStackTrace();
			}

			// Recomputes the same clamped page number from the activity's fields and writes it
			// straight to the footer; this runs after the success path and after a caught
			// exception, but not after the early returns for codes -1 and 0.
			int pageNoShow;
			if (activity.pageNo + 1 > activity.pageCount)
				pageNoShow = activity.pageCount;
			else
				pageNoShow = activity.pageNo;

			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第"
						+ pageNoShow + "页/共" + activity.pageCount + "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第"
						+ pageNoShow + "页/共" + activity.pageCount + "页]");
			}
		}
	};

	/**
	 * Binds one merchant row of item_around_list; a new row caches its views in a ViewHold stored
	 * as the view tag, and a recycled row reuses that tag instead of calling findViewById again.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			ViewHold holder = null;
			try {
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_around_list, null);
					holder.heIV = ((ImageView) convertView.findViewById(R.id.he_iv));
					holder.quanIV = ((ImageView) convertView.findViewById(R.id.quan_iv));
					holder.merchantIV = ((ImageView) convertView.findViewById(R.id.merchant_iv));
					holder.merchantTV = ((TextView) convertView.findViewById(R.id.merchant_tv));
					holder.addressTV = ((TextView) convertView.findViewById(R.id.address_tv));
					holder.rangeTV = ((TextView) convertView.findViewById(R.id.range_tv));
					holder.settingTV = ((TextView) convertView.findViewById(R.id.setting_tv));
					holder.skillTV = ((TextView) convertView.findViewById(R.id.skill_tv));
					holder.serveTV = ((TextView) convertView.findViewById(R.id.serve_tv));
					holder.officeHoursTV = ((TextView) convertView.findViewById(R.id.office_hours_tv));
					holder.llV = ((LinearLayout) convertView.findViewById(R.id.ll1));
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				final Map<String, String> map = dataList.get(position);
				// The cast requires the held activity to be an AroundActivity; otherwise the
				// exception is caught and the remaining fields keep whatever they showed before.
				AroundActivity aroundActivity = (AroundActivity)activity;
				// 商家图片
				CommonUtils.loadImgStatic(activity, map.get("logo_src"), holder.merchantIV, false);
				holder.merchantTV.setText(map.get("name"));
				holder.addressTV.setText(map.get("address"));
				// 距离
				if (TextUtils.isEmpty(aroundActivity.myApplication.locationString) || TextUtils.isEmpty(map.get("lng")) || TextUtils.isEmpty(map.get("lat"))) {
					holder.rangeTV.setText("无");
				}else {
					holder.rangeTV.setText(map.get("dis") + "KM");
				}
				holder.settingTV.setText(map.get("index1"));
				holder.skillTV.setText(map.get("index2"));
				holder.serveTV.setText(map.get("index3"));
				holder.officeHoursTV.setText(map.get("times"));
				// 是否是推荐
				if (!TextUtils.isEmpty(map.get("jxs_recommned")) && map.get("jxs_recommned").equals("1")) {
					holder.heIV.setVisibility(View.VISIBLE);
				} else {
					holder.heIV.setVisibility(View.GONE);
				}
				// 是否有优惠券
				if (!TextUtils.isEmpty(map.get("yh")) && map.get("yh").equals("1")) {
					holder.quanIV.setVisibility(View.VISIBLE);
				} else {
					holder.quanIV.setVisibility(View.GONE);
				}
				
				// A new listener is set on every bind, so a recycled row opens the merchant now at
				// this position; the detail screen receives the id, a "lng,lat" position string
				// and the name.
				holder.llV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, AroundDetailActivity.class);
						intent.putExtra("id", map.get("id"));
						intent.putExtra("position", map.get("lng")+","+map.get("lat"));
						intent.putExtra("name", map.get("name"));
						activity.startActivity(intent);
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * Binds a one-line sort option; the row at selectPostion gets a grey #EBEBEB background and
	 * the rest white. A click stores the new position through setSelectPostion, calls
	 * notifyDataSetChanged so visible rows are bound again, and requests data with this row's id
	 * as the first clickRequest argument and empty strings for the other two.
	 */
	public AdapterUtils.AdapterHandler sortAdapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent,
				final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {
			ViewHold holder = null;
			try {
				final Map<String, String> map = dataList.get(position);
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qacategory_list,
							null);
					holder.titleV = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				holder.titleV.setText(map.get("title"));
				
				final AroundActivity aroundActivity = (AroundActivity) activity;
				
				if (position == selectPostion) {
					holder.titleV.setBackgroundColor(Color.parseColor("#EBEBEB"));
				} else {
					holder.titleV.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				
				holder.titleV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						aroundActivity.sortAdapter.setSelectPostion(position);
						aroundActivity.sortAdapter.notifyDataSetChanged();
						aroundActivity.clickRequest(map.get("id"),"","");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Binds a first-level category; the colours are the reverse of the sort list, white for the
	 * row at selectPostion and grey otherwise. A click records the row id in isCategory2 and hands
	 * the row's "list" value, held as a string in the map, to loadListView2 to fill the second
	 * level.
	 */
	public AdapterUtils.AdapterHandler category1Adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent,
				final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {
			ViewHold holder = null;
			try {
				final Map<String, String> map = dataList.get(position);
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qatag1_list,
							null);
					holder.titleV = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				holder.titleV.setText(map.get("name"));
				
				final AroundActivity aroundActivity = (AroundActivity) activity;
				
				if (position == selectPostion) {
					holder.titleV.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					holder.titleV.setBackgroundColor(Color.parseColor("#EBEBEB"));
				}

				holder.titleV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{   
						aroundActivity.category1Adapter.setSelectPostion(position);
						aroundActivity.category1Adapter.notifyDataSetChanged();
						aroundActivity.isCategory2 = map.get("id");
						aroundActivity.loadListView2(map.get("list")); 
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Binds a second-level category with no selection colouring; a click requests data from the
	 * activity's current sort, this row's id and the activity's key.
	 */
	public AdapterUtils.AdapterHandler category2Adapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent,
				final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {
			ViewHold holder = null;
			try {
				final Map<String, String> map = dataList.get(position);
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qatag1_list,
							null);
					holder.titleV = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				holder.titleV.setText(map.get("name"));
				
				final AroundActivity aroundActivity = (AroundActivity) activity;
				holder.titleV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						aroundActivity.category2Adapter.setSelectPostion(position);
						aroundActivity.category2Adapter.notifyDataSetChanged();
						aroundActivity.clickRequest(aroundActivity.sort, map.get("id"),aroundActivity.key);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Binds a voucher row, reusing titleV for the voucher_name view of item_couponr_list; no click
	 * handling is attached.
	 */
	public AdapterUtils.AdapterHandler voucherAdapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent,
				final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {
			ViewHold holder = null;
			try {
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_couponr_list,
							null);
					holder.titleV = (TextView) convertView.findViewById(R.id.voucher_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				
				final Map<String, String> map = dataList.get(position);
				holder.titleV.setText(map.get("voucher_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * One holder type serves every binder; each binder fills only the fields its layout provides,
	 * so the other fields stay null for that row.
	 */
	private final class ViewHold {
		public LinearLayout llV;
		public ImageView merchantIV;
		public ImageView quanIV;
		public ImageView heIV;
		public TextView merchantTV;
		public TextView settingTV;
		public TextView skillTV;
		public TextView serveTV;
		public TextView officeHoursTV;
		public TextView rangeTV;
		public TextView addressTV;
		public TextView titleV;
	}
}
