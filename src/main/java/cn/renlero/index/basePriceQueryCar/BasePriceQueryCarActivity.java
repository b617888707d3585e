/*
 * Shows a searchable brand list grouped by letter. Tapping a brand slides in a right panel whose
 * pull-down list loads that brand's car series page by page. Poplulate sorts and groups brand maps
 * off the UI thread, then rebuilds the pinned-header adapter. ListFilter matches brands by letter
 * prefix and hands its result to Poplulate. The shared position field ties a brand tap to
 * initCondition, which adds that brand's bid to every series request. A series tap opens a detail
 * or facilitator screen, or returns the series as the activity result, depending on the "type"
 * extra.
 */
package cn.renlero.index.basePriceQueryCar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.utils.BasePriceQueryCarUtils;
import cn.renlero.index.repairUpkeep.FacilitatorListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.utils.view.SwipeBackLayout;

import com.example.listviewfilter.PinnedHeaderAdapter;
import com.example.listviewfilter.ui.IndexBarView;
import com.example.listviewfilter.ui.PinnedHeaderListView;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Several members used here are not declared in this class, so they come from PullDownActivity:
 * mPullDownView, mListView, dataMapList, myAdapter, pdata, pageNo, hasNextPage, QueryStatus and
 * mUIHandler. The brand list and the series list share them with the result handlers in
 * BasePriceQueryCarUtils.
 */
public class BasePriceQueryCarActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	// 品牌、车系数据处理
	private BasePriceQueryCarUtils basePriceQueryCarUtils = null;
	// 品牌url
	private String URL = "method=carsBrand";
	// 车系url
	private String carsXiUrl = "method=carsXi";

	// 品牌对象
	public ArrayList<Map<String, String>> mItems;
	public EditText mSearchView;

	ProgressBar mLoadingView;
	PinnedHeaderListView mListViewPinnedHeader;
	PinnedHeaderAdapter mAdaptor;
	TextView mEmptyView;
	/**
	 * These three lists are kept parallel. mListItems holds display strings: a bare letter for
	 * each section row, and letter plus title for each brand row. mListSectionPos holds the
	 * indexes of the section rows. mListMapItems holds one map per row at the same index.
	 */
	public ArrayList<String> mListItems;
	public ArrayList<Integer> mListSectionPos;
	public ArrayList<Map<String, String>> mListMapItems;
	// 车系右边选择框
	private SwipeBackLayout rightLayout;
	/**
	 * Used to slide the series panel in when it opens and out when it closes.
	 */
	private Animation animIn;
	private Animation animOut;

	/**
	 * A cached brand response read from CommonUtils storage and passed along with the brand
	 * request.
	 */
	private String basePriceQueryCarActivityResult;

	private CommonUtils comUtils;

	public TextView car_name;
	private ImageView back;
	private TextView title;

	public Bundle savedInstanceState;

	public static ListView car_list;
	// 1、品牌找车 2、维修保养 3、请选择车系
	public int type = 0;
	// 维修保养时传递的参数
	public int yh = 0;
	// 点击位置
	public int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);

		comUtils = new CommonUtils(this, null);
		basePriceQueryCarUtils = new BasePriceQueryCarUtils(comUtils, this);
		basePriceQueryCarActivityResult = comUtils.getString(
				"basePriceQueryCarActivityResult", null);

		//接收类型
		if(CommonUtils.getExtra(getIntent(), "type").equals("")){
			// An empty or absent extra means 0. Any other value must parse as an int, or parseInt
			// throws NumberFormatException.
			type = 0;
		}else{
		   type = Integer.parseInt(CommonUtils.getExtra(getIntent(), "type"));
		}
		//类型为维修保养的时候，取出其中的修理厂或者养护厂
		if(CommonUtils.getExtra(getIntent(), "yh").equals("")){
			yh = 0;
		}else{
			yh = Integer.parseInt(CommonUtils.getExtra(getIntent(), "yh"));
		}
		
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);

		back.setVisibility(View.VISIBLE);

		// Types other than 1 to 3 leave the title text set by the layout.
		switch (type) {
		case 1:
			title.setText("品牌找车");
			break;
		case 2:
			title.setText("维修保养");
			break;
		case 3:
			title.setText("请选择车系");
			break;
		}
		back.setOnClickListener(onClickListener);
		
		rightLayout = (SwipeBackLayout) findViewById(R.id.rightLayout);
		// This must run before onPostCreate, which attaches the search watcher to mSearchView.
		setupViews();

		// 初始化品牌列表对象
		mItems = new ArrayList<Map<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<String>();
		mListMapItems = new ArrayList<Map<String, String>>();
		this.savedInstanceState = savedInstanceState;

		// The request carries nowtime plus a va value computed from the same method string and
		// time, so both must come from one getNowTime call.
		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(URL, nowtime);
		Properties pdata = new Properties();
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		HttpClientUtils.post(URL, pdata, comUtils, false,
				basePriceQueryCarUtils.carsBrandJsonResultHandler,
				basePriceQueryCarActivityResult);

		// 加载动画
		animIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_in);
		animOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_out);

		//车系列表
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		myAdapter = new AdapterUtils(this, dataMapList,
				basePriceQueryCarUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setHideHeader();
	}

	@Override
	public void initCondition() {
		super.initCondition();
		//初始化获取车系列表的url
		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(carsXiUrl, nowtime);
		// position indexes mListMapItems, so it must point at a brand row. Section header maps
		// hold only "letter" and "title", with no "bid".
		pdata.put("bid", mListMapItems.get(position).get("bid")
				.toString());
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
	}
	
	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		// The reload runs after a 1000 ms delay. The cache key is suffixed with the brand
		// position, so position 4 reads "basePriceQueryCarCarsXiActivityResult4".
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String basePriceQueryCarCarsXiActivityResult = comUtils
						.getString(
								"basePriceQueryCarCarsXiActivityResult"
										+ position, null);
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				// Paging restarts from 0. QueryStatus 2 marks this as a refresh, unlike onMore,
				// which sets 1 before the same handler runs.
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(carsXiUrl, pdata, comUtils, false,
						basePriceQueryCarUtils.carsXiJsonResultHandler,
						basePriceQueryCarCarsXiActivityResult);
			}
		}, 1 * 1000);
	}

	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// When the last page has been reached, only the footer message changes and no
				// request is sent.
				if (hasNextPage == false) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus = 1;
					// Unlike onRefresh and the brand tap, load-more passes no cached result.
					HttpClientUtils.post(carsXiUrl, pdata, comUtils, false,
							basePriceQueryCarUtils.carsXiJsonResultHandler);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// List rows are offset by one, so row 1 maps to dataMapList[0]. Row 0 or any bad index
			// throws, and the catch below prints the exception.
			Map<String, String> map = dataMapList.get(position - 1);

			String title = map.get("title");
			String cxid = map.get("cxid");

			Log.d("车系名称", title);
			Log.d("车系id", cxid);

			Intent intent =null;
			
			// Any type other than 1, 2 or 3 leaves intent null, so the tap does nothing.
			switch (type) {
			case 1:
				intent = new Intent(getBaseContext(),CarListDetailActivity.class);
				break;
			case 2:
				intent = new Intent(getBaseContext(),FacilitatorListActivity.class);
				CommonUtils.putExtra(intent, "yh", String.valueOf(yh));
				break;
			case 3:
				intent = new Intent();
				break;
			}
			
			if (intent != null) {
				
				intent.putExtra("title", title);
				intent.putExtra("cxid", cxid);

				// For type 3 the caller gets RESULT_OK with "title" and "cxid", and this screen
				// closes.
				if(type == 3){
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
				   startActivity(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一界面
			case R.id.back_iv:
				// The back icon first closes an open series panel and finishes the activity only
				// when the panel is hidden.
				if (rightLayout.isShown()) {
					rightLayout.setVisibility(View.GONE);
					rightLayout.startAnimation(animOut);
				} else {
					finish();
				}
				break;
			}
		}
	};

	// 所有初始化
	private void setupViews() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The watcher is attached here rather than in onCreate, after setupViews has found
		// mSearchView.
		mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}

	// 车名选择框事件
	private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen() {

		@Override
		public void onItemClick(int position) {
			mPullDownView.notifyDidMore("加载数据中...");
			// Storing the tapped index first matters, because the initCondition call below reads
			// it to pick the bid.
			BasePriceQueryCarActivity.this.position = position;
			String basePriceQueryCarCarsXiActivityResult = comUtils
					.getString("basePriceQueryCarCarsXiActivityResult"
							+ BasePriceQueryCarActivity.this.position, null);
			// If the panel is already visible, the request goes out after 1 ms. If it has to slide
			// in, the request waits 500 ms after the animation starts.
			int delayTimes = 1;
			if(!rightLayout.isShown()){
				rightLayout.setVisibility(View.VISIBLE);
				rightLayout.startAnimation(animIn);
				delayTimes = 500;
			}
			// The old series rows are cleared before the new brand's rows arrive, so no rows from
			// the previous brand stay visible.
			dataMapList.clear();
			myAdapter.notifyDataSetChanged();
			initCondition();
			comUtils.handler.postDelayed(new Runnable() {
				public void run() {
					HttpClientUtils.post(carsXiUrl, pdata, comUtils,
							false,
							basePriceQueryCarUtils.carsXiJsonResultHandler,
							basePriceQueryCarCarsXiActivityResult);
				}
			}, delayTimes);
		}
	};

	/**
	 * Called after each non-empty Poplulate run. It builds a new adapter, pinned header, index bar
	 * and preview view from the current parallel lists.
	 */
	public void setListAdaptor() {
		// 传入品牌适配器
		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos,
				mListMapItems, this);
		// 点击车名后，加载车系
		mAdaptor.setListen(ddOnItemClick);
		mListViewPinnedHeader.setAdapter(mAdaptor);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// pinned header view
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

		// standard index
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				R.layout.index_bar_view, mListViewPinnedHeader, false);
		indexBarView.setData(mListViewPinnedHeader, mListItems, mListSectionPos);
		mListViewPinnedHeader.setIndexBarView(indexBarView);

		// magnifying glass
		View previewTextView = inflater.inflate(R.layout.preview_view,
				mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPreviewView(previewTextView);

		// The adapter also listens to scrolling, which is how the pinned header follows the
		// visible section.
		mListViewPinnedHeader.setOnScrollListener(mAdaptor);
	}

	// 设定索引的可见性
	public void setIndexBarViewVisibility(String constraint) {
		// Any typed constraint hides the index bar. A null or empty constraint shows it again.
		if (constraint != null && constraint.length() > 0) {
			mListViewPinnedHeader.setIndexBarVisibility(false);
		} else {
			mListViewPinnedHeader.setIndexBarVisibility(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-empty lists and non-empty search text are written to the bundle.
		if (mListItems != null && mListItems.size() > 0) {
			outState.putStringArrayList("mListItems", mListItems);
		}
		if (mListSectionPos != null && mListSectionPos.size() > 0) {
			outState.putIntegerArrayList("mListSectionPos", mListSectionPos);
		}
		String searchText = mSearchView.getText().toString();
		if (searchText != null && searchText.length() > 0) {
			outState.putString("constraint", searchText);
		}
		super.onSaveInstanceState(outState);
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Until the first Poplulate run creates mAdaptor, typed text is ignored.
			if (mAdaptor != null && str != null) {
				mAdaptor.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	// 品牌对象排序
	public class SortIgnoreCase implements Comparator<Map<String, String>> {
		@Override
		public int compare(Map<String, String> s1, Map<String, String> s2) {
			// Brands compare by "letter" alone, ignoring case. A map without "letter" throws here.
			return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
		}
	}

	/**
	 * Its three lists shadow the activity's. They are filled on the background thread and copied
	 * into the activity's lists only in onPostExecute on the UI thread.
	 */
	public class Poplulate extends
			AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
		private final ArrayList<String> mListItems = new ArrayList<String>();
		private final ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
		private final ArrayList<Map<String, String>> mListMapItems = new ArrayList<Map<String, String>>();
		private void showLoading(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListViewPinnedHeader, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<Map<String, String>>... params) {

			mListItems.clear();
			mListSectionPos.clear();
			mListMapItems.clear();

			// Sorting a copy leaves the caller's list in its order, which matters when ListFilter
			// passes mItems itself.
			ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);
			// Grouping runs only when mItems is non-empty.
			if (mItems.size() > 0) {
				Collections.sort(items, new SortIgnoreCase());

				String prev_section = "";

				// Example: letters a, b, A with titles t1, t2, t3. The stable sort gives a, A, b,
				// and upper-casing gives sections A, A, B. mListItems becomes A, At1, At3, B, Bt2.
				// mListSectionPos becomes 0 and 3.
				for (Map<String, String> current_item : items) {
					// 按首字母分组，新字母时先加入分组标题
					String current_section = current_item.get("letter")
							.toUpperCase(Locale.getDefault());
				
					if (!(prev_section.equals(current_section))) {
						mListItems.add(current_section);
						mListItems.add(current_section
								+ current_item.get("title"));
						// indexOf returns the first match, which is the header just added. In the
						// example, the B header lands at index 3.
						mListSectionPos.add(mListItems.indexOf(current_section));
						prev_section = current_section;

						// Header maps carry only letter and title. Brand maps also carry url and
						// bid, which initCondition needs later.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("letter", current_section);
						map.put("title", current_section);
						mListMapItems.add(map);
						
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("letter", current_section);
						map2.put("url", current_item.get("url"));
						map2.put("title", current_item.get("title"));
						map2.put("bid", current_item.get("bid"));
						mListMapItems.add(map2);
					} else {
						mListItems.add(current_section
								+ current_item.get("title"));
						
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("letter", current_section);
						map2.put("url", current_item.get("url"));
						map2.put("title", current_item.get("title"));
						map2.put("bid", current_item.get("bid"));
						mListMapItems.add(map2);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task changes neither the lists nor the views.
			if (!isCancelled()) {
				BasePriceQueryCarActivity.this.mListItems.clear();
				BasePriceQueryCarActivity.this.mListItems.addAll(mListItems);
				BasePriceQueryCarActivity.this.mListSectionPos.clear();
				BasePriceQueryCarActivity.this.mListSectionPos.addAll(mListSectionPos);
				BasePriceQueryCarActivity.this.mListMapItems.clear();
				BasePriceQueryCarActivity.this.mListMapItems.addAll(mListMapItems);
				// An empty result shows the empty view and keeps the old adapter instead of
				// building a new one.
				if (mListItems.size() <= 0) {
					showEmptyText(mListViewPinnedHeader, mLoadingView,
							mEmptyView);
				} else {
					setListAdaptor();
					showContent(mListViewPinnedHeader, mLoadingView, mEmptyView);
				}
			}

			super.onPostExecute(result);
		}

	}
	
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is a lower-cased prefix test on "letter", not on the title. For example,
			// "b" keeps brands whose letter is "B".
			String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Map<String, String>> filterItems = new ArrayList<Map<String, String>>();

				synchronized (this) {
					for (Map<String, String> item : mItems) {
						if (item.get("letter").toLowerCase(Locale.getDefault()).startsWith(constraintStr)) {
							filterItems.add(item);
						}
					}
					result.count = filterItems.size();
					result.values = filterItems;
				}
			} else {
				synchronized (this) {
					// An empty constraint returns the full mItems list, so Poplulate regroups
					// every brand.
					result.count = mItems.size();
					result.values = mItems;
				}
			}

			return result;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<Map<String, String>> filtered = (ArrayList<Map<String, String>>) results.values;
			setIndexBarViewVisibility(constraint.toString());

			// Each filter pass starts a new Poplulate, which rebuilds the list and adapter from
			// the filtered brands.
			new Poplulate().execute(filtered);

		}

	}

	@Override
	public void onBackPressed() {
		// Mirrors the back icon: an open series panel slides out instead of the activity closing.
		if (rightLayout.isShown()) {
			rightLayout.setVisibility(View.GONE);
			rightLayout.startAnimation(animOut);
		} else {
			 finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report this screen's session to Umeng analytics as a pair.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
