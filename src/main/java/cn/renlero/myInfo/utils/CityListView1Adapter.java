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

/**
 * Left-hand list adapter (provinces, brands) that shows each row's "name" and highlights the row
 * at selectPostion; -1 means no row is highlighted.
 */
public class CityListView1Adapter extends BaseAdapter {

	private List<Map<String, String>> dataList;
	private LayoutInflater mInflater;
	private int selectPostion = -1;

	private class ViewHold {
		public TextView name;
		public View line;
	}

	public CityListView1Adapter(Activity activity, List<Map<String, String>> dataList) {
		// The caller's list itself is kept, not a copy. Edits show after notifyDataSetChanged.
		this.dataList = dataList;
		mInflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		// This gives back the position, not the map. Row data is read from dataList by index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold holder = null;
		if (convertView == null) {
			holder = new ViewHold();
			// No parent is passed, so the row root's own layout params are not used.
			convertView = mInflater.inflate(R.layout.view_city_item1, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.line = (View) convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		Map<String, String> map = dataList.get(position);
		// Rows are read by "name", unlike the T2 province list, which reads "province". A row
		// without "name" shows empty text.
		holder.name.setText(map.get("name"));

		// The selected row turns white with a coloured marker, the others stay grey; both
		// branches run because recycled rows keep the colours of their previous use.
		if (position == selectPostion) {
			convertView.setBackgroundColor(0xffffffff);
			holder.name.setTextColor(0xff387d98);
			holder.line.setBackgroundColor(0xff387d98);
		} else {
			convertView.setBackgroundColor(0xfff2f2f2);
			holder.name.setTextColor(0xff222222);
			holder.line.setBackgroundColor(0xfff2f2f2);
		}

		return convertView;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the highlight to
	 * redraw.
	 */
	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
	}

}
