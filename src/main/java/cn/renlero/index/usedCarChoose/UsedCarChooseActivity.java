/*
 * Shows a paged list of used cars that can be sorted by three tabs and narrowed by five grid
 * filters: brand, price, mileage, year and dealer. onCreate wires the views and adapters and calls
 * loadFilter. When that request succeeds, its callback fills the five grids and calls initDate,
 * which sends the first list query. Every list query is built by initCondition from a fresh
 * timestamp, va, the current type and whichever filters are set. Tab clicks, the panel's set
 * button, pull-down refresh and load-more all post to URL with
 * usedCarChooseUtils.jsonResultHandler; they differ in whether paging restarts and in the
 * QueryStatus they set.
 */
package cn.renlero.index.usedCarChoose;

import android.content.Intent;
import android.content.res.ColorStateList;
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
import cn.renlero.index.usedCarChoose.utils.UsedCarChooseUtils;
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

public class UsedCarChooseActivity extends PullDownActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener, View.OnClickListener {

	private ImageView back,iv1,iv2,iv3,iv4;
	private TextView title,right_title,tv1,tv2,tv3,tv4,set;
	private LinearLayout filterView,llV,ll_v;
	private GridView gridView1,gridView2,gridView3,gridView4,gridView5;
	/**
	 * URL is the list-query method and setURL the filter-options method. Both are sent through
	 * HttpClientUtils.post.
	 */
	private String URL = "method=usedCar";
	private String setURL = "method=usedCarSet";
	private Intent usedCarPublishIntent;
	public AdapterUtils myAdapter1 = null;
	public AdapterUtils myAdapter2 = null;
	public AdapterUtils myAdapter3 = null;
	public AdapterUtils myAdapter4 = null;
	public AdapterUtils myAdapter5 = null;
	
	private CommonUtils commonUtils;
	private UsedCarChooseUtils usedCarChooseUtils;
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList3 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList4 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList5 = new ArrayList<Map<String, String>>();
	
	/**
	 * These hold the selected filter ids. A null, empty or "0" value leaves that filter out of the
	 * query, and resetFilter nulls all five.
	 */
	public String brand,price,mileage,year,dealer;
	/**
	 * This is the sort tab sent as "type": "0", "1" or "2" for tv1 to tv3. onCreate and initDate
	 * both start it at "0".
	 */
	private String type;
	
	/**
	 * This is the last filter response stored in preferences, read with a null default, and passed
	 * as the final argument of the loadFilter post.
	 */
	private String UsedCarChooseActivityResult ="";
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_usedcarchoose_index);
		
		commonUtils = new CommonUtils(this);
		usedCarChooseUtils = new UsedCarChooseUtils(commonUtils,this);
		UsedCarChooseActivityResult = commonUtils.getString("UsedCarChooseActivityResult", null);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		right_title = (TextView) findViewById(R.id.right_tv);
		llV =  (LinearLayout) findViewById(R.id.ll);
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
		ll_v = (LinearLayout) findViewById(R.id.ll_v);
		
		back.setVisibility(View.VISIBLE);
		right_title.setVisibility(View.VISIBLE);
		title.setText("二手车");
		right_title.setText("我要发布");
		ColorStateList csl = (ColorStateList)getBaseContext().getResources().getColorStateList(R.color.btn_text_color_red2grey);
		if(csl!=null){
			right_title.setTextColor(csl);
		}
		
		back.setOnClickListener(this);
		right_title.setOnClickListener(this);
		llV.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		set.setOnClickListener(this);
		filterView.setOnClickListener(this);
		
		// tv1 starts highlighted to match the type "0" set at the end of onCreate.
		tv1.setTextColor(getResources().getColor(R.color.red));
		iv1.setVisibility(View.VISIBLE);
		
		usedCarPublishIntent = new Intent(this, UsedCarPublishActivity.class);
		
		// Each filter grid has its own list and adapter. The lists stay empty until loadFilter's
		// JSON callback fills them.
		myAdapter1 = new AdapterUtils(this, dataMapList1,usedCarChooseUtils.set1AdapterHandler);
		myAdapter2 = new AdapterUtils(this, dataMapList2,usedCarChooseUtils.set2AdapterHandler);
		myAdapter3 = new AdapterUtils(this, dataMapList3,usedCarChooseUtils.set3AdapterHandler);
		myAdapter4 = new AdapterUtils(this, dataMapList4,usedCarChooseUtils.set4AdapterHandler);
		myAdapter5 = new AdapterUtils(this, dataMapList5,usedCarChooseUtils.set5AdapterHandler);
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();;
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The main list binds the dataMapList that the list queries clear and repaginate.
		myAdapter = new AdapterUtils(this, dataMapList,usedCarChooseUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		type = "0";
		// No list query is made here. The first one comes from initDate once the filter request
		// succeeds.
		loadFilter();
	}

	
	/**
	 * Forces type back to "0" and sends the first page of the list with whatever filters are set.
	 */
	private void initDate(){

		type = "0";
		initCondition();

		HttpClientUtils.post(URL, pdata, commonUtils,false, usedCarChooseUtils.jsonResultHandler);
	}
    
	public void initCondition(){
		super.initCondition();
		// nowtime and va are regenerated on every query, so each request carries a matching pair.
		// va is derived from URL and the time.
		String nowtime = commonUtils.getNowTime();
		
		String va = commonUtils.va(URL, nowtime);

		pdata.put("nowtime", nowtime);
    	pdata.put("va", va);	

			// type is always sent, unlike the filters below.
			pdata.put("type", type);
		

		// 顺序 品牌>价格>里程>车龄>商家(服务商)

		// 品牌
		if (!TextUtils.isEmpty(brand)
				&& !brand.equals("0")) {
			// A filter is sent only when it is set and not "0". "0" is the id of the "all" entry
			// that loadFilter puts first in every grid, so choosing it drops the key. For example,
			// brand "0" with price "3" sends only price=3.
			pdata.put("brand", brand);
		}
		// 价格
		if (!TextUtils.isEmpty(price)
				&& !price.equals("0")) {
			pdata.put("price", price);
		}
		// 里程
		if (!TextUtils.isEmpty(mileage)
				&& !mileage.equals("0")) {
			pdata.put("mileage", mileage);
		}
		// 车龄
		if (!TextUtils.isEmpty(year) && !year.equals("0")) {
			pdata.put("year", year);
		}
		// 商家(服务商)
		if (!TextUtils.isEmpty(dealer)
				&& !dealer.equals("0")) {
			pdata.put("dealer", dealer);
		}

	}
	@Override
	public void onRefresh() {
		// Clears any footer message at once. Then, after 1000 ms, it empties the list, restarts at
		// page 0 and queries with QueryStatus 2.
		mPullDownView.notifyDidMore("");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新加载数据
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				// pageNo is reset before the query is rebuilt, so the refresh starts again from
				// the first page.
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, commonUtils,false, usedCarChooseUtils.jsonResultHandler);
			}
		}, 1000);
	}


	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// With no further page, only a footer message is shown and no request is sent.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					// 上拉刷新加载数据
					initCondition();
					// QueryStatus 1 marks a load-more. Unlike refresh and tab clicks, this path
					// neither clears the list nor resets pageNo.
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, commonUtils,false, usedCarChooseUtils.jsonResultHandler);
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
	    switch(v.getId()){  
			// Each of tv1 to tv3 turns itself and its indicator on, turns the other tabs off,
			// closes the filter panel, drops all filters and queries with its own type.
			case R.id.tv1:
				tv1.setTextColor(v.getResources().getColor(R.color.red));
				iv1.setVisibility(View.VISIBLE);
				tv2.setTextColor(v.getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				tv3.setTextColor(v.getResources().getColor(R.color.black));
				iv3.setVisibility(View.INVISIBLE);
				tv4.setTextColor(v.getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				// resetFilter runs before clickRequest, so the new tab's query carries no filters.
				resetFilter();
				clickRequest("0");
				break;
			case R.id.tv2:
				tv1.setTextColor(v.getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(v.getResources().getColor(R.color.red));
				iv2.setVisibility(View.VISIBLE);
				tv3.setTextColor(v.getResources().getColor(R.color.black));
				iv3.setVisibility(View.INVISIBLE);
				tv4.setTextColor(v.getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				resetFilter();
				clickRequest("1");
				break;
			case R.id.tv3:
				tv1.setTextColor(v.getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(v.getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				tv3.setTextColor(v.getResources().getColor(R.color.red));
				iv3.setVisibility(View.VISIBLE);
				tv4.setTextColor(v.getResources().getColor(R.color.black));
				iv4.setVisibility(View.INVISIBLE);
				filterView.setVisibility(View.GONE);
				resetFilter();
				clickRequest("2");
				break;
			case R.id.tv4:
				// tv4 toggles the filter panel, and ll_v is always shown when the panel is hidden
				// and hidden when the panel is shown.
				if(filterView.isShown()){
					tv4.setTextColor(getResources().getColor(R.color.black));
					filterView.setVisibility(View.GONE);
					ll_v.setVisibility(View.VISIBLE);
				} else {
					tv4.setTextColor(getResources().getColor(R.color.red));
					filterView.setVisibility(View.VISIBLE);
					ll_v.setVisibility(View.GONE);
				}
				break;
			// Tapping the panel's own background closes it without sending a query.
			case R.id.filterView:
				tv4.setTextColor(getResources().getColor(R.color.black));
				filterView.setVisibility(View.GONE);
				ll_v.setVisibility(View.VISIBLE);
				break;
			case R.id.set:
				tv4.setTextColor(getResources().getColor(R.color.black));
				filterView.setVisibility(View.GONE);
				ll_v.setVisibility(View.VISIBLE);
				// Closes the panel and re-queries with the current tab's type, keeping whatever
				// filter fields are set.
				clickRequest(type);
				break;
			case R.id.back_iv:
				onBackPressed();
				break;
			case R.id.right_tv:
				// The publish screen opens only when isLoginSuccess returns true; otherwise this
				// click does nothing here.
				if(CommonUtils.isLoginSuccess(this)){
					this.startActivity(usedCarPublishIntent);
				}
				break;
		}
	}
	
	
	/**
	 * Clears every filter field so initCondition sends none of them, and moves each grid's
	 * selection back to its first item.
	 */
	private void resetFilter(){
		brand = null;
		price = null;
		mileage = null;
		year = null;
		dealer = null;
		// Position 0 is the "all" entry that loadFilter adds first to each list.
		myAdapter1.setSelectPostion(0);
		myAdapter2.setSelectPostion(0);
		myAdapter3.setSelectPostion(0);
		myAdapter4.setSelectPostion(0);
		myAdapter5.setSelectPostion(0);
		myAdapter1.notifyDataSetChanged();
		myAdapter2.notifyDataSetChanged();
		myAdapter3.notifyDataSetChanged();
		myAdapter4.notifyDataSetChanged();
		myAdapter5.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Shows ll_v if it is hidden and puts a loading message in the footer. After 100 ms it clears
	 * the list, resets paging, sets type to typeStr and queries with QueryStatus 0. Because type
	 * is assigned inside the runnable, it changes only when the query actually runs.
	 */
	public void clickRequest(final String typeStr){
		if(!ll_v.isShown()){
			ll_v.setVisibility(View.VISIBLE);
		}
		
		mPullDownView.notifyDidMore("数据加载中...");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				type = typeStr;
				initCondition();
				QueryStatus = 0;
				HttpClientUtils.post(URL, pdata, commonUtils,false, usedCarChooseUtils.jsonResultHandler);
			}
		}, 100);
	
	}

	public void loadFilter() {
		// A local Properties is used here instead of the shared pdata, so the list-query
		// parameters are left alone.
		Properties pdata = new Properties();
		String nowtime = commonUtils.getNowTime();
		String methodStr = URL;
		String va = commonUtils.va(methodStr, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		// The cached response string from the last successful load is passed as the final
		// argument.
		HttpClientUtils.post(setURL, pdata, commonUtils,false,new HttpClientUtils.JsonResultHandler() {
			@Override
			public void success(String result) {
				
				// The first list query starts only from here, and the raw response is saved to
				// preferences for the next launch.
				initDate();
	    		commonUtils.putString("UsedCarChooseActivityResult", result);
	    		commonUtils.commitPreferences();
			}
			@Override
			public void success(JSONObject jsonObj, int responseCode,
					String responseComment, int add) {

				// A single "all" map with id "0" leads each of the five lists. The same instance
				// is shared by all of them.
				Map<String, String> allMap = new HashMap<String, String>();
				allMap.put("name", "全部");
				allMap.put("id", "0");
				
				// The lists are cleared first, so a repeated load replaces entries instead of
				// stacking them.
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
				
				// The grids get their adapters only when responseCode is 1 and a data object is
				// present. Otherwise each list holds only the "all" entry and no grid is attached.
				if (responseCode == 1) {
					try {
						JSONObject jsonObject = jsonObj.getJSONObject("data");
						if (null != jsonObject) {
							
//							品牌
							JSONArray jsonArray1 = jsonObject
									.optJSONArray("brand");
							// Brand entries map brand_name to name and brandid0 to id. Price,
							// mileage and year use title and id, and dealer uses jxs_name and
							// jxs_id.
							if (null != jsonArray1 && jsonArray1.length() > 0) {
								for (int i = 0; i < jsonArray1.length(); i++) {
									JSONObject jsonObjTmp = jsonArray1.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											CommonUtils.optString(
													jsonObjTmp,
													"brand_name"));
									map.put("id",
											CommonUtils.optString(jsonObjTmp, "brandid0"));
									dataMapList1.add(map);

								}

							}
							gridView1.setAdapter(myAdapter1);
							// Selection 0 marks "all" as the chosen entry, which matches a null
							// filter field.
							myAdapter1.setSelectPostion(0);
//							价格
							JSONArray jsonArray2 = jsonObject
									.optJSONArray("price");
							if (null != jsonArray2 && jsonArray2.length() > 0) {
								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObjTmp = jsonArray2
											.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											CommonUtils.optString(jsonObjTmp,
													"title"));
									map.put("id",
											CommonUtils.optString(jsonObjTmp, "id"));
									dataMapList2.add(map);

								}

							}
							gridView2.setAdapter(myAdapter2);
							myAdapter2.setSelectPostion(0);
//							里程
							JSONArray jsonArray3 = jsonObject
									.optJSONArray("mileage");
							if (null != jsonArray3 && jsonArray3.length() > 0) {
								for (int i = 0; i < jsonArray3.length(); i++) {
									JSONObject jsonObjTmp = jsonArray3
											.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											CommonUtils.optString(jsonObjTmp,
													"title"));
									map.put("id",
											CommonUtils.optString(jsonObjTmp, "id"));
									dataMapList3.add(map);

								}

							}
							gridView3.setAdapter(myAdapter3);
							myAdapter3.setSelectPostion(0);
//							车龄
							JSONArray jsonArray4 = jsonObject
									.optJSONArray("year");
							if (null != jsonArray4 && jsonArray4.length() > 0) {
								for (int i = 0; i < jsonArray4.length(); i++) {
									JSONObject jsonObjTmp = jsonArray4
											.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											CommonUtils.optString(jsonObjTmp,
													"title"));
									map.put("id",
											CommonUtils.optString(jsonObjTmp,  "id"));
									dataMapList4.add(map);

								}

							}
							gridView4.setAdapter(myAdapter4);
							myAdapter4.setSelectPostion(0);
							
//							商家（服务商）
							JSONArray jsonArray5 = jsonObject
									.optJSONArray("dealer");
							if (null != jsonArray5 && jsonArray5.length() > 0) {
								for (int i = 0; i < jsonArray5.length(); i++) {
									JSONObject jsonObjTmp = jsonArray5
											.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											CommonUtils.optString(jsonObjTmp,
													"jxs_name"));
									map.put("id",
											CommonUtils.optString(jsonObjTmp,
													  "jxs_id"));
									dataMapList5.add(map);
								}
							}
							gridView5.setAdapter(myAdapter5);
							myAdapter5.setSelectPostion(0);

						}

					} catch (Exception e) {
					}
				}
			}
		}, UsedCarChooseActivityResult);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics library sees when this screen
		// starts and stops.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open filter panel the same way tv4 does, and only leaves the screen when
		// the panel is already closed.
		if(filterView.isShown()){
			tv4.setTextColor(getResources().getColor(R.color.black));
			filterView.setVisibility(View.GONE);
			ll_v.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
}
