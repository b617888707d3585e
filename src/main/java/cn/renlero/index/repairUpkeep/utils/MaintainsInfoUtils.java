/*
 * Parses the schedule JSON for a maintenance booking screen and draws its lists. One listener
 * fills the day list with weekday and discount labels, then selects the first day. Another fills
 * the time-slot list with discount and remaining-station text. Both listeners clear and rebuild
 * the activity's list before notifying its adapter, so each response replaces the old rows. Three
 * adapter handlers draw coupon names, day cells and slot rows. Each slot row carries a booking
 * button that builds a relative path from the activity's fields and that slot's date and times,
 * then opens it through openWebBridge.
 */
package cn.renlero.index.repairUpkeep.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.repairUpkeep.T2RepairUpkeepTimingActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaintainsInfoUtils {

	private CommonUtils comUtils;
	private T2RepairUpkeepTimingActivity activity;

	/**
	 * All handlers read and write the activity's public lists, adapters and booking fields through
	 * this reference.
	 */
	public MaintainsInfoUtils(CommonUtils comUtils, T2RepairUpkeepTimingActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/** 优惠券 **/
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		// Coupon rows show only the voucher_name value.
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder1 = null;
				if (convertView == null) {
					holder1 = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_couponr_list,
							null);

					holder1.voucherV1 = (TextView) convertView
							.findViewById(R.id.voucher_name);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHold) convertView.getTag();
				}
				Map<String, String> map1 = dataList.get(position);
				holder1.voucherV1.setText(map1.get("voucher_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	public Response.Listener<String> jsonHandlerByVolley4dates = new Response.Listener<String>() {

		@Override
		public void onResponse(String jsonbt) {
			try {
				activity.dataMapList1.clear();

				JSONArray jsonArray = new JSONArray(jsonbt);
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String date = jsonObject.optString("date");
					String dateFormat = jsonObject.optString("dateFormat");
					String discount = jsonObject.optString("discount");
					String temp = "";
					// "8" becomes "8折". Only the exact trimmed text "10" reads as full price, and
					// an empty discount gives no label.
					if (discount.trim().equals("10")) {
						temp = "全价";
					} else {
						if (discount.trim().equals("")) {
							temp = "";
						} else {
							temp = discount + "折";
						}
					}

					// The raw discount is stored beside its display label.
					Map<String, String> map = new HashMap<String, String>();
					map.put("weekday", dateFormat);
					map.put("date", date);
					map.put("discount", discount);
					map.put("discountStr", temp);
					activity.dataMapList1.add(map);

				}

				// Order matters: select index 0, refresh, then run the day-click handler for
				// position 0, as if the first day were tapped. This also runs when the array is
				// empty.
				activity.myAdapter1.setSelectPostion(0);
				activity.myAdapter1.notifyDataSetChanged();
				activity.weekdayOnItemClickListener(0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/** 可以维修的时间 接口 **/
	public Response.Listener<String> jsonHandlerByVolley4hours = new Response.Listener<String>() {

		@Override
		public void onResponse(String jsonbt) {
			// Each element is one bookable slot for a day. A missing field reads as "" through
			// optString.
			try {
				activity.dataMapList2.clear();

				JSONArray jsonArray = new JSONArray(jsonbt);
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.optJSONObject(i);

					String date = jsonObject.optString("date");
					String timeStart = jsonObject.optString("timeStart");
					String timeEnd = jsonObject.optString("timeEnd");
					String discount = jsonObject.optString("discount");
					String station = jsonObject.optString("station");
					String disabled = jsonObject.optString("disabled");

					String temp1 = "";
					String temp2 = "";
					// A fractional discount such as "8.5" is accepted, and a missing station
					// shows nothing. Any value of 10 or more reads as full
					// price.
					if (discount.length() > 0 && Double.parseDouble(discount) >= 10) {
						temp1 = "全价";
					} else {
						if (discount.length() == 0) {
							temp1 = discount;
						} else {
							temp1 = discount + "折";
						}
					}

					// -1 means no station limit, 0 means none left, and a positive count becomes
					// HTML with a red number: "3" gives "目前剩余<br/><font color=red>3</font>个工位".
					// Non-integer text throws, and the catch skips the remaining slots and the
					// adapter refresh.
					int stationNum = station.length() > 0 ? Integer.parseInt(station) : 0;
					if (station.length() == 0) {
						temp2 = "";
					} else if (stationNum == -1) {
						temp2 = "不限工位";
					} else {
						if (stationNum == 0) {
							temp2 = "已无工位";
						} else {
							temp2 = "目前剩余<br/><font color=red>" + stationNum + "</font>个工位";
						}
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("date", date);
					map.put("timeStart", timeStart);
					map.put("timeEnd", timeEnd);
					map.put("discount", discount);
					map.put("discountStr", temp1);
					map.put("station", station);
					map.put("stationStr", temp2);
					// "disabled" is kept as raw text; the slot row compares it with "true".
					map.put("disabled", disabled);
					activity.dataMapList2.add(map);

				}

				// 注意这里要刷新适配器
				activity.myAdapter2.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/** 星期的适配器 **/
	public AdapterUtils.AdapterHandler weekdayAdapterHandler = new AdapterUtils.AdapterHandler() {
		// Each day cell shows two lines, the weekday and its discount label. The cell at
		// selectPostion is red (#c91623) and the others are black.
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {

			try {
				ViewHold holder1 = null;
				if (convertView == null) {
					holder1 = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_weekday_list,
							null);

					holder1.weekDayTV = (TextView) convertView.findViewById(R.id.t1);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHold) convertView.getTag();
				}
				Map<String, String> map1 = dataList.get(position);
				holder1.weekDayTV.setText(map1.get("weekday") + "\n"
						+ map1.get("discountStr"));

				if (position == selectPostion) {
					holder1.weekDayTV.setTextColor(Color.parseColor("#c91623"));
				} else {
					holder1.weekDayTV.setTextColor(Color.parseColor("#000000"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	/**
	 * 获取维修时间表适配器
	 */
	public AdapterUtils.AdapterHandler stationAdapterHandler = new AdapterUtils.AdapterHandler() {
		// Every bind resets the text, background and clickability, because a recycled row may
		// still show the disabled look of an earlier slot.
		public View getView(final int position, View convertView, ViewGroup parent,
				final List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {

			try {
				ViewHold holder1 = null;
				if (convertView == null) {
					holder1 = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_station_list,
							null);

					holder1.stationsV = (TextView) convertView
							.findViewById(R.id.stations);
					holder1.timeV = (TextView) convertView.findViewById(R.id.time);
					holder1.discountV = (TextView) convertView
							.findViewById(R.id.discount);
					holder1.subscribeV = (TextView) convertView
							.findViewById(R.id.subscribe);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map1 = dataList.get(position);

				// stationStr may contain markup from the hours listener, so it is rendered through
				// Html.fromHtml.
				holder1.stationsV.setText(Html.fromHtml(map1.get("stationStr")));
				holder1.timeV.setText(map1.get("timeStart") + "-"
						+ map1.get("timeEnd"));
				holder1.discountV.setText(map1.get("discountStr"));
				holder1.subscribeV.setText("立即预约");
				holder1.subscribeV
						.setBackgroundResource(R.drawable.button_corner_bg_redfilled_slow);
				holder1.subscribeV.setClickable(true);

				// A new listener is set on each bind and captures this row's map1, so a recycled
				// view books the slot it now shows.
				holder1.subscribeV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {

							Map<String, String> params = new HashMap<String, String>();
							params.put("id", activity.did);
							// With did "5" and cxid "12", the path starts
							// "/ya/maintain-create/5?carBrandId=12&carSeries=". Then come the
							// UTF-8-encoded series name and the slot's date and times, appended as
							// received. carLicense is added, encoded, only when it is non-empty.
							StringBuilder pathStr = new StringBuilder("/ya/maintain-create/");
							if (null == activity.carLicense || activity.carLicense.length() <= 0) {
								pathStr.append(activity.did)
										.append("?")
										.append("carBrandId=").append(activity.cxid)
										.append("&carSeries=").append(URLEncoder.encode(activity.cxname,"utf-8"))
										.append("&maintainDate=").append(map1.get("date"))
										.append("&startTime=").append(map1.get("timeStart"))
										.append("&endTime=").append(map1.get("timeEnd"));
							} else {
								pathStr.append(activity.did)
										.append("?")
										.append("carBrandId=").append(activity.cxid)
										.append("&carSeries=").append(URLEncoder.encode(activity.cxname,"utf-8"))
										.append("&carLicense=").append(URLEncoder.encode(activity.carLicense,"utf-8"))
										.append("&maintainDate=").append(map1.get("date"))
										.append("&startTime=").append(map1.get("timeStart"))
										.append("&endTime=").append(map1.get("timeEnd"));
							}

							comUtils.openWebBridge(pathStr.toString(), null);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				// This must come after setOnClickListener, which makes the view clickable again;
				// doing it here leaves disabled slots untappable. The hours listener always stores
				// "disabled", so get() is not null for its rows.
				if (map1.get("disabled").equals("true")) {
					holder1.subscribeV.setClickable(false);
					holder1.subscribeV.setText("已无工位");
					holder1.subscribeV
							.setBackgroundResource(R.drawable.corner_bg_greyfilled1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};




	/**
	 * One holder type serves all three row layouts; each layout fills only the fields it uses.
	 */
	private final class ViewHold {
		public TextView stationsV;
		public TextView timeV;
		public TextView discountV;
		public TextView subscribeV;
		public LinearLayout llv;
		public TextView weekDayTV;
		public TextView voucherV1;
	}


}
