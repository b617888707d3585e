/*
 * Turns paged JSON responses for the sale-price car screen into row maps and builds the rows for
 * that screen's lists. The result handler writes pageNo, hasNextPage, pageCount and
 * notifyDidMoreText onto the activity. It then sends the parsed page to the activity's mUIHandler
 * and sets the pull-down view's footer text and refresh state. The first adapter handler renders
 * car offer rows from maps with the same keys the result handler fills. The four chip handlers
 * render selectable filter items; a click writes one filter value onto the activity and redraws
 * that chip's own adapter.
 */
package cn.renlero.index.salePriceCar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.salePriceCar.SalePriceCarActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.DateTool;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalePriceCarListUtils {
	private CommonUtils comUtils;
	/**
	 * Screen that every callback reads and writes through its public fields. The chip handlers
	 * cast it to SalePriceCarActivity, so if it is any other PullDownActivity their rows get text
	 * and colours but no click listener.
	 */
	private PullDownActivity activity;
	
	public SalePriceCarListUtils(CommonUtils comUtils, PullDownActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}
	/**
	 * Callback for the list request; only the paged success overload parses data, and the other
	 * two just update the footer and end the refresh.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// One list reused by every response: it is cleared and refilled per page, and this same
		// instance is what each UI message carries.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		@Override
		public void failureLoad(int responseCode, String responseComment) {
			Log.d("responseComment", responseComment);
			Log.d("responseCode", responseCode+"");
			
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}
		
		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {
			// This overload carries no paging data, so it only reports the comment and ends the
			// refresh.
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
			
		}
		
		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int pageNo, int pageSize,
				int pageCount, int total, boolean hasNextPage,
				String result) {
			try {
				// Codes -1 and 0 are handled the same way: show the comment, stop refreshing, and
				// return before any page fields are touched or any message is sent.
				if(responseCode == -1){
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				}else if(responseCode == 0){
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				}
				
		    	// Page state is stored before parsing, so the footer text written after the try
		    	// still uses the new values even if parsing throws.
		    	activity.pageNo = pageNo;
		    	activity.hasNextPage = hasNextPage;
		    	activity.pageCount = pageCount;
				
		    	dataListCurrentPage.clear();
		    	// optJSONArray gives null when "data" is absent or not an array; the cleared empty
		    	// list is then still sent, so the adapter can receive an empty page.
		    	JSONArray jsonArray = jsonObj.optJSONArray("data");
				
		    	if(jsonArray!=null){
			    	for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Each item becomes a flat String map with a fixed set of keys, which the
						// row adapter later reads by name.
						map.put("cars_gallery", CommonUtils.optString(jsonObjTmp,"cars_gallery"));
						map.put("marketprice", CommonUtils.optString(jsonObjTmp,"marketprice"));
						map.put("pid", CommonUtils.optString(jsonObjTmp,"pid"));
						map.put("pic", CommonUtils.optString(jsonObjTmp,"pic"));
						map.put("type", CommonUtils.optString(jsonObjTmp,"type"));
						map.put("cxname", CommonUtils.optString(jsonObjTmp,"cxname"));
						map.put("url", CommonUtils.optString(jsonObjTmp,"url"));
						map.put("discount", CommonUtils.optString(jsonObjTmp,"discount"));
						map.put("chexi", CommonUtils.optString(jsonObjTmp,"chexi"));
						map.put("num", CommonUtils.optString(jsonObjTmp,"num"));
						map.put("price", CommonUtils.optString(jsonObjTmp,"price"));
						map.put("end_time", CommonUtils.optString(jsonObjTmp,"end_time"));
						map.put("jxs_id", CommonUtils.optString(jsonObjTmp,"jxs_id"));
						map.put("create_time", CommonUtils.optString(jsonObjTmp,"create_time"));
						map.put("pname", CommonUtils.optString(jsonObjTmp,"pname"));
						map.put("brand", CommonUtils.optString(jsonObjTmp,"brand"));
						map.put("start_time", CommonUtils.optString(jsonObjTmp,"start_time"));
						map.put("color1", CommonUtils.optString(jsonObjTmp,"color1"));
						map.put("color2", CommonUtils.optString(jsonObjTmp,"color2"));
						map.put("color", CommonUtils.optString(jsonObjTmp,"color"));
						map.put("brandid0", CommonUtils.optString(jsonObjTmp,"brandid0"));
						Log.d("image---", CommonUtils.optString(jsonObjTmp,"cars_gallery"));
						dataListCurrentPage.add(map);
			    	}
		    	}
		    	

		    	// Caps the shown page at the total: pageNo 5 with pageCount 3 gives 3 (5+1>3),
		    	// while pageNo 2 with pageCount 3 gives 2.
		    	int pageNoShow;
		    	if(activity.pageNo+1>activity.pageCount){
		    		pageNoShow = activity.pageCount;
		    	}else{
		    		pageNoShow = activity.pageNo;
		    	}
		    	// The same text is stored on the activity here and set directly on the footer
		    	// again after the try.
		    	if(!activity.hasNextPage){
		    		activity.notifyDidMoreText="已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
		    	}else{
		    		activity.notifyDidMoreText="显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
		    	}
				// QueryStatus chooses the message code: 0 and 1 send what=2, 2 sends what=1; any
				// other status sends nothing.
				switch(activity.QueryStatus){
				
				case 0:
				case 1:
					Message msg = activity.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					
					break;
				case 2:
					 msg = activity.mUIHandler.obtainMessage(1);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					// Only status 2 ends the refresh on this path; for 0 and 1 this method itself
					// never calls RefreshComplete on success.
					activity.mPullDownView.RefreshComplete();
					
					break;
					default:

				}
			}catch (Exception e) {
				// A parse failure stops the refresh and drops the page, but the footer text below
				// is still set from the page fields already stored.
				activity.mPullDownView.RefreshComplete();
				
				e.printStackTrace();
			}
		    // Runs after normal completion and after a caught exception, but not after the early
		    // returns for codes -1 and 0.
		    int pageNoShow;
	    	if(activity.pageNo+1>activity.pageCount){
	    		pageNoShow = activity.pageCount;
	    	}else{
	    		pageNoShow = activity.pageNo;
	    	}
	    	if(!activity.hasNextPage){
	    		activity.mPullDownView.notifyDidMore("已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
	    	}else{
	    		activity.mPullDownView.notifyDidMore("显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
	    	}
			
		}
	};
	/**
	 * Builds one car offer row per map, reusing recycled views through the ViewHold tag.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent,List<Map<String, String>> dataList, LayoutInflater mInflater, Activity act) {
			try {
			    ViewHold holder = null;
			    
			    // A fresh view is inflated and its widgets are looked up once; a recycled view
			    // already carries its holder as a tag.
			    if(convertView==null){//布局未加载  
			     holder =new ViewHold();//holder实例化
			     convertView = mInflater.inflate(R.layout.item_sale_car_list, null);//加载布局
			     //实例化
			     holder.merchantTypeV=(ImageView)convertView.findViewById(R.id.merchant_type);
			     holder.logoV=(ImageView)convertView.findViewById(R.id.car_image);
			     holder.nameV=(TextView)convertView.findViewById(R.id.car_name);
			     holder.typeV=(TextView)convertView.findViewById(R.id.car_type);
			     holder.dateV=(TextView)convertView.findViewById(R.id.date);
			     holder.colorV=(TextView)convertView.findViewById(R.id.color);
			     holder.marketpriceV=(TextView)convertView.findViewById(R.id.marketprice);
			     holder.priceV=(TextView)convertView.findViewById(R.id.price);
			     holder.discountV=(TextView)convertView.findViewById(R.id.discount);
			     
			     convertView.setTag(holder);//setTag方法传入对象
			    }else{//布局不为空则管连接上次的数据
			    	holder=(ViewHold)convertView.getTag();
			   }
			    
			    Map<String, String> map = dataList.get(position);
			    //设置listView组件
			    
			    if(map.get("cars_gallery")!=null){
			    	// cars_gallery may list several images split by ';'. Only the first is loaded,
			    	// e.g. "a.jpg;b.jpg" loads "a.jpg"; a null value loads the default drawable.
			    	CommonUtils.loadImgStatic(map.get("cars_gallery").trim().split(";")[0], holder.logoV, activity, false, R.drawable.adv_default, true,true,0);
				}else{
					CommonUtils.loadImgStatic("", holder.logoV, activity, false, R.drawable.adv_default, true,true,0);
				}
			    
			    // A type other than 1 or 2 leaves whatever badge the recycled view last showed. A
			    // non-numeric type throws and skips every field below, but the row is still
			    // returned.
			    int merchant_type=Integer.parseInt(map.get("type"));
			    if(merchant_type==1){
			    	holder.merchantTypeV.setImageResource(R.drawable.triangle_4s);
			    }else if(merchant_type==2){
			    	holder.merchantTypeV.setImageResource(R.drawable.triangle_synthesis);
			    }
			    holder.nameV.setText(map.get("brand"));
			    holder.typeV.setText(map.get("pname"));
			    // Shows the year from create_time followed by the unit count, e.g. a 2015
			    // create_time with num "3" reads 2015年产 仅限3辆.
			    holder.dateV.setText(DateTool.Str2Str(map.get("create_time"), "yyyy")+"年产 仅限"+map.get("num")+"辆");
			    holder.colorV.setText(map.get("color"));
			    holder.marketpriceV.setText(map.get("marketprice")+"万");
			    holder.priceV.setText(map.get("price")+"万");
			    // An empty price string counts as 0.0. With marketprice "20.5" and price "18", 18
			    // < 20.5 shows the discount text; equal or higher prices, including both empty (0
			    // >= 0), show 全价.
			    Double marketprice = 0.0;
				Double price = 0.0;
				if(!TextUtils.isEmpty(map.get("marketprice").toString().trim())){
					marketprice=Double.parseDouble(map.get("marketprice"));
				}
				if(!TextUtils.isEmpty(map.get("price").toString().trim())){
					price=Double.parseDouble(map.get("price"));
				}
				if(price >= marketprice){
					holder.discountV.setText("全价");
				}else{
					holder.discountV.setText(map.get("discount")+"折优惠");
				}
			    
			} catch (Exception e) {
				// Any binding error is only printed, and the partly bound view is still returned.
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Shared holder for both row layouts: item_sale_car_list fills the car widgets, and
	 * item_set_list fills only nameV and idV.
	 */
	private final class ViewHold{  
         public TextView idV,nameV,typeV,dateV,colorV,marketpriceV,priceV,color1V,color2V,discountV;  
         public ImageView logoV,merchantTypeV;  
	}

	/**
	 * First filter chip list; selecting a chip sets the brand and passes its chexi value on to the
	 * activity.
	 */
	public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent,List<Map<String, String>> dataList,
				LayoutInflater mInflater,
				Activity act) {
			try {
			    ViewHold holder = null;
			    
			    
			    if(convertView==null){//布局未加载  
			     holder =new ViewHold();//holder实例化
			     convertView = mInflater.inflate(R.layout.item_set_list, null);//加载布局
			     //实例化
			     holder.nameV=(TextView)convertView.findViewById(R.id.name);
			     holder.idV=(TextView)convertView.findViewById(R.id.id);
			     convertView.setTag(holder);//setTag方法传入对象
			    }else{//布局不为空则管连接上次的数据
			    	holder=(ViewHold)convertView.getTag();
			   }
			    
			    final Map<String, String> map = dataList.get(position);
			    //设置listView组件
			    holder.nameV.setText(map.get("name"));
			    holder.idV.setText(map.get("id"));
			    final SalePriceCarActivity salePriceCarActivity = (SalePriceCarActivity)activity;
			    // The chip at selectPostion is drawn red with white text and all others grey, so
			    // moving the selection only needs a redraw.
			    if(position==selectPostion){
			    	holder.nameV.setTextColor(Color.parseColor("#ffffff"));
			    	holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
			    }else{
			    	holder.nameV.setTextColor(Color.parseColor("#ff666666"));
			    	holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
			    }
			    
			    // A new listener is attached on every bind, replacing the previous one, so a
			    // recycled view always acts for its current position and map.
			    holder.nameV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						salePriceCarActivity.myAdapter1.setSelectPostion(position);
						salePriceCarActivity.myAdapter1.notifyDataSetChanged();
						// brand takes the chip's id, and the chip's chexi string is handed to
						// gridView1OnItemClickListener.
						salePriceCarActivity.brand = map.get("id");
						salePriceCarActivity.gridView1OnItemClickListener(map.get("chexi"));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Second chip list; works like the first except that a click only records the id as cxname.
	 */
	public AdapterUtils.AdapterHandler set2AdapterHandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent,List<Map<String, String>> dataList,
				LayoutInflater mInflater,
				Activity act) {
			try {
			    ViewHold holder = null;
			    
			    
			    if(convertView==null){//布局未加载  
			     holder =new ViewHold();//holder实例化
			     convertView = mInflater.inflate(R.layout.item_set_list, null);//加载布局
			     //实例化
			     holder.nameV=(TextView)convertView.findViewById(R.id.name);
			     holder.idV=(TextView)convertView.findViewById(R.id.id);
			     convertView.setTag(holder);//setTag方法传入对象
			    }else{//布局不为空则管连接上次的数据
			    	holder=(ViewHold)convertView.getTag();
			   }
			    
			    final Map<String, String> map = dataList.get(position);
			    //设置listView组件
			    holder.nameV.setText(map.get("name"));
			    holder.idV.setText(map.get("id"));
			    final SalePriceCarActivity salePriceCarActivity = (SalePriceCarActivity)activity;
			    if(position==selectPostion){
			    	holder.nameV.setTextColor(Color.parseColor("#ffffff"));
			    	holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
			    }else{
			    	holder.nameV.setTextColor(Color.parseColor("#ff666666"));
			    	holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
			    }
			    
			    holder.nameV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Moving the selection and calling notifyDataSetChanged re-runs getView
						// for every visible chip, which applies the new highlight.
						salePriceCarActivity.myAdapter2.setSelectPostion(position);
						salePriceCarActivity.myAdapter2.notifyDataSetChanged();
						salePriceCarActivity.cxname = map.get("id");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	/**
	 * Third chip list; unlike the others, it stores the chip's name, not its id, as gearbox.
	 */
	public AdapterUtils.AdapterHandler set3AdapterHandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent,List<Map<String, String>> dataList,
				LayoutInflater mInflater,
				Activity act) {
			try {
			    ViewHold holder = null;
			    
			    
			    if(convertView==null){//布局未加载  
			     holder =new ViewHold();//holder实例化
			     convertView = mInflater.inflate(R.layout.item_set_list, null);//加载布局
			     //实例化
			     holder.nameV=(TextView)convertView.findViewById(R.id.name);
			     holder.idV=(TextView)convertView.findViewById(R.id.id);
			     convertView.setTag(holder);//setTag方法传入对象
			    }else{//布局不为空则管连接上次的数据
			    	holder=(ViewHold)convertView.getTag();
			   }
			    
			    final Map<String, String> map = dataList.get(position);
			    //设置listView组件
			    holder.nameV.setText(map.get("name"));
			    holder.idV.setText(map.get("id"));
			    final SalePriceCarActivity salePriceCarActivity = (SalePriceCarActivity)activity;
			    if(position==selectPostion){
			    	holder.nameV.setTextColor(Color.parseColor("#ffffff"));
			    	holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
			    }else{
			    	holder.nameV.setTextColor(Color.parseColor("#ff666666"));
			    	holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
			    }
			    
			    holder.nameV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						salePriceCarActivity.myAdapter3.setSelectPostion(position);
						salePriceCarActivity.myAdapter3.notifyDataSetChanged();
						salePriceCarActivity.gearbox = map.get("name");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	/**
	 * Fourth chip list; a click stores the chip's id as the activity's price filter.
	 */
	public AdapterUtils.AdapterHandler set4AdapterHandler = new AdapterUtils.AdapterHandler() {
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent,List<Map<String, String>> dataList,
				LayoutInflater mInflater,
				Activity act) {
			try {
			    ViewHold holder = null;
			    
			    
			    if(convertView==null){//布局未加载  
			     holder =new ViewHold();//holder实例化
			     convertView = mInflater.inflate(R.layout.item_set_list, null);//加载布局
			     //实例化
			     holder.nameV=(TextView)convertView.findViewById(R.id.name);
			     holder.idV=(TextView)convertView.findViewById(R.id.id);
			     convertView.setTag(holder);//setTag方法传入对象
			    }else{//布局不为空则管连接上次的数据
			    	holder=(ViewHold)convertView.getTag();
			   }
			    
			    final Map<String, String> map = dataList.get(position);
			    //设置listView组件
			    holder.nameV.setText(map.get("name"));
			    holder.idV.setText(map.get("id"));
			    final SalePriceCarActivity salePriceCarActivity = (SalePriceCarActivity)activity;
			    if(position==selectPostion){
			    	holder.nameV.setTextColor(Color.parseColor("#ffffff"));
			    	holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
			    }else{
			    	holder.nameV.setTextColor(Color.parseColor("#ff666666"));
			    	holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
			    }
			    
			    holder.nameV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						salePriceCarActivity.myAdapter4.setSelectPostion(position);
						salePriceCarActivity.myAdapter4.notifyDataSetChanged();
						salePriceCarActivity.price = map.get("id");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
}
