/*
 * Shows a single-selection calendar whose selectable days run from the first to the last entry of
 * T2RepairUpkeepTimingActivity.dataMapList1. Each day is labelled with that entry's discount text,
 * and the entry at the position passed in the intent is preselected. Picking a day sends it back
 * to the caller as a "yyyy-MM-dd" string under the "date" extra with RESULT_OK and closes the
 * screen. initView must run before initEvent, because the listener is attached to the picker view
 * that initView looks up.
 */
package cn.renlero.T2.index.repairUpkeep;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 保养日历表
 */
public class T2CalendarActivity extends MyActivity implements View.OnClickListener{

	private CommonUtils commonUtils = null;
	private CalendarPickerView calendarPickerView;
	private Locale locale;
	/** 上一个页面传过来的、当前选中日期在日期列表中的位置 */
	private int selectPostion;
	/**
	 * Used both to parse the list's "date" strings and to format the picked day, so the returned
	 * value has the same form as the list entries.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_calendar);
		commonUtils = new CommonUtils(this, null);
		initView();
		initEvent();
	}

	private void initView() {
		try {
			// Must be a valid index into dataMapList1. The bounds below come from the first and
			// last entries, so the list is expected in ascending date order.
			selectPostion = getIntent().getExtras().getInt("selectPostion");
			locale = Locale.getDefault();
			Calendar cal = Calendar.getInstance(locale);
			int dYear = cal.get(Calendar.YEAR);
			int dMonth = cal.get(Calendar.MONTH);
			int dDate = cal.get(Calendar.DAY_OF_MONTH);
			
			calendarPickerView = (CalendarPickerView) findViewById(R.id.calendarPickerView);
			// 为每个日期标注优惠信息
			for (Map<String, String> dateMap : T2RepairUpkeepTimingActivity.dataMapList1) {
				String dateStr = dateMap.get("date");
				String discountStr = dateMap.get("discountStr");
				calendarPickerView.getMarkLabelMap().put(dateStr, discountStr);
			}
			String dateSelectStr = T2RepairUpkeepTimingActivity.dataMapList1.get(selectPostion).get("date");
			
			// 可选日期范围：列表第一个日期到最后一个日期
			String dateMinStr = T2RepairUpkeepTimingActivity.dataMapList1.get(0).get("date");
			String dateMaxStr = T2RepairUpkeepTimingActivity.dataMapList1.get(
												T2RepairUpkeepTimingActivity.dataMapList1.size() - 1)
																	.get("date");
			Log.d("----", dateMinStr);
			Log.d("----", dateMaxStr);
			Date dateMin = sdf.parse(dateMinStr);
			Date dateMax = sdf.parse(dateMaxStr);
			Date dateSelect = sdf.parse(dateSelectStr);
			// 结束日期不包含在范围内，因此加一天
			Calendar calendarMax = Calendar.getInstance();
			calendarMax.setTime(dateMax);
			// Calendar is lenient by default, so day 31 plus one becomes the 1st of the next month
			// instead of throwing.
			calendarMax.set(Calendar.DATE, calendarMax.get(Calendar.DATE) + 1);
			dateMax = calendarMax.getTime();
			
			Log.d("----", dateMax + "");
			calendarPickerView.init(dateMin, dateMax)
							  .inMode(CalendarPickerView.SelectionMode.SINGLE)
							  .withSelectedDate(dateSelect);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initEvent() {
		findViewById(R.id.back_iv).setOnClickListener(this);
		try {
			calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
				/** 某个日期被选中时 */
				@Override
				public void onDateSelected(Date date) {
					Log.d("----onDateSelected", sdf.format(date));
					Intent data=new Intent();
					data.putExtra("date", sdf.format(date));
					setResult(RESULT_OK, data);
					// Choosing a day closes the screen at once, so only one selection is returned.
					finish();
				}
				/** 某个日期从选中状态变为没选中状态时 */
				@Override
				public void onDateUnselected(Date date) {
					Log.d("----onDateUnselected", sdf.format(date));
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
			// receives no "date".
			finish();
			break;
		}
	}


	/* *************************************************友盟统计********************************************/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
