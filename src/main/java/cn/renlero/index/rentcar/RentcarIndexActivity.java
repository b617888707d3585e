/*
 * Shows a pull-down list of rental cars, fetched with the "leasecars" method, with three type tabs
 * and a filter panel of five option grids. onCreate first requests the filter options with the
 * "rentCarSet" method. Its string callback starts the first car query through initDate and saves
 * the raw response in preferences, while its JSON callback fills the five grids. Every car query
 * rebuilds its post data in initCondition from the shared type and filter fields, so a field must
 * be set before the request that should use it. Tab clicks, the set button, pull-to-refresh and
 * load-more differ only in whether they clear the list and reset pageNo, and in the QueryStatus
 * they set.
 */
package cn.renlero.index.rentcar;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.rentcar.utils.RentCarUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentcarIndexActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener{

	private ImageView back;
	private TextView title;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private TextView set;
	private LinearLayout filterView;
	
	private CommonUtils comUtils;
	private RentCarUtils rentCarUtils;
	
	/**
	 * Method names sent as request targets; URL is also the input for the va value computed with
	 * each timestamp, in loadFilter as well.
	 */
	private String URL = "method=leasecars";
	private String setURL = "method=rentCarSet";
	/**
	 * Last saved rentCarSet response, read from preferences in onCreate (null when none is saved)
	 * and handed to the filter post in loadFilter.
	 */
	private String RentcarIndexActivityResult = "";
	
	/**
	 * Tab type sent with every car query: "0", "1" or "2" from tv1, tv2 and tv3; the set button
	 * reuses the current value.
	 */
	public String type;
	/**
	 * Filter values read by initCondition; each starts empty, and an empty or all-option value
	 * ("0" for brand and dealer, "全部" for the other three) leaves that parameter out of the
	 * request.
	 */
	public String brand = "";
	public String gearbox = "";
	public String num = "";
	public String issha = "";
	public String dealer = "";
	
	/**
	 * One adapter per filter grid, each paired with its dataMapList and a RentCarUtils handler;
	 * gridView1 to gridView5 get them only after the filter response is parsed.
	 */
	public AdapterUtils myAdapter1 = null;
	public AdapterUtils myAdapter2 = null;
	public AdapterUtils myAdapter3 = null;
	public AdapterUtils myAdapter4 = null;
	public AdapterUtils myAdapter5 = null;
	
	/**
	 * Option lists for brand, gearbox, num, issha and dealer, in that order; loadFilter rebuilds
	 * each with an all entry at index 0.
	 */
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList3 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList4 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList5 = new ArrayList<Map<String, String>>();
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_index_rentcar_index);

		comUtils = new CommonUtils(this);
		// RentCarUtils takes this activity and supplies the result and grid handlers used below,
		// so it must be created before the adapters.
		rentCarUtils = new RentCarUtils(comUtils,this);
		RentcarIndexActivityResult = comUtils.getString("RentcarIndexActivityResult",null);
		
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView2 = (GridView) findViewById(R.id.gridView2);
		gridView3 = (GridView) findViewById(R.id.gridView3);
		gridView4 = (GridView) findViewById(R.id.gridView4);
		gridView5 = (GridView) findViewById(R.id.gridView5);
		set = (TextView) findViewById(R.id.set);
		filterView = (LinearLayout) findViewById(R.id.filterView);
		
		back.setVisibility(View.VISIBLE);
		title.setText("租赁服务");
		
		back.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		set.setOnClickListener(this);
		filterView.setOnClickListener(this);
		
		// Matches the starting type "0", so tab one starts highlighted.
		tv1.setTextColor(getResources().getColor(R.color.red));
		iv1.setVisibility(View.VISIBLE);
		
		myAdapter1 = new AdapterUtils(RentcarIndexActivity.this, dataMapList1, rentCarUtils.set1AdapterHandler);
		myAdapter2 = new AdapterUtils(RentcarIndexActivity.this, dataMapList2, rentCarUtils.set2AdapterHandler);
		myAdapter3 = new AdapterUtils(RentcarIndexActivity.this, dataMapList3, rentCarUtils.set3AdapterHandler);
		myAdapter4 = new AdapterUtils(RentcarIndexActivity.this, dataMapList4, rentCarUtils.set4AdapterHandler);
		myAdapter5 = new AdapterUtils(RentcarIndexActivity.this, dataMapList5, rentCarUtils.set5AdapterHandler);
		
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);  
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// Main car list, backed by the inherited dataMapList that the refresh and tab paths clear
		// before re-querying.
		myAdapter = new AdapterUtils(RentcarIndexActivity.this, dataMapList, rentCarUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		
		type = "0";
		// the car list is requested once the filter options have loaded
		loadFilter();
	}
	/**
	 * Sends the first car query: it forces type back to "0" and posts, leaving the list, pageNo
	 * and QueryStatus as they are.
	 */
	private void initDate(){
		type = "0";
		initCondition();
		HttpClientUtils.post(URL, pdata, comUtils, false, rentCarUtils.jsonResultHandler);
	}
	@Override
	public void initCondition() {
		super.initCondition();
		
		// nowtime and va are recomputed on each call, so every car request carries a fresh
		// timestamp and a va derived from URL and that time.
		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(URL,nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		
		pdata.put("type", type);
		// Example: brand "" or "0" (the all entry's id) sends no brand, while brand "12" sends
		// brand=12; gearbox, num and issha are compared with the name "全部" instead, as every entry
		// in their grids has id "0".
		if(!TextUtils.isEmpty(brand) && !brand.equals("0")){
			pdata.put("brand", brand);
		}
		if(!TextUtils.isEmpty(gearbox) && !gearbox.equals("全部")){
			pdata.put("gearbox", gearbox);
		}
		if(!TextUtils.isEmpty(num) && !num.equals("全部")){
			pdata.put("num", num);
		}
		if(!TextUtils.isEmpty(issha) && !issha.equals("全部")){
			pdata.put("issha", issha);
		}
		if(!TextUtils.isEmpty(dealer) && !dealer.equals("0")){
			pdata.put("dealer", dealer);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh() {
		// Clears any footer message, then after one second empties the list, restarts at page 0
		// and queries with the current type and filters; QueryStatus 2 marks this path, against 1
		// in onMore and 0 in clickRequest.
		mPullDownView.notifyDidMore(""); 
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils, false, rentCarUtils.jsonResultHandler);
			}
		}, 1000);
	}
	@Override
	public void onMore() {
		 mUIHandler.post(new Runnable() {  
             @Override  
             public void run() {  
                // Load-more keeps the current rows and pageNo instead of resetting them; with no
                // next page it only shows the end message and sends nothing.
                if(!hasNextPage){
                	mPullDownView.notifyDidMore("没有要加载的数据了"); 
                }else{
                	initCondition();
                	QueryStatus = 1;
                	HttpClientUtils.post(URL, pdata, comUtils, false, rentCarUtils.jsonResultHandler);
                }
             }  
         });  
	}

	@Override
	public void onClick(View v) {
		// tv1 to tv3 are exclusive tabs: highlight the chosen one, hide the other markers and the
		// filter panel, and reload with its type. tv4 toggles the filter panel. Tapping the panel
		// view itself or the set button closes it, and set also reloads with the current type so
		// the chosen filters take effect.
		switch (v.getId()) {
			case R.id.tv1:
				tv1.setTextColor(getResources().getColor(R.color.red));
				iv1.setVisibility(View.VISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				tv3.setTextColor(getResources().getColor(R.color.black));
				iv3.setVisibility(View.INVISIBLE);
				tv4.setTextColor(getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				clickRequest("0");
				break;
			case R.id.tv2:
				tv1.setTextColor(getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.red));
				iv2.setVisibility(View.VISIBLE);
				tv3.setTextColor(getResources().getColor(R.color.black));
				iv3.setVisibility(View.INVISIBLE);
				tv4.setTextColor(getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				clickRequest("1");
				break;
			case R.id.tv3:
				tv1.setTextColor(getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				tv3.setTextColor(getResources().getColor(R.color.red));
				iv3.setVisibility(View.VISIBLE);
				tv4.setTextColor(getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				clickRequest("2");
				break;
			case R.id.tv4:
				// Only toggles the panel; type and the list stay unchanged until set is pressed.
				if(filterView.isShown()){
					tv4.setTextColor(getResources().getColor(R.color.black));
					filterView.setVisibility(View.GONE);
				}else{
					tv4.setTextColor(getResources().getColor(R.color.red));
					filterView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.filterView:
				tv4.setTextColor(getResources().getColor(R.color.black));
				filterView.setVisibility(View.GONE);
				break;
			case R.id.set:
				tv4.setTextColor(getResources().getColor(R.color.black));
				filterView.setVisibility(View.GONE);
				clickRequest(type);
				break;
			case R.id.back_iv:
				onBackPressed();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Shows a loading message, then after 100 ms empties the list, restarts at page 0, stores
	 * typeStr into type and posts with QueryStatus 0.
	 */
	public void clickRequest(final String typeStr){
		mPullDownView.notifyDidMore("数据加载中,请稍后..."); 
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				// Must come before initCondition, which copies type into pdata.
				type = typeStr;
				initCondition();
				QueryStatus = 0;
				HttpClientUtils.post(URL, pdata, comUtils, false, rentCarUtils.jsonResultHandler);
			}
		}, 100);
	}
	
	/**
	 * Uses its own Properties object, so the shared pdata of the car queries is untouched; only
	 * nowtime and va are sent.
	 */
	public void loadFilter(){
		Properties pdata = new Properties();
		
		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(URL,nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		HttpClientUtils.post(setURL, pdata, comUtils, false, new HttpClientUtils.JsonResultHandler() {
			
			@Override
			public void success(String result) {
	            // The first car query is sent from here, so it waits for the filter response; the
	            // raw result is then saved under the same key that onCreate reads.
	            initDate();
	            comUtils.putString("RentcarIndexActivityResult", result);
	            comUtils.commitPreferences();
			}
			
			@Override
			public void success(JSONObject jsonObj, int responseCode,
					String responseComment, int addPoint) {
				// One shared all entry (name "全部", id "0") heads every list, so position 0 means
				// no filter; the lists are rebuilt even when responseCode is not 1, and then hold
				// only that entry.
				Map<String, String> allMap = new HashMap<String, String>();
				allMap.put("name", "全部");
				allMap.put("id", "0");
				
				dataMapList1.clear();
				dataMapList2.clear();
				dataMapList3.clear();
				dataMapList4.clear();
				dataMapList5.clear();
				dataMapList1.add(allMap);
				dataMapList2.add(allMap);
				dataMapList3.add(allMap);
				dataMapList4.add(allMap);
				dataMapList5.add(allMap);
				
				if (responseCode==1){
					try {
						// A missing or non-object data value throws JSONException, which the catch
						// below absorbs, and then no grid gets its adapter.
						JSONObject jsonObject = jsonObj.getJSONObject("data");
						if(jsonObject != null){
							JSONArray jsonArray1 = jsonObject.optJSONArray("brand");
							if(jsonArray1 != null && jsonArray1.length() > 0){
								for (int i=0;i<jsonArray1.length();i++){
									JSONObject jsonObjTmp = jsonArray1.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp, "brand_name"));
									map.put("id", CommonUtils.optString(jsonObjTmp, "brandid0"));
									dataMapList1.add(map);
								}
							}
							// Each grid gets its adapter only after its list is filled, and its
							// selection is reset to the all entry at 0.
							gridView1.setAdapter(myAdapter1);
							myAdapter1.setSelectPostion(0);
							
							// Gearbox, num and issha entries all get id "0", so only their names
							// tell them apart; this is why initCondition compares these three with
							// "全部".
							JSONArray jsonArray2 = jsonObject.optJSONArray("gearbox");
							if(jsonArray2 != null && jsonArray2.length() > 0){
								for (int i=0;i<jsonArray2.length();i++){
									JSONObject jsonObjTmp = jsonArray2.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp, "biansuxiang"));
									map.put("id", "0");
									dataMapList2.add(map);
								}
							}
							gridView2.setAdapter(myAdapter2);
							myAdapter2.setSelectPostion(0);
							
							JSONArray jsonArray3 = jsonObject.optJSONArray("num");
							if(jsonArray3 != null && jsonArray3.length() > 0){
								for (int i=0;i<jsonArray3.length();i++){
									Map<String, String> map = new HashMap<String, String>();
									// num and issha arrays hold plain values, so each element's
									// toString becomes the option name.
									map.put("name", jsonArray3.get(i).toString());
									map.put("id", "0");
									dataMapList3.add(map);
								}
							}
							gridView3.setAdapter(myAdapter3);
							myAdapter3.setSelectPostion(0);
							
							JSONArray jsonArray4 = jsonObject.optJSONArray("issha");
							if(jsonArray4 != null && jsonArray4.length() > 0){
								for (int i=0;i<jsonArray4.length();i++){
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", jsonArray4.get(i).toString());
									map.put("id", "0");
									dataMapList4.add(map);
								}
							}
							gridView4.setAdapter(myAdapter4);
							myAdapter4.setSelectPostion(0);
							
							JSONArray jsonArray5 = jsonObject.optJSONArray("dealer");
							if(jsonArray5 != null && jsonArray5.length() > 0){
								for (int i=0;i<jsonArray5.length();i++){
									JSONObject jsonObjTmp = jsonArray5.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp, "jxs_name"));
									map.put("id", CommonUtils.optString(jsonObjTmp, "jxs_id"));
									dataMapList5.add(map);
								}
							}
							gridView5.setAdapter(myAdapter5);
							myAdapter5.setSelectPostion(0);
						}
					} catch (Exception e) {
						// An exception stops parsing at that point, so later grids stay without
						// adapters while earlier ones keep theirs.
						e.printStackTrace();
					}
				}
			}
		}, RentcarIndexActivityResult);
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel, resetting tv4's color, and finishes the activity
		// only when the panel is already closed.
		if(filterView.isShown()){
			tv4.setTextColor(getResources().getColor(R.color.black));
			filterView.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
