/*
 * Shows one car series: its advert images, its models grouped by year, and buttons to request a
 * price or call customer service. On creation it reads the series id and name from the launching
 * intent. It then queues GET requests on the shared Volley queue: one for the series images, one
 * for the model list (parsed by T2CarListDetailUtils), and one for the region at the stored
 * latitude and longitude, whose answer chains into a request for that region's dealers of this
 * series. The year tabs filter models already held and post the result to the UI handler. Dealer
 * results end up in static holders of T2DataContainer and T2ChooseDistributorListUtils and in
 * public fields here.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2CarListDetailUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2ChooseDistributorListUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull-down, row-click and button-click listener, so the overrides below are
 * called by the list view and the bottom buttons.
 */
public class T2CarListDetailActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	/**
	 * cxid is the series id from the intent extra "cxid"; it goes into every series request URL
	 * and keys both the cached result and the per-series dealer map.
	 */
	public String cxid, cxName;
	public GuideGallery images_ga;
	private CommonUtils comUtils = null;
	private T2CarListDetailUtils carListDetailUtils = null;
	private T2CarListDetailActivity act;
	public RadioButton tabBtn1;
	public RadioButton tabBtn2;
	public RadioButton tabBtn3;
	public RadioButton tabBtn4;
	public RadioButton tabBtn5;
	/**
	 * Coordinates are kept as strings and appended to the region URL as they are, so a null value
	 * is sent as the text "null".
	 */
	public String lat, lng;
	private RadioGroup tabRadioGroup;
	private String carListDetailActivityResult = "";
	private View fetchPriceV;
	private View customerServiceV;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_index_basepricequerycar_cardlistdetail);
		comUtils = new CommonUtils(this, null);
		this.setName("SeekCarsModel");
		carListDetailUtils = new T2CarListDetailUtils(comUtils, this, this);
		cxid = getIntent().getStringExtra("cxid");
		cxName = getIntent().getStringExtra("title");
		// The key includes cxid, so each series has its own cached entry, and the default is null
		// when none is stored.
		carListDetailActivityResult = comUtils.getString(
				"carListDetailActivityResult" + cxid, null);
		/**
		 * 标题栏
		 */
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText(cxName);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 顶部切换广告
		 */
		executeVolley4initAdv();
		/**
		 * 年份选择
		 */
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);

		tabBtn1 = (RadioButton) findViewById(R.id.tabBtn1);
		tabBtn2 = (RadioButton) findViewById(R.id.tabBtn2);
		tabBtn3 = (RadioButton) findViewById(R.id.tabBtn3);
		tabBtn4 = (RadioButton) findViewById(R.id.tabBtn4);
		tabBtn5 = (RadioButton) findViewById(R.id.tabBtn5);
		tabRadioGroup
				.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);
		/**
		 * 车型列表
		 */
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		myAdapter = new AdapterUtils(T2CarListDetailActivity.this,
				dataMapList, carListDetailUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// Header and footer are hidden and the refresh and load-more callbacks are empty, so the
		// list changes only through the year tabs and the first load.
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		/**
		 * 底部联系按钮
		 */
		fetchPriceV = findViewById(R.id.fetchPriceV);
		customerServiceV = findViewById(R.id.customerServiceV);
		fetchPriceV.setOnClickListener(this);
		customerServiceV.setOnClickListener(this);
		/**
		 * 初始化车型列表 获取全局变量
		 */
		myApplication = (MyApplication) getApplication();
		lat = myApplication.getLat();
		lng = myApplication.getLng();
		QueryStatus = 0;
		executeVolley();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customerServiceV:
			comUtils.contactYuncarServicer();
			break;
		// Opens the price query screen with no extras, so it does not carry this series.
		case R.id.fetchPriceV:
			// 【获取底价】按钮
			Intent intent = new Intent(getBaseContext(),
					T2BasePriceQueryCarActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Requests the series images and fills the top gallery; parse errors are caught and printed.
	 */
	private void executeVolley4initAdv() {

		StringBuilder urlSb = new StringBuilder(
				VolleyUtils1.getAbsoluteUrl("open/car-brand-images"));
		urlSb.append("?");
		urlSb.append("id=").append(cxid);

		Log.d("urlSb", urlSb.toString());
		StringRequest stringRequestByGet = new StringRequest(
				Request.Method.GET, urlSb.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The placeholder image is hidden before the body is parsed, so it
							// stays hidden even when parsing throws.
							findViewById(R.id.advDefaultImg).setVisibility(
									View.GONE);
							JSONArray jsonArray = new JSONArray(response);
							images_ga = ((GuideGallery) findViewById(R.id.image_wall_gallery));
							// Clearing first keeps a repeated response from appending to the
							// previous slides.
							images_ga.getImageUrls().clear();
							images_ga.getImageLinkUrls().clear();
							images_ga.getAdNameList().clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// optString yields an empty string for a missing key, so such an
								// entry still adds an empty slide URL.
								String imageUrl = jsonObject
										.optString("imageUrl");

								images_ga.getImageUrls().add(imageUrl);
								// Links and names are padded with empty strings so the three lists
								// stay the same length and index i describes the same slide in
								// each.
								images_ga.getImageLinkUrls().add("");
								images_ga.getAdNameList().add("");
							}
							images_ga
									.setItemLayout(R.layout.item_image_adapter4t2);
							images_ga.init(T2CarListDetailActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * Loads the model list for cxid through the shared JSON handler, then starts the region and
	 * dealer chain; the two requests run independently of each other.
	 */
	public void executeVolley() {

		StringBuilder urlSb = new StringBuilder(
				VolleyUtils1.getAbsoluteUrl("open/cars"));
		urlSb.append("?");
		urlSb.append("id=").append(cxid);

		Log.d("urlSb", urlSb.toString());
		StringRequest stringRequestByGet = new StringRequest(
				Request.Method.GET, urlSb.toString(),
				carListDetailUtils.jsonHandlerByVolley, new VolleyUtils1(
						comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(stringRequestByGet);

		/**
		 * 获取经销商
		 */
		executeVolley4Region();
	}

	private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each tab stores its own label text as the selected year before filtering.
			switch (checkedId) {
			case R.id.tabBtn1:
				year = (String) tabBtn1.getText();
				getMapList();
				break;
			case R.id.tabBtn2:
				year = (String) tabBtn2.getText();
				getMapList();
				break;
			case R.id.tabBtn3:
				year = (String) tabBtn3.getText();
				getMapList();
				break;
			case R.id.tabBtn4:
				year = (String) tabBtn4.getText();
				getMapList();
				break;
			case R.id.tabBtn5:
				year = (String) tabBtn5.getText();
				getMapList();
				break;
			}
		}
	};
	/**
	 * Starts empty, so until a tab is checked only a blank key would match in getMapList.
	 */
	private String year = "";

	/**
	 * Collects the "children" rows of every key whose trimmed text equals the trimmed year. For
	 * example, keys " 2015" and "2016" with year "2015 " send the children of " 2015".
	 */
	private void getMapList() {
		List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		// Message what 1 is sent even when nothing matched, in which case it carries an empty
		// list.
		Message msg = mUIHandler.obtainMessage(1);
		Set<String> set = basePriceCarDataMapAll.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String trimmedKey = key.trim();
			if (trimmedKey.equals(year.trim())) {
				List<Map<String, String>> listMap = basePriceCarDataMapAll
						.get(key).get("children");
				for (int i = 0; i < listMap.size(); i++) {
					Map<String, String> map = listMap.get(i);
					dataListCurrentPage.add(map);
				}
			}
		}
		msg.obj = dataListCurrentPage;
		msg.sendToTarget();
		mPullDownView.RefreshComplete();
	}

	/**
	 * The models request has no page parameter, and the year filter works on data already held, so
	 * pulling does nothing here.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is shifted down by one before indexing dataMapList; any lookup
		// failure is caught below, so such a tap does nothing.
		int i = position - 1;
		try {
			Map<String, String> map = dataMapList.get(i);
			// A model row opens the choice of its dealers by hand; RESULT_OK redraws the list.
			if ("1".equals(map.get("layoutStatus"))) {
				Intent intent = new Intent(getBaseContext(), T2ChooseAgencyActivity.class);
				CommonUtils.putExtra(intent, "carId", map.get("id"));
				CommonUtils.putExtra(intent, "site", map.get("imageUrl"));
				CommonUtils.putExtra(intent, "price", map.get("price"));
				CommonUtils.putExtra(intent, "title", map.get("name"));
				CommonUtils.putExtra(intent, "series", cxid);
				CommonUtils.putExtra(intent, "seriesName", cxName);
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Warns when no location is known, then refreshes the coordinates; a region request
		// already sent is not repeated.
		if (TextUtils.isEmpty(myApplication.getLocation())) {
			comUtils.showLong("获取当前地理位置失败。。。");
		}
		lat = myApplication.getLat();
		lng = myApplication.getLng();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code is ignored.
		switch (resultCode) {
		case RESULT_OK:
			myAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the region for the current coordinates and passes the raw answer on through a
	 * static holder.
	 */
	private void executeVolley4Region() {

		StringBuilder urlSb = new StringBuilder(
				VolleyUtils1.getAbsoluteUrl("open/region"));
		urlSb.append("?");
		urlSb.append("lat=").append(lat).append("&");
		urlSb.append("lng=").append(lng);

		Log.d("urlSb", urlSb.toString());
		StringRequest stringRequestByGet = new StringRequest(
				Request.Method.GET, urlSb.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The body is stored statically because region4executeVolley1 reads it
						// from there rather than from a parameter.
						T2DataContainer.regionResponse = s;
						region4executeVolley1();
					}
				}, new VolleyUtils1(comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * Parses the stored region body; with no stored body nothing is requested.
	 */
	private void region4executeVolley1() {

		try {
			String res = T2DataContainer.regionResponse;

			if (res != null) {
				JSONObject regionJson = new JSONObject(res);
				// Missing id or name becomes an empty string, and the dealer request is still sent
				// with it.
				region = regionJson.optString("id");
				regionName = regionJson.optString("name");
				executeVolleyForDealer(region, regionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String region, regionName;

	/**
	 * Fetches the dealers of this series in the region and records their ids for the distributor
	 * screen.
	 */
	private void executeVolleyForDealer(final String region,
			final String regionName) {

		String service = "CAR_NEW";
		StringBuilder urlSb = new StringBuilder(
				VolleyUtils1
						.getAbsoluteUrl("open/dealer-in-region-brand-service"));
		urlSb.append("?");
		urlSb.append("region=").append(region).append("&");
		urlSb.append("series=").append(cxid).append("&");
		urlSb.append("service=").append(service);

		Log.d("urlSb", urlSb.toString());
		StringRequest stringRequestByGet = new StringRequest(
				Request.Method.GET, urlSb.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONArray regionArray = new JSONArray(s);
							int len = regionArray.length();

							// The per-series map from region key to dealer ids is created on first
							// use and shared through T2DataContainer.
							Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCXSelected
									.get(cxid);
							if (dealersByRegionSelected == null) {
								dealersByRegionSelected = new HashMap<String, List<String>>();
								T2DataContainer.dealersByCXSelected.put(cxid,
										dealersByRegionSelected);
							}
							// One list object is put into the map on the first dealer, and later
							// ids extend that same list. A key already present keeps its earlier
							// list, and zero dealers store nothing.
							List<String> dealers = new ArrayList<String>();

							// Reused builder is emptied first; ids 7 and 9 give "dealers:[7,9]",
							// and no dealers give "dealers:[]".
							dealersSB.setLength(0);
							dealersSB.append("dealers:[");
							for (int i = 0; i < len; i++) {
								String dealerId = regionArray.optJSONObject(i)
										.optString("id");
								dealersSB.append(dealerId).append(",");
								// The current region is set only when at least one dealer comes
								// back.
								T2ChooseDistributorListUtils.regionCurrent = region;
								T2ChooseDistributorListUtils.regionNameCurrent = regionName;
								dealers.add(dealerId);
								String regionKey = region + "##" + regionName
										+ "全部";
								if (!dealersByRegionSelected
										.containsKey(regionKey)) {
									dealersByRegionSelected.put(regionKey,
											dealers);
								}
							}
							// 去掉末尾多余的逗号
							int lastComma = dealersSB.lastIndexOf(",");
							if (lastComma >= 0) {
								dealersSB.deleteCharAt(lastComma);
							}
							dealersSB.append("]");
							// The dealer count is kept as a string alongside the joined id text.
							dealersLen = String.valueOf(len);
							dealerStr = dealersSB.toString();

							Log.d("-----b", T2DataContainer.dealersByCXSelected
									+ "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * Filled by the dealer response, so these stay at their initial values until it arrives.
	 */
	public StringBuilder dealersSB = new StringBuilder("");
	public String dealersLen = null;
	public String dealerStr = null;
}
