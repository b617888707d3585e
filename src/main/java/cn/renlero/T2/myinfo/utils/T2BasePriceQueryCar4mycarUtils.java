/*
 * Parses Volley string responses for car brands and car series into lists of string maps held by
 * T2ChooseCar4MyCarActivity, and supplies adapter handlers that turn such lists into list rows.
 * The brand listener fills act.mItems and hands it to the activity's Poplulate. The series
 * listener fills act.dataMapList with one-key section maps, each followed by its series maps, and
 * then ends the pull-down view's loading state. adapterhandler relies on that shape and treats any
 * one-key map as a section header. set1AdapterHandler draws a selectable name list for a
 * T2ChooseCarActivity and writes the chosen id back to that activity.
 */
package cn.renlero.T2.myinfo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarActivity;
import cn.renlero.T2.myinfo.T2ChooseCar4MyCarActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2BasePriceQueryCar4mycarUtils {
	private CommonUtils comUtils;
	/**
	 * Activity whose lists and views both listeners write into; because this state is shared, each
	 * response clears the list it rebuilds before parsing.
	 */
	private T2ChooseCar4MyCarActivity act;
	public T2BasePriceQueryCar4mycarUtils(CommonUtils comUtils,T2ChooseCar4MyCarActivity act){
		this.comUtils=comUtils;
		this.act=act;
	}
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONArray jsonArray;
				JSONObject jsonObjectTmp;
				Log.d("----volley-onResponse-",response);
				// Clearing first makes each response replace the list rather than append to it; if
				// parsing fails partway, only the entries added so far remain and Poplulate is not
				// run.
				act.mItems.clear();
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObjectTmp = jsonArray.getJSONObject(i);
					// Every brand map repeats its group's letter, so a group with three brands
					// yields three maps that all hold the same letter.
					String letter=jsonObjectTmp.optString("group");
					JSONArray jsonArrayChildren= jsonObjectTmp.optJSONArray("children");
					for (int j = 0; j < jsonArrayChildren.length(); j++) {
						JSONObject jsonObjectChildren;
						jsonObjectChildren = jsonArrayChildren.getJSONObject(j);
						String bid=jsonObjectChildren.optString("id");
						String bcode=jsonObjectChildren.optString("pinyinFull");
						String title=jsonObjectChildren.optString("name");
						String url=jsonObjectChildren.optString("imageUrl");
						Map<String, String> map=new HashMap<String, String>();
						map.put("letter", letter);
						map.put("bid", bid);
						map.put("bcode", bcode);
						map.put("title", title);
						map.put("url", url);
						act.mItems.add(map);
					}
				}
				// Poplulate is an inner class of the activity, so it is created through act.new,
				// and it receives the same mItems list that was just filled.
				T2ChooseCar4MyCarActivity.Poplulate poplulate=act.new Poplulate();
				poplulate.execute(new ArrayList[]{act.mItems});
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};
	public Response.Listener<String> jsonHandlerCarXiByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				Log.d("----volley-onResponse-",response);
				JSONArray jsonArray;
				JSONObject jsonObjectTmp;
				JSONObject jsonObjectChildren;
				act.dataMapList.clear();
				// a flat series list is wrapped in a single unnamed parent group
				if(response.indexOf("children")==-1){
					jsonArray=new JSONArray(response);
					String id=jsonArray.optJSONObject(0).optString("id");
					String nameStr=jsonArray.optJSONObject(0).optString("name");
					// The id is placed without quotes and the placeholder name is replaced with an
					// empty string, so the wrapped parent becomes a section row with an empty
					// title.
					String fatherStr="[{\"id\":qqqqqqqq,\"name\":\"bbbbbbbb\",\"children\":";
					String tailStr="}]";
					response=fatherStr+response+tailStr;
					response=response.replaceFirst("qqqqqqqq", id);
					response=response.replaceFirst("bbbbbbbb", "");
				}
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObjectTmp = jsonArray.getJSONObject(i);
					String id=jsonObjectTmp.optString("id");
					String name=jsonObjectTmp.optString("name");
					JSONArray jsonArrayChildren= jsonObjectTmp.optJSONArray("children");
					// A map holding only a title key marks a section header; adapterhandler
					// detects it by key count, so section maps must keep exactly one key and
					// series maps must keep more than one.
					Map<String, String> map1=new HashMap<String, String>();
					map1.put("title",name);
					act.dataMapList.add(map1);
					for (int j = 0; j < jsonArrayChildren.length(); j++) {
						jsonObjectChildren = jsonArrayChildren.optJSONObject(j);
						id=jsonObjectChildren.optString("id");
						name=jsonObjectChildren.optString("name");
						String logoUrl=jsonObjectChildren.optString("imageUrl");
						JSONObject priceObj=jsonObjectChildren.optJSONObject("priceRegion");
						// The min and max of priceRegion are each passed through
						// FenAndYuan.yuan2Wan and joined with a hyphen; a series without
						// priceRegion throws here, which ends the whole parse in the catch block.
						String minPrice=FenAndYuan.yuan2Wan(priceObj.optString("min"));
						String maxPrice=FenAndYuan.yuan2Wan(priceObj.optString("max"));
						String priceRegion=minPrice+"-"+maxPrice;
						Map<String, String> map11=new HashMap<String, String>();
						map11.put("title",name);
						map11.put("price",priceRegion);
						map11.put("logo",logoUrl);
						map11.put("cxid",id);
						act.dataMapList.add(map11);
					}
				}
				// The pull-down view is told that loading finished after a parse succeeds; on
				// an exception it is notified from the catch block.
				act.mPullDownView.notifyDidMore("");
				act.mPullDownView.RefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				act.mPullDownView.notifyDidMore("");
				act.mPullDownView.RefreshComplete();
			} 
		}
	};
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		private final int ItemList = 0;
		private final int ItemSection = 1;
		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			Map<String, String> map = dataList.get(position);
			Set<String> keySet = map.keySet();
			int keysize = keySet.size();
			if (keysize == 1) {
				return ItemSection;
			}
			return ItemList;
		}
		@Override
		public int getViewTypeCount() {
			// This must match the two types returned above so the list keeps separate recycled
			// views for each type.
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity activity) {
			ViewHoldItem holderItem = null;
			ViewHoldSection holderSection = null;
			try {
				int type = getItemViewType(position,dataList);
				switch (type) {
				case ItemList:
					// convertView is recycled only among rows of the same type, so the tag cast
					// returns the holder created in this branch.
					if (convertView == null) {
						holderItem = new ViewHoldItem();
						convertView = mInflater.inflate(R.layout.activity_t2_car_list_item, null);
						holderItem.titleV=(TextView)convertView.findViewById(R.id.titleV);
						holderItem.priceV=(TextView)convertView.findViewById(R.id.priceV);
						holderItem.logoV=(ImageView)convertView.findViewById(R.id.logoV);
						convertView.setTag(holderItem);
					} else {
						holderItem = (ViewHoldItem) convertView.getTag();
					}
					Map<String, String> map = dataList
							.get(position);
					holderItem.titleV.setText(map.get("title"));
					holderItem.priceV.setText(map.get("price"));
					String logoStr=map.get("logo").trim();
					Log.d("logoStr", logoStr);
					// A default image id is passed only while the ImageView has never shown a
					// drawable; a recycled row that already holds a drawable passes 0.
					int defaultImg=0;
					if(holderItem.logoV.getDrawable()==null)defaultImg=R.drawable.adv_default;
					VolleyUtils1.loadImg(logoStr, holderItem.logoV,defaultImg);
					break;
				case ItemSection:
					if (convertView == null) {
						holderSection = new ViewHoldSection();
						convertView = mInflater.inflate(R.layout.activity_t2_car_list_section, null);
						holderSection.titleV = (TextView) convertView.findViewById(R.id.titleV);
						convertView.setTag(holderSection);
					} else {
						holderSection = (ViewHoldSection) convertView.getTag();
					}
					Map<String, String> map1 = dataList.get(position);
					holderSection.titleV.setText(map1.get("title"));
					break;
				default:
					break;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	};
	/**
	 * Each row shows a name and an id; the row at selectPostion is drawn with white text on a red
	 * background, and every other row with grey text on a grey background.
	 */
	public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList,LayoutInflater mInflater, Activity act) {
			ViewHold holder = null;
			try {
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_set_list,
							null);
					holder.nameV = (TextView) convertView
							.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataList.get(position);
				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));
				// The activity passed in must be a T2ChooseCarActivity; any other type throws
				// here, and the row is returned without selection colours or a click listener.
				final T2ChooseCarActivity rentcarIndexActivity = (T2ChooseCarActivity)act;
				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				// A click records the position in the activity's myAdapter1 and redraws the list
				// so the highlight moves, then stores the row's id as the activity's dealer.
				holder.nameV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rentcarIndexActivity.myAdapter1.setSelectPostion(position);
						rentcarIndexActivity.myAdapter1.notifyDataSetChanged();
						rentcarIndexActivity.dealer = map.get("id");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	};
	
    /**
     * Holder used by set1AdapterHandler, which assigns only nameV and idV.
     */
    private final class ViewHold{
        public TextView nameV;
        public TextView idV;
        public TextView titleV;
        public TextView priceV;
        public ImageView logoV;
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
