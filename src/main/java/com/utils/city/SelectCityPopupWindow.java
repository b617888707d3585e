/*
 * Shows a popup built from popup_selectcity that holds a CityPicker, with ok and cancel text views
 * wired to the caller's click listener. The province, city and third-level ScrollerNumberPicker
 * views are exposed as public fields, so the caller can read the chosen entries when its listener
 * fires. A release above the pop_layout panel dismisses the window.
 */
package com.utils.city;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renlero.R;

public class SelectCityPopupWindow extends PopupWindow {

	private View mMenuView;
	private CityPicker citypicker;
	private TextView ok, cancel;
	/**
	 * These pickers are found by id in the inflated layout rather than created here, so any id
	 * missing from the layout leaves its field null.
	 */
	public ScrollerNumberPicker provincePicker;
	public ScrollerNumberPicker cityPicker;
	public ScrollerNumberPicker counyPicker;

	/**
	 * Holds the type argument as given, for callers to read back.
	 */
	public String typeStr = "";

	public SelectCityPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			String type) {
		super(context);
		typeStr = type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_selectcity, null);

		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		ok = (TextView) mMenuView.findViewById(R.id.ok);
		citypicker = (CityPicker) mMenuView.findViewById(R.id.citypicker);
		provincePicker = (ScrollerNumberPicker) mMenuView
				.findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) mMenuView.findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) mMenuView.findViewById(R.id.couny);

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

				// Both values are measured inside mMenuView, so a y smaller than the panel's top
				// means the touch fell above the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the root view is consumed, whether or not it dismisses.
				return true;
			}
		});
	}
}
