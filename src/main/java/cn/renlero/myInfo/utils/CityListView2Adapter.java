/*
 * Adapter that shows the "name" value of each map as a row and highlights a single selected row in
 * a different colour for its text and its underline.
 */
package cn.renlero.myInfo.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.renlero.R;

import java.util.List;
import java.util.Map;

public class CityListView2Adapter extends BaseAdapter {

	private List<Map<String, String>> dataList;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted, because adapter positions start at 0.
	 */
	private int selectPostion = -1;
	private Activity activity;

	private class ViewHold {
		public TextView name;
		public View line;
	}

	public CityListView2Adapter(Activity activity, List<Map<String, String>> dataList) {

		this.activity = activity;

		this.dataList = dataList;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns the position itself, not the map; callers read dataList themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold holder = null;
		// A new row is inflated only when there is no view to recycle. The holder kept in the
		// view's tag then saves the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHold();
			convertView = mInflater.inflate(R.layout.view_city_item2, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.line = (View) convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		Map<String, String> map = dataList.get(position);
		holder.name.setText(map.get("name"));

		// Both branches set both colours, so a recycled row never keeps the highlight of the row
		// it showed before.
		if (position == selectPostion) {
			holder.name.setTextColor(0xff387d98);
			holder.line.setBackgroundColor(0xff387d98);
		} else {
			holder.name.setTextColor(0xff222222);
			holder.line.setBackgroundColor(0xffeeeeee);
		}

		return convertView;
	}

	public int getSelectPostion() {
		return selectPostion;
	}

	/**
	 * Only stores the index; the list is not redrawn until the caller notifies the adapter.
	 */
	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
	}

}
