/*
 * Lets the user pick a car, either by brand or by price and level filters, with two tabs switching
 * between the frames fl1 and fl2. Brand, series, price-option and level-option data arrive through
 * Volley requests whose responses go to handlers held by basePriceQueryCarUtils, which also keeps
 * the chosen price, props and carsCount. Typed search text flows from filterTextWatcher into the
 * adapter's filter, then ListFilter, then the Poplulate task. Poplulate rebuilds the three
 * parallel row lists that setListAdaptor binds to the pinned-header list and its index bar.
 * Tapping a brand row slides in rightLayout and loads that brand's series into dataMapList, and
 * tapping a series row either returns it to the caller or opens the detail page.
 */
package cn.renlero.T2.index.basePriceQueryCar;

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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.MainTabActivity;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2BasePriceQueryCarUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.MyGridView;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.view.SwipeBackLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 选择车型
 * type=3 时点击车系把车系名称和id返回给调用方，其余情况打开车型详情页
 */
public class T2ChooseCarActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private RadioGroup tabRadioGroup;
	private RadioButton tabLeftBtn, tabRightBtn;
	private FrameLayout fl1, fl2;
	private String basePriceQueryCarActivityResult;
	private ImageView back;
	private TextView title;
	private T2BasePriceQueryCarUtils basePriceQueryCarUtils = null;
	private CommonUtils comUtils;
	private String URL = "method=carsBrand";
	private String carsXiUrl = "method=carsXi";
	private String setURL = "method=car-filtrate-prices";
	/**
	 * Mode read from the "type" extra: 1, 2 and 3 choose the title, and 3 also makes a series
	 * click return a result instead of opening a page; any other value uses the default title.
	 */
	public int type = 0;
	public int yh = 0;
	public AdapterUtils myAdapter1 = null;
	public String dealer = "";
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	private GridView gridView1;
	public List<Map<String, String>> dataMapList4gridViewPrice = new ArrayList<Map<String, String>>();
	private MyGridView gridViewPrice;
	public List<Map<String, String>> dataMapList4gridViewLevel = new ArrayList<Map<String, String>>();
	private MyGridView gridViewLevel;
	public AdapterUtils myAdapter4gridViewPrice, myAdapter4gridViewLevel;

	PinnedHeaderListView ListViewPinnedHeader;
	private SwipeBackLayout rightLayout;
	PinnedHeaderAdapter mAdaptor;
	PinnedHeaderListView mListViewPinnedHeader;
	public Bundle savedInstanceState;
	ProgressBar mLoadingView;
	TextView mEmptyView;
	public EditText mSearchView;
	/**
	 * mItems is the full brand list that ListFilter searches, while mListItems and mListMapItems
	 * are the displayed rows, kept index-aligned, and mListSectionPos holds the row indexes of the
	 * section headers.
	 */
	public ArrayList<Map<String, String>> mItems, mListMapItems;
	public ArrayList<String> mListItems;
	public ArrayList<Integer> mListSectionPos;
	/**
	 * Brand id and row index of the brand whose series panel was last opened by openRightView.
	 */
	public String bid = "";
	private Animation animIn, animOut;
	public int position = 0;
	private int date = 0;
	public static ListView car_list;
	public TextView car_name, clearAllV, tipV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_car_list);

		// comUtils supplies the preferences, toasts and the handler used later to delay the series
		// request.
		comUtils = new CommonUtils(T2ChooseCarActivity.this, null);
		this.setName("SeekCarsBrandList");

		basePriceQueryCarUtils = new T2BasePriceQueryCarUtils(comUtils,
				T2ChooseCarActivity.this);

		basePriceQueryCarActivityResult = comUtils.getString(
				"basePriceQueryCarActivityResult", null);

		fl1 = (FrameLayout) findViewById(R.id.fl1);
		fl2 = (FrameLayout) findViewById(R.id.fl2);
		fl1.setVisibility(View.VISIBLE);
		fl2.setVisibility(View.GONE);

		tipV = (TextView) findViewById(R.id.tipV);
		clearAllV = (TextView) findViewById(R.id.clearAllV);
		clearAllV.setVisibility(View.GONE);
		clearAllV.setOnClickListener(clearAllVOnClickListener);
		tipV.setOnClickListener(tipVOnClickListener);

		gridViewPrice = (MyGridView) findViewById(R.id.gridViewPrice);
		gridViewLevel = (MyGridView) findViewById(R.id.gridViewLevel);

		// Both filter grids share the list objects dataMapList4gridViewPrice and
		// dataMapList4gridViewLevel with their adapters, so the handlers that fill those lists
		// only need to notify the adapters.
		myAdapter4gridViewPrice = new AdapterUtils(
				T2ChooseCarActivity.this, dataMapList4gridViewPrice,
				basePriceQueryCarUtils.adapterhandler4gridViewPrice);

		gridViewPrice.setAdapter(myAdapter4gridViewPrice);

		myAdapter4gridViewLevel = new AdapterUtils(
				T2ChooseCarActivity.this, dataMapList4gridViewLevel,
				basePriceQueryCarUtils.adapterhandler4gridViewLevel);

		gridViewLevel.setAdapter(myAdapter4gridViewLevel);

		// Fetches the price and level filter options at startup, so the filter tab can be filled
		// before the user switches to it.
		Request<String> stringRequestByGet4Price = new StringRequest(
				Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("open/car-filtrate-prices"),
				basePriceQueryCarUtils.jsonHandlerCarfiltratepricesByVolley,
				new VolleyUtils1(comUtils, null).errorListener);
		VolleyUtils1.getInstance().add(stringRequestByGet4Price);

		Request<String> stringRequestByGet4Level = new StringRequest(
				Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("open/car-filtrate-levels"),
				basePriceQueryCarUtils.jsonHandlerCarfiltratelevelsByVolley,
				new VolleyUtils1(comUtils, null).errorListener);
		VolleyUtils1.getInstance().add(stringRequestByGet4Level);

		// An empty extra means the caller passed none, so the mode falls back to 0. Any other text
		// must be an integer, or Integer.parseInt throws NumberFormatException and onCreate fails.
		if (CommonUtils.getExtra(getIntent(), "type").equals("")) {
			type = 0;
		} else {
			type = Integer
					.parseInt(CommonUtils.getExtra(getIntent(), "type"));
		}
		if (CommonUtils.getExtra(getIntent(), "yh").equals("")) {
			yh = 0;
		} else {
			yh = Integer.parseInt(CommonUtils.getExtra(getIntent(), "yh"));
		}
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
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
		default:
			title.setText("底价询车");
		}
		back.setOnClickListener(onClickListener);

		rightLayout = (SwipeBackLayout) findViewById(R.id.rightLayout);
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);
		tabRadioGroup
				.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);
		gridView1 = (GridView) findViewById(R.id.gridView1);

		// setupViews must run before onPostCreate, which attaches the text watcher to mSearchView.
		setupViews();
		mItems = new ArrayList<Map<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<String>();
		mListMapItems = new ArrayList<Map<String, String>>();

		this.savedInstanceState = savedInstanceState;

		String nowtime = comUtils.getNowTime();
		String va = comUtils.va(URL, nowtime);
		Properties pdata1 = new Properties();
		pdata1.put("nowtime", nowtime);
		pdata1.put("va", va);
		// Loads the brand list, with its response handled by jsonHandlerBrandByVolley in
		// basePriceQueryCarUtils.
		Request<String> stringRequestByGet = new StringRequest(
				Request.Method.GET,
				VolleyUtils1
						.getAbsoluteUrl("open/car-brands?service=NEW&hasdealer=0"),
				basePriceQueryCarUtils.jsonHandlerBrandByVolley,
				new VolleyUtils1(comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(stringRequestByGet);
		myAdapter1 = new AdapterUtils(T2ChooseCarActivity.this,
				dataMapList1, basePriceQueryCarUtils.set1AdapterHandler);

		animIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_in);
		animOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_out);

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The series list uses dataMapList and myAdapter from PullDownActivity; openRightView
		// clears them and the series response handler refills them.
		myAdapter = new AdapterUtils(T2ChooseCarActivity.this,
				dataMapList, basePriceQueryCarUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();// 下面菊花
		mPullDownView.setHideHeader();// 上面菊花
		// Starts with no filter conditions, which also hides the clear button and requests an
		// initial count.
		clearAllCondition(clearAllV);
	}

	/**
	 * Resets both filter conditions and the count, shows a count of 0 right away while the count
	 * request with both conditions null runs, and clears the selected cell in both grids. A
	 * selection of -1 means no cell is selected. It then hides the clear button passed in as v.
	 */
	private void clearAllCondition(View v) {
		basePriceQueryCarUtils.price = null;
		basePriceQueryCarUtils.props = null;
		basePriceQueryCarUtils.carsCount = 0;
		tipV.setText("已经为您找到" + basePriceQueryCarUtils.carsCount + "个车型");
		basePriceQueryCarUtils.execute4Count(null, null);
		myAdapter4gridViewPrice.setSelectPostion(-1);
		myAdapter4gridViewLevel.setSelectPostion(-1);
		myAdapter4gridViewPrice.notifyDataSetChanged();
		myAdapter4gridViewLevel.notifyDataSetChanged();
		v.setVisibility(View.GONE);

	}

	private View.OnClickListener clearAllVOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clearAllCondition(v);
		}

	};

	private View.OnClickListener tipVOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no matching models, only a toast is shown. Otherwise the current price and
			// props conditions are passed to the result page.
			if (basePriceQueryCarUtils.carsCount == 0) {
				comUtils.showLong("没有找到车型，选重条件试试");
			} else {
				Intent intent = new Intent(getBaseContext(),
						T2ChooseCarFilterResultActivity.class);
				CommonUtils.putExtra(intent, "price",
						basePriceQueryCarUtils.price);
				CommonUtils.putExtra(intent, "props",
						basePriceQueryCarUtils.props);
				startActivity(intent);
			}
		}

	};

	/**
	 * A negative position keeps the previously stored index, while bid is always replaced. Old
	 * series rows are cleared at once, so the last brand's series are not shown while the new
	 * request runs.
	 */
	public void openRightView(String bid, int position) {
		mPullDownView.notifyDidMore("加载数据中...");
		if (position >= 0) {
			this.position = position;
		}
		this.bid = bid;
		// The request waits 500 ms when the panel has just been made visible and started its
		// slide-in animation, and 1 ms when the panel was already showing.
		int delayTimes = 1;
		if (!rightLayout.isShown()) {
			rightLayout.setVisibility(View.VISIBLE);
			rightLayout.startAnimation(animIn);
			delayTimes = 500;
		}
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		comUtils.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Request<String> stringRequestByGet = new StringRequest(
						Request.Method.GET,
						VolleyUtils1
								.getAbsoluteUrl("open/car-series?service=NEW&hasdealer=0&id="
										+ bid),
						basePriceQueryCarUtils.jsonHandlerCarXiByVolley,
						new VolleyUtils1(comUtils, null).errorListener);

				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, delayTimes);
	}

	/**
	 * The series list is loaded only through openRightView, so the pull-down and load-more
	 * callbacks have no work to do.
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
		try {
			// List row 1 maps to dataMapList index 0. Any bad index or missing key throws inside
			// the try and is only logged, so the tap does nothing.
			position -= 1;
			Map<String, String> map = dataMapList.get(position);
			String title = map.get("title");
			String cxid = map.get("cxid");
			Log.d("车系名称", title);
			Log.d("车系id", cxid);
			Intent intent = new Intent(getBaseContext(),
					T2CarListDetailActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("cxid", cxid);
			// In mode 3 the same intent, holding the series title and cxid, becomes the result for
			// the caller. In every other mode it opens T2CarListDetailActivity.
			if (type == 3) {
				setResult(RESULT_OK, intent);
				finish();
			} else {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupViews() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
		mListViewPinnedHeader.hasAdv(true);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The watcher is attached after onCreate has found mSearchView and before the base
		// onPostCreate runs.
		mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * 把品牌列表按首字母分组，填充带索引的列表数据。
	 */
	public class Poplulate extends
			AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
		/**
		 * Stored in the map of the first row, which is added before any brand row.
		 */
		private String advResponse;
		/**
		 * These lists shadow the activity's fields of the same names, so unqualified uses inside
		 * the task refer to the task's own copies.
		 */
		private final ArrayList<String> mListItems = new ArrayList<String>();
		private final ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
		private final ArrayList<Map<String, String>> mListMapItems = new ArrayList<Map<String, String>>();

		public void setAdvResponse(String advResponse) {
			this.advResponse = advResponse;
		}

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
			// Hides the list and the empty view and shows the progress bar until onPostExecute
			// decides between the content and the empty text.
			showLoading(mListViewPinnedHeader, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(ArrayList<Map<String, String>>... params) {
			// Runs off the UI thread and fills this task's own lists. onPostExecute copies them
			// into the activity's lists on the UI thread.
			try {
				mListItems.clear();
				mListSectionPos.clear();
				mListMapItems.clear();

				Map<String, String> map = new HashMap<String, String>();

				map.put("advResponse", advResponse);
				mListMapItems.add(map);
				mListItems.add("aaaaa");

				// Sorting works on a copy, so the list passed in keeps its order.
				ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);
				// The guard tests the activity's full mItems, not the filtered items. With an
				// empty mItems, only the first fixed row is produced.
				if (mItems.size() > 0) {
					Collections.sort(items, new SortIgnoreCase());
					String prev_section = "";

					for (Map<String, String> current_item : items) {
						// Letters are upper-cased with the default locale, so "a" and "A" fall
						// into one section. The ignore-case sort has already placed them next to
						// each other.
						String current_section = current_item.get("letter")
								.toUpperCase(Locale.getDefault());

						if (!prev_section.equals(current_section)) {
							mListItems.add(current_section);
							mListItems.add(current_section
									+ current_item.get("title"));

							// indexOf returns the first match, which is the header just added,
							// unless an earlier entry has the same text.
							mListSectionPos.add(mListItems
									.indexOf(current_section));

							prev_section = current_section;

							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("letter", current_section);
							map1.put("title", current_section);
							mListMapItems.add(map1);
							Map<String, String> map2 = new HashMap<String, String>();
							map2.put("letter", current_section);
							map2.put("url", current_item.get("url"));
							map2.put("title", current_item.get("title"));
							map2.put("bid", current_item.get("bid"));
							mListMapItems.add(map2);
						} else {
							mListItems.add(current_section
									+ current_item.get("title"));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("letter", current_section);
							map1.put("url", current_item.get("url"));
							map1.put("title", current_item.get("title"));
							map1.put("bid", current_item.get("bid"));
							mListMapItems.add(map1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task leaves the activity's rows as they were.
			if (!isCancelled()) {
				T2ChooseCarActivity.this.mListItems.clear();
				T2ChooseCarActivity.this.mListItems.addAll(mListItems);
				T2ChooseCarActivity.this.mListSectionPos.clear();
				T2ChooseCarActivity.this.mListSectionPos.addAll(mListSectionPos);
				T2ChooseCarActivity.this.mListMapItems.clear();
				T2ChooseCarActivity.this.mListMapItems.addAll(mListMapItems);
				// This reads the task's own list, which always starts with the fixed first entry.
				// The empty view therefore shows only if doInBackground failed before adding that
				// entry.
				if (mListItems.size() <= 0) {
					showEmptyText(mListViewPinnedHeader, mLoadingView,
							mEmptyView);

				} else {
					// The adapter is rebuilt on each run and bound to the activity's lists, which
					// were just refilled above.
					setListAdaptor();
					showContent(mListViewPinnedHeader, mLoadingView, mEmptyView);
				}
			}
			super.onPostExecute(result);
		}
	}

	public void setListAdaptor() {
		ArrayList<Map<String, String>> mListMapAdv = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();

		mListMapAdv.add(map);
		// The adapter, the index bar and the scroll listener all read the same mListItems and
		// mListSectionPos objects. They must stay index-aligned with mListMapItems, which
		// ddOnItemClick uses for lookups.
		mAdaptor = new PinnedHeaderAdapter(T2ChooseCarActivity.this,
				mListItems, mListSectionPos, mListMapItems, true, 1, this);
		mAdaptor.setListen(ddOnItemClick);
		mListViewPinnedHeader.setAdapter(mAdaptor);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

		IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				R.layout.index_bar_view, mListViewPinnedHeader, false);
		indexBarView.setData(mListViewPinnedHeader, mListItems, mListSectionPos);
		mListViewPinnedHeader.setIndexBarView(indexBarView);

		View previewTextView = inflater.inflate(R.layout.preview_view,
				mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPreviewView(previewTextView);

		// The adapter also serves as the scroll listener, so the pinned header follows the list as
		// it scrolls.
		mListViewPinnedHeader.setOnScrollListener(mAdaptor);
	}

	/**
	 * Only the "letter" values are compared, ignoring case. Collections.sort is stable, so brands
	 * with the same letter keep their input order.
	 */
	public class SortIgnoreCase implements Comparator<Map<String, String>> {

		@Override
		public int compare(Map<String, String> s1, Map<String, String> s2) {
			return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
		}
	}

	public class ListFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String constraintStr = constraint.toString().toLowerCase(
					Locale.getDefault());
			FilterResults result = new FilterResults();

			// A non-empty search keeps only the brands whose letter starts with the typed text,
			// ignoring case. For example, "b" keeps letter "B" and drops "A".
			if ((constraint != null) && (constraint.toString().length() > 0)) {
				ArrayList<Map<String, String>> filterItems = new ArrayList<Map<String, String>>();

				// Synchronizing on the filter object orders only filter runs against one another;
				// the loop still reads the activity's mItems without other locking.
				synchronized (this) {
					for (Map<String, String> item : mItems) {
						// if the item's letter starts with the search input
						if (item.get("letter").toLowerCase(Locale.getDefault())
								.startsWith(constraintStr)) {
							// add the items
							filterItems.add(item);
						}

					}
					result.count = filterItems.size();
					result.values = filterItems;
				}
			} else {
				synchronized (this) {
					result.count = mItems.size();
					// An empty search returns mItems itself, not a copy; Poplulate sorts a copy of
					// it.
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

			// The index bar shows only when the search is empty. The filtered list is then rebuilt
			// by a new Poplulate task.
			setIndexBarViewVisibility(constraint.toString());
			new Poplulate().execute(filtered);

		}

	}

	/**
	 * A null or empty constraint shows the index bar, and any text hides it.
	 */
	public void setIndexBarViewVisibility(String constraint) {
		if (constraint != null && constraint.length() > 0) {
			mListViewPinnedHeader.setIndexBarVisibility(false);
		} else {
			mListViewPinnedHeader.setIndexBarVisibility(true);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Filtering starts only after setListAdaptor has created mAdaptor, so text typed
			// before the first population is not applied.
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

	private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen() {

		@Override
		public void onItemClick(int id) {
			// The id is used as an index into mListMapItems, and that row's "bid" selects the
			// brand whose series panel opens.
			openRightView(mListMapItems.get(id).get("bid").toString(), id);

		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Empty lists and an empty search are not written, so those keys are missing from the
		// saved state.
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

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				onBackPressed();
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Back first closes the series panel if it is showing. Otherwise, when
		// T2DataContainer.selectedMaps exists and is empty, it opens MainTabActivity before
		// finishing. A null selectedMaps skips that step and only finishes.
		if (rightLayout.isShown()) {
			rightLayout.setVisibility(View.GONE);
			rightLayout.startAnimation(animOut);

		} else {
			if (T2DataContainer.selectedMaps != null
					&& T2DataContainer.selectedMaps.size() == 0) {
				startActivity(new Intent(getBaseContext(), MainTabActivity.class));

			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * The left tab shows fl1, which is also the frame shown at start, and the right tab shows fl2.
	 * Any other checked id changes nothing.
	 */
	private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tabLeftBtn:
				OnTabChangedByTabLeftBtn();
				break;
			case R.id.tabRightBtn:
				OnTabChangedByTabRightBtn();
				break;
			default:
				break;
			}
		}
	};

	public void OnTabChangedByTabLeftBtn() {
		
		fl1.setVisibility(View.VISIBLE);
		fl2.setVisibility(View.GONE);
	}

	public void OnTabChangedByTabRightBtn() {
		fl1.setVisibility(View.GONE);
		fl2.setVisibility(View.VISIBLE);
		
	}


	public void loadFilter() {

	}
}
