/*
 * Shows a paged, pull-to-refresh list of discounted cars with three sort tabs and a filter panel
 * of four grids (brand, series, gearbox, price). onCreate wires the views and adapters, then
 * loadFilter requests the filter options; when that request reports success, initDate sends the
 * first list request. Every list request goes through initCondition, which rebuilds pdata from the
 * current sort and the filter fields brand, cxname, gearbox and price, then posts to the same
 * endpoint with salePriceCarListUtils.jsonResultHandler. Sort tabs, the panel's confirm button,
 * pull-to-refresh and load-more differ mainly in whether they clear the list, how long they wait,
 * and which QueryStatus value they set before posting.
 */
package cn.renlero.index.salePriceCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.activity.NoSignalActivity;
import cn.renlero.index.salePriceCar.utils.SalePriceCarListUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.Web4SignActivity;

import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-down, list-item and button events, so onRefresh, onMore,
 * onItemClick and onClick all run on this instance.
 */
public class SalePriceCarActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
	
	private CommonUtils comUtils;
	private SalePriceCarListUtils salePriceCarListUtils = null;
	
	private TextView title;
	private ImageView back;
	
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

	private TextView set;
	
	private LinearLayout filterView;
	private LinearLayout chexiLayout;
	
	private LinearLayout ll;
	
	/**
	 * Adapters for the four filter grids; the numbering follows the order brand, series, gearbox,
	 * price, matching dataMapList1 to dataMapList4.
	 */
	public AdapterUtils myAdapter1=null;
	public AdapterUtils myAdapter2=null;
	public AdapterUtils myAdapter3=null;
	public AdapterUtils myAdapter4=null;
	
	/**
	 * Each list gets a 全部 entry at index 0 when it is filled, which is why resetFilter and the
	 * loaders select position 0.
	 */
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList3 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList4 = new ArrayList<Map<String, String>>();
	
	/**
	 * Set to "0", "1" or "2" by the tv1, tv2 and tv3 tabs; refresh and load-more reuse whatever
	 * value is current.
	 */
	private String sort="0";

	private String URL="method=cheapCar";
	private String setURL="method=cheapCarSet";
	/**
	 * Filter values read by initCondition: empty, null or "0" (or 全部 for gearbox) mean the field
	 * is left out of the request, and resetFilter sets all four to null.
	 */
	public String brand="";
	public String cxname="";
	public String price="";
	public String gearbox="";
	public String cname="";
	/**
	 * Raw filter response text, passed as the last argument of the filter request in loadFilter.
	 */
	private String SalePriceCarFilterActivityResult="";//缓存的筛选项请求结果
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_salepricecar_index);
		
		comUtils=new CommonUtils(this);
		// Must exist before the adapters below, since every adapter takes one of its handlers.
		salePriceCarListUtils=new SalePriceCarListUtils(comUtils, this);
		// Read before loadFilter runs, so it holds the text stored by an earlier successful filter
		// request, or null if none was stored.
		SalePriceCarFilterActivityResult=comUtils.getString("SalePriceCarFilterActivityResult", null);
		
		// 返回键监听
		back = (ImageView) this.findViewById(R.id.back_iv);
		title = (TextView) this.findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("特惠车");
		back.setOnClickListener(this);
		
		tv1 = (TextView) this.findViewById(R.id.tv1);
		tv2 = (TextView) this.findViewById(R.id.tv2);
		tv3 = (TextView) this.findViewById(R.id.tv3);
		tv4 = (TextView) this.findViewById(R.id.tv4);
		iv1 = (ImageView) this.findViewById(R.id.iv1);
		iv2 = (ImageView) this.findViewById(R.id.iv2);
		iv3 = (ImageView) this.findViewById(R.id.iv3);
		iv4 = (ImageView) this.findViewById(R.id.iv4);
		
		gridView1 = (GridView) this.findViewById(R.id.gridView1);
		gridView2 = (GridView) this.findViewById(R.id.gridView2);
		gridView3 = (GridView) this.findViewById(R.id.gridView3);
		gridView4 = (GridView) this.findViewById(R.id.gridView4);
		 
		set = (TextView) this.findViewById(R.id.set);
		
		filterView = (LinearLayout) this.findViewById(R.id.filterView);
		chexiLayout = (LinearLayout) this.findViewById(R.id.chexiLayout);
		
		ll = (LinearLayout) this.findViewById(R.id.ll);

		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		
		set.setOnClickListener(this);
		filterView.setOnClickListener(this);
		
		//设置筛选按钮默认第一个为选中状态
		tv1.setTextColor(getResources().getColor(R.color.red));
		iv1.setVisibility(View.VISIBLE);
		
		//初始化myAdapter
		myAdapter1 = new AdapterUtils(this, dataMapList1, salePriceCarListUtils.set1AdapterHandler);
		myAdapter2 = new AdapterUtils(this, dataMapList2, salePriceCarListUtils.set2AdapterHandler);
		myAdapter3 = new AdapterUtils(this, dataMapList3, salePriceCarListUtils.set3AdapterHandler);
		myAdapter4 = new AdapterUtils(this, dataMapList4, salePriceCarListUtils.set4AdapterHandler);
		
		// 初始化可拉伸列表界面资源
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);// 去除ListView的分割线
		
		//初始化myAdapter并绑定数据适配器
		myAdapter = new AdapterUtils(this, dataMapList, salePriceCarListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);// 启用自动加载更多
		mPullDownView.setShowFooter();// 显示下拉加载更多栏
		mPullDownView.setShowHeader();// 显示刷新栏
		
		// The list is not requested here directly; initDate runs only from the filter request's
		// success(String) callback.
		loadFilter();
	}
	
	/**
	 * Loads the first list page with the default sort; unlike clickRequest it neither clears the
	 * list nor sets pageNo or QueryStatus.
	 */
	private void initDate() {
		sort="0";
		initCondition();
		HttpClientUtils.post(URL, pdata, comUtils, false,salePriceCarListUtils.jsonResultHandler);
	}
	
	@Override
	public void initCondition() {
		// The parent's setup runs first, then the request fields below are added to pdata.
		super.initCondition();
		String nowtime = comUtils.getNowTime();
		// The va value is derived from the list URL and the same timestamp, and both are sent.
		String va = comUtils.va(URL, nowtime);
			
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		pdata.put("sort", sort);
		if (!TextUtils.isEmpty(brand)&&!brand.equals("0")) {
			pdata.put("brand", brand);
			// cxname is sent only inside the brand branch, so brand "12" with cxname "5" sends
			// both, while brand "0" with cxname "5" sends neither.
			if (!TextUtils.isEmpty(cxname)&&!cxname.equals("0")) {
				pdata.put("cxname", cxname);
			}
		}
		if (!TextUtils.isEmpty(gearbox)&&!gearbox.equals("全部")) {
			pdata.put("gearbox", gearbox);
		}
		if (!TextUtils.isEmpty(price)&&!price.equals("0")) {
			pdata.put("price", price);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any failure is swallowed: a missing "url" key, or position 0 giving index -1, ends in
		// the catch rather than crashing.
		try {
			if (!comUtils.isConn()) {
				startActivity(new Intent(getBaseContext(), NoSignalActivity.class));
			} else {
				Intent intent = new Intent(getBaseContext(), Web4SignActivity.class);
				// The list position is one higher than the data index, so row 1 opens dataMapList
				// entry 0.
				intent.putExtra("site",dataMapList.get(position-1).get("url").toString());
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Clears the footer message before the delayed reload.
		mPullDownView.notifyDidMore("");
		// After one second the list is emptied and reloaded from page 0 with QueryStatus 2,
		// keeping the current sort and filters.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils, false,salePriceCarListUtils.jsonResultHandler);
				
			}
		}, 1000);
	}
	
	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// When there is no next page, no request is sent and the footer shows the
				// end-of-data message.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					// QueryStatus 1 marks a load-more request, unlike the 0 set by clickRequest
					// and the 2 set by onRefresh.
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, comUtils, false,salePriceCarListUtils.jsonResultHandler);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			//将本身设置为选择状态并于其他选项为非选中状态
			tv1.setTextColor(getResources().getColor(R.color.red));
			iv1.setVisibility(View.VISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);
			tv4.setTextColor(getResources().getColor(R.color.black));
			iv4.setVisibility(View.INVISIBLE);
			//筛选列表也隐藏
			filterView.setVisibility(View.GONE);
			//设置筛选项目默认全部
			resetFilter();
			clickRequest("0");
			break;
		case R.id.tv2:
			//将本身设置为选择状态并于其他选项为非选中状态
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.red));
			iv2.setVisibility(View.VISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);
			tv4.setTextColor(getResources().getColor(R.color.black));
			iv4.setVisibility(View.INVISIBLE);
			//筛选列表也隐藏
			filterView.setVisibility(View.GONE);
			//设置筛选项目默认全部
			resetFilter();
			clickRequest("1");
			break;
		case R.id.tv3:
			//将本身设置为选择状态并于其他选项为非选中状态
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.red));
			iv3.setVisibility(View.VISIBLE);
			tv4.setTextColor(getResources().getColor(R.color.black));
			iv4.setVisibility(View.INVISIBLE);
			//筛选列表也隐藏
			filterView.setVisibility(View.GONE);
			//设置筛选项目默认全部
			resetFilter();
			clickRequest("2");
			break;
		case R.id.tv4:
			// Toggles the filter panel; ll is shown whenever the panel is hidden and hidden
			// whenever it is shown.
			if (filterView.isShown()) {
				tv4.setTextColor(getResources().getColor(R.color.black));
				filterView.setVisibility(View.GONE);
				ll.setVisibility(View.VISIBLE);
			}else {
				tv4.setTextColor(getResources().getColor(R.color.red));
				filterView.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
			}//判断是否正在展示
			break;
		case R.id.filterView:
			//点击阴影部分，隐藏筛选列表
			tv4.setTextColor(getResources().getColor(R.color.black));
			filterView.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			break;
		// Confirms the panel: keeps the chosen filter fields and the current sort and reloads;
		// clickRequest also shows ll again.
		case R.id.set:
			//将筛选列表关闭
			tv4.setTextColor(getResources().getColor(R.color.black));
			filterView.setVisibility(View.GONE);
			//在根据目前状态的sort值刷新列表
			clickRequest(sort);
			break;
		case R.id.back_iv:// 左上角返回键监听
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	//重设筛选项目、
	private void resetFilter() {
		// null is safe here because initCondition checks these fields with TextUtils.isEmpty.
		brand = null;
		cxname = null;
		gearbox = null;
		price = null;
		// Position 0 of each grid is the 全部 entry, so the panel's shown selection matches the
		// cleared fields.
		myAdapter1.setSelectPostion(0);
		myAdapter2.setSelectPostion(0);
		myAdapter3.setSelectPostion(0);
		myAdapter4.setSelectPostion(0);
		myAdapter1.notifyDataSetChanged();
		myAdapter2.notifyDataSetChanged();
		myAdapter3.notifyDataSetChanged();
		myAdapter4.notifyDataSetChanged();
	}
	
	//点击上面排序按钮时
	public void clickRequest(final String sortStr) {
		//如果下方尚未被显示出来，则显示
		if (!ll.isShown()) {
			ll.setVisibility(View.VISIBLE);
		}
		//设置列表最下方为加载中...
		mPullDownView.notifyDidMore("数据加载中...");
		mUIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				sort = sortStr;
				initCondition();
				QueryStatus = 0;
				HttpClientUtils.post(URL, pdata, comUtils, false,salePriceCarListUtils.jsonResultHandler);
			}
		}, 100);
	}

	//设置第一个GridView监听事件
	public void gridView1OnItemClickListener(String chexi ) {
		
		//如果车系部分尚未显示，则显示
		if (!chexiLayout.isShown()) {
			chexiLayout.setVisibility(View.VISIBLE);
		}
		
		// Cleared and notified first so the grid never shows the previous brand's series while the
		// new list is built.
		dataMapList2.clear();
		myAdapter2.notifyDataSetChanged();
		
		Map<String, String> allMap = new HashMap<String, String>();
		allMap.put("name", "全部");
		allMap.put("id", "0");
		allMap.put("chexi", "");
		dataMapList2.add(allMap);
		
		// With no series data only the 全部 entry remains, selected, and the whole series section is
		// hidden.
		if (TextUtils.isEmpty(chexi)) {//如果返回的结果为空，
			//则GridView2加载为空，并设置为选中左上角项，并隐藏车系部分
			gridView2.setAdapter(myAdapter2);
			myAdapter2.setSelectPostion(0);
			chexiLayout.setVisibility(View.GONE);
		} else {//不为空则加载车系名称
			try {
				JSONArray jsonArray=new JSONArray(chexi);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("name", CommonUtils.optString(jsonObjTmp,"brand_name"));
						map1.put("id", CommonUtils.optString(jsonObjTmp,"chexi"));
						dataMapList2.add(map1);
					}
				}
				gridView2.setAdapter(myAdapter2);
				myAdapter2.setSelectPostion(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadFilter() {
		// A local Properties shadows the pdata field, so the filter request leaves the list
		// request's parameters untouched.
		Properties pdata = new Properties();
		String nowtime = comUtils.getNowTime();
		// The va value is computed from URL, not setURL, though the request goes to setURL.
		String va = comUtils.va(URL, nowtime);
			
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		
		HttpClientUtils.post(setURL, pdata, comUtils,false,new HttpClientUtils.JsonResultHandler() {
			@Override
			public void success(String result) {
				// initDate runs before the response is cached, so the first list request does not
				// wait for the cache write.
				initDate();
				//缓存筛选项请求结果
				comUtils.putString("SalePriceCarFilterActivityResult", result);
				comUtils.commitPreferences();
			}
			
			@Override
			public void success(JSONObject jsonObj,int responseCode, String responseComment,int addPoint) {
				// One map instance is added to all four lists, so the chexi key put afterwards is
				// present in every list's 全部 entry.
				Map<String, String> allMap=new HashMap<String, String>();
				allMap.put("name", "全部");
				allMap.put("id", "0");
				
				//对筛选项目进行默认填入
				dataMapList1.clear();
				dataMapList2.clear();
				dataMapList3.clear();
				dataMapList4.clear();
				dataMapList1.add(allMap);
				dataMapList3.add(allMap);
				dataMapList4.add(allMap);
				allMap.put("chexi", "");
				dataMapList2.add(allMap);
				
				// Any other code leaves each list with only the 全部 entry and attaches no adapters
				// to the grids here.
				if (responseCode == 1) {
					try {
						// getJSONObject throws when "data" is missing, which the catch below
						// absorbs.
						JSONObject jsonObject=jsonObj.getJSONObject("data");
						if (jsonObject!=null) {
							JSONArray jsonArray1=jsonObject.optJSONArray("brand");
							if (jsonArray1 != null && jsonArray1.length() > 0) {
								for (int i = 0; i < jsonArray1.length(); i++) {
									JSONObject jsonObjTmp = jsonArray1.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp,"brand_name"));
									map.put("id", CommonUtils.optString(jsonObjTmp,"brandid0"));
									map.put("chexi", CommonUtils.optString(jsonObjTmp,"chexi"));
									dataMapList1.add(map);
								}
							}
							gridView1.setAdapter(myAdapter1);
							myAdapter1.setSelectPostion(0);
							
							// The series grid gets only the 全部 entry here;
							// gridView1OnItemClickListener fills it later.
							gridView2.setAdapter(myAdapter2);
							myAdapter2.setSelectPostion(0);
							
							
							JSONArray jsonArray3=jsonObject.optJSONArray("gearbox");
							if (jsonArray3 != null && jsonArray3.length() > 0) {
								for (int i = 0; i < jsonArray3.length(); i++) {
									JSONObject jsonObjTmp = jsonArray3.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp,"biansuxiang"));
									// Gearbox entries all share id "0", and initCondition tests
									// gearbox against the 全部 text rather than an id.
									map.put("id", "0");
									dataMapList3.add(map);
								}
							}
							gridView3.setAdapter(myAdapter3);
							myAdapter3.setSelectPostion(0);
							
							JSONArray jsonArray4=jsonObject.optJSONArray("price");
							if (jsonArray4 != null && jsonArray4.length() > 0) {
								for (int i = 0; i < jsonArray4.length(); i++) {
									JSONObject jsonObjTmp = jsonArray4.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", CommonUtils.optString(jsonObjTmp,"title"));
									map.put("id", CommonUtils.optString(jsonObjTmp,"id"));
									dataMapList4.add(map);
								}
							}
							gridView4.setAdapter(myAdapter4);
							myAdapter4.setSelectPostion(0);
						}else {
							comUtils.showLong("暂无查询数据");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, SalePriceCarFilterActivityResult);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open filter panel first; only a second press finishes the activity.
		if (filterView.isShown()) {
			tv4.setTextColor(getResources().getColor(R.color.black));
			iv4.setVisibility(View.INVISIBLE);
			filterView.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
		}else {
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
