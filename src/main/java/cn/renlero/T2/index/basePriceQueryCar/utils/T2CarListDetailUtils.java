/*
 * Parses a grouped car-model response into row lists per group, labels up to five tab buttons with
 * the group names, and shows the first group's rows with an inquiry toggle on each car.
 * jsonHandlerByVolley fills activity.basePriceCarDataMapAll, keyed by group name. Each group's
 * "children" list mixes engine title rows (layoutStatus "0") with car rows ("1"). adapterhandler
 * binds those rows. Its inquiry button either removes the car from the shared
 * T2DataContainer.selectedMaps or calls queryPrice, which adds the car subject to a dealer check
 * and a cap of three cars. All of these read activity and activity1, which only the three-argument
 * constructor sets.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2CarConfigurationActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2CarListDetailActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.midenix.pulldown.PullDownActivity;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2CarListDetailUtils {
	private CommonUtils comUtils;
	private PullDownActivity activity;
	private T2CarListDetailActivity activity1;
	
	
	public T2CarListDetailUtils(CommonUtils comUtils,PullDownActivity activity,T2CarListDetailActivity activity1){
		this.comUtils = comUtils;
		this.activity = activity;
		this.activity1 = activity1;
	}
	/**
	 * Sets only comUtils, so activity and activity1 stay null, while onResponse, getView and
	 * queryPrice read them.
	 */
	public T2CarListDetailUtils(CommonUtils comUtils){
		this.comUtils = comUtils;
	}
	
	private final class ViewHolderTitle {
		public TextView titleV;
	}

	private final class ViewHolderItem {
		public TextView letterV;
		public TextView titleV;
		public TextView priceV;
		public TextView price2V;
		public TextView cidV;
		public TextView urlV;
		public TextView driveInfoV;
		public LinearLayout t2BasePriceQueryCarItemV;
		public LinearLayout llV2;//详细配置
		public LinearLayout llV3;//加入询问区
		public TextView textInquiryV; //询问底价显示字段
		public ImageView imageV;//加入询问区
	}

	/**
	 * Holds one row list reused across responses. It is cleared first and then receives only the
	 * first group's rows.
	 */
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void onResponse(String response) {
			try {
				/**获取当前页数据 ---start*/
				dataListCurrentPage.clear();
				// The body is a top-level JSON array of groups. Each group has a "group" name and
				// a "children" array of engines, and each engine has its own "children" array of
				// cars.
				JSONArray jsonArray =  new JSONArray(response);
				if( jsonArray != null){
					for( int i = 0; i < jsonArray.length(); i++){
						List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
						List<Map<String, String>> listMap1 = new ArrayList<Map<String, String>>();
						Map<String, List<Map<String, String>>> mapList = new HashMap<String, List<Map<String, String>>>();
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						String group = CommonUtils.optString(jsonObjTmp, "group");
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("group", group);
						listMap1.add(map1);
						// "children" is fetched as text and parsed again into an array before the
						// engines are walked.
						JSONArray jsonArrayChildren1 = new JSONArray(CommonUtils.optString(jsonObjTmp, "children"));
						for( int j = 0; j < jsonArrayChildren1.length(); j++){
							JSONObject jsonObjTmpIn1 = jsonArrayChildren1.getJSONObject(j);
							String engine = jsonObjTmpIn1.optString("engine");
							Map<String, String> map = new HashMap<String, String>();
							map.put("engine", engine);
							map.put("layoutStatus", "0");
							// The engine header goes into the same flat list ahead of its cars.
							// For example, engine A with two cars and engine B with one give the
							// rows [A, car, car, B, car].
							listMap.add(map);
							JSONArray jsonArrayChildren2 = new JSONArray(CommonUtils.optString(jsonObjTmpIn1, "children"));
							for( int k = 0; k < jsonArrayChildren2.length(); k++){
								JSONObject jsonObjTmpIn = jsonArrayChildren2.getJSONObject(k);
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("id", CommonUtils.optString(jsonObjTmpIn, "id"));
								map2.put("name", CommonUtils.optString(jsonObjTmpIn, "name"));
								// The stored price is the output of FenAndYuan.yuan2WanYuan on the
								// raw string, and getView shows it unchanged.
								map2.put("price", FenAndYuan.yuan2WanYuan(CommonUtils.optString(jsonObjTmpIn, "price")));
								map2.put("capacity", CommonUtils.optString(jsonObjTmpIn, "capacity"));	
								map2.put("imageUrl", CommonUtils.optString(jsonObjTmpIn, "imageUrl"));
								map2.put("brandId", jsonObjTmpIn.optJSONObject("brand").optString("id"));
								map2.put("brandName", jsonObjTmpIn.optJSONObject("brand").optString("name"));
								map2.put("driveInfo", CommonUtils.optString(jsonObjTmpIn, "driveInfo"));
								map2.put("engineInfo", CommonUtils.optString(jsonObjTmpIn, "engineInfo"));
								map2.put("gearboxInfo", CommonUtils.optString(jsonObjTmpIn, "gearboxInfo"));
								map2.put("enginePositionInfo", CommonUtils.optString(jsonObjTmpIn, "enginePositionInfo"));
								map2.put("layoutStatus", "1");
								listMap.add(map2);
							}
						}
						mapList.put("group",listMap1);
						mapList.put("children", listMap);
						// Groups accumulate in the activity's map under their untrimmed name. A
						// later group with the same name replaces the earlier one, and nothing
						// here clears entries from earlier responses.
						activity.basePriceCarDataMapAll.put(group, mapList);
					}
				}
				
				// With no groups stored, a toast is shown and the detail activity is finished, and
				// no UI message is sent.
				if( activity.basePriceCarDataMapAll.size() <= 0 ){
					comUtils.showLong("暂无数据");
					activity1.finish();
				}else{
					Set<String> set = activity.basePriceCarDataMapAll.keySet();
					Iterator<String> it = set.iterator();
					int k = 1;
					// Only the first five keys get a button. k keeps counting past 5, but later
					// groups get no label. Button order follows the map's iteration order.
					while( it.hasNext() ){
						String gConfig = it.next().trim();//组名依次显示在最多5个按钮上
						if( k == 1 ){ activity1.tabBtn1.setText(gConfig);activity1.tabBtn1.setVisibility(View.VISIBLE); }
						if( k == 2 ){ activity1.tabBtn2.setText(gConfig);activity1.tabBtn2.setVisibility(View.VISIBLE); }
						if( k == 3 ){ activity1.tabBtn3.setText(gConfig);activity1.tabBtn3.setVisibility(View.VISIBLE); }
						if( k == 4 ){ activity1.tabBtn4.setText(gConfig);activity1.tabBtn4.setVisibility(View.VISIBLE); }		
						if( k == 5 ){ activity1.tabBtn5.setText(gConfig);activity1.tabBtn5.setVisibility(View.VISIBLE); }
						k++;
					}
					//加载第一组的数据
					String group = (String) activity1.tabBtn1.getText();
					if( group != null && !group.equals("")){
						Map<String, List<Map<String, String>>> mapAll = activity.basePriceCarDataMapAll.get(group.trim());
						List<Map<String, String>> listMapTem = mapAll.get("children");
						for( int y = 0; y < listMapTem.size(); y++){
							Map<String, String> map = listMapTem.get(y);
							dataListCurrentPage.add(map);
						}
					}
					
					// Shows pageNo unless pageNo+1 exceeds pageCount, in which case it shows
					// pageCount. For example, pageNo 3 of 3 gives 3, and pageNo 1 of 3 gives 1.
					int pageNoShow = (activity.pageNo+1) > activity.pageCount?activity.pageCount:activity.pageNo;//显示页数
					if( !activity.hasNextPage ){
						activity.notifyDidMoreText = "已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
					}else{
						activity.notifyDidMoreText = "显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
					}
					Message msg; 
					// QueryStatus 0 sends what=0, 1 sends what=2, and 2 sends what=1 and also ends
					// the refresh.
					switch(activity.QueryStatus){
					case 0:
						msg = activity.mUIHandler.obtainMessage(0);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 1:
						msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 2:
						msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						activity.mPullDownView.RefreshComplete();
						break;
					default:
					}
				}
				/**更新UI界面 ---end*/
			} catch (Exception e) {
				e.printStackTrace();
				// On the success path the refresh is ended only in case 2; here it is ended for
				// any caught failure.
				activity.mPullDownView.RefreshComplete();
			}
		}
	};
	
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler(){
		@Override
		public View getView(final int position, View convertView, ViewGroup parent, final List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act) {
			try{
				// Type 0 rows show the engine title and type 1 rows show a car.
				int layoutStatus = getItemViewType(position,dataList);
				switch(layoutStatus){
					case 0:
						/**
						 * 标题的UI ---start 
						 */
						ViewHolderTitle holderTitle;
						if (convertView == null) {
							holderTitle = new ViewHolderTitle();
							convertView = mInflater.inflate( R.layout.activity_t2_index_basepricequerycar_cardlistdetail_item_title, null);
						
							holderTitle.titleV = (TextView) convertView.findViewById(R.id.titleV);
							convertView.setTag(holderTitle);
						} else {
							holderTitle = (ViewHolderTitle) convertView.getTag();
						}
						String title = dataList.get(position).get("engine");
						holderTitle.titleV.setText(title);
						/**
						 * 标题的UI ---end 
						 */
						break;
					case 1:
						/**
						 * 数据的UI ---start 
						 */
						ViewHolderItem holderItem;
						if (convertView == null) {
							holderItem = new ViewHolderItem();
							convertView = mInflater.inflate(R.layout.activity_t2_index_basepricequerycar_cardlistdetail_item,null);
							
							holderItem.letterV = (TextView) convertView.findViewById(R.id.letterV);
							holderItem.titleV = (TextView) convertView.findViewById(R.id.titleV);
							holderItem.priceV = (TextView) convertView.findViewById(R.id.priceV);
							holderItem.t2BasePriceQueryCarItemV = (LinearLayout) convertView.findViewById(R.id.t2BasePriceQueryCarItemV);
							holderItem.llV3 = (LinearLayout) convertView.findViewById(R.id.llV3);//加入询问区
							holderItem.imageV = (ImageView) convertView.findViewById(R.id.imageInquiryV);//加入询问区
							holderItem.textInquiryV = (TextView) convertView.findViewById(R.id.textInquiryV);//询问底价显示字段
							holderItem.driveInfoV = (TextView) convertView.findViewById(R.id.driveInfoV);//驱动方式
							holderItem.llV2 = (LinearLayout) convertView.findViewById(R.id.llV2);//详细配置
							
							convertView.setTag(holderItem);
						} else {
							holderItem = (ViewHolderItem) convertView.getTag();
						}
						
						// Name, price and the drive-plus-gearbox line are rebound on every call,
						// because a recycled view may still show another car.
						holderItem.titleV.setText(dataList.get(position).get("name").toString());
						holderItem.priceV.setText(dataList.get(position).get("price").toString());
						holderItem.driveInfoV.setText(dataList.get(position).get("driveInfo").toString()+" "+dataList.get(position).get("gearboxInfo").toString()); 
						final String key = dataList.get(position).get("id").toString();
						// Selection is keyed by car id in the static T2DataContainer.selectedMaps,
						// so it is re-read on each bind and survives view recycling. A non-empty
						// entry means the car is already in the inquiry list.
						final Map<String,String> map = T2DataContainer.selectedMaps.get(key);
						if( map!=null && map.keySet().size() > 0){
							Log.d("--------map",""+map.keySet().size());
							holderItem.imageV.setImageResource(R.drawable.icon_inquiry_cancel);
							holderItem.textInquiryV.setText("取消选择");
							// The listener is replaced on each bind because the view may be reused
							// for another car. Removing the entry and calling notifyDataSetChanged
							// rebinds the row in its unselected state.
							holderItem.llV3.setOnClickListener(new View.OnClickListener() {//加入询问区(取消询价)							
								@Override
								public void onClick(View v) {
									T2DataContainer.selectedMaps.remove(key);
									activity.myAdapter.notifyDataSetChanged();//刷新
								}
							});
						}else{
							holderItem.imageV.setImageResource(R.drawable.icon_inquiry_add);
							holderItem.textInquiryV.setText("询问底价");//加入询问区（询问底价）
							holderItem.llV3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										// Failures inside queryPrice, such as a dealersLen that is
										// not a number, are caught and printed here.
										queryPrice((Map)dataList.get(position));
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
						}
						// Opens the configuration screen and passes this row's id as the "carId"
						// extra.
						holderItem.llV2.setOnClickListener( new View.OnClickListener() {//详细配置
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(activity,T2CarConfigurationActivity.class);
								intent.putExtra("carId", ((String)dataList.get(position).get("id")).toString());
								activity.startActivity(intent);
							}
						});
						/**
						 * 数据的UI ---end 
						 */
						break;
					default:
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			// Parses "layoutStatus" from the row map: 0 for an engine header, 1 for a car.
			return Integer.parseInt(dataList.get(position).get("layoutStatus"));
		}
		@Override
		public int getViewTypeCount() {//BaseAdapter总共有多少种view
			return 2;
		}
	};
	
	//询问底价
	private void queryPrice(Map<String,String> map) {
		// A null dealersLen skips the check. A value of "0" blocks the inquiry and shows a prompt.
		if( activity1.dealersLen != null){
			if( Integer.parseInt(activity1.dealersLen) == 0 ){
				comUtils.showLong("请选择销售商");//若经销商为0 是不能询价的
				return;
			}
		}
		
		Log.d("-----bb",T2DataContainer.selectedMaps.toString());
		// Three selected cars is the cap. Once entries exist for three ids, the add is refused and
		// the map stays at three.
		if( (T2DataContainer.selectedMaps!=null && T2DataContainer.selectedMaps.keySet().size() >= 3 ) ){//选择车达到3辆
			comUtils.showLong("您一次最多可询价3辆车");
		}else{
			String carId = map.get("id");//车型ID
			// An existing entry for this id is reused, so repeated calls overwrite its fields
			// instead of adding a second entry.
			Map<String,String> mapCar = T2DataContainer.selectedMaps.get(carId);
			if( mapCar == null ){
				mapCar = new HashMap<String, String>();
				T2DataContainer.selectedMaps.put(carId, mapCar);
			}
			mapCar.put("carId", carId);
			mapCar.put("carName", map.get("name"));
			mapCar.put("site", map.get("imageUrl"));
			mapCar.put("price", map.get("price"));//厂商指导价格
			// Series id, series name and dealer data come from the detail activity, so every
			// selected car carries the series and dealers that were current when it was added.
			mapCar.put("series", activity1.cxid);//车系ID
			mapCar.put("seriesName", activity1.cxName);//车系名称
			mapCar.put("dealers", activity1.dealerStr);//经销商列表
			mapCar.put("dealersLen", activity1.dealersLen);//经销商的数目
			// Rebinds the list so this row switches to its cancel state.
			activity1.myAdapter.notifyDataSetChanged();//刷新
		}
	}
}
