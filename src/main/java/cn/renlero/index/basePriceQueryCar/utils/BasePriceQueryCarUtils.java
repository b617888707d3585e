/*
 * Provides three callback objects for the car-series screen. The brand handler caches the raw JSON
 * in preferences and adds one map per brand, tagged with its letter group, to act.mItems. It then
 * either restores list state from savedInstanceState or runs the activity's Poplulate task, and it
 * may open FacilitatorListActivity after 500 ms. The series handler caches its response per
 * act.position and flattens brands and series into act.dataMapList as one-key header maps followed
 * by row maps, then ends the pull-down refresh. The adapter handler renders that flattened list
 * using the same one-key rule.
 */
package cn.renlero.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.index.repairUpkeep.FacilitatorListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.utils.FenAndYuan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	      车系工具类
 */
public class BasePriceQueryCarUtils{

	/**
	 * Stays null unless the constructor receives a BasePriceQueryCarActivity, and every handler
	 * below dereferences it.
	 */
	private BasePriceQueryCarActivity act;
	private CommonUtils comUtils;

	/** 构造函数
	 * @param comUtils
	 * @param act */
	public BasePriceQueryCarUtils(CommonUtils comUtils, Activity act) {
		
		this.comUtils = comUtils;
		// Any other Activity type leaves act unset while comUtils is still stored.
		if (act instanceof BasePriceQueryCarActivity)
			this.act = (BasePriceQueryCarActivity) act;
	}
	
	/** 车系品牌列表接口  实例对象 */
	public HttpClientUtils.JsonResultHandler carsBrandJsonResultHandler = new HttpClientUtils.JsonResultHandler() {

        // Stores the raw response text under a fixed preferences key, followed by
        // commitPreferences.
        @Override
        public void success(String result) {

            comUtils.putString("basePriceQueryCarActivityResult", result);
            comUtils.commitPreferences();

        }

		@Override
		public void success(JSONObject jsonObj, int responseCode,
                            String responseComment, int addPoint) {
			try {
				// Only code 1 is handled, and any other code leaves mItems and the list untouched.
				if (responseCode == 1) {// 获取成功
					// The "data" value is re-parsed from its string form, so a missing or
					// non-object value throws into the catch below.
					JSONObject jsonObject = new JSONObject(jsonObj.get("data").toString());

                    // Each key is a letter group whose value is an array of brands. For example,
                    // {"A":[{"id":"5","brand_code":"c1","brand_name":"N","brand_logo":"u"}]} adds
                    // one map: letter A, bid 5, bcode c1, title N, url u.
                    Iterator<String> iterator = jsonObject.keys();
                    
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optJSONArray gives null for a value that is not an array, and such keys
                        // are skipped together with empty arrays.
                        JSONArray jsonArray = jsonObject.optJSONArray(key);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                            	Map<String, String> map = new HashMap<String, String>();
								JSONObject jsonObjTmp = jsonArray
                                        .getJSONObject(i);
								map.put("letter", key);
								map.put("bid", CommonUtils.optString(jsonObjTmp,"id"));
								map.put("bcode", CommonUtils.optString(jsonObjTmp,"brand_code"));
								map.put("title", CommonUtils.optString(jsonObjTmp,"brand_name"));
								map.put("url", CommonUtils.optString(jsonObjTmp,"brand_logo"));
								act.mItems.add(map);
                            }
                        }
                    }

                    // With saved state, the list is rebuilt from the bundle instead of
                    // repopulated. The adapter is set only when both the items and the section
                    // positions are non-empty. Without saved state, the Poplulate task processes
                    // mItems.
                    if (act.savedInstanceState != null) {
                        // Restore saved instance state here
                        act.mListItems = act.savedInstanceState
                                .getStringArrayList("mListItems");
                        act.mListSectionPos = act.savedInstanceState
                                .getIntegerArrayList("mListSectionPos");

                        if (act.mListItems != null && act.mListItems.size() > 0
                                && act.mListSectionPos != null
                                && act.mListSectionPos.size() > 0) {
                            act.setListAdaptor();
                        }

                        // A saved search text is put back into the search view and also drives the
                        // index bar visibility.
                        String constraint = act.savedInstanceState
                                .getString("constraint");
                        if (constraint != null && constraint.length() > 0) {
                            act.mSearchView.setText(constraint);
                            act.setIndexBarViewVisibility(constraint);
                        }

                    } else {
                        // Run the Poplulate thread on the mItems ArrayList
                    	act.new Poplulate().execute(act.mItems);
                    }
                    
                    /**
                     * 从推荐的车系直接跳转到服务商列表
                     */
                    if(!UserInfo.chexi.equals("null") && !UserInfo.chexi.equals("") && act.type == 2 && act.yh != 1){
                    	// The jump runs only when UserInfo.chexi is neither the text "null" nor
                    	// empty, type is 2 and yh is not 1. It is posted 500 ms later on
                    	// comUtils.handler, after the list setup above.
                    	comUtils.handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Passes the stored series id and name as the "cxid" and "title"
								// extras.
								Intent intent = new Intent(act, FacilitatorListActivity.class);
								CommonUtils.putExtra(intent, "cxid", UserInfo.chexi);
								CommonUtils.putExtra(intent, "title", UserInfo.chexiname);
								act.startActivity(intent);
							}
						}, 500);
                    }
					
				}
				
			} catch (Exception e) {
				// Any parse or restore failure is printed, and the brands added before the failure
				// remain in mItems.
				e.printStackTrace();
			}
			
		}
    };
	
	/** 车系子列表接口  实例对象 */
	public HttpClientUtils.JsonResultHandler carsXiJsonResultHandler = new HttpClientUtils.JsonResultHandler() {

        @Override
        public void success(String result) {

            // The cache key is suffixed with act.position, so each position keeps its own copy.
            // For example, position 3 gives "basePriceQueryCarCarsXiActivityResult3".
            comUtils.putString("basePriceQueryCarCarsXiActivityResult" + act.position, result);
            comUtils.commitPreferences();
        }

		@Override
		public void success(JSONObject jsonObj, int responseCode,
                            String responseComment, int addPoint) {
			try {
				if (responseCode == 1) {// 获取成功
					// Throws into the catch if "data" is absent.
					JSONObject jsonObject = new JSONObject(jsonObj.get("data").toString());
					
					if(jsonObject != null && jsonObject.length() > 0){
						// 缺少 bid 时抛出异常，不再解析
						jsonObject.getString("bid");
						JSONArray blist = jsonObject.optJSONArray("blist");
						for (int i = 0; i < blist.length(); i++) {
							
							JSONObject blistTmp = blist.getJSONObject(i);
							String bnname = CommonUtils.optString(blistTmp,"bnname");
							// The header map holds only "title", so the adapter's one-key rule
							// renders it as a section.
							Map<String, String> map = new HashMap<String, String>();
							map.put("title", bnname);
							act.dataMapList.add(map);
							JSONArray cxlist = blistTmp.optJSONArray("cxlist");
							for (int j = 0; j < cxlist.length(); j++) {
								
								JSONObject cxlistTmp = cxlist.getJSONObject(j);
								// Each series map has four keys, so it renders as a row under the
								// header added just before it.
								Map<String, String> map1 = new HashMap<String, String>();
								map1.put("title", CommonUtils.optString(cxlistTmp,"cxname"));
								// Each bound goes through FenAndYuan.yuan2WanYuan, and the two
								// results are joined with a hyphen as "min-max".
								map1.put("price", FenAndYuan.yuan2WanYuan(CommonUtils.optString(cxlistTmp,"minprice")) + "-" + FenAndYuan.yuan2WanYuan(CommonUtils.optString(cxlistTmp,"maxprice")));
								map1.put("logo", CommonUtils.optString(cxlistTmp,"cxpic"));
								map1.put("cxid", CommonUtils.optString(cxlistTmp,"cxid"));
								act.dataMapList.add(map1);
							}
						}
						
						// The pull-down footer and refresh are finished only after the whole list
						// is parsed. An empty data object skips both calls.
						act.mPullDownView.notifyDidMore("");
						act.mPullDownView.RefreshComplete();
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    };
	
	
	/***************************************************************************** Adapter 处理 类************************************************************************/
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		
	        // Same type values and one-key rule as in BasePriceQueryCarAdapter, so both render the
	        // same list shape.
	        private final int ItemList = 0;
	        private final int ItemSection = 1;
	        
	        class ViewHoldItem {
	            public TextView titleV;
	            public TextView priceV;
	            public ImageView logoV;
	        }

	        class ViewHoldSection {
	            public TextView titleV;
	        }
	        
	        /**只有一个键(title)的项为分组标题，其余为列表项*/
	        @Override
	        public int getItemViewType(int position, List<Map<String, String>> dataList) {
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
	        
			// The list, inflater and activity are passed in by the caller on each call instead of
			// being held by this handler.
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent, List<Map<String, String>> dataList, LayoutInflater mInflater, Activity activity) {
				ViewHoldItem holder = null;
		        ViewHoldSection holder_section = null;
				try {
					switch (getItemViewType(position,dataList)) {
		            case ItemList:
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
		                
		                //加载网络图片
		                String logoStr = map.get("logo").trim();
		                Log.d("logoStr", logoStr);
		                CommonUtils.loadImgStatic(logoStr, holder.logoV, activity, false, R.drawable.adv_default, true, false, 0,true,true);
		                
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
					// Failures are printed, and whatever view exists is still returned.
					e.printStackTrace();
				}
				return convertView;
			}
	    };

}
