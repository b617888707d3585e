/*
 * Turns server JSON for a car-choosing screen into lists of string maps held by a
 * T2ChooseCarActivity, and supplies row renderers for that activity's lists and grids. The brand
 * handler fills mItems and then requests hot brands; that response is passed, together with
 * mItems, to the activity's Poplulate task. The series handler flattens groups into dataMapList as
 * one-key header maps followed by four-key entry maps, which is the shape adapterhandler relies
 * on. The price and level grids store the chosen filter in the shared props or price field. Each
 * click then calls execute4Count, whose response writes the match count into tipV.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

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
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.utils.FenAndYuan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2BasePriceQueryCarUtils {


	/**
	 * Stays null unless the constructor receives a T2ChooseCarActivity. Each handler touches act
	 * inside its try, so with null the handler only prints the exception.
	 */
	private T2ChooseCarActivity act;
	private CommonUtils comUtils;

	public T2BasePriceQueryCarUtils(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		if (act instanceof T2ChooseCarActivity)
			this.act = (T2ChooseCarActivity)act;
	}

	/**
	 * Expects an array of groups, each with a "group" letter and "children" brands. Each brand
	 * becomes one flat map tagged with its group's letter, so two groups of 3 and 2 brands give 5
	 * maps.
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>(){
		@Override
		public void onResponse(final String advResponse) {
			try{
				Log.d("----volley-onResponse-",advResponse);
				// Clearing first keeps a repeated response from appending duplicate brands.
				act.mItems.clear();
				JSONArray brandsarray = new JSONArray(advResponse);
				for (int i = 0; i < brandsarray.length(); i++) {
					JSONObject jsonObjectTmp = brandsarray.getJSONObject(i);
				    String letter = jsonObjectTmp.optString("group");
				    // If a group lacks "children", optJSONArray yields null and length() throws.
				    // Parsing stops and the hot-brands request below is never sent.
				    JSONArray jsonArrayChildren = jsonObjectTmp.optJSONArray("children");
				    for (int j = 0; j < jsonArrayChildren.length(); j++) {
						JSONObject jsonObjectChildren = jsonArrayChildren.getJSONObject(j);
				    	Map<String, String> map = new HashMap<String, String>();
						map.put("letter", letter);
						map.put("bid", jsonObjectChildren.optString("id"));
						map.put("bcode", jsonObjectChildren.optString("pinyinFull"));
						map.put("title", jsonObjectChildren.optString("name"));
						map.put("url", jsonObjectChildren.optString("imageUrl"));
						act.mItems.add(map);
				    }
					
				}				
									
				// This request is only sent once mItems is fully built, so the hot-brands callback
				// always sees the complete brand list.
				Request<String> stringRequestByGet = new StringRequest(
		    	        Request.Method.GET,
		    	        VolleyUtils1.getAbsoluteUrl("open/car-brands-hot"),
		    	        new Response.Listener<String>(){
		    				@Override
		    				public void onResponse(final String advResponse) {
		    					Log.d("-----advRes",advResponse);
		    					// Poplulate is an inner class of the activity, so it is created
		    					// through act.new.
		    					T2ChooseCarActivity.Poplulate poplulate = act.new Poplulate();
		    					poplulate.setAdvResponse(advResponse);
		    					poplulate.execute(act.mItems);
		    				}
		    	        },new VolleyUtils1(comUtils,null).errorListener);
		    	VolleyUtils1.getInstance().add(stringRequestByGet);
					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * These hold the last chosen level filter and price filter. Both start null, and execute4Count
	 * leaves out whichever is null or blank.
	 */
	public String props;
	public String price;

	public int carsCount;
	/**
	 * Accepts either grouped series of the form [{id, name, children:[...]}] or a flat array of
	 * series. If the text contains "children" nowhere, it is treated as flat and wrapped first.
	 */
	public Response.Listener<String> jsonHandlerCarXiByVolley = new Response.Listener<String>(){
		@Override
		public void onResponse(String advResponse) {
			try{
				Log.d("----volley-onResponse-",advResponse);
				act.dataMapList.clear();
				if(advResponse.indexOf("children") == -1){
					JSONArray subDataLs = new JSONArray(advResponse);
					String id0 = subDataLs.optJSONObject(0).optString("id");
					String name0 = subDataLs.optJSONObject(0).optString("name");
					// Wrap a flat list into a single unnamed group so it parses like grouped data
					advResponse = "[{\"id\":qqqqqqqq,\"name\":\"bbbbbbbb\",\"children\":"+advResponse+"}]";					
					// The placeholders are replaced in order. The first series' id goes in
					// unquoted, and the group name becomes empty, so a flat list still gets one
					// leading header whose title is "".
					advResponse = advResponse.replaceFirst("qqqqqqqq", id0);
					advResponse = advResponse.replaceFirst("bbbbbbbb", "");
				}					
				
				JSONArray carsArray = new JSONArray(advResponse);
				
				for (int i = 0; i < carsArray.length(); i++) {
					JSONObject jsonObjectTmp = carsArray.getJSONObject(i);
				    String id = jsonObjectTmp.optString("id");
				    String name = jsonObjectTmp.optString("name");
					JSONArray subDataLs = jsonObjectTmp.optJSONArray("children");					
					
					// The header map gets only "title", so its single key makes it a section row.
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", name);
					act.dataMapList.add(map);
					for (int j = 0; j < subDataLs.length(); j++) {						
				    	
						JSONObject jsonObjectChildren = subDataLs.optJSONObject(j);
						String idChildren = jsonObjectChildren.optString("id");
						String nameChildren = jsonObjectChildren.optString("name");						
						String imageUrl = jsonObjectChildren.optString("imageUrl");
						JSONObject jsonObjectPrice = jsonObjectChildren.optJSONObject("priceRegion");
						// Each bound of the price range goes through yuan2Wan, and the two are
						// joined with "-". If priceRegion is missing, this line throws: the list
						// stays partly filled and the completion calls below are skipped.
						String price = FenAndYuan.yuan2Wan(jsonObjectPrice.optString("min")) + "-" + FenAndYuan.yuan2Wan(jsonObjectPrice.optString("max"));
						
						// Entry maps have four keys, so they render as item rows.
						map = new HashMap<String, String>();
						map.put("title",nameChildren );
						map.put("price",price );
				    	map.put("logo",imageUrl );
				    	map.put("cxid",idChildren );
						act.dataMapList.add(map);
					}
					
				}				
				

				// Runs only after the whole list is built, so the pull-down view finishes
				// refreshing with complete data.
				act.mPullDownView.notifyDidMore("");
				act.mPullDownView.RefreshComplete();

									
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	
	/**
	 * Renders the same header and entry rows as T2BasePriceQueryCarAdapter, but through the
	 * AdapterHandler callbacks, with the data list passed in on each call.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		
		private final int ItemList = 0;
		private final int ItemSection = 1;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity activity) {
			try {
				switch (getItemViewType(position, dataList)) {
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
						holderItem = (ViewHoldItem) convertView.getTag();
					}
					Map<String, String> mapItem = dataList.get(position);
					holderItem.titleV.setText(mapItem.get("title"));
					holderItem.priceV.setText(mapItem.get("price"));
					
	            	String logoStr = mapItem.get("logo").trim();
	            	Log.d("logoStr",logoStr);
	            	// The default drawable is passed only while the ImageView is still empty. A
	            	// recycled view that already shows a logo gets 0 instead.
	            	int dfl = 0;
	            	if(holderItem.logoV.getDrawable() == null)
	            		dfl = R.drawable.adv_default;
	            	VolleyUtils1.loadImg(logoStr,holderItem.logoV,dfl);
					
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
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			Map<String, String> map = dataList.get(position);
	        int len = map.keySet().size();
	        if(len == 1){
	        	return ItemSection;
	        }else{
	        	return ItemList;
	        }
		}
	};
	

	/**
	 * Renders rows of "name" and "id". The row at selectPostion is shown white on red, and the
	 * others grey. Clicking a name moves myAdapter1's selection there and stores that row's id in
	 * the activity's dealer field.
	 */
	public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
						List<Map<String, String>> dataList,
						LayoutInflater mInflater,
						Activity act) {
			
			try {
				ViewHold holder = null;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_set_list, null);
					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataList.get(position);
				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				// The cast throws for any other activity type; the exception is caught and the row
				// is returned without its colours or click listener.
				final T2ChooseCarActivity rentcarIndexActivity = (T2ChooseCarActivity)act;
				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				// A new listener is set on every bind, so a recycled view always captures its
				// current position and map, never those of an earlier row.
				holder.nameV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rentcarIndexActivity.myAdapter1.setSelectPostion(position);
						rentcarIndexActivity.myAdapter1.notifyDataSetChanged();
						
						rentcarIndexActivity.dealer = map.get("id");
						
					}
				});
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};	
		
	
	/**
	 * Renders price ranges in a grid. Clicking one marks it selected and stores "min,max" in
	 * price; for example, min 50000 and max 100000 give "50000,100000". It then re-queries the
	 * count together with the current props.
	 */
	public AdapterUtils.AdapterHandler adapterhandler4gridViewPrice = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
						List<Map<String, String>> dataList,
						LayoutInflater mInflater,
						Activity act) {
			
			try {
				final T2ChooseCarActivity activity = (T2ChooseCarActivity)act;
				
				
				ViewHold4gridViewPrice holder = null;
				if (convertView == null) {
					holder = new ViewHold4gridViewPrice();
					convertView = mInflater.inflate(R.layout.activity_t2_car_list_gridview4price, null);
					holder.nameV = (TextView) convertView.findViewById(R.id.nameV);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHold4gridViewPrice) convertView.getTag();
				}
				final Map<String, String> map = dataList.get(position);
				holder.nameV.setText(map.get("name"));

				final String min = map.get("min");
				final String max = map.get("max");
				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyframe);
				}
				
				holder.nameV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.myAdapter4gridViewPrice.setSelectPostion(position);
						activity.myAdapter4gridViewPrice.notifyDataSetChanged();
						
						T2BasePriceQueryCarUtils.this.price = min + "," + max;
						
						activity.clearAllV.setVisibility(View.VISIBLE);
						
						// Passing both shared fields means the count always reflects the latest
						// level choice and the latest price choice together.
						execute4Count(T2BasePriceQueryCarUtils.this.props,T2BasePriceQueryCarUtils.this.price);
					}
				});
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	/**
	 * Renders level options in a grid. The selected cell shows its "active" image, and the others
	 * show "image". Clicking stores "propId,id" in props, so propId 3 with id 12 gives "3,12",
	 * then re-queries the count.
	 */
	public AdapterUtils.AdapterHandler adapterhandler4gridViewLevel = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
						List<Map<String, String>> dataList,
						LayoutInflater mInflater,
						Activity act) {
			
			try {
				final T2ChooseCarActivity activity = (T2ChooseCarActivity)act;
				
				
				ViewHold4gridViewLevel holder = null;
				if (convertView == null) {
					holder = new ViewHold4gridViewLevel();
					convertView = mInflater.inflate(R.layout.activity_t2_car_list_gridview4level, null);
					holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
					holder.nameV = (TextView) convertView.findViewById(R.id.nameV);

					holder.gridView4Level = convertView.findViewById(R.id.gridView4Level);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold4gridViewLevel) convertView.getTag();
				}
				final Map<String, String> map = dataList.get(position);
				final String id = map.get("id");
				final String propId = map.get("propId");
				final String name = map.get("name");
				final String image = map.get("image");
				final String active = map.get("active");
				
				holder.nameV.setText(name);

				if(position == selectPostion){
					VolleyUtils1.loadImg(active,holder.imgV,0);
				}else{
					VolleyUtils1.loadImg(image,holder.imgV,0);
				}
				holder.gridView4Level.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing to -1 and then selecting position, with a refresh after each
						// step, ends with only the clicked cell selected.
						activity.myAdapter4gridViewLevel.setSelectPostion(-1);
						activity.myAdapter4gridViewLevel.notifyDataSetChanged();
						activity.myAdapter4gridViewLevel.setSelectPostion(position);
						activity.myAdapter4gridViewLevel.notifyDataSetChanged();
						
						T2BasePriceQueryCarUtils.this.props = propId +","+ id;
						
						activity.clearAllV.setVisibility(View.VISIBLE);
						
						execute4Count(T2BasePriceQueryCarUtils.this.props,T2BasePriceQueryCarUtils.this.price);
					}
				});
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	/**
	 * Each price range becomes a map of min, max and name for the price grid. The grid is
	 * refreshed only if every element parses.
	 */
	public Response.Listener<String> jsonHandlerCarfiltratepricesByVolley = new Response.Listener<String>(){
		@Override
		public void onResponse(String advResponse) {
			try{
				Log.d("----volley-onResponse-",advResponse);
				act.dataMapList4gridViewPrice.clear();
				JSONArray carsArray = new JSONArray(advResponse);
				
				for (int i = 0; i < carsArray.length(); i++) {
					JSONObject jsonObjectTmp = carsArray.getJSONObject(i);
				    String min = jsonObjectTmp.optString("min");
				    String max = jsonObjectTmp.optString("max");
				    String name = jsonObjectTmp.optString("name");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("min", min);
					map.put("max", max);
					map.put("name", name);
					act.dataMapList4gridViewPrice.add(map);
					
				}				
				
				act.myAdapter4gridViewPrice.notifyDataSetChanged();

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reads the two image addresses from a nested "image" object. If an element lacks it, this
	 * throws, parsing stops, and the level grid is not refreshed.
	 */
	public Response.Listener<String> jsonHandlerCarfiltratelevelsByVolley = new Response.Listener<String>(){
		@Override
		public void onResponse(String advResponse) {
			try{
				Log.d("----volley-onResponse-",advResponse);
				act.dataMapList4gridViewLevel.clear();
				JSONArray carsArray = new JSONArray(advResponse);
				
				for (int i = 0; i < carsArray.length(); i++) {
					JSONObject jsonObjectTmp = carsArray.getJSONObject(i);
				    String id = jsonObjectTmp.optString("id");
				    String propId = jsonObjectTmp.optString("propId");
				    String name = jsonObjectTmp.optString("name");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("propId", propId);
					map.put("name", name);
					map.put("image", jsonObjectTmp.optJSONObject("image").optString("image"));
					map.put("active", jsonObjectTmp.optJSONObject("image").optString("active"));
					act.dataMapList4gridViewLevel.add(map);
					
				}				
				
				act.myAdapter4gridViewLevel.notifyDataSetChanged();

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * optInt gives 0 when "count" is missing or not a number. The template contains a single "0",
	 * which is swapped for the count, so a count of 25 puts 25 in its place.
	 */
	public Response.Listener<String> jsonHandlerCarfiltratecountByVolley = new Response.Listener<String>(){
		@Override
		public void onResponse(String advResponse) {
			try{
				Log.d("----volley-onResponse-",advResponse);
				JSONObject jsonObject = new JSONObject(advResponse);
				carsCount = jsonObject.optInt("count");
				act.tipV.setText("已经为您找到0个车型".replace("0", String.valueOf(carsCount)));

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Builds the count URL from the base path ending in "?", appending "props=…&" and "price=…&"
	 * only when they are non-blank. Dropping the last character then removes the trailing "&", or
	 * removes the "?" when no filter is set. For example, props "3,12" with no price gives
	 * "…count?props=3,12".
	 */
	public void execute4Count(String props,String price){
		StringBuffer urlSb = new StringBuffer(VolleyUtils1.getAbsoluteUrl("open/car-filtrate-count?"));
		if(props != null && !props.trim().equals("")){
			urlSb.append("props=").append(props).append("&");
		}
		if(price != null && !price.trim().equals("")){
			urlSb.append("price=").append(price).append("&");
		}
		String url = urlSb.deleteCharAt(urlSb.length() - 1).toString();
		Log.d("url",url);
		Request<String> stringRequestByGet4Count = new StringRequest(
    	        Request.Method.GET,
    	        url,
    	        jsonHandlerCarfiltratecountByVolley,new VolleyUtils1(comUtils,null).errorListener);
    	VolleyUtils1.getInstance().add(stringRequestByGet4Count);
	}
		
		
		
	
	private class ViewHold {
		public TextView nameV;
		public TextView idV;
	}
	private class ViewHold4gridViewPrice {
		public TextView nameV;
	}
	/**
	 * gridView4Level is the cell container that carries the click listener, so a tap anywhere on
	 * the cell selects it.
	 */
	private class ViewHold4gridViewLevel {
		public TextView nameV;
		public ImageView imgV;

		public View gridView4Level;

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
