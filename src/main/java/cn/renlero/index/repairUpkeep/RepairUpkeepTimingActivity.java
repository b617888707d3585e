/*
 * Loads and shows one repair and maintenance provider, identified by the "did" Intent extra, and
 * lets the user claim its vouchers or book a time slot. onCreate binds the views, posts the "did"
 * to the maintainsInfo method and, in the success callback, fills the detail views, the voucher
 * list and the day gallery. It then shows the first day's slots through
 * weekdayOnItemClickListener, which rebuilds dataMapList2 from that day's JSON string.
 * subscribeIntent is shared state: it gathers provider details at load time, the date on each day
 * change, and the time, discount and id when a slot is tapped, then starts SubscribeActivity. The
 * static dataMapList4Map is replaced with a single location entry for the provider.
 */
package cn.renlero.index.repairUpkeep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.repairUpkeep.utils.MaintainsInfoUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.WebBridgeActivity;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计时
 */
public class RepairUpkeepTimingActivity extends Activity implements View.OnClickListener {
	//地址使用
	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();
	
	private ListView couponLV;
	private ImageView back;
	private TextView title,imgNumV,nameV,index1V,index2V,index3V,serviceV,phone2V,addressV,voucher,subscribe;
	/**
	 * Taken from the "did" Intent extra and sent as the only request parameter; callers must
	 * supply it because Properties, being a Hashtable, throws NullPointerException on a null
	 * value.
	 */
	public String did;
	/**
	 * Optional extras that are forwarded to subscribeIntent only when they are non-null.
	 */
	private String cxid,cxname;
	private ImageView logoV,evaluationV;
	private LinearLayout ll1,stationsLayout1,stationsLayout2,ll2;
	private RelativeLayout rl1;
	
	private ListView nlist;
	private Gallery weekday;
	private CommonUtils commonUtils = null;
	private MaintainsInfoUtils maintainsInfoUtils = null;
	/**
	 * Each adapter wraps one of the lists below with a row handler from maintainsInfoUtils:
	 * vouchers (couponLV), days (weekday gallery) and time slots (nlist).
	 */
	public AdapterUtils myAdapter = null,myAdapter1 = null,myAdapter2 = null;
	/**
	 * Voucher rows with keys voucher_name, id and did.
	 */
	public List<Map<String, String>> dataMapList = new ArrayList<Map<String,String>>();
	/**
	 * Day rows; each keeps its slots as an unparsed JSON string under "nlist".
	 */
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String,String>>();
    /**
     * Slot rows for the selected day, rebuilt on every day change.
     */
    public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String,String>>();
    /**
     * Built once in onCreate; their extras are added only after the response arrives, so a launch
     * before that carries none of them.
     */
    private Intent galleryUrlIntent,webIntent,subscribeIntent,mapIntent;
	/**
	 * Method strings handed to HttpClientUtils.post, for provider details and for claiming a
	 * voucher.
	 */
	private String URL = "method=maintainsInfo",
					cardURL = "method=getCard";
	private int mScreenWidth,mScreenHeight;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_repairupkeep_timing);
        commonUtils = new CommonUtils(this, null);
        did = getIntent().getStringExtra("did");
        cxid = getIntent().getStringExtra("cxid");
        cxname = getIntent().getStringExtra("cxname");
        // Provides the row handlers the three adapters use.
        maintainsInfoUtils = new MaintainsInfoUtils(commonUtils, null);
        mScreenWidth  = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        back = (ImageView)findViewById(R.id.back_iv);
        title = (TextView)findViewById(R.id.title_tv);
        logoV = (ImageView)findViewById(R.id.logo);
        imgNumV = (TextView)findViewById(R.id.img_num);
        nameV = (TextView)findViewById(R.id.name);
        evaluationV = (ImageView)findViewById(R.id.evaluation);
        index1V = (TextView)findViewById(R.id.index1);
        index2V = (TextView)findViewById(R.id.index2);
        index3V = (TextView)findViewById(R.id.index3);
        phone2V = (TextView)findViewById(R.id.phone2);
        serviceV = (TextView)findViewById(R.id.service);
        addressV = (TextView)findViewById(R.id.address);
        couponLV = (ListView)findViewById(R.id.coupon);
        ll1 = (LinearLayout)findViewById(R.id.ll1);
        ll2 = (LinearLayout)findViewById(R.id.ll2);
        rl1 = (RelativeLayout)findViewById(R.id.rl1);
        nlist = (ListView)findViewById(R.id.nlist);
        weekday = (Gallery)findViewById(R.id.weekday);
        subscribeIntent = new Intent(this,SubscribeActivity.class);
        webIntent = new Intent(this, WebBridgeActivity.class);
        mapIntent = new Intent(this,AroundMapActivity.class);
        galleryUrlIntent = new Intent(this,GalleryUrlActivity.class);
       
        
        back.setVisibility(View.VISIBLE);
        title.setText("维修保养服务商");
        // Back, the address row, the logo and the phone number all go through onClick below.
        back.setOnClickListener(this);
        rl1.setOnClickListener(this);
        logoV.setOnClickListener(this);
        phone2V.setOnClickListener(this);

        // The adapters hold the same list objects that the callback fills later, so rows added
        // there show once the adapter is set or notified.
        myAdapter = new AdapterUtils(this, dataMapList, maintainsInfoUtils.adapterhandler);
   		myAdapter1 = new AdapterUtils(this, dataMapList1, maintainsInfoUtils.weekdayAdapterHandler);
   		myAdapter2 = new AdapterUtils(this, dataMapList2, maintainsInfoUtils.stationAdapterHandler);
        
        stationsLayout1 = (LinearLayout)findViewById(R.id.stationsLayout1);
        stationsLayout2 = (LinearLayout)findViewById(R.id.stationsLayout2);
        
        Properties pdata = new Properties();
		pdata.put("did", did);
		// All view filling happens in this callback; any JSONException from a missing key skips
		// the rest of it through the outer catch.
		HttpClientUtils.post(URL, pdata,commonUtils, true, new HttpClientUtils.JsonResultHandler() {
			public void success(JSONObject jsonObj,int responseCode,String responseComment,int addPoint) {
				try {
					// getJSONObject and getString throw if the key is absent, which ends the
					// callback early.
					JSONObject jsonObject =  jsonObj.getJSONObject("data"); 
					
					nameV.setText(jsonObject.getString("name"));
					index1V.setText(jsonObject.getString("index1"));
					index2V.setText(jsonObject.getString("index2"));
					index3V.setText(jsonObject.getString("index3"));
					phone2V.setText(jsonObject.getString("phone2"));
					addressV.setText(jsonObject.getString("address"));
					serviceV.setText(jsonObject.getString("service_items"));
					
					// optJSONArray gives null when "voucher" is absent or not an array, so the
					// voucher block stays hidden.
					JSONArray jsonArray = jsonObject.optJSONArray("voucher"); 
					if(jsonArray != null && jsonArray   .length() > 0){
						ll1.setVisibility(View.VISIBLE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("voucher_name", CommonUtils.optString(jsonObjTmp, "voucher_name"));
							map.put("id", 	CommonUtils.optString(jsonObjTmp,"id"));
							// Each voucher row also carries the provider's did.
							map.put("did", 	jsonObject.getString("did"));
							dataMapList.add(map); 
						}
					}
					// Set even when no vouchers were added, leaving an empty list.
					couponLV.setAdapter(myAdapter);
					
					
					// Only the exact string "1" shows the insurance block.
					if(jsonObject.getString("insurance").equals("1")){
						ll2.setVisibility(View.VISIBLE);
					}
					
					// "src" is a JSON array stored as a string; with three entries the label reads
					// "3张图片" and the first entry becomes the logo.
					JSONArray picJsonArray = new JSONArray(jsonObject.getString("src"));
					if(picJsonArray != null && picJsonArray.length() > 0){
						imgNumV.setText(picJsonArray.length() + "张图片");
						CommonUtils.loadImgStatic(picJsonArray.getString(0).toString(), logoV,
								RepairUpkeepTimingActivity.this, false,
								R.drawable.adv_default, true, false, 0);
					}
					else {
						// An empty URL makes the loader fall back to the adv_default drawable.
						imgNumV.setText("0张图片");
						CommonUtils.loadImgStatic("",logoV,
								RepairUpkeepTimingActivity.this, false,
								R.drawable.adv_default, true, false, 0);
					}
					
					// Has its own catch, so a non-numeric evaluation does not stop the steps after
					// it.
					try{
						switch (Integer.parseInt(jsonObject.getString("evaluation"))) {
						case 0:
							evaluationV.setImageResource(R.drawable.star0);
							break;
						case 1:
							evaluationV.setImageResource(R.drawable.star1);
							break;
						case 2:
							evaluationV.setImageResource(R.drawable.star2);
							break;
						case 3:
							evaluationV.setImageResource(R.drawable.star3);
							break;
						case 4:
							evaluationV.setImageResource(R.drawable.star4);
							break;
						case 5:
							evaluationV.setImageResource(R.drawable.star5);
							break;

						// Values outside 0 to 5 leave the star image unchanged.
						default:
							break;
					}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// The gallery screen receives the raw src string, not the parsed array.
					galleryUrlIntent.putExtra("pic", jsonObject.getString("src"));
					
					subscribeIntent.putExtra("src",jsonObject.getString("src"));
					subscribeIntent.putExtra("name",jsonObject.getString("name"));
					subscribeIntent.putExtra("logo",jsonObject.getString("logo"));
					subscribeIntent.putExtra("index1",jsonObject.getString("index1"));
					subscribeIntent.putExtra("index2",jsonObject.getString("index2"));
					subscribeIntent.putExtra("index3",jsonObject.getString("index3"));
					subscribeIntent.putExtra("phone2",jsonObject.getString("phone2"));
					subscribeIntent.putExtra("address",jsonObject.getString("address"));
					subscribeIntent.putExtra("insurance",jsonObject.getString("insurance"));
					subscribeIntent.putExtra("did",jsonObject.getString("did"));
					// Extras are added only when present, so SubscribeActivity never gets null for
					// them from here.
					if(cxid!=null)
						subscribeIntent.putExtra("cxid",cxid);
					if(cxname!=null)
						subscribeIntent.putExtra("cxname",cxname);
					subscribeIntent.putExtra("evaluation",jsonObject.getString("evaluation"));

					// Each entry is one day; its "nlist" holds that day's slots and is parsed only
					// when the day is chosen.
					JSONArray jsonArray1 = jsonObject.optJSONArray("nlist"); 
					if(jsonArray1 != null && jsonArray1   .length() > 0){
						
						for (int i = 0; i < jsonArray1.length(); i++) {
							JSONObject jsonObjTmp = jsonArray1.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("weekday", CommonUtils.optString(jsonObjTmp, "weekday"));
							map.put("date", CommonUtils.optString(jsonObjTmp, "date"));
							map.put("discount", CommonUtils.optString(jsonObjTmp, "discount"));
							// A discount of "10" shows as "全价"; "8" shows as "8折".
							map.put("discountStr", map.get("discount").equals("10") ? "全价" : map.get("discount") + "折");
							map.put("nlist", CommonUtils.optString(jsonObjTmp, "nlist"));
							dataMapList1.add(map); 
						}
						
						weekday.setAdapter(myAdapter1);
						// The first day is marked selected before any click happens.
						myAdapter1.setSelectPostion(0);

						if (dataMapList1.size() > 0) {
							// Checks whether any day has slots; if none does, the slot layout is
							// swapped for the alternative layout.
							boolean hasDataFlag = false;
							for (int i = 0; i < dataMapList1.size(); i++) {
							    Map<String, String> map = dataMapList1.get(i);
							    if(!(map.get("nlist").toString().equals(""))){
							    	hasDataFlag = true;
							    	break;
							    }
								
							}
							if (!hasDataFlag) {
							    stationsLayout1.setVisibility(View.GONE);
							    stationsLayout2.setVisibility(View.VISIBLE);
							}
							Map<String, String> map = dataMapList1.get(0);
							// Shows the first day's slots at once, as if it had been tapped.
							weekdayOnItemClickListener(map.get("date"),map.get("nlist"));
							subscribeIntent.putExtra("date", map.get("date"));
						}
					}
					
					// The location entry stores the provider did under "id" and the jxs_lng and
					// jxs_lat fields as lng and lat.
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", 			CommonUtils.optString(jsonObject, "did"));
					map.put("name",			CommonUtils.optString(jsonObject, "name"));
					map.put("address",		CommonUtils.optString(jsonObject, "address"));
					map.put("lng",			CommonUtils.optString(jsonObject, "jxs_lng"));
					map.put("lat",			CommonUtils.optString(jsonObject, "jxs_lat"));
					// Cleared first so the static list always holds exactly this provider.
					dataMapList4Map.clear();
					dataMapList4Map.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
		});
        
        weekday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Highlights the tapped day and redraws the gallery before its slots are reloaded.
        		myAdapter1.setSelectPostion(position);
        		myAdapter1.notifyDataSetChanged();
        		Map<String, String> map = dataMapList1.get(position);
        		weekdayOnItemClickListener(map.get("date"), map.get("nlist"));
        	}
        });

        couponLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
        		
        		// A voucher claim needs a logged-in user; otherwise the tap does nothing here.
        		if (CommonUtils.isLoginSuccess(RepairUpkeepTimingActivity.this)) {
        			
        			Map<String, String> map = dataMapList.get(position);
        			
        			Properties pdata = new Properties();
        			pdata.put("uid", UserInfo.uid);
        			// The voucher's id is sent as card_sn together with the current uid.
        			pdata.put("card_sn", 	map.get("id"));
        			HttpClientUtils.post(cardURL, pdata,commonUtils, true, new HttpClientUtils.JsonResultHandler() {
        				public void success(JSONObject jsonObj,int responseCode,String responseComment,int addPoint) {
        					// Whatever the result, the server's responseComment is shown in a
        					// dialog.
        					commonUtils.showDialog(null, responseComment);
        				}
        			});
        		}
        	}
        });
        
        nlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent,
        			View view, int position, long id) {
        		Map<String, String> map=dataMapList2.get(position);
        		// A slot opens booking only when both stations and status differ from "0".
        		if (!map.get("stations").equals("0") && !(map.get("status").equals("0"))) {
        			if (CommonUtils.isLoginSuccess(RepairUpkeepTimingActivity.this)) {
        				// time_start "09:00" and time_end "10:00" give the extra "09:00-10:00".
        				subscribeIntent.putExtra("times",
        						map.get("time_start")+"-"+map.get("time_end"));
        				subscribeIntent.putExtra("discount", map.get("discount"));
        				subscribeIntent.putExtra("id", map.get("id"));
        				// Also wires the row's subscribe label so that later taps on it launch
        				// booking with the same extras.
        				subscribe = (TextView)view.findViewById(R.id.subscribe);
        				subscribe.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								startActivity(subscribeIntent);
							}
						});
	        			startActivity(subscribeIntent);
        			}
        		}
        	}
        });
        
    }
   

    /**
     * Rebuilds the slot list from one day's JSON string and records that day's date in
     * subscribeIntent; a null or empty string leaves the list empty.
     */
    public void weekdayOnItemClickListener(String date,String nlistStr){
		try {
			// The list is cleared and the adapter notified first, so the view never keeps the
			// previous day's rows; setAdapter runs only when at least one slot was parsed.
			dataMapList2.clear();
			myAdapter2.notifyDataSetChanged();
			// The date is stored even when the day has no slots.
			subscribeIntent.putExtra("date", date);
			if (nlistStr != null && !nlistStr.equals("")) {
				JSONArray jsonArray = new JSONArray(
						nlistStr);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjTmp = jsonArray
								.getJSONObject(i);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("id", 			CommonUtils.optString(jsonObjTmp, "id"));
						map1.put("time_start", 			CommonUtils.optString(jsonObjTmp, "time_start"));
						map1.put("time_end", 			CommonUtils.optString(jsonObjTmp, "time_end"));
						map1.put("week_day", 			CommonUtils.optString(jsonObjTmp, "week_day"));
						map1.put("discount", 			CommonUtils.optString(jsonObjTmp, "discount"));
						map1.put("stations", 			CommonUtils.optString(jsonObjTmp, "stations"));
						map1.put("status", 			CommonUtils.optString(jsonObjTmp, "status"));
						// the shared slot row (MaintainsInfoUtils.stationAdapterHandler) reads these names
						map1.put("timeStart", map1.get("time_start"));
						map1.put("timeEnd", map1.get("time_end"));
						// Same discount label rule as the day gallery: "10" means full price,
						// anything else gets the 折 suffix.
						map1.put("discountStr", map1.get("discount").equals("10") ? "全价" : map1.get("discount") + "折");
						// For example, stations "2" gives "剩余2个工位".
						map1.put("stationStr", "剩余" + map1.get("stations") + "个工位");
						// "true" when status is "0", matching the check that blocks booking in the
						// slot click listener.
						map1.put("disabled", String.valueOf(map1.get("status").equals("0")));

						dataMapList2.add(map1);
					}
					nlist.setAdapter(myAdapter2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the rows added before the failure stay in the list, and the view is
			// refreshed to match.
			myAdapter2.notifyDataSetChanged();
		}
	}
    
	@Override
	public void onClick(View v) {
		// Handles the four views given this listener in onCreate.
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.logo:
			startActivity(galleryUrlIntent);
			break;
		case R.id.rl1:
			// Tells the map screen which screen opened it.
			mapIntent.putExtra("type","RepairUpkeepTimingActivity");
			// The title is passed only once the provider name has loaded.
			if(!(nameV.getText().toString()).equals(""))
			mapIntent.putExtra("titleIn", nameV.getText().toString());
			startActivity(mapIntent);
			break;
		case R.id.phone2:
			// Dials the phone number shown, trimmed of surrounding spaces.
			commonUtils.call(null, phone2V.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	
    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause below.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }



 
}
