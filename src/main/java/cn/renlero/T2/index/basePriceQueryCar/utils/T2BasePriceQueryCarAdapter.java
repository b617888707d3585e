/*
 * Shows a list that mixes section headers and car entries, both taken from a list of string maps.
 * Each position gets its view type from how many keys its map has. getView then inflates a new
 * row, or reuses a recycled one, with a holder matching that type. Header rows show only "title".
 * Entry rows show "title", "price" and a logo loaded from "logo".
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class T2BasePriceQueryCarAdapter extends BaseAdapter {

	private Activity activity;
	private List<Map<String, String>> dataList;
	private LayoutInflater mInflater;
	
	/**
	 * The view type values 0 and 1 must stay below the count of 2 returned by getViewTypeCount,
	 * because the list uses the type to pick which pool of recycled views to use.
	 */
	private final int ItemList = 0;
	private final int ItemSection = 1;
	
	public T2BasePriceQueryCarAdapter(Activity activity, List<Map<String, String>> dataList) {
		this.mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the number of keys matters, not their names. A one-key map such as {"title":"A"}
		// becomes a header. A four-key map with title, price, logo and cxid becomes an entry.
		Map<String, String> map = dataList.get(position);
        int len = map.keySet().size();
        if(len == 1){
        	return ItemSection;
        }else{
        	return ItemList;
        }
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, so the row is returned only partly
		// filled, or null if it failed before inflating.
		try {
			switch (getItemViewType(position)) {
			case ItemList:
				ViewHoldItem holderItem = null;
				if (convertView == null) {
					holderItem = new ViewHoldItem();
					convertView = mInflater.inflate(R.layout.activity_t2_car_list_item, null);
					holderItem.titleV = (TextView) convertView.findViewById(R.id.titleV);
					holderItem.priceV = (TextView) convertView.findViewById(R.id.priceV);
					holderItem.logoV = (ImageView) convertView.findViewById(R.id.logoV);
					convertView.setTag(holderItem);
				} else {
					// This cast holds because recycling is separated by view type, so an entry row
					// is only ever reused for another entry row.
					holderItem = (ViewHoldItem) convertView.getTag();
				}
				Map<String, String> mapItem = dataList.get(position);
				holderItem.titleV.setText(mapItem.get("title"));
				holderItem.priceV.setText(mapItem.get("price"));

				// If the map has no "logo" key, trim throws here. The title and price are already
				// set, but the image is left as the recycled view had it.
				String logoStr = mapItem.get("logo").trim();
				CommonUtils.loadImgStatic(logoStr, holderItem.logoV, activity, false, R.drawable.adv_default, true, false, 0);

				break;
			case ItemSection:
				ViewHoldSection holderSelection = null;
				if (convertView == null) {
					holderSelection = new ViewHoldSection();
					convertView = mInflater.inflate(R.layout.activity_t2_car_list_section, null);
					holderSelection.titleV = (TextView) convertView.findViewById(R.id.titleV);
					convertView.setTag(holderSelection);
				} else {
					holderSelection = (ViewHoldSection) convertView.getTag();
				}
				Map<String, String> mapSelection = dataList.get(position);
				holderSelection.titleV.setText(mapSelection.get("title"));

				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ViewHoldItem {
		public TextView titleV;
		public TextView priceV;
		public ImageView logoV;
	}
	private class ViewHoldSection {
		public TextView titleV;
	}
}
