/*
 * Adapter for a ListView that mixes section headers and car-series rows, all stored as string maps
 * in one list. getItemViewType classifies each map by its key count: exactly one key makes a
 * section header, anything else makes a row. getViewTypeCount reports those two types so that the
 * list only recycles a view into a position of the same type. getView inflates a layout per type,
 * or reuses one, and keeps a holder in the view's tag. Rows show title and price and load the logo
 * image through CommonUtils.loadImgStatic with a default drawable.
 */
package cn.renlero.index.basePriceQueryCar.utils;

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

/**
 * 		    车系展示Adapter类
 */
public class BasePriceQueryCarAdapter extends BaseAdapter {
	
	/**
	 * Created once in the constructor from the activity and reused for every inflation.
	 */
	private LayoutInflater mInflater;
	/**
	 * View-type values must fall in 0..getViewTypeCount()-1, which is why the constants are 0 and
	 * 1 and the count is 2.
	 */
	private final int ItemList = 0;
    private final int ItemSection = 1;
	private Activity activity;
	
	/**
	 * Held by reference and read on each call, so getCount and getView follow whatever the
	 * caller's list currently contains.
	 */
	private List<Map<String, String>> dataList;// 用于填充数据的数据集
    
	/** 构造函数 
	 * @param activity
	 * @param dataList */
	public BasePriceQueryCarAdapter(Activity activity,List<Map<String, String>> dataList) {
		
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	// 只有一个键(title)的项为分组标题，其余为列表项
    @Override
    public int getItemViewType(int position) {
        // A header map such as {"title"} has one key and gives ItemSection, while a row map with
        // title, price, logo and cxid has four keys and gives ItemList. An empty map has zero keys
        // and is also treated as a row.
        Map<String, String> map = dataList.get(position);
        int mapSize = map.keySet().size();

        return mapSize != 1 ? ItemList : ItemSection;
    }
    
    /**
	* 有N个不同类型的view，则返回N
	*/
    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHoldItem holder = null;
        ViewHoldSection holder_section = null;
		try {
			switch (getItemViewType(position)) {
            case ItemList:
                // A non-null convertView was produced earlier for the same view type, so its tag
                // can be cast to that type's holder.
                if (convertView == null) {
                    holder = new ViewHoldItem();
                    convertView = mInflater.inflate(R.layout.activity_car_list_item,null);
                    holder.titleV = (TextView) convertView.findViewById(R.id.titleV);
                    holder.priceV = (TextView) convertView.findViewById(R.id.priceV);
                    holder.logoV = (ImageView) convertView.findViewById(R.id.logoV);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHoldItem) convertView.getTag();
                }

                Map<String, String> map = dataList.get(position);
                holder.titleV.setText(map.get("title"));
                holder.priceV.setText(map.get("price"));
                
				// If the map has no "logo" entry, trim throws and the catch below prints it, so
				// the view keeps only the title and price already set.
				CommonUtils.loadImgStatic(map.get("logo").trim(), holder.logoV, activity, false,
						R.drawable.adv_default, true, false, 0);

                break;
            case ItemSection:
                if (convertView == null) {
                    holder_section = new ViewHoldSection();
                    convertView = mInflater.inflate(R.layout.activity_car_list_section,null);
                    holder_section.titleV = (TextView) convertView.findViewById(R.id.titleV);
                    convertView.setTag(holder_section);
                } else {
                	holder_section = (ViewHoldSection) convertView.getTag();
                }

                Map<String, String> map_section = dataList.get(position);
                holder_section.titleV.setText(map_section.get("title"));
                break;
			}
		} catch (Exception e) {
			// The view is returned even after a failure, possibly only partly bound.
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Caches the child views looked up once at inflation, so recycled rows skip findViewById.
	 */
	private final class ViewHoldItem {
        public TextView titleV;
        public TextView priceV;
        public ImageView logoV;
    }

    private class ViewHoldSection {
        public TextView titleV;
    }
}
