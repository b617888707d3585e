/*
 * Shows the dealers that match a car series, a service and a region, and lets the user change the
 * region or sort by distance before confirming. onCreate reads the caller's extras, builds the tab
 * bar and the province/city overlay, and then requests the dealer list. Every request goes to the
 * Volley queue with response handlers held by t2ChooseDistributorListUtils. Picking a province or
 * city updates region and regionName and then re-runs executeVolley. Confirming merges the dealer
 * ids stored for carId in T2DataContainer.dealersByCarSelected into one string, saves it in
 * T2DataContainer.selectedMaps, and finishes with RESULT_OK.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2ChooseDistributorListUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.myInfo.utils.CityListView1Adapter;
import cn.renlero.myInfo.utils.CityListView2Adapter;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class T2ChooseDistributorListActivity extends PullDownActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	// 发请求的工具类
	private T2ChooseDistributorListUtils t2ChooseDistributorListUtils = null;

	// 区域编号
	private String region = "";
	/**
	 * Region label shown on the middle tab. An empty extra falls back to a default label, and
	 * picking a city rebuilds it as province name plus city name.
	 */
	private String regionName = "";
	// 车系编号
	private String series = "";
	// 车系名称
	private String seriesName = "";
	// 服务类型
	private String service = "";
	// 车型编号
	public String carId = "";

	// 视图View 显示的城市数据
	public List<Map<String, String>> cityList1 = new ArrayList<Map<String, String>>();
	/**
	 * Children of the tapped province. Both lists are the adapters' own backing lists, so each
	 * change needs a notifyDataSetChanged on the matching adapter.
	 */
	public List<Map<String, String>> cityList2 = new ArrayList<Map<String, String>>();

	// 当前城市名字
	public String citySelected;

	// 当前选中的省份名字
	String provinceName = "";

	// 设置只由UI修改的数据(不是持有的数据)
	private ImageView back;// 返回按钮
	private TextView title;// 标题
	private LinearLayout tabMidBtnLayout;// 中间按钮
	private LinearLayout tabRightLayout;// 右边按钮
	private Button tabLeftBtn;// 左边按钮
	private CheckBox tabMidBtn;// 中间按钮
	private CheckBox tabRightBtn;// 右边按钮

	private View viewCity;
	/**
	 * Overlay that holds the two region lists. Its isShown state decides whether back or the back
	 * icon closes the overlay or finishes the activity.
	 */
	private View areaLayout;
	/**
	 * Layer inside the overlay; tapping it closes the overlay.
	 */
	private View shelterLayout;
	private ListView cityListView1;
	private ListView cityListView2;
	public CityListView1Adapter simpleAdapter1;
	public CityListView2Adapter simpleAdapter2;

	/**
	 * Slide animations loaded in initCityList and used to open and close areaLayout.
	 */
	Animation animIn = null;
	Animation animOut = null;
	private View btnConfirm;

	/**
	 * 
	 * 获取当前地址 经纬度
	 */
	public MyApplication myApplication;
	/**
	 * 纬度
	 */
	public String lat;
	/**
	 * 经度：
	 */
	public String lng;

	/**
	 * Shows the toast messages, and its handler runs the delayed UI posts in this activity.
	 */
	private CommonUtils comUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the extras are read before initView because initView copies
		// seriesName and regionName into the tabs. The adapter is created before executeVolley
		// because executeVolley clears the list and notifies myAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_choose_distributor_list);

		comUtils = new CommonUtils(this, null);
		t2ChooseDistributorListUtils = new T2ChooseDistributorListUtils(comUtils, this);

		myApplication = (MyApplication) this.getApplication();

		// 获取其他页面传递的数据
		service = CommonUtils.getExtra(getIntent(), "service");
		carId = CommonUtils.getExtra(getIntent(), "carId");
		series = CommonUtils.getExtra(getIntent(), "series");
		seriesName = CommonUtils.getExtra(getIntent(), "seriesName");
		region = CommonUtils.getExtra(getIntent(), "region");
		regionName = CommonUtils.getExtra(getIntent(), "regionName");

		// An empty region becomes "0", the same id the province list uses for its whole-range
		// entry.
		if (region.equals("")) {
			region = "0";
		}
		if (regionName.equals("")) {
			regionName = "区域";
		}

		// 初始化View
		initView();

		// 城市数据源
		initCityList();

		// mPullDownView, mListView, myAdapter, dataMapList and QueryStatus are inherited from
		// PullDownActivity.
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// 使用自定义的Adapter
		myAdapter = new AdapterUtils(this, dataMapList, t2ChooseDistributorListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);

		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

		// 发送请求 获取数据
		executeVolley();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The location is read on every resume. If it is empty, a toast is shown and lat/lng keep
		// their previous values, which are null on the first resume.
		MobclickAgent.onResume(this);

		// 获取当前的位置信息
		if (TextUtils.isEmpty(myApplication.getLocation())) {
			comUtils.showLong("获取当前地理位置失败。。。");
		} else {
			lat = myApplication.getLat();
			lng = myApplication.getLng();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("选择经销商");
		back.setOnClickListener(this);

		tabMidBtnLayout = (LinearLayout) findViewById(R.id.tabMidBtnLayout);
		tabRightLayout = (LinearLayout) findViewById(R.id.tabRightLayout);
		tabLeftBtn = (Button) findViewById(R.id.tabLeftBtn);
		tabMidBtn = (CheckBox) findViewById(R.id.tabMidBtn);
		tabRightBtn = (CheckBox) findViewById(R.id.tabRightBtn);
		btnConfirm = findViewById(R.id.btnConfirm);

		tabMidBtnLayout.setOnClickListener(this);
		tabRightLayout.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		tabLeftBtn.setText(seriesName);
		tabMidBtn.setText(regionName);
	}

	// 省列表对应的item事件
	@SuppressWarnings("unchecked")
	private AdapterView.OnItemClickListener cityListView1OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the old province's cities at once, so they are not shown while the new child
			// list is still loading.
			cityList2.clear();
			simpleAdapter2.notifyDataSetChanged();
			simpleAdapter1.setSelectPostion(position);
			simpleAdapter1.notifyDataSetChanged();
			String provinceId = cityList1.get(position).get("id").toString();
			provinceName = cityList1.get(position).get("name");

			// Id "0" is the whole-range entry: region resets to "0", the dealers are fetched again
			// and the overlay closes without loading any children.
			if (provinceId.equals("0")) {
				tabMidBtn.setText(provinceName);

				region = "0";
				regionName = "全部";

				executeVolley();
				hideAreaLayout();
			} else {
				// Any other province asks for its child regions; the city list stays empty until
				// jsonHandlerCityAreaByVolley gets the reply.
				final Request<String> stringRequestByGet = new StringRequest(Request.Method.GET,
						VolleyUtils1.getAbsoluteUrl("open/region-children?id=" + provinceId), t2ChooseDistributorListUtils.jsonHandlerCityAreaByVolley, new VolleyUtils1(comUtils, null).errorListener);
				// 添加请求到线程池进行执行
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}
	};

	/**
	 * A city tap makes the city id the active region. For example, provinceName "Hebei" and city
	 * "Baoding" give regionName "HebeiBaoding", joined with no separator, and the dealer query
	 * then runs with that city's id.
	 */
	private AdapterView.OnItemClickListener cityListView2OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			simpleAdapter2.setSelectPostion(position);
			simpleAdapter2.notifyDataSetChanged();

			// 更改区域名字
			citySelected = cityList2.get(position).get("name");
			region = cityList2.get(position).get("id");
			regionName = provinceName + citySelected;
			tabMidBtn.setText(regionName);

			executeVolley();
			hideAreaLayout();
		}
	};

	@SuppressWarnings("unchecked")
	private void initCityList() {
		// Wires both region lists to their adapters and click listeners, then asks the server for
		// the province list; it must run after setContentView so that the views exist.
		animIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_in);
		animOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_out);

		viewCity = findViewById(R.id.viewCity);
		areaLayout = findViewById(R.id.areaLayout);
		shelterLayout = findViewById(R.id.shelterLayout);
		shelterLayout.setOnClickListener(this);

		cityListView1 = (ListView) findViewById(R.id.cityListView1);
		simpleAdapter1 = new CityListView1Adapter(this, cityList1);
		cityListView1.setAdapter(simpleAdapter1);
		cityListView1.setDivider(null);
		cityListView1.setOnItemClickListener(cityListView1OnItemClickListener);

		cityListView2 = (ListView) findViewById(R.id.cityListView2);
		simpleAdapter2 = new CityListView2Adapter(this, cityList2);
		cityListView2.setAdapter(simpleAdapter2);
		cityListView2.setDivider(null);
		cityListView2.setOnItemClickListener(cityListView2OnItemClickListener);

		final Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/region-provinces"),
				t2ChooseDistributorListUtils.jsonHandlerCityProvinceByVolley,
				new VolleyUtils1(comUtils, null).errorListener);
		// 添加请求到线程池进行执行
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	// 执行请求
	public void executeVolley() {
		// Builds the query from the current fields. For example, region 0, series 12 and service 3
		// give ...?region=0&series=12&service=3.
		StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/dealer-in-region-brand-service"));
		urlSb.append("?");
		urlSb.append("region=").append(region).append("&");
		urlSb.append("series=").append(series).append("&");
		urlSb.append("service=").append(service);
		Log.d("urlSb", urlSb.toString());
		// Publishes the active region to static fields on the utils class, so code outside this
		// activity can read the region the list was fetched for.
		T2ChooseDistributorListUtils.regionCurrent = region;
		T2ChooseDistributorListUtils.regionNameCurrent = regionName;

		// The list is emptied and QueryStatus reset before sending, so rows from an earlier region
		// are not mixed with the new reply.
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		QueryStatus = 0;

		final Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(), t2ChooseDistributorListUtils.jsonHandlerBrandByVolley,
				new VolleyUtils1(comUtils, null).errorListener);
		// 添加请求到线程池进行执行
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * 
	 * 隐藏区域选择页面
	 */
	private void hideAreaLayout() {
		// The slide-out plays first and the view is set to GONE only after 300 ms, so the
		// animation stays visible. The tab is unchecked so the next tap on it opens the overlay
		// again.
		areaLayout.startAnimation(animOut);
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				areaLayout.setVisibility(View.GONE);
			}
		}, 300);
		tabMidBtn.setChecked(false);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open region overlay.
		if (areaLayout.isShown()) {
			hideAreaLayout();
		} else {
			finish();
		}
	}

	/**
	 * 
	 * 点击对应按钮的响应事件
	 */
	@Override
	public void onClick(View v) {
		// Any exception in a click branch is printed and dropped, leaving the screen as it was.
		try {
			switch (v.getId()) {
			case R.id.back_iv:
				if (areaLayout.isShown()) {
					hideAreaLayout();
				} else {
					finish();
				}
				break;
			case R.id.tabMidBtnLayout:
				// The checkbox state, after toggling, decides whether the overlay opens or closes.
				tabMidBtn.toggle();
				if (tabMidBtn.isChecked()) {
					areaLayout.setVisibility(View.VISIBLE);
					areaLayout.startAnimation(animIn);
				} else {
					hideAreaLayout();
				}
				break;
			case R.id.tabRightLayout:
				// Checked sorts by ascending distance and unchecked by descending. Values such as
				// "2.0KM" are parsed after "KM" is removed, so "2.0KM" against "5.5KM" returns -1
				// when checked and puts 2.0 first. A value that fails to parse makes the
				// comparator return -1 (ascending) or 1 (descending).
				tabRightBtn.toggle();
				if (tabRightBtn.isChecked()) {
					Collections.sort(dataMapList, new Comparator<Map<String, String>>() {
						@Override
						public int compare(Map<String, String> arg0, Map<String, String> arg1) {
							try {
								return (Double.parseDouble(arg0.get("distance").replace("KM", "")) > Double
										.parseDouble(arg1.get("distance").replace("KM", ""))) ? 1 : -1;
							} catch (Exception e) {
								return -1;
							}
						}
					});
				} else {
					Collections.sort(dataMapList, new Comparator<Map<String, String>>() {
						@Override
						public int compare(Map<String, String> arg0, Map<String, String> arg1) {
							try {
								return (Double.parseDouble(arg0.get("distance").replace("KM", "")) > Double
										.parseDouble(arg1.get("distance").replace("KM", ""))) ? -1 : 1;
							} catch (Exception e) {
								return 1;
							}
						}
					});
				}
				myAdapter.notifyDataSetChanged();
				break;
			case R.id.shelterLayout:
				hideAreaLayout();
				break;
			case R.id.btnConfirm:
				// Maps each region to the dealer ids picked for this car. The three checks each
				// show a toast and stop when nothing is stored.
				Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCarSelected.get(carId);
				if (dealersByRegionSelected == null) {
					comUtils.showLong("请选择销售商.");
					return;
				}else if(dealersByRegionSelected.keySet().size() == 0){
					comUtils.showLong("请选择销售商..");
					return;
				}else if(dealersByRegionSelected.values().size() == 0){
					comUtils.showLong("请选择销售商...");
					return;
				}

				// Joins the picks from every region into one list; the HashSet then drops
				// duplicates, and its iteration order, not the pick order, sets the output order.
				List<String> listOld = new ArrayList<String>();
				for (List<String> listTmp : dealersByRegionSelected.values()) {
					listOld.addAll(listTmp);
				}

				List<HashSet<List>> dealerList = new ArrayList<HashSet<List>>(new HashSet(listOld));
				if (dealerList.size() == 0) {
					comUtils.showLong("请选择销售商....");
					return;
				}

				// Builds a string such as "dealers:[7,9]". For example, id 7 picked in two regions
				// plus id 9 gives the set {7,9} and dealersLen "2". The trailing comma can always
				// be removed because the size check above guarantees at least one id.
				StringBuilder dealersSB = new StringBuilder();
				dealersSB.append("dealers:[");
				for (Object dealerIdObj : dealerList) {
					String dealerIdStr = String.valueOf(dealerIdObj);
					dealersSB.append(dealerIdStr).append(",");
				}
				dealersSB.deleteCharAt(dealersSB.lastIndexOf(","));
				dealersSB.append("]");

				String dealersLen = String.valueOf(dealerList.size());
				String dealerStr = dealersSB.toString();

				// Creates this car's entry on first use, so the result is always stored under
				// carId.
				Map<String, String> mapCar = T2DataContainer.selectedMaps.get(carId);
				if (mapCar == null) {
					mapCar = new HashMap<String, String>();
					T2DataContainer.selectedMaps.put(carId, mapCar);
				}

				mapCar.put("dealers", dealerStr);
				mapCar.put("dealersLen", dealersLen);

				Log.d("-----bd", T2DataContainer.selectedMaps.get(carId).toString());

				// The result intent is empty; the caller gets the dealers from
				// T2DataContainer.selectedMaps.
				setResult(RESULT_OK, new Intent());
				finish();

				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		// 数据通知设置 必须
		mPullDownView.RefreshComplete();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 上拉加载数据
	 */
	@Override
	public void onMore() {
		// After 500 ms the footer is told loading has finished; no further page is requested.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullDownView.notifyDidMore("");
				myAdapter.notifyDataSetChanged();
			}
		}, 500);
	}

	/**
	 * 点击列表项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// 列表首项为头布局，下标减一
			Map<String, String> map = dataMapList.get(position - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}

}
