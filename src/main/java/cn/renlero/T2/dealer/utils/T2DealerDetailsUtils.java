/*
 * Builds the rows of three lists on the dealer details screen. Each handler is an
 * AdapterUtils.AdapterHandler that turns one Map<String, String> from dataList into a view.
 * adapterhandler shows a voucher name. weekdayAdapterHandler shows a weekday and its discount,
 * with the row at selectPostion drawn in red. stationAdapterHandler shows a time slot with its
 * remaining station count and discount, plus a subscribe button whose background follows
 * availability. All three share the ViewHold class and the same pattern: inflate a row once, then
 * reuse it through its tag. The constructor only stores its two arguments.
 */
package cn.renlero.T2.dealer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.dealer.T2DealerDetailsActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import java.util.List;
import java.util.Map;

public class T2DealerDetailsUtils {

	private CommonUtils comUtils;
	private T2DealerDetailsActivity activity;

	public T2DealerDetailsUtils(CommonUtils comUtils,
			T2DealerDetailsActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * One holder class serves all three row layouts. Each handler fills only the fields of its own
	 * layout, so the other fields stay null in that holder.
	 */
	private final class ViewHold {
		// item_couponr_list
		public TextView voucherV1;
		// item_weekday_list
		public TextView weekDayTV;

		// item_station_list
		public TextView stationsV;
		public TextView timeV;
		public TextView discountV;
		public TextView subscribeV;
		public LinearLayout llv;
	}

	// =============adapter===========
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				// A new row is inflated once and its looked-up views are cached in the tag. A
				// recycled row reads the holder back from the tag instead of calling findViewById
				// again.
				if (convertView == null) {
					holder = new ViewHold();

					convertView = mInflater.inflate(
							R.layout.item_couponr_list, null);
					holder.voucherV1 = (TextView) convertView
							.findViewById(R.id.voucher_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				// 数据绑定
				Map<String, String> map = dataList.get(position);
				holder.voucherV1.setText(map.get("voucher_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	// =============week day===========
	public AdapterUtils.AdapterHandler weekdayAdapterHandler = new AdapterUtils.AdapterHandler() {
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_weekday_list,
							null);
					holder.weekDayTV = (TextView) convertView
							.findViewById(R.id.t1);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				// 数据绑定
				Map<String, String> map = dataList.get(position);
				// Two lines go into one TextView: the weekday, then its discount. A missing key is
				// joined in as the text "null" by string concatenation.
				holder.weekDayTV.setText(map.get("weekday") + "\n"
						+ map.get("discountStr"));
				// The colour is set on both branches because a recycled view keeps the colour from
				// its previous position. Only the row whose position equals selectPostion turns
				// red; every other row is reset to black.
				if (position == selectPostion) {
					holder.weekDayTV.setTextColor(Color.parseColor("#c91623"));
				} else {
					holder.weekDayTV.setTextColor(Color.parseColor("#000000"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	// ==============station=================
	public AdapterUtils.AdapterHandler stationAdapterHandler = new AdapterUtils.AdapterHandler() {
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();

					convertView = mInflater.inflate(
							R.layout.item_station_list, null);
					holder.stationsV = (TextView) convertView
							.findViewById(R.id.stations);
					holder.timeV = (TextView) convertView
							.findViewById(R.id.time);
					holder.discountV = (TextView) convertView
							.findViewById(R.id.discount);
					holder.subscribeV = (TextView) convertView
							.findViewById(R.id.subscribe);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				// 数据绑定
				Map<String, String> map = dataList.get(position);
				// Html.fromHtml puts the station count on a second line, in red, between the two
				// fixed text parts.
				holder.stationsV.setText(Html.fromHtml("目前剩余<br/><font color=red>"
						+ map.get("station") + "</font>个工位"));

				holder.timeV.setText(map.get("timeStart") + "-"
						+ map.get("timeEnd"));
				holder.discountV.setText(map.get("discountStr"));
				// The red background is set on every bind, before the check below. A recycled row
				// may still carry the grey background from an earlier sold-out row, so this reset
				// is needed.
				holder.subscribeV
						.setBackgroundResource(R.drawable.button_corner_bg_redfilled_slow);

				// A zero or negative station count, or "disabled" equal to "true", greys the
				// button; a missing "disabled" key or a non-numeric station throws and is
				// swallowed below, leaving the red background set above.
				if (Integer.parseInt(map.get("station")) <= 0
						|| map.get("disabled").equals("true")) {

					holder.subscribeV
							.setBackgroundResource(R.drawable.corner_bg_greyfilled1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

}
