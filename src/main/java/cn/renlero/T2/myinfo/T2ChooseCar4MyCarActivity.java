/*
 * Lets the user pick a car brand from a searchable, letter-sectioned list and then one of that
 * brand's series, returning the chosen series to the caller. onCreate requests the brand list over
 * Volley, and basePriceQueryCarUtils handles the response. Typing in the search box runs
 * ListFilter, whose result goes to Poplulate; Poplulate sorts the rows and builds the section
 * headers off the UI thread, then installs a PinnedHeaderAdapter with an index bar. Tapping a
 * brand calls openRightView, which slides in the right-hand panel and loads that brand's series
 * into dataMapList. Tapping a series sets RESULT_OK and finishes; back closes the panel first,
 * then the activity.
 */
package cn.renlero.T2.myinfo;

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
import cn.renlero.T2.myinfo.utils.T2BasePriceQueryCar4mycarUtils;
import cn.renlero.utils.CommonUtils;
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

public class T2ChooseCar4MyCarActivity extends PullDownActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Sliding series panel; whether it is shown decides if back closes it or finishes the
	 * activity.
	 */
	private SwipeBackLayout rightLayout;
	/**
	 * Slide-in and slide-out animations played when the series panel opens and closes.
	 */
	private Animation animIn, animOut;

	private ImageView back;
	private TextView title;
	private CommonUtils comUtils;
	private T2BasePriceQueryCar4mycarUtils basePriceQueryCarUtils = null;
	public AdapterUtils myAdapter1 = null;
	public String dealer = "";
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	/**
	 * Row index last passed to openRightView; negative values leave the previous index in place.
	 */
	public int position = 0;
	/**
	 * Id of the brand whose series are being requested.
	 */
	public String bid = "";
	private int date = 0;
	public static ListView car_list;
	public TextView car_name;

	/** List items should be in here. */
	public ArrayList<Map<String, String>> mItems;
	/**
	 * Indexes in mListItems where each letter header sits; shared with the adapter and the index
	 * bar.
	 */
	public ArrayList<Integer> mListSectionPos;
	/**
	 * Flat list of header strings and letter-prefixed titles, one entry per row, kept parallel to
	 * mListMapItems.
	 */
	public ArrayList<String> mListItems;
	/**
	 * Row maps in display order; ddOnItemClick reads a brand's "bid" from here by row index.
	 */
	public ArrayList<Map<String, String>> mListMapItems;
	/** Adaptor. */
	PinnedHeaderAdapter mAdaptor;
	TextView mEmptyView;
	ProgressBar mLoadingView;
	PinnedHeaderListView mListViewPinnedHeader;
	public EditText mSearchView;

	/**
	 * The Bundle given to onCreate, kept on the activity.
	 */
	public Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_car_4mycar_list);
		comUtils = new CommonUtils(this, null);
		basePriceQueryCarUtils = new T2BasePriceQueryCar4mycarUtils(comUtils, this);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("选择车系");
		back.setOnClickListener(onClickListener);
		rightLayout = (SwipeBackLayout) this.findViewById(R.id.rightLayout);

		setupViews();
		mItems = new ArrayList<Map<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<String>();
		mListMapItems = new ArrayList<Map<String, String>>();

		this.savedInstanceState = savedInstanceState;

		// Brand list request: success goes to jsonHandlerBrandByVolley, errors go to a
		// VolleyUtils1 listener built without a pull-down view.
		Request<String> request = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/car-brands"
				+ "?service=NEW&hasdealer=0"), basePriceQueryCarUtils.jsonHandlerBrandByVolley, new VolleyUtils1(
				comUtils, null).errorListener);

		VolleyUtils1.getInstance().add(request);
		myAdapter1 = new AdapterUtils(this, dataMapList1, basePriceQueryCarUtils.set1AdapterHandler);
		animIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_right_in);
		animOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_right_out);
		// mPullDownView, mListView, myAdapter and dataMapList are not declared here, so they are
		// inherited from PullDownActivity; this inner list shows the series.
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// Series adapter over dataMapList; openRightView clears that list and the series response
		// handler fills it.
		myAdapter = new AdapterUtils(this, dataMapList, basePriceQueryCarUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		// onMore is empty, so auto-fetch triggers nothing in this activity.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}

	/**
	 * Clears the current series so the old brand's rows vanish at once. If the panel is hidden, it
	 * shows the panel and waits 500 ms so the slide-in plays before the request; if the panel is
	 * already open, it waits 1 ms.
	 */
	public void openRightView(final String bid, int position) {
		// Puts a loading message in the footer while the series request is pending.
		mPullDownView.notifyDidMore("加载数据中...");
		if (position >= 0)
			this.position = position;
		this.bid = bid;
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
				// The URL ends with id= plus the bid parameter captured by the runnable; the field
				// set above holds the same value.
				Request<String> request = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/car-series"
						+ "?service=NEW&hasdealer=0&id=" + bid), basePriceQueryCarUtils.jsonHandlerCarXiByVolley,
						new VolleyUtils1(comUtils, mPullDownView).errorListener);

				VolleyUtils1.getInstance().add(request);
			}
		}, delayTimes);
	}

	/**
	 * Pull-to-refresh does nothing on this screen.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Load-more does nothing; the series list arrives in one request.
	 */
	@Override
	public void onMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list view has a header row, so shift to the data index.
		position--;

		// Any exception here, such as a position outside dataMapList, is printed and the activity
		// stays open.
		try {
			Map<String, String> map = dataMapList.get(position);

			String cxName = map.get("title");
			String cxId = map.get("cxid");
			String cxLogo = map.get("logo");
			Log.d("车系logo", "--------------" + cxLogo);
			Log.d("车系名称", cxName);
			Log.d("车系id", cxId);
			Intent data = new Intent();
			data.putExtra("cxName", cxName);
			data.putExtra("cxId", cxId);
			data.putExtra("cxLogo", cxLogo);
			// The caller receives the series as extras cxName, cxId and cxLogo.
			this.setResult(RESULT_OK, data);
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the search box, spinner, pinned-header list and empty-text view that Poplulate
	 * toggles between.
	 */
	private void setupViews() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
		mListViewPinnedHeader.hasAdv(true);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
	}

	/**
	 * Filter list by text.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Each edit reruns the adapter's filter. Nothing happens until setListAdaptor has created
		// mAdaptor.
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (mAdaptor != null && str != null) {
				mAdaptor.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Attaches the search watcher once onCreate has found the views.
		mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Runs on the UI thread after Poplulate has refreshed the activity lists, and builds a new
	 * adapter each time.
	 */
	public void setListAdaptor() {
		ArrayList<Map<String, String>> mListMapAdv = new ArrayList<Map<String, String>>();

		Map<String, String> map;

		map = new HashMap<String, String>();

		mListMapAdv.add(map);
		// The adapter receives the activity's own lists, so later clear and addAll calls in
		// Poplulate change what it reads.
		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos, mListMapItems, false, 0, this);
		mAdaptor.setListen(ddOnItemClick);
		mListViewPinnedHeader.setAdapter(mAdaptor);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Set pinned header view.
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

		// Set index bar view.
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, mListViewPinnedHeader,
				false);
		// The index bar shares mListItems and mListSectionPos so a tapped letter can jump to its
		// header row.
		indexBarView.setData(mListViewPinnedHeader, mListItems, mListSectionPos);
		mListViewPinnedHeader.setIndexBarView(indexBarView);

		// Set preview text view.
		View previewTextView = inflater.inflate(R.layout.preview_view, mListViewPinnedHeader, false);
		mListViewPinnedHeader.setPreviewView(previewTextView);

		// The adapter is also the scroll listener, which keeps the pinned header in step with the
		// first visible section.
		mListViewPinnedHeader.setOnScrollListener(mAdaptor);
	}

	/**
	 * Hides the index bar while a search is active; for example, "b" hides it and an empty string
	 * shows it.
	 */
	public void setIndexBarViewVisibility(String constraint) {
		if (constraint != null && constraint.length() > 0) {
			mListViewPinnedHeader.setIndexBarVisibility(false);
		} else {
			mListViewPinnedHeader.setIndexBarVisibility(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Each list and the search text are stored only when non-empty, so an absent key means
		// empty.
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

	public void loadFilter() {
	}

	/**
	 * Orders rows by their "letter" value ignoring case; for example, "b" sorts before "C".
	 */
	public class SortIgnoreCase implements Comparator<Map<String, String>> {
		public int compare(Map<String, String> s1, Map<String, String> s2) {
			return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
		}
	}

	/**
	 * Turns the flat brand rows into sectioned rows in the background, then publishes them to the
	 * activity.
	 */
	public class Poplulate extends AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
		/**
		 * These three lists share names with the activity's fields. Inside the task, the plain
		 * names refer to these copies.
		 */
		private final ArrayList<String> mListItems = new ArrayList<String>();
		private final ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
		private final ArrayList<Map<String, String>> mListMapItems = new ArrayList<Map<String, String>>();

		private String advResponse;

		public void setAdvResponse(String advResponse) {
			this.advResponse = advResponse;
		}

		/**
		 * Each of the three helpers makes exactly one of list, spinner or empty text visible.
		 */
		private void showLoading(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView, View emptyView) {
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

			try {
				// Runs off the UI thread and fills this task's own lists. onPostExecute copies them
				// into the activity's lists on the UI thread.
				mListItems.clear();
				mListSectionPos.clear();
				mListMapItems.clear();

				// Copies the input so sorting does not reorder the caller's list, which may be
				// mItems itself.
				ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);

				// The work runs only when the activity's mItems is non-empty; otherwise the task's
				// lists stay cleared.
				if (mItems.size() > 0) {
					Collections.sort(items, new SortIgnoreCase());
					Map<String, String> map;
					String prev_section = "";

					for (Map<String, String> current_item : items) {
						// The section key is the upper-cased letter, so "a" and "A" fall into one
						// section.
						String current_section = current_item.get("letter").toUpperCase(Locale.getDefault());
						// Example: letters a, a, b with titles X, Y, Z. mListItems becomes [A, AX,
						// AY, B, BZ], mListSectionPos becomes [0, 3], and mListMapItems holds
						// header maps at 0 and 3.
						if (!prev_section.equals(current_section)) {
							mListItems.add(current_section);
							mListItems.add(current_section + current_item.get("title"));
							mListSectionPos.add(mListItems.indexOf(current_section));
							prev_section = current_section;
							map = new HashMap<String, String>();
							map.put("letter", current_section);
							map.put("title", current_section);
							// Header rows carry only letter and title, with no bid or url.
							mListMapItems.add(map);

							map = new HashMap<String, String>();
							map.put("letter", current_section);
							map.put("url", current_item.get("url"));
							map.put("title", current_item.get("title"));
							map.put("bid", current_item.get("bid"));
							mListMapItems.add(map);

						}else{
							mListItems.add(current_section + current_item.get("title"));
							map = new HashMap<String, String>();
							map.put("letter", current_section);
							map.put("url", current_item.get("url"));
							map.put("title", current_item.get("title"));
							map.put("bid", current_item.get("bid"));
							mListMapItems.add(map);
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
			// Copies with clear and addAll so the list objects already held by the adapter and
			// index bar stay the same.
			if (!isCancelled()) {
				T2ChooseCar4MyCarActivity.this.mListItems.clear();
				T2ChooseCar4MyCarActivity.this.mListItems.addAll(mListItems);
				T2ChooseCar4MyCarActivity.this.mListSectionPos.clear();
				T2ChooseCar4MyCarActivity.this.mListSectionPos.addAll(mListSectionPos);
				T2ChooseCar4MyCarActivity.this.mListMapItems.clear();
				T2ChooseCar4MyCarActivity.this.mListMapItems.addAll(mListMapItems);
				// Checks the task's own mListItems; an empty result shows the empty text instead
				// of building an adapter.
				if (mListItems.size() <= 0) {
					showEmptyText(mListViewPinnedHeader, mLoadingView, mEmptyView);
				} else {
					setListAdaptor();
					showContent(mListViewPinnedHeader, mLoadingView, mEmptyView);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Keeps the mItems rows whose "letter" starts with the constraint, case-insensitively; for
	 * example, "b" keeps "B" rows. An empty constraint returns mItems unchanged.
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Map<String, String>> filterItems = new ArrayList<Map<String, String>>();

				// Locks this filter instance while reading mItems.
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
					result.count = mItems.size();
					result.values = mItems;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			// Each published result sets the index bar and starts a new Poplulate, so every search
			// re-sorts and rebuilds the sections.
			ArrayList<Map<String, String>> filtered = (ArrayList<Map<String, String>>) results.values;

			setIndexBarViewVisibility(constraint.toString());
			new Poplulate().execute(filtered);

		}
	}

	/**
	 * Uses the tapped row index to read the brand's bid from mListMapItems, then opens the series
	 * panel with that index as the position.
	 */
	private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen() {
		public void onItemClick(int which) {
			openRightView(mListMapItems.get(which).get("bid").toString(), which);
		}
	};

	/**
	 * The back icon closes the series panel if it is shown; otherwise it finishes the activity.
	 */
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				if (rightLayout.isShown()) {
					rightLayout.setVisibility(View.GONE);
					rightLayout.startAnimation(animOut);
				} else
					T2ChooseCar4MyCarActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The hardware back button follows the same rule as the back icon: panel first, then the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (rightLayout.isShown()) {
			rightLayout.setVisibility(View.GONE);
			rightLayout.startAnimation(animOut);
		} else
			T2ChooseCar4MyCarActivity.this.finish();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent onResume here is paired with onPause below for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
