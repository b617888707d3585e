/*
 * Stand-in for the project's fork of the times-square calendar view (com.squareup.timessquare).
 * The published library lacks getMarkLabelMap() and needs its own resources, so this is a small
 * working calendar built in code: one block per month from the min date up to the (exclusive) max
 * date, days in range selectable, each day shown with its label from the mark-label map
 * ("yyyy-MM-dd" -> label), the listener told of each selection. Only the members the app calls
 * (cn.renlero.T2.index.repairUpkeep.T2CalendarActivity), plus getSelectedDate(s).
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPickerView extends ScrollView {

	public enum SelectionMode {
		/** One date at a time; picking another unselects the previous one. */
		SINGLE,
		/** Any number of dates; picking a selected date unselects it. */
		MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/** Returned by init; sets the mode and the first selection. */
	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			selectedDays.clear();
			refreshCells();
			return this;
		}

		/** A date outside [min, max) is not selected. */
		public FluentInitializer withSelectedDate(Date date) {
			// A date outside the range is skipped silently here, whereas times-square's
			// withSelectedDate throws IllegalArgumentException for it.
			if (isSelectable(date)) {
				if (selectionMode == SelectionMode.SINGLE) {
					selectedDays.clear();
				}
				if (!selectedDays.contains(dayKey(date))) {
					selectedDays.add(dayKey(date));
				}
				refreshCells();
			}
			return this;
		}
	}

	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int COLOR_SELECTED = 0xFF2D7BD8;
	private static final int COLOR_LABEL = 0xFFE5534B;
	private static final int COLOR_DISABLED = 0xFFBBBBBB;

	private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final Map<String, String> markLabelMap = new HashMap<String, String>();
	private final LinearLayout monthsLayout;
	/** Day cells in range, each tagged with its "yyyy-MM-dd" key. */
	private final List<TextView> dayCells = new ArrayList<TextView>();
	/** Selected days as "yyyy-MM-dd" keys, in the order picked. */
	private final List<String> selectedDays = new ArrayList<String>();
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener listener;
	private Date minDate;
	private Date maxDate;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		monthsLayout = new LinearLayout(context);
		monthsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(monthsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The labels shown under the days, keyed by "yyyy-MM-dd"; shown from the next init or selection on. */
	public Map<String, String> getMarkLabelMap() {
		return markLabelMap;
	}

	/**
	 * Shows the months from minDate up to maxDate (exclusive) with no date selected, in SINGLE
	 * mode.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + " " + maxDate);
		}
		this.minDate = startOfDay(minDate);
		this.maxDate = maxDate;
		selectionMode = SelectionMode.SINGLE;
		selectedDays.clear();
		buildMonths();
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** The first selected date, or null. */
	public Date getSelectedDate() {
		List<Date> dates = getSelectedDates();
		return dates.isEmpty() ? null : dates.get(0);
	}

	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>();
		for (String key : selectedDays) {
			dates.add(parseKey(key));
		}
		return dates;
	}

	private void buildMonths() {
		monthsLayout.removeAllViews();
		dayCells.clear();
		Calendar month = Calendar.getInstance();
		month.setTime(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.getTime().before(maxDate)) {
			monthsLayout.addView(buildMonth(month));
			month.add(Calendar.MONTH, 1);
		}
		refreshCells();
	}

	private View buildMonth(Calendar firstDay) {
		Context context = getContext();
		int pad = dp(8);
		LinearLayout block = new LinearLayout(context);
		block.setOrientation(LinearLayout.VERTICAL);
		block.setPadding(0, 0, 0, pad);

		TextView titleV = new TextView(context);
		titleV.setText(firstDay.get(Calendar.YEAR) + "年" + (firstDay.get(Calendar.MONTH) + 1) + "月");
		titleV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleV.setTypeface(Typeface.DEFAULT_BOLD);
		titleV.setTextColor(Color.BLACK);
		titleV.setGravity(Gravity.CENTER);
		titleV.setPadding(0, pad, 0, pad);
		block.addView(titleV);

		LinearLayout header = newRow(context);
		for (String day : WEEK_DAYS) {
			TextView dayV = new TextView(context);
			dayV.setText(day);
			dayV.setTextColor(0xFF666666);
			dayV.setGravity(Gravity.CENTER);
			header.addView(dayV, cellParams(LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		block.addView(header);

		Calendar day = (Calendar) firstDay.clone();
		int month = day.get(Calendar.MONTH);
		LinearLayout row = newRow(context);
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			row.addView(new View(context), cellParams(dp(48)));
		}
		while (day.get(Calendar.MONTH) == month) {
			row.addView(buildDay(day.getTime()), cellParams(dp(48)));
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				block.addView(row);
				row = newRow(context);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (row.getChildCount() > 0) {
			while (row.getChildCount() < 7) {
				row.addView(new View(context), cellParams(dp(48)));
			}
			block.addView(row);
		}
		return block;
	}

	private TextView buildDay(final Date date) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setTag(dayKey(date));
		if (isSelectable(date)) {
			dayCells.add(cell);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDayClicked(date);
				}
			});
		} else {
			cell.setText(String.valueOf(dayOfMonth(date)));
			cell.setTextColor(COLOR_DISABLED);
		}
		return cell;
	}

	private void onDayClicked(Date date) {
		String key = dayKey(date);
		if (selectionMode == SelectionMode.MULTIPLE && selectedDays.contains(key)) {
			selectedDays.remove(key);
			refreshCells();
			if (listener != null) {
				listener.onDateUnselected(date);
			}
			return;
		}
		if (selectionMode == SelectionMode.SINGLE) {
			for (String old : new ArrayList<String>(selectedDays)) {
				if (!old.equals(key)) {
					selectedDays.remove(old);
					if (listener != null) {
						listener.onDateUnselected(parseKey(old));
					}
				}
			}
		}
		if (!selectedDays.contains(key)) {
			selectedDays.add(key);
		}
		refreshCells();
		if (listener != null) {
			listener.onDateSelected(date);
		}
	}

	/** Sets each day cell's text (day and label) and colours from the selection. */
	private void refreshCells() {
		for (TextView cell : dayCells) {
			String key = (String) cell.getTag();
			boolean selected = selectedDays.contains(key);
			String dayText = String.valueOf(Integer.parseInt(key.substring(8)));
			String label = markLabelMap.get(key);
			if (label != null && !label.equals("")) {
				SpannableString text = new SpannableString(dayText + "\n" + label);
				text.setSpan(new RelativeSizeSpan(0.7f), dayText.length() + 1, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (!selected) {
					text.setSpan(new ForegroundColorSpan(COLOR_LABEL), dayText.length() + 1, text.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				cell.setText(text);
			} else {
				cell.setText(dayText);
			}
			cell.setSelected(selected);
			cell.setTextColor(selected ? Color.WHITE : Color.BLACK);
			cell.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
		}
	}

	private boolean isSelectable(Date date) {
		return date != null && minDate != null && !date.before(minDate) && date.before(maxDate);
	}

	private String dayKey(Date date) {
		return keyFormat.format(date);
	}

	private Date parseKey(String key) {
		try {
			return keyFormat.parse(key);
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static int dayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private LinearLayout.LayoutParams cellParams(int height) {
		return new LinearLayout.LayoutParams(0, height, 1);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
