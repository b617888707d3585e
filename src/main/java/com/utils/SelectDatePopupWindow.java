/*
 * Shows a popup holding a DatePicker with its calendar view hidden, plus ok and cancel text views
 * wired to the caller's click listener. The picker starts on today's date, and each change stores
 * the year, the 1-based month and the zero-padded day as strings in public fields, which the
 * caller reads when its listener fires. A release above the pop_layout panel dismisses the window.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renlero.R;

import java.util.Calendar;
import java.util.Locale;

public class SelectDatePopupWindow extends PopupWindow {

	private View mMenuView;
	private DatePicker contentDateV;
	private TextView ok, cancel;
	/**
	 * Year and month are filled at construction; dayOfMonthStr stays null until the user changes
	 * the date.
	 */
	public String yearStr, monthOfYearStr, dayOfMonthStr;

	/**
	 * Holds the type argument as given, for callers to read back.
	 */
	public String typeStr = "";

	public SelectDatePopupWindow(Activity context, View.OnClickListener itemsOnClick,
			String type) {
		super(context);
		typeStr = type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_selectdate, null);

		contentDateV = (DatePicker) mMenuView.findViewById(R.id.contentDateV);
		contentDateV.setCalendarViewShown(false);

		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		ok = (TextView) mMenuView.findViewById(R.id.ok);

		// Calendar.MONTH is zero-based (January is 0), which is why the stored month strings add
		// 1.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 取消按钮
		cancel.setOnClickListener(itemsOnClick);

		// 确定按钮
		ok.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.selectdate);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top offset and the touch y are both measured inside mMenuView, so y
				// below that offset means the touch landed in the empty area above the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, not only the ones that
				// dismiss.
				return true;
			}
		});

		yearStr = "" + year;
		// Example: a May date has Calendar.MONTH 4 and is stored as "5"; the month is not
		// zero-padded, unlike the day.
		monthOfYearStr = "" + (monthOfYear + 1);

		// Starts the picker on today's values and registers the listener that refreshes the public
		// string fields.
		contentDateV.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						yearStr = "" + year;
						monthOfYearStr = "" + (monthOfYear + 1);
						dayOfMonthStr = "" + dayOfMonth;
						// Days 1 to 9 get a leading zero, e.g. 7 becomes "07"; days from 10 up are
						// kept as they are.
						if (dayOfMonth < 10) {
							dayOfMonthStr = "0" + dayOfMonth;
						}
						Log.d("date", year + "-" + monthOfYearStr + "-"
								+ dayOfMonthStr);
					}
				});
	}
}
