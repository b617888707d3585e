package cn.renlero.utils.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Shared list adapter: the rows are the maps of dataList (the caller's own list object, so the
 * caller changes it and calls notifyDataSetChanged), and the AdapterHandler draws them. The
 * highlighted row (selectPostion, -1 for none) is copied into the handler before each row is
 * drawn, since one handler may serve several adapters.
 */
public class AdapterUtils extends BaseAdapter {

	private Activity act;
	private List<Map<String, String>> dataList;
	private AdapterHandler handler;
	private LayoutInflater mInflater;
	private int selectPostion = -1;

	public AdapterUtils(Activity act, List<Map<String, String>> dataList, AdapterHandler handler) {
		this(act, dataList, handler, LayoutInflater.from(act));
	}

	public AdapterUtils(Activity act, List<Map<String, String>> dataList, AdapterHandler handler,
			LayoutInflater inflater) {
		this.act = act;
		this.dataList = dataList;
		this.handler = handler;
		this.mInflater = inflater;
	}

	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
		handler.selectPostion = selectPostion;
	}

	public int getSelectPostion() {
		return selectPostion;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return handler.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return handler.getItemViewType(position, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		handler.selectPostion = selectPostion;
		return handler.getView(position, convertView, parent, dataList, mInflater, act);
	}

	/**
	 * Draws one row; selectPostion holds the adapter's highlighted row while getView runs.
	 */
	public static abstract class AdapterHandler {

		public int selectPostion = -1;

		public abstract View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act);

		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			return 0;
		}
	}
}
