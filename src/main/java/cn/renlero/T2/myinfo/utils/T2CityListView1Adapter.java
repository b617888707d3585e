package cn.renlero.T2.myinfo.utils;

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
 * Province list (left-hand side) of the city picker: shows each row's "province" and highlights
 * the row at selectPostion.
 */
public class T2CityListView1Adapter extends BaseAdapter {
	private List<Map<String,String>> dataList;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected, so no row gets the highlight colours.
	 */
	private int selectPostion=-1;
	public T2CityListView1Adapter(Activity activity, List<Map<String,String>> dataList) {
		super();
		// The caller's list itself is kept, not a copy. Changes to it show after
		// notifyDataSetChanged.
		this.dataList = dataList;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the row's map. Callers read dataList by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder=null;
		if(convertView==null){
			holder=new ViewHold();
			// The row is inflated with no parent, so the layout params on the row's root are not
			// applied.
			convertView=mInflater.inflate(R.layout.view_city_item1, null);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.line=(View)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else{
			holder=(ViewHold)convertView.getTag();
		}
		Map<String,String> map1=dataList.get(position);
		// A row without "province" shows empty text.
		holder.name.setText(map1.get("province"));
		// The selected row turns white with a coloured marker; both branches always run, so a
		// recycled row cannot keep the highlight from another position.
		if(position==selectPostion){
			convertView.setBackgroundColor(0xffFFFFFF);
			holder.name.setTextColor(0xff387D98);
			holder.line.setBackgroundColor(0xff387D98);
		}else{
			convertView.setBackgroundColor(0xffF2F2F2);
			holder.name.setTextColor(0xff222222);
			holder.line.setBackgroundColor(0xffF2F2F2);
		}
		return convertView;
	}
	
	private class ViewHold{
		public View line;
		public TextView name;
	}

	/**
	 * Only stores the value; the caller has to call notifyDataSetChanged for the highlight to
	 * move.
	 */
	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
	}
}
