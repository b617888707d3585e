/*
 * Supplies two row binders for list adapters on the search screen. The first shows a brand name in
 * each row; tapping it passes the brand to the screen's addPerson and opens CarListDetailActivity
 * with the name as title and brandid2 as cxid. The second only shows cxname. Both inflate their
 * row layout once, keep its TextView in a ViewHold stored as the view's tag, and reuse that holder
 * when the list hands back a recycled row.
 */
package cn.renlero.index.search.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivity;
import cn.renlero.index.search.SearchIndexActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import java.util.List;
import java.util.Map;

public class SearchUtils{
	
	/**
	 * Used as the Intent context and as the receiver of addPerson, so it must be the screen that
	 * hosts the list.
	 */
	private SearchIndexActivity activity;
	private CommonUtils commonUtils;
	
	public SearchUtils(CommonUtils commonUtils,SearchIndexActivity activity) {
		this.commonUtils = commonUtils;
		this.activity = activity; 
	}

	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold vh = null;
				// A null convertView means a new row, so the layout is inflated and its title view
				// is cached in the tag; a recycled row skips the inflate and lookup.
				if (convertView == null) {
					vh = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_hotsearch_list, null);
					
					vh.titleV = (TextView) convertView.findViewById(R.id.title);
					
					convertView.setTag(vh);
				} else {
					vh = (ViewHold) convertView.getTag();
				}

				final Map<String, String> map = dataList.get(position);
				
				vh.titleV.setText(map.get("brand_name"));
				
				// The listener is replaced on every bind, so a recycled row always opens the brand
				// at its current position rather than the one it first showed.
				vh.titleV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
				    	Intent intent = new Intent(activity,CarListDetailActivity.class);
				    	// addPerson gets the same name and brandid2 that go into the extras, and
				    	// it runs before the new screen starts.
				    	activity.addPerson(map.get("brand_name"), map.get("brandid2"));
				    	intent.putExtra("title", map.get("brand_name"));
				    	intent.putExtra("cxid", map.get("brandid2"));
				    	activity.startActivity(intent);
					}
				});
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	
	/**
	 * Binder for a text-only list: each row shows the cxname of its map, and no click handler is
	 * set on it.
	 */
	public AdapterUtils.AdapterHandler cxAdapterhandler = new AdapterUtils.AdapterHandler() {
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold vh = null;

				final Map<String, String> map = dataList.get(position);
					if (convertView == null) {
						vh = new ViewHold();
						convertView = mInflater.inflate(
								R.layout.item_qacategory_list, null);
	
						vh.titleV = (TextView) convertView
								.findViewById(R.id.title);
						convertView.setTag(vh);
					} else {
						vh = (ViewHold) convertView.getTag();
					}
					vh.titleV.setText(map.get("cxname"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	private final class ViewHold {
		public ImageView alogoV;
		public TextView numV;
		public TextView dateV;
		public TextView nicknameV;
		public TextView titleV;
	}
	
}
