/*
 * Lists service dealers for the series and service type passed in the intent, filtered by a region
 * chosen in a two-level province/city panel, with pull-to-refresh and an ad carousel. onCreate
 * reads the extras, builds the tab bar and region panel (requesting the province list), binds the
 * inherited dataMapList to the pull-down list, then sends the dealer query and the ad request.
 * Each region pick updates region and regionName and calls executeVolley, which clears the list
 * and sends a request parsed by T2Choose4UpkeepDistributorListUtils. The right tab re-sorts the
 * loaded rows by distance in place. Tapping a dealer forwards its row fields to
 * T2RepairUpkeepTimingActivity.
 */
package cn.renlero.T2.index.repairUpkeep;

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
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.T2.index.repairUpkeep.utils.T2Choose4UpkeepDistributorListUtils;
import cn.renlero.myInfo.utils.CityListView1Adapter;
import cn.renlero.myInfo.utils.CityListView2Adapter;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;
import com.utils.imageSwitcher.GuideGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修
 */
public class T2Choose4UpkeepDistributorListActivity extends PullDownActivity implements 
									PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener{

	private ImageView back;
	private TextView title;
	private TextView rightTV;
	private CommonUtils comUtils;
	private T2Choose4UpkeepDistributorListUtils t2ChooseDistributorListUtils = null;

	/**
	 * "0" stands for every region. The province list's all-regions entry uses the same id.
	 */
	private String region="";// 筛选区域——热门城市的value
	private String regionName="";// 筛选区域——要筛选的城市的名
	private String series="";// 车辆类别
	private String seriesName = "";//本次查询的车型名
	public String carId="";// 刚刚别人传过来的车的id
	private String service="";// 服务类型
	public String brandId = "";//选择的车辆的品牌
	public String carLicense="";// 选择的车辆的车牌

	//顶部选项卡
	private LinearLayout tabMidBtnLayout;//中间按钮选项卡
	private LinearLayout tabRightLayout;//按钮选项卡
	private Button tabLeftBtn;//左边文字选项卡
	private CheckBox tabMidBtn,tabRightBtn;
	
	//筛选区域的部分区域
	private View areaLayout,shelterLayout;

	//City_List：
	public List<Map<String, String>> cityList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> cityList2 = new ArrayList<Map<String, String>>();

	//筛选区域中上层的listView
	private ListView cityListView1;
	public CityListView1Adapter simpleAdapter1;
	//筛选区域中下层的ListView
	private ListView cityListView2;
	public CityListView2Adapter simpleAdapter2;

	Animation animIn=null, animOut=null;
	
	public MyApplication myApplication;
	public String lat;//当前纬度
	public String lng;//当前经度
	/********************* 广告的 *******************/
	public GuideGallery images_ga;
	private View viewCity;
	private View btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_choose_maintain_distributor_list);
		comUtils = new CommonUtils(this, null);
		setName("ServiceDealerList");
		// The helper's handlers serve as response listeners for the region and dealer requests and
		// as the row binder for the list adapter.
		t2ChooseDistributorListUtils = new T2Choose4UpkeepDistributorListUtils(comUtils, this);
		myApplication = (MyApplication) getApplication();
		/** 上级传过来维修服务类型值 */
		service = CommonUtils.getExtra(getIntent(), "service");
		/** 刚刚别人传过来的车的id */
		carId = CommonUtils.getExtra(getIntent(), "carId");
		/** 筛选的车款的id */
		series = CommonUtils.getExtra(getIntent(), "series");
		/** 筛选的车款的车型名 */
		seriesName = CommonUtils.getExtra(getIntent(), "seriesName");
		// Starts at "0"/"全部" (all regions), so the first dealer query is unfiltered. The two empty
		// checks are fallbacks for those defaults.
		region = "";// 筛选区域——热门城市的value
		regionName = "全部";// 筛选区域——要筛选的城市的名
		if (region.equals("")) {
			region = "0";
		}
		if (regionName.equals("")) {
			regionName = "区域";
		}
		/** 选择的车辆的品牌 */
		brandId = CommonUtils.getExtra(getIntent(), "brandId");
		carLicense = CommonUtils.getExtra(getIntent(), "carLicense");
		/**
		 * 初始化界面控件
		 */
		initView();
		initCityList();
		
		
		/**
		 * 列表式展示
		 */
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		// 设置下拉刷新监听
		mPullDownView.setOnPullDownListener(this);
		// 获取并且初始化listView
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// dataMapList, myAdapter, mListView, mPullDownView, pageNo and QueryStatus are not
		// declared here; they come from PullDownActivity. Rows are drawn through the helper's
		// adapterhandler.
		myAdapter = new AdapterUtils(this, dataMapList,
				t2ChooseDistributorListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

		/** 查询维修经销商列表接口执行方法 */
		executeVolley();
		//广告
		executeVolley4initAdv();
	}

	private void executeVolley4initAdv() {
		// "app-user-maintain-list" picks the ad placement. The listener runs on the response and
		// fills the carousel.
		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The placeholder image is hidden as soon as any response arrives, even if
					// parsing then fails.
					findViewById(R.id.advDefaultImg).setVisibility(View.GONE);
					JSONArray jsonArray = new JSONArray(response);
					images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);// 广告显示控件
					// The three lists are parallel (image i, link i, name i), so all three are
					// cleared together. optString gives "" for a missing key, which keeps their
					// lengths equal.
					images_ga.getImageUrls().clear();
					images_ga.getImageLinkUrls().clear();
					images_ga.getAdNameList().clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String imageUrl = jsonObject.optString("imageUrl");
						String url = jsonObject.optString("url");
						String name = jsonObject.optString("name");
						images_ga.getImageUrls().add(imageUrl);
						images_ga.getImageLinkUrls().add(url);
						images_ga.getAdNameList().add(name);
					}
					images_ga.setCommonUtils(comUtils);
					images_ga.setOnItemClickListener(images_ga.images_gaOnItemClickListener);
					images_ga.setItemLayout(R.layout.item_image_adapter);
					// init runs only after the lists, click listener and item layout are set.
					images_ga.init(T2Choose4UpkeepDistributorListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "app-user-maintain-list");
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* ***********************************友盟统计************************** */
		MobclickAgent.onResume(this);
		// Without a location the user sees a toast, lat/lng keep their previous values, and the
		// carousel is not resumed.
		if (TextUtils.isEmpty(myApplication.getLocation())) {
			comUtils.showLong("获取当前地理位置失败。。。");
		} else {
			lat = myApplication.getLat();
			lng = myApplication.getLng();
			comUtils.voiceClose();
			/* *********************************广告显示控件，开启轮播********************************/
			if (images_ga != null) {
				images_ga.images_ga_onResume();
			}
		}
	}

	private void initView() {
		// 顶部标题栏控件
		back = (ImageView) findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("维修保养");
		back.setOnClickListener(this);
		rightTV = (TextView) findViewById(R.id.right_tv);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("更换车辆");
		rightTV.setOnClickListener(this);
		//****************************************************************//
		tabMidBtnLayout = (LinearLayout) findViewById(R.id.tabMidBtnLayout);
		tabRightLayout = (LinearLayout) findViewById(R.id.tabRightLayout);
		tabLeftBtn = (Button) findViewById(R.id.tabLeftBtn);
		tabMidBtn = (CheckBox) findViewById(R.id.tabMidBtn);
		tabRightBtn = (CheckBox) findViewById(R.id.tabRightBtn);
		btnConfirm = findViewById(R.id.btnConfirm);
		tabMidBtnLayout.setOnClickListener(this);
		tabRightLayout.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		//****************************************************************//
		if (carLicense != null && carLicense.length() > 0) {
			// The left tab shows the licence plate when one was passed, and the series name
			// otherwise.
			tabLeftBtn.setText(carLicense);
		}else {
			tabLeftBtn.setText(seriesName);
		}
		tabMidBtn.setText(regionName);
	}

	private void initCityList() {
		// 动画 从上往下进入
		animIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_top_in);
		// 动画 从下往上消失
		animOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_top_out);

		// areaLayout is the sliding region panel. shelterLayout is the area outside it, and
		// tapping it closes the panel.
		viewCity = findViewById(R.id.viewCity);
		areaLayout = findViewById(R.id.areaLayout);
		shelterLayout=findViewById(R.id.shelterLayout);
		shelterLayout.setOnClickListener(this);

		// 上层listView
		cityListView1 = (ListView) findViewById(R.id.cityListView1);
		simpleAdapter1 = new CityListView1Adapter(this, cityList1);
		cityListView1.setAdapter(simpleAdapter1);
		cityListView1.setDivider(null);
		cityListView1.setOnItemClickListener(cityListView1OnItemClickListener);

		// 下层listView
		cityListView2 = (ListView) findViewById(R.id.cityListView2);
		simpleAdapter2 = new CityListView2Adapter(this, cityList2);
		cityListView2.setAdapter(simpleAdapter2);
		cityListView2.setDivider(null);
		cityListView2.setOnItemClickListener(cityListView2OnItemClickListener);
		// Loads the first (province) level. The same URL is requested again on a province click,
		// with a different handler that builds the second level.
		Request<String> stringRequest = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("open/region-in-brand-service?service="+service+"&series="+series),
				t2ChooseDistributorListUtils.jsonHandlerCityProvinceByVolley, new VolleyUtils1(comUtils,
						null).errorListener);
		VolleyUtils1.getInstance().add(stringRequest);
	}

	/** 上层listView条目点击事件 */
	private AdapterView.OnItemClickListener cityListView1OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			//--清空第二级城市信息
			cityList2.clear();
			// 标记被选中项
			simpleAdapter1.setSelectPostion(position);
			simpleAdapter1.notifyDataSetChanged();
			// 被点击的省的id与省名缓存
			provinceId = cityList1.get(position).get("id").toString();
			provinceName = cityList1.get(position).get("name");
			// Id "0" is the all-regions entry. It resets the filter, reloads dealers and closes
			// the panel straight away. Any other province keeps the panel open and fetches its
			// cities.
			if (provinceId.equals("0")) {
				tabMidBtn.setText(provinceName);
				region = "0";
				regionName = "全部";
				//-----取服务商--的方法----
				executeVolley();
				hideAreaLayout();
			} else {
				// 填选区域的第二层
				Request<String> stringRequest = new StringRequest(
						Request.Method.GET,
						VolleyUtils1.getAbsoluteUrl("open/region-in-brand-service?service="+service+"&series="+series),
						t2ChooseDistributorListUtils.jsonHandlerCityAreaByVolley,
						new VolleyUtils1(comUtils, null).errorListener);
				VolleyUtils1.getInstance().add(stringRequest);
			}
		}
	};

	/** 下层listView条目点击事件 */
	private AdapterView.OnItemClickListener cityListView2OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// 标记被选中项
			simpleAdapter2.setSelectPostion(position);
			simpleAdapter2.notifyDataSetChanged();
			citySelected = cityList2.get(position).get("name");
			region = cityList2.get(position).get("id");
			// The tab label joins province and city names with no separator, for example "A" + "B"
			// gives "AB". region takes the city's id.
			regionName = provinceName + citySelected;
			tabMidBtn.setText(regionName);
			// Reloads dealers for the new city, then closes the panel.
			executeVolley();
			hideAreaLayout();
		}
	};



	/***********************声明变量**************************/
	public String citySelected;

	public String provinceId = "";
	String provinceName = "";
	/*************************************************************/
	/**
	 * 查询维修经销商列表接口执行方法
	 */
	public void executeVolley() {
		StringBuilder urlSb=new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/dealer-in-region-brand-service"));
				urlSb.append("?");
				// Builds e.g.
				// ".../open/dealer-in-region-brand-service?region=0&series=S&service=V" from the
				// current fields.
				urlSb.append("region=").append(region).append("&");// 筛选区域——要筛选的城市的id
				urlSb.append("series=").append(series).append("&");;
				urlSb.append("service=").append(service);;
				Log.d("urlSb", urlSb.toString());
			// region与regionName是全局变量,先保存起来
			t2ChooseDistributorListUtils.regionCurrent = region;
			t2ChooseDistributorListUtils.regionNameCurrent = regionName;
			// 还原一些变量
			/** 清空分页的集合 */
			dataMapList.clear();
			/** 通知适配器重新赋值绑定 */
			myAdapter.notifyDataSetChanged();
			// The list is emptied and redrawn before the request, so the old dealers vanish while
			// the new ones load.
			QueryStatus = 0;// pulldownview控件的状态值（0=第一次加载数据，2=下拉刷新）
			// Unlike the region requests, the error listener here is given mPullDownView.
			Request<String> stringRequest = new StringRequest(Request.Method.GET, urlSb.toString(),
					t2ChooseDistributorListUtils.jsonHandlerBrandByVolley, new VolleyUtils1(comUtils,
							mPullDownView).errorListener);
			VolleyUtils1.getInstance().add(stringRequest);
	}

	/*************************************************************************/

	/**
	 * 隐藏区域选择控件区域
	 */
	private void hideAreaLayout() {
		// The slide-out animation plays first, and the view is set GONE after 300 ms so the
		// animation can finish. Unchecking tabMidBtn keeps its state in step with the panel, so
		// the next tab tap opens it again.
		areaLayout.startAnimation(animOut);
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				areaLayout.setVisibility(View.GONE);
			}
		}, 300);
		tabMidBtn.setChecked(false);
	}
	/**
	 * 重写返回按钮功能,返回时，区域列表已显示则关闭区域列表,否则关闭本界面
	 */
	@Override
	public void onBackPressed() {
		// Back closes an open region panel before it closes the screen, the same as the back icon.
		if (areaLayout.isShown()) {
			hideAreaLayout();
		} else {
			finish();
		}
	}


	/**
	 * 图标点击事件
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.shelterLayout:
				hideAreaLayout();
				break;
			case R.id.tabMidBtnLayout:// 中间按钮选项卡
				// The checkbox state drives the panel: checked opens it with the slide-in
				// animation, unchecked goes through hideAreaLayout.
				tabMidBtn.toggle();
				if (tabMidBtn.isChecked()) {
					areaLayout.setVisibility(View.VISIBLE);
					areaLayout.startAnimation(animIn);
				}else{
					hideAreaLayout();
				}
				break;
			case R.id.tabRightLayout:// 右边按钮选项卡
				//默认距离排序状态
				tabRightBtn.toggle();
				if (tabRightBtn.isChecked()) {
					// Sorts only the rows already loaded, by the "distance" text with "KM"
					// stripped. For example "1.2KM" vs "3.5KM" gives 1.2 < 3.5 → -1, so the nearer
					// dealer comes first.
					Collections.sort(dataMapList, new Comparator<Map<String, String>>() {
						/** 按照距离从经销商列表由近到远排列*/
						@Override
						public int compare(Map<String, String> lhs, Map<String, String> rhs) {
							// Never returns 0: equal distances, or a missing or non-numeric
							// distance, fall back to -1 here and to 1 in the reverse comparator.
							int compareResult = -1;
							try {
								double distance = Double.parseDouble(lhs
										.get("distance").replace("KM", ""));
								double distance2 = Double.parseDouble(rhs
										.get("distance").replace("KM", ""));
								compareResult = distance > distance2 ? 1 : -1;
							} catch (Exception e) {
							}
							return compareResult;
						}
					});
				} else {
					/** 重写比较方法 按照距离从经销商列表由远到近排列*/
					Collections.sort(dataMapList, new Comparator<Map<String, String>>() {
						@Override
						public int compare(Map<String, String> lhs, Map<String, String> rhs) {
							int compareResult = 1;
							try {
								double distance = Double.parseDouble(lhs
										.get("distance").replace("KM", ""));
								double distance2 = Double.parseDouble(rhs
										.get("distance").replace("KM", ""));
								// The comparison is inverted, so "3.5KM" sorts before "1.2KM".
								compareResult = distance > distance2 ? -1 : 1;
							} catch (Exception e) {
							}
							return compareResult;
						}
					});
				}
				// 排序后通知列表刷新
				myAdapter.notifyDataSetChanged();
				break;
			case R.id.back_iv:// 返回事件
				if (areaLayout.isShown()) {
					hideAreaLayout();
				} else {
					finish();
				}
				break;
			case R.id.right_tv:// 更换车辆按钮
				// "更换车辆" only closes this screen and returns to the previous one, where a car was
				// chosen.
				finish();
				break;
			}
		} catch (Exception e) {
			// Any exception in a click, including from the sorts, is caught and logged so the tap
			// does nothing instead of crashing.
			e.printStackTrace();
		}

	}

	/** 进入下拉刷新的事件 */
	@Override
	public void onRefresh() {
		// Resets paging and reloads the first page through executeVolley with the current region,
		// series and service.
		mPullDownView.notifyDidMore("");
		/** 清空分页的集合 */
		dataMapList.clear();
		/** 通知适配器重新赋值绑定 */
		myAdapter.notifyDataSetChanged();
		/** 调用服务器接口 第一页开始加载数据 */
		pageNo = 0;
		QueryStatus = 2;// 注：控件上拉下来的状态值 0=第一次加载数据
		/**查询维修经销商列表接口执行方法 */
		executeVolley();

	}

	/** 进入上拉加载更多的事件 */
	@Override
	public void onMore() {
		// Loading more sends no request. After 500 ms it calls notifyDidMore and redraws the
		// adapter.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/** 延迟500毫秒调用父类的通知更新 */
				mPullDownView.notifyDidMore("");

				/** 通知适配器重新赋值绑定 */
				myAdapter.notifyDataSetChanged();
			}
		}, 500);
	}

	/**
	 * 将要跳转到维修保养选择时间的Activity
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/** 列表带有头部视图，位置需减一 */
		int index = position - 1;
		try {
			// The list has a header row, so the first dealer at position 1 maps to index 0.
			// Tapping the header gives -1, get throws, and the exception is caught.
			Map<String, String> map = dataMapList.get(index);
			Intent intent = new Intent(T2Choose4UpkeepDistributorListActivity.this,
					T2RepairUpkeepTimingActivity.class);
			// The row's id goes out as "did" and the series as "cxid"/"cxname". These key names
			// must match what T2RepairUpkeepTimingActivity reads.
			intent.putExtra("did", map.get("id"));
			intent.putExtra("cxid", series);
			intent.putExtra("cxname", seriesName);
			intent.putExtra("brandId", brandId);
			intent.putExtra("carLicense", carLicense);
			intent.putExtra("name", map.get("name"));
			intent.putExtra("phone", map.get("phone"));
			intent.putExtra("rating", map.get("rating"));
			intent.putExtra("region", map.get("region"));
			intent.putExtra("address", map.get("address"));
			intent.putExtra("imageUrl", map.get("imageUrl"));
			intent.putExtra("serviceTime", map.get("serviceTime"));
			intent.putExtra("positionLat", map.get("positionLat"));
			intent.putExtra("positionLng", map.get("positionLng"));
			intent.putExtra("distance", map.get("distance"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* *************************************************友盟统计******************************************** */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// voiceOpen here pairs with voiceClose in onResume, which runs only when a location is
		// available. The carousel is paused along with the activity.
		comUtils.voiceOpen();
		/* *********************************广告显示控件********************************/
		if (images_ga != null) {
			images_ga.images_ga_onPause();
		}
	}

}
