/*
 * Shows a paged, pull-to-refresh list of service dealers that can be filtered by region, service
 * type and brand. onCreate wires the views and requests the option lists for the three filter
 * panels. onResume refreshes once a location is known. Each filter pick stores its code in a
 * public field and calls onRefresh, which clears the list and reaches executeVolley, where the GET
 * URL is built from those fields; the utility object's listeners take each response. When the
 * screen is opened with coupon JSON, the coupon's services and series fill in for service or brand
 * filters that are left unset.
 */
package cn.renlero.T2.dealer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renlero.MainTabActivity;
import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.T2.dealer.utils.T2DealerListUtils;
import cn.renlero.myInfo.utils.CityListView1Adapter;
import cn.renlero.myInfo.utils.CityListView2Adapter;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.midenix.pulldown.PullDownView.OnPullDownListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own pull-down listener, the item-click listener for the dealer list, and the
 * click listener for the back icon, the three tab layouts and the shelter view.
 */
public class T2DealerListActivity extends PullDownActivity implements
		OnPullDownListener, OnItemClickListener, OnClickListener {

	private ImageView back;
	private TextView title;

	/**
	 * When this equals "index", back switches the main tab host to tab 0 instead of finishing.
	 */
	private String from;
	private CommonUtils comUtils;
	// 查询过滤参数
	private View viewCity, viewBrand, areaLayout, brandLayout, serviceLayout, shelterLayout;
	public String citySelected, brandSelected, serviceSelected;

	public MyApplication myApplication;
	public String lat, lng;

	// 地区查询
	private ListView cityListView1, cityListView2;

	public CityListView1Adapter simpleAdapter1;
	public CityListView2Adapter simpleAdapter2;
	/**
	 * Parsed from the "id" of the first-level row picked in the region or brand panel; 0 selects
	 * the all-regions or all-brands branch.
	 */
	public int provinceId, brandId;

	private CheckBox tabLeftBtn;
	private CheckBox tabMidBtn;
	private CheckBox tabRightBtn;
	private LinearLayout tabLeftBtnLayout;
	private LinearLayout tabMidBtnLayout;
	private LinearLayout tabRightLayout;

	/**
	 * Raw JSON extra; null or empty means no coupon restriction, and executeVolley then sends
	 * service and brand unchanged.
	 */
	public String filterFromMyTicketDetails;
	/**
	 * Comma-joined lists built by initFilterFromMyTicketDetails; they stay null when the extra is
	 * absent or fails to parse.
	 */
	public String couponSeriesIds;
	public String couponDealerIds;
	public String couponServices;

	private T2DealerListUtils t2DealerListUtils = null;

	public String region = "";// 地区编码
	public String regionName = "";// 地区名称
	public String serviceName = "";// 维修类型编码
	public String serviceText = "";// 维修类型名称
	public String brandCXId = "";// 车型编码
	public String brandCXName = "";// 车型名称

	public List<Map<String, String>> cityList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> cityList2 = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> brandList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> brandList2 = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> serviceList = new ArrayList<Map<String, String>>();

	/**
	 * Loaded once in initView and shared by all three panels, so the panels reuse the same
	 * slide-in and slide-out Animation objects.
	 */
	Animation animIn = null;
	Animation animOut = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_dealer_list);
		comUtils = new CommonUtils(this, null);
		setName("ServiceNet");

		// 查询工具 设置接口返回的多种数据的解析结果放入视图
		t2DealerListUtils = new T2DealerListUtils(comUtils, this);
		// The application object supplies the location that onResume checks before it queries.
		myApplication = (MyApplication) getApplication();

		from = CommonUtils.getExtra(getIntent(), "from");
		initFilterFromMyTicketDetails();
		initView();
		// initCityList looks up the area, service, brand and shelter views that onClick,
		// onBackPressed and the hide methods use. This call and the two after it each send a
		// request whose listener comes from t2DealerListUtils, so that object has to be created
		// first.
		initCityList();
		initBrandList();
		initServiceList();
		// 下拉刷新部分
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		// The dealer list comes from the pull-down view; with its header shown, row positions run
		// one ahead of dataMapList indices (see onItemClick).
		mListView = this.mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The adapter is backed by dataMapList, so clearing that list and calling
		// notifyDataSetChanged is how onRefresh empties the screen.
		myAdapter = new AdapterUtils(this, dataMapList,
				t2DealerListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		// 启用自动加载更多
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

	}

	/**
	 * Parses the coupon JSON into three comma-joined strings. Only each service object's "name" is
	 * kept, so couponServices [{"name":"a"},{"name":"b"}] becomes "a,b".
	 */
	private void initFilterFromMyTicketDetails() {
		filterFromMyTicketDetails = CommonUtils.getExtra(getIntent(),
				"filterFromMyTicketDetails");
		Log.d("filterFromMyTicket", "S:" + filterFromMyTicketDetails);
		if (filterFromMyTicketDetails != null
				&& !filterFromMyTicketDetails.equals("")) {
			try {
				StringBuilder sb = new StringBuilder();
				JSONObject Root1 = new JSONObject(filterFromMyTicketDetails);

				sb.setLength(0);
				JSONArray ary1 = Root1.optJSONArray("couponServices");
				for (int i = 0; i < ary1.length(); i++) {
					JSONObject object = ary1.optJSONObject(i);
					String name = object.optString("name");
					String text = object.optString("text");
					sb.append(name).append(",");

				}
				// Drops the trailing comma; an empty array leaves the string "".
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				couponServices = sb.toString();

				// setLength(0) reuses one builder for all three lists, so each result starts
				// empty.
				sb.setLength(0);
				JSONArray ary2 = Root1.optJSONArray("couponDealerIds");
				for (int i = 0; i < ary2.length(); i++) {
					sb.append(ary2.optString(i)).append(",");
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				couponDealerIds = sb.toString();

				sb.setLength(0);
				JSONArray ary3 = Root1.optJSONArray("couponSeriesIds");
				for (int i = 0; i < ary3.length(); i++) {
					sb.append(ary3.optString(i)).append(",");
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				couponSeriesIds = sb.toString();

				Log.d("couponServices", this.couponServices);
				Log.d("couponDealerIds", this.couponDealerIds);
				Log.d("couponSeriesIds", this.couponSeriesIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every resume starts a fresh page-1 query, but only when the application has a location;
	 * otherwise a toast is shown and the list is left as it is.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (TextUtils.isEmpty(myApplication.getLocation())) {
			comUtils.showLong("获取当前地理位置失败。。。");
		} else {
			lat = myApplication.getLat();
			lng = myApplication.getLng();
			onRefresh();
		}
	}

	/**
	 * Sets the title and back icon, and routes clicks on the tab layouts rather than on the
	 * checkboxes; onClick toggles each checkbox itself.
	 */
	private void initView() {

		animIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_top_in);// 下滑进入 显示
		animOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_top_out);// 上滑出去 隐藏

		back = (ImageView) findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("服务网点");
		back.setOnClickListener(this);

		tabLeftBtnLayout = (LinearLayout) this
				.findViewById(R.id.tabLeftBtnLayout);
		tabMidBtnLayout = (LinearLayout) this.findViewById(R.id.tabMidBtnLayout);
		tabRightLayout = (LinearLayout) this.findViewById(R.id.tabRightLayout);

		tabLeftBtn = (CheckBox) this.findViewById(R.id.tabLeftBtn);
		tabMidBtn = (CheckBox) this.findViewById(R.id.tabMidBtn);
		tabRightBtn = (CheckBox) this.findViewById(R.id.tabRightBtn);

		tabLeftBtnLayout.setOnClickListener(this);
		tabMidBtnLayout.setOnClickListener(this);
		tabRightLayout.setOnClickListener(this);

	}

	// 网络查询
	public void executeVolley() {
		// Marks the view incomplete before it sends. onMore checks isComplete, so no next page is
		// requested while this one is in flight.
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		mPullDownView.setIsComplete(false);

		// The URL is built inside the delayed runnable, so it reads region, serviceName and
		// brandCXId as they are 500 ms after the call, not at the moment of the call.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StringBuilder urlSb = new StringBuilder(
						VolleyUtils1
								.getAbsoluteUrl("miscellaneous/services-dealer"));
				urlSb.append("?");

				urlSb.append("region=").append(region).append("&");

				// Without coupon JSON, service and brand go out as they are. With it, a value of
				// "" or "0" falls back to the coupon list: serviceName "0" with couponServices
				// "3,5" sends service=3,5, while a chosen serviceName "7" sends service=7.
				if (filterFromMyTicketDetails == null
						|| filterFromMyTicketDetails.equals("")) {
					urlSb.append("service=").append(serviceName).append("&");
					urlSb.append("brand=").append(brandCXId).append("&");
				} else {
					// 从有优惠券的页面
					if (serviceName.equals("") || serviceName.equals("0")) {
						urlSb.append("service=").append(couponServices)
								.append("&");
					} else {
						urlSb.append("service=").append(serviceName)
								.append("&");
					}

					if (brandCXId.equals("") || brandCXId.equals("0")) {
						urlSb.append("brand=").append(couponSeriesIds)
								.append("&");
					} else {
						urlSb.append("brand=").append(brandCXId).append("&");
					}
				}

				// The page is one past pageNo, so after onRefresh resets pageNo to 0 the first
				// request asks for page=1.
				urlSb.append("page=").append(String.valueOf(pageNo + 1));

				Log.d("urlSb", urlSb.toString());

				Request<String> stringRequestByGet = new StringRequest(
						Method.GET, urlSb.toString(),
						t2DealerListUtils.jsonHandlerByVolley,
						new VolleyUtils1(comUtils, mPullDownView).errorListener) {
					// All requests in this class send the same shared header map from
					// VolleyUtils1.
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return VolleyUtils1.getHeaders4String;
					};
				};

				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	/**
	 * The shelter is hidden at once, but the panel stays VISIBLE for 300 ms so the slide-out
	 * animation can play before it becomes GONE. Unchecking the tab keeps the next tap's toggle in
	 * step.
	 */
	private void hideAreaLayout() {
		shelterLayout.setVisibility(View.GONE);
		areaLayout.startAnimation(animOut);
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				areaLayout.setVisibility(View.GONE);
			}
		}, 300);
		tabLeftBtn.setChecked(false);
	}

	private void hideServiceLayout() {
		shelterLayout.setVisibility(View.GONE);
		serviceLayout.startAnimation(animOut);
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				serviceLayout.setVisibility(View.GONE);
			}
		}, 300);
		tabMidBtn.setChecked(false);
	}

	private void hideBrandLayout() {
		shelterLayout.setVisibility(View.GONE);
		brandLayout.startAnimation(animOut);
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				brandLayout.setVisibility(View.GONE);
			}
		}, 300);
		tabRightBtn.setChecked(false);
	}

	@Override
	public void onBackPressed() {
		// Closes at most one open panel per press, checking area, then service, then brand. Only
		// when none is shown does it leave the screen.
		if (areaLayout.isShown()) {
			hideAreaLayout();
		} else if (serviceLayout.isShown()) {
			hideServiceLayout();
		} else if (brandLayout.isShown()) {
			hideBrandLayout();
		} else {
			if ("index".equals(from)) {// 从别的tab来的才需要切换到其他tab
				MainTabActivity.btn0.setChecked(true);
				MainTabActivity.mTabHost.setCurrentTab(0);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Tapping the dim shelter behind a panel closes every panel that is open.
			case R.id.shelterLayout:
				if (areaLayout.isShown()) {
					hideAreaLayout();
				}
				if (serviceLayout.isShown()) {
					hideServiceLayout();
				}
				if (brandLayout.isShown()) {
					hideBrandLayout();
				}
				break;
			// Each tab works as a toggle. Opening its panel hides the other two and shows the
			// shelter, so at most one panel is open at a time.
			case R.id.tabMidBtnLayout:
				tabMidBtn.toggle();
				if (tabMidBtn.isChecked()) {
					// The service options are fetched again on every opening, because they depend
					// on the current region and brand.
					execute4initServiceList();
					serviceLayout.setVisibility(View.VISIBLE);
					serviceLayout.startAnimation(animIn);

					if (brandLayout.isShown()) {
						hideBrandLayout();
					}
					if (areaLayout.isShown()) {
						hideAreaLayout();
					}
					shelterLayout.setVisibility(View.VISIBLE);
				} else {
					hideServiceLayout();
				}
				break;
			case R.id.tabRightLayout:
				tabRightBtn.toggle();
				if (tabRightBtn.isChecked()) {
					// The brand options are also fetched again on every opening, for the current
					// region.
					execute4initBrandList();
					brandLayout.setVisibility(View.VISIBLE);
					brandLayout.startAnimation(animIn);

					if (areaLayout.isShown()) {
						hideAreaLayout();
					}
					if (serviceLayout.isShown()) {
						hideServiceLayout();
					}
					shelterLayout.setVisibility(View.VISIBLE);
				} else {
					hideBrandLayout();
				}
				break;
			// The area panel uses the region list loaded once in initCityList and sends no request
			// here.
			case R.id.tabLeftBtnLayout:
				tabLeftBtn.toggle();
				if (tabLeftBtn.isChecked()) {
					areaLayout.setVisibility(View.VISIBLE);
					areaLayout.startAnimation(animIn);

					if (brandLayout.isShown()) {
						hideBrandLayout();
					}
					if (serviceLayout.isShown()) {
						hideServiceLayout();
					}
					shelterLayout.setVisibility(View.VISIBLE);
				} else {
					hideAreaLayout();
				}
				break;

			// Same order of steps as onBackPressed, so the back icon and the system back key
			// behave the same way.
			case R.id.back_iv:
				if (areaLayout.isShown()) {
					hideAreaLayout();
				} else if (serviceLayout.isShown()) {
					hideServiceLayout();
				} else if (brandLayout.isShown()) {
					hideBrandLayout();
				} else {
					if ("index".equals(from)) {// 从别的tab来的才需要切换到其他tab
						MainTabActivity.btn0.setChecked(true);
						MainTabActivity.mTabHost.setCurrentTab(0);
					} else {
						finish();
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新接口
	@Override
	public void onRefresh() {
		// Clears any footer message, empties the list, and resets paging before a new query.
		// QueryStatus 2 marks a refresh here, where onMore sets 1.
		mPullDownView.notifyDidMore("");
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 0;
		QueryStatus = 2;
		executeVolley();
	}

	@Override
	public void onMore() {
		// 上拉加载更多：上次查询完成且还有下一页时才执行网络查询
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms later and does nothing while a query is still incomplete. With no
				// next page it only shows the end-of-data message.
				if (mPullDownView.isComplete()) {
					if (!hasNextPage) {
						mPullDownView.notifyDidMore("没有要加载的数据了");
					} else {
						QueryStatus = 1;
						executeVolley();
					}
				}
			}
		}, 500);
	}

	// Listview的item事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting one maps the tapped row onto dataMapList, so row 1 gives element 0. An index
		// outside the list throws, and the catch swallows it.
		position = position - 1;
		try {
			Map<String, String> map = dataMapList.get(position);
			Intent intent = new Intent(this, T2DealerDetailsActivity.class);
			// Each value is passed as a string extra taken from the same key in the row map; a key
			// the map lacks is sent as null.
			intent.putExtra("did", map.get("id"));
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
			intent.putExtra("serviceString", map.get("serviceString"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// ========================================================================
	private void initServiceList() {
		// Sets up the service panel and loads its options right away.
		serviceListView = (ListView) findViewById(R.id.serviceListView);
		servicesimpleAdapter = new CityListView2Adapter(this, serviceList);
		serviceListView.setAdapter(servicesimpleAdapter);
		serviceListView.setDivider(null);
		serviceListView.setOnItemClickListener(serviceListViewOnItemClickListener);
		execute4initServiceList();
	}

	/**
	 * region and brandCXId are placed raw into the query string, so the options match the filters
	 * current at the time of the call.
	 */
	private void execute4initServiceList() {
		Request<String> stringRequestByGet = new StringRequest(
				Method.GET,
				VolleyUtils1.getAbsoluteUrl("miscellaneous/services?region="
						+ this.region + "&brand=" + brandCXId),
				t2DealerListUtils.jsonHandlerServiceByVolley,
				new VolleyUtils1(comUtils, null).errorListener) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return VolleyUtils1.getHeaders4String;
			};
		};
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * Holds the service panel's list view; it is assigned in initServiceList.
	 */
	private ListView serviceListView;
	public CityListView2Adapter servicesimpleAdapter;

	/** 服务列表的事件监听 **/
	private OnItemClickListener serviceListViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Highlights the picked service and stores its "id" as the filter code and its "name"
			// as the tab label.
			servicesimpleAdapter.setSelectPostion(position);
			servicesimpleAdapter.notifyDataSetChanged();

			serviceName = serviceList.get(position).get("id");// 或者code
			serviceText = serviceList.get(position).get("name");
			tabRightLayout.setClickable(true);
			tabRightBtn.setTextColor(0xff222222);
			// A new service resets the brand filter to "0", the all-brands value, and enables the
			// brand tab again. It is disabled once more below when the row says ignoreBrand is
			// "true".
			T2DealerListActivity.this.brandCXId = "0";
			T2DealerListActivity.this.brandCXName = "全品牌";
			tabRightBtn.setText(brandCXName);

			String ignoreBrand = serviceList.get(position).get("ignoreBrand");
			Log.d("ignoreBrand", "" + ignoreBrand);

			// 该服务不区分品牌时禁用品牌筛选
			if (ignoreBrand != null && ignoreBrand.equals("true")) {
				tabRightLayout.setClickable(false);
				tabRightBtn.setTextColor(Color.GRAY);
			}

			tabMidBtn.setText(serviceText);
			// The refresh runs before the panels close; it reads the new serviceName and the reset
			// brandCXId.
			onRefresh();

			if (areaLayout.isShown()) {
				hideAreaLayout();
			}
			if (brandLayout.isShown()) {
				hideBrandLayout();
			}
			if (serviceLayout.isShown()) {
				hideServiceLayout();
			}
		}
	};

	// ========================================================================
	// 品牌查询
	private void initBrandList() {

		// Sets up the two-level brand panel: the first list holds brands and the second holds the
		// series of the brand picked in the first.
		viewBrand = findViewById(R.id.viewBrand);

		brandListView1 = (ListView) findViewById(R.id.brandListView1);
		brandsimpleAdapter1 = new CityListView1Adapter(this, brandList1);
		brandListView1.setAdapter(brandsimpleAdapter1);
		brandListView1.setDivider(null);
		brandListView1.setOnItemClickListener(brandListView1OnItemClickListener);

		brandListView2 = (ListView) findViewById(R.id.brandListView2);
		brandsimpleAdapter2 = new CityListView2Adapter(this, brandList2);
		brandListView2.setAdapter(brandsimpleAdapter2);
		brandListView2.setDivider(null);
		brandListView2.setOnItemClickListener(brandListView2OnItemClickListener);

		execute4initBrandList();
	}

	/**
	 * The brand options depend only on the region, which is placed raw into the query.
	 */
	private void execute4initBrandList() {
		Request<String> stringRequestByGet = new StringRequest(
				Method.GET,
				VolleyUtils1
						.getAbsoluteUrl("miscellaneous/services-brand?region="
								+ this.region),
				t2DealerListUtils.jsonHandlerBrandByVolley,
				new VolleyUtils1(comUtils, null).errorListener) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return VolleyUtils1.getHeaders4String;
			};
		};
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * The two list views of the brand panel, assigned in initBrandList.
	 */
	private ListView brandListView1, brandListView2;// 品牌系列
	public CityListView1Adapter brandsimpleAdapter1;
	public CityListView2Adapter brandsimpleAdapter2;

	public String brandName = "";// 品牌名称
	/** ListView1的事件监听 **/
	private OnItemClickListener brandListView1OnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears the series list before anything is loaded for the new brand. The "id" must be
			// an integer string, because parseInt sits outside any catch.
			brandList2.clear();
			brandsimpleAdapter1.setSelectPostion(position);
			brandsimpleAdapter1.notifyDataSetChanged();
			brandId = Integer.parseInt(brandList1.get(position).get("id")
					.toString());
			brandName = brandList1.get(position).get("name");
			// Id 0 applies the all-brands filter at once and refreshes. Any other id requests the
			// series list for the region and keeps brandId and brandName for the second-level
			// click.
			if (brandId == 0) {
				tabRightBtn.setText(brandName);
				brandCXId = "0";
				brandCXName = "全品牌";
				onRefresh();
				if (areaLayout.isShown()) {
					hideAreaLayout();
				}
				if (brandLayout.isShown()) {
					hideBrandLayout();
				}
				if (serviceLayout.isShown()) {
					hideServiceLayout();
				}
			} else {
				// 执行网络查询
				Request<String> stringRequestByGet = new StringRequest(
						Method.GET,
						VolleyUtils1
								.getAbsoluteUrl("miscellaneous/services-brand?region="
										+ region),
						t2DealerListUtils.jsonHandlerBrandCXByVolley,
						new VolleyUtils1(comUtils, null).errorListener) {
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return VolleyUtils1.getHeaders4String;
					};
				};
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}
	};

	/** ListView2的事件监听 **/
	private OnItemClickListener brandListView2OnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			brandsimpleAdapter2.setSelectPostion(position);
			brandsimpleAdapter2.notifyDataSetChanged();

			// The series "id" becomes brandCXId. The label gets the brand prefix unless the series
			// name equals the brand name, so brand "A" with series "B" shows "AB", and "A" with
			// "A" shows "A".
			brandSelected = brandList2.get(position).get("name");
			brandCXId = brandList2.get(position).get("id");
			brandCXName = brandSelected;
			if (!brandName.equals(brandSelected)) {
				brandCXName = brandName + brandCXName;
			}
			tabRightBtn.setText(brandCXName);
			onRefresh();
			if (areaLayout.isShown()) {
				hideAreaLayout();
			}
			if (brandLayout.isShown()) {
				hideBrandLayout();
			}
			if (serviceLayout.isShown()) {
				hideServiceLayout();
			}
		}
	};

	// ========================================================================
	// 地区查询
	// ========================================================================

	// 编辑查询城市服务网点
	private void initCityList() {
		// Collects the panel and shelter views that the rest of the class uses, then requests the
		// province list for the first column.
		viewCity = findViewById(R.id.viewCity);
		areaLayout = findViewById(R.id.areaLayout);
		serviceLayout = findViewById(R.id.serviceLayout);
		brandLayout = findViewById(R.id.brandLayout);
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

		Request<String> stringRequestByGet = new StringRequest(
				Method.GET,
				VolleyUtils1
						.getAbsoluteUrl("miscellaneous/services-region"),
				t2DealerListUtils.jsonHandlerCityProvinceByVolley,
				new VolleyUtils1(comUtils, null).errorListener) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return VolleyUtils1.getHeaders4String;
			};
		};
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	public String provinceName = "";
	private OnItemClickListener cityListView1OnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same two-level pattern as the brand panel: the city list is cleared, and the
			// province "id" must parse as an integer.
			cityList2.clear();
			simpleAdapter1.setSelectPostion(position);
			simpleAdapter1.notifyDataSetChanged();
			provinceId = Integer.parseInt(cityList1.get(position).get("id")
					.toString());
			provinceName = cityList1.get(position).get("name");
			// Id 0 sets region "0" (all regions), refreshes, and closes the panels. Any other id
			// requests the cities for the second column.
			if (provinceId == 0) {
				tabLeftBtn.setText(provinceName);
				region = "0";
				regionName = "全国";
				onRefresh();
				if (areaLayout.isShown()) {
					hideAreaLayout();
				}
				if (brandLayout.isShown()) {
					hideBrandLayout();
				}
				if (serviceLayout.isShown()) {
					hideServiceLayout();
				}

				// Changing region resets the brand to "0" and the service to "", since both option
				// lists are fetched per region.
				tabRightLayout.setClickable(true);
				T2DealerListActivity.this.brandCXId = "0";
				T2DealerListActivity.this.brandCXName = "全品牌";
				tabRightBtn.setText(brandCXName);

				T2DealerListActivity.this.serviceName = "";
				T2DealerListActivity.this.serviceText = "全服务";
				tabMidBtn.setText(serviceText);
			} else {
				// 执行网络查询
				Request<String> stringRequestByGet = new StringRequest(
						Method.GET,
						VolleyUtils1
								.getAbsoluteUrl("miscellaneous/services-region"),
						t2DealerListUtils.jsonHandlerCityAreaByVolley,
						new VolleyUtils1(comUtils, null).errorListener) {
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return VolleyUtils1.getHeaders4String;
					};
				};
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}
	};

	private OnItemClickListener cityListView2OnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			simpleAdapter2.setSelectPostion(position);
			simpleAdapter2.notifyDataSetChanged();
			// The city "id" becomes the region code. The label is prefixed with the province
			// unless the two names match, so province "P" with city "C" shows "PC".
			citySelected = cityList2.get(position).get("name");// 或者code
			region = cityList2.get(position).get("id");// 或者code
			regionName = citySelected;
			if (!provinceName.equals(citySelected)) {
				regionName = provinceName + citySelected;
			}

			tabLeftBtn.setText(regionName);
			onRefresh();
			if (areaLayout.isShown()) {
				hideAreaLayout();
			}
			if (brandLayout.isShown()) {
				hideBrandLayout();
			}
			if (serviceLayout.isShown()) {
				hideServiceLayout();
			}

			// The refresh above has already read these old brand and service values; they are
			// reset only afterward, for later queries and for the panels when they are next
			// opened.
			tabRightLayout.setClickable(true);
			T2DealerListActivity.this.brandCXId = "0";
			T2DealerListActivity.this.brandCXName = "全品牌";
			tabRightBtn.setText(brandCXName);

			T2DealerListActivity.this.serviceName = "";
			T2DealerListActivity.this.serviceText = "全服务";
			tabMidBtn.setText(serviceText);
		}
	};

}
