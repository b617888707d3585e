/*
 * Shows two car lists for the repair and upkeep screen: a pull-down list of hard-coded sample
 * entries driven by the inherited PullDownActivity members, and a lettered pinned-header list with
 * a search box and an index bar. The lettered list starts from mItems; ListFilter matches items by
 * letter prefix and hands the matches to Poplulate, which sorts and splits them into sections off
 * the UI thread, then copies three parallel row lists into the activity and rebuilds the adapter.
 * Those row lists and the search text go into the saved-state bundle and are read back in
 * onCreate. Tapping a lettered row slides in a right-side panel, which a back press hides before
 * the activity can finish.
 */
package cn.renlero.index.repairUpkeep;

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
import cn.renlero.index.basePriceQueryCar.utils.BasePriceQueryCarAdapter;
import cn.renlero.index.basePriceQueryCar.utils.BasePriceQueryCarUtils;
import cn.renlero.utils.CommonUtils;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * mPullDownView, mListView, dataMapList, mUIHandler, myAdapter, pageNo, QueryStatus, hasNextPage
 * and initCondition are used here without being declared in this class, so they are inherited; the
 * class also receives the pull-down refresh and load-more callbacks and row taps of the pull-down
 * list.
 */
public class RepairUpkeepActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private CommonUtils comUtils = null;
	private BasePriceQueryCarUtils basePriceQueryCarUtils = null;
	private ImageView back;
	private TextView title;
	public static ListView car_list;
	private String projectListActivityResult;
	public TextView car_name;
	private String URL = "method=prjList";
	/** 屏幕右侧的layout */
	private SwipeBackLayout rightLayout;

	/** 滑动侧滑列表的动画 */
	private Animation animIn;
	private Animation animOut;

	PinnedHeaderAdapter mAdaptor;
	EditText mSearchView;
	ProgressBar mLoadingView;
	PinnedHeaderListView mListViewPinnedHeader;
	TextView mEmptyView;
	/**
	 * Full, unsectioned source data, read by the keys "letter", "title" and "url"; it is the input
	 * to both ListFilter and Poplulate, and Poplulate only builds rows while it is non-empty.
	 */
	ArrayList<Map<String, String>> mItems;
	/**
	 * Index in mListItems of each section header row, for example [0, 3] for the rows A, Ax, Ay,
	 * B, Bz.
	 */
	ArrayList<Integer> mListSectionPos;
	/**
	 * One string per row of the pinned-header list: a header is the bare upper-case letter and an
	 * item is that letter followed by its title.
	 */
	ArrayList<String> mListItems;
	/**
	 * One map per row in the same order as mListItems, headers included, so a row position from
	 * the pinned-header adapter indexes both lists.
	 */
	ArrayList<Map<String, String>> mListMapItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		comUtils = new CommonUtils(this, null);
		basePriceQueryCarUtils = new BasePriceQueryCarUtils(comUtils, this);
		projectListActivityResult = comUtils.getString(
				"BasePriceQueryCarActivityResult", null);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("保养维修");
		back.setOnClickListener(onClickListener);
		this.rightLayout = (SwipeBackLayout) findViewById(R.id.rightLayout);

		// Must run before the restore block below, which writes to mSearchView and, through
		// setListAdaptor, uses mListViewPinnedHeader.
		setupViews();
		mItems = new ArrayList<Map<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<String>();
		mListMapItems = new ArrayList<Map<String, String>>();

		if (savedInstanceState != null) {
			// Restore saved values in bundle

			mListItems = savedInstanceState.getStringArrayList("mListItems");
			mListSectionPos = savedInstanceState
					.getIntegerArrayList("mListSectionPos");
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> savedMapItems = (ArrayList<Map<String, String>>) savedInstanceState
					.getSerializable("mListMapItems");
			if (savedMapItems != null) {
				mListMapItems = savedMapItems;
			}

			// A key that onSaveInstanceState skipped because its list was empty comes back as
			// null, so the adapter is rebuilt only when both row lists came back non-empty.
			if (mListItems != null && mListItems.size() > 0 && mListSectionPos != null
					&& mListSectionPos.size() > 0) {
				setListAdaptor();

			}
			String constraint = savedInstanceState.getString("constraint");
			if (constraint != null && constraint.length() > 0) {
				mSearchView.setText(constraint);
				setIndexBarViewVisibility(constraint);
			}

		} else {

			// Load the list for the first time ...
			new Poplulate().execute(mItems);

		}

		// 滑动侧滑列表的动画
		animIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_in);
		animOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.slide_right_out);

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView); // 刷新
		mPullDownView.setOnPullDownListener(this);

		// The pull-down list is separate from mListViewPinnedHeader: it shows dataMapList through
		// BasePriceQueryCarAdapter, and its taps arrive in onItemClick.
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this); // 绑定子项点击事件

		mListView.setDivider(null);

		mListView.setAdapter(new BasePriceQueryCarAdapter(this, dataMapList));
		mPullDownView.enableAutoFetchMore(true, 1); // 是否允许自动加载

		// 尾部是否显示"正在加载更多"
		mPullDownView.setShowFooter();

		// 可以顶部数据刷新
		mPullDownView.setShowHeader(); // 显示顶部刷新

		// 查询条件根据自己的业务需求初始化
		initCondition();

		// 生成动态数组，加入数据
		Map<String, String> item001 = new HashMap<String, String>();
		// Rows holding only a "title" act as group captions, while car rows also carry "price" and
		// "logo".
		item001.put("title", "上海通用别克");
		dataMapList.add(item001);
		for (int i = 0; i < 10; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", "英朗XT" + i);
			item.put("price", "9-10.00w");
			item.put("logo", "ss.jpg");
			dataMapList.add(item);

			Map<String, String> item0 = new HashMap<String, String>();
			item0.put("title", "\u6602\u6b2f\u62c9GL8" + i);
			item0.put("price", "22-10.00w");
			item0.put("logo", "ss.jpg");
			dataMapList.add(item0);

		}
		Map<String, String> item002 = new HashMap<String, String>();
		item002.put("title", "进口别克");
		dataMapList.add(item002);
		for (int i = 0; i < 5; i++) {
			Map<String, String> itemY1 = new HashMap<String, String>();
			itemY1.put("title", "进口英朗XT" + i);
			itemY1.put("price", "9-10.00w");
			itemY1.put("logo", "ss.jpg");
			dataMapList.add(itemY1);

			item002 = new HashMap<String, String>();
			item002.put("title", "\u8fdb\u53e3\u6602\u6b2f\u62c9GL8" + i);
			item002.put("price", "22-10.00w");
			item002.put("logo", "ss.jpg");
			dataMapList.add(item002);

		}
		dataMapList.add(item002);

		// 第一次默认加载更多
		mPullDownView.notifyDidMore("");

	}

	/**
	 * 顶部刷新回调函数
	 */
	@Override
	public void onRefresh() {
		// 重新刷新后允许再次加载更多
		mPullDownView.notifyDidMore("");

		// 延迟一秒后清空数据并重新初始化查询条件
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// QueryStatus 2 here and 1 in onMore mark a refresh against a load-more, and
				// pageNo goes back to 0 only on refresh.
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0; // 0为刷新
				initCondition();
				QueryStatus = 2;

			}

		}, 1000);

	}

	/**
	 * 加载更多回调函数
	 */
	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {

				// 查询条件根据自己的业务需求初始化
				if (hasNextPage == false) {
					// With no next page, initCondition is not called and only the footer text is
					// changed.
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus = 1; // 加载更多

				}

			}

		});

	}

	/**
	 * 列表子项的点击事件，跳转到服务商列表
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
                            int position, long id) {
		// The tapped position is not used: every row opens FacilitatorListActivity, and an
		// exception from starting it is only printed.
		try {
			Intent intent = new Intent(getApplicationContext(),
					FacilitatorListActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 索引列表子项的点击事件，显示右侧列表
	 */
	private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen() {

		// position indexes mListMapItems, so it may point at a header row as well as an item.
		// While the right panel is already visible a tap does nothing, so the panel must be closed
		// with back before another row can open it.
		@Override
		public void onItemClick(int position) {

			// 判断列表是否隐藏

			if (!rightLayout.isShown()) {
				rightLayout.setVisibility(View.VISIBLE);
				rightLayout.startAnimation(animIn);

				Log.d("", mListMapItems.get(position).get("title").toString());
			}
		}
	};

private void setupViews() {
	mSearchView = (EditText) findViewById(R.id.search_view);
	mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
	mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
	mEmptyView = (TextView) findViewById(R.id.empty_view);
}

@Override
protected void onPostCreate(Bundle savedInstanceState) {
	// Attached only after onCreate has restored the search text, so that restore does not start
	// another filter pass; the restored rows already hold the result for that text.
	mSearchView.addTextChangedListener(filterTextWatcher);
	super.onPostCreate(savedInstanceState);
}

private void setListAdaptor() {
	// A new adapter is built over the activity's three row lists on every call, which happens on
	// restore and after each completed Poplulate; it also serves as the list's scroll listener
	// below.
	mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos,
			mListMapItems, this);
	mAdaptor.setListen(ddOnItemClick);
	mListViewPinnedHeader.setAdapter(mAdaptor);
	LayoutInflater inflater = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Set pinned header view
	View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
			mListViewPinnedHeader, false);
	mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

	// Set index bar view
	IndexBarView indexBarView = (IndexBarView) inflater.inflate(
			R.layout.index_bar_view, mListViewPinnedHeader, false);
	// The index bar is given the same row strings and section positions as the adapter, so all
	// three must stay in step.
	indexBarView.setData(mListViewPinnedHeader, mListItems, mListSectionPos);
	mListViewPinnedHeader.setIndexBarView(indexBarView);

	// Set preview text view
	View previewTextView = inflater.inflate(R.layout.preview_view,
			mListViewPinnedHeader, false);
	mListViewPinnedHeader.setPreviewView(previewTextView);

	// Set on scroll listener
	mListViewPinnedHeader.setOnScrollListener(mAdaptor);

}

// Text watcher for the search edit text
private TextWatcher filterTextWatcher = new TextWatcher() {

	@Override
	public void afterTextChanged(Editable s) {

		String text = s.toString();
		// Until setListAdaptor has run once there is no adapter, and text typed meanwhile is not
		// filtered.
		if (mAdaptor == null || text == null) {
			return;
		}
		// Filter the list
		mAdaptor.getFilter().filter(text);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
};
	private void setIndexBarViewVisibility(String constraint) {
		// The index bar is hidden while any search text is present and shown again for an empty or
		// null constraint.
		if (constraint != null && constraint.length() > 0) {
			mListViewPinnedHeader.setIndexBarVisibility(false);
		} else {
			mListViewPinnedHeader.setIndexBarVisibility(true);
		}
	}

	/**
	 * Save values when activity restarts, due to configuration changes
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-empty values are saved; onCreate reads each key back and gets null for any that
		// was skipped.
		if (mListItems != null && mListItems.size() > 0) {
			outState.putStringArrayList("mListItems", mListItems);
		}
		if (mListSectionPos != null && mListSectionPos.size() > 0) {
			outState.putIntegerArrayList("mListSectionPos", mListSectionPos);
		}
		if (mListMapItems != null && mListMapItems.size() > 0) {
			// The list of HashMaps is stored as a Serializable and cast back to
			// ArrayList<Map<String, String>> in onCreate.
			outState.putSerializable("mListMapItems", mListMapItems);
		}
		String searchText = mSearchView.getText().toString();
		if (searchText != null && searchText.length() > 0) {
			outState.putString("constraint", searchText);
		}
		super.onSaveInstanceState(outState);
	}
// Filter Class
	public class ListFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread. An item matches when its "letter", lower-cased in
		 * the default locale, starts with the lower-cased constraint: "b" matches letter "B",
		 * while "bu" does not.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterableString = constraint.toString()
					.toLowerCase(Locale.getDefault());
			FilterResults filterResults = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Map<String, String>> filterItems = new ArrayList<Map<String, String>>();
	
				synchronized (this) {
					for (Map<String, String> item : mItems) {
						if (item.get("letter")
								.toLowerCase(Locale.getDefault())
								.startsWith(filterableString)) {
							filterItems.add(item);
						}
					}
					filterResults.count = filterItems.size();
					filterResults.values = filterItems;
				}
			} else {
				// With no constraint the result is mItems itself, not a copy; Poplulate sorts a copy
				// of it.
				synchronized (this) {
					filterResults.count = mItems.size();
					filterResults.values = mItems;
				}
			}
			return filterResults;
		}
	
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; after toggling the index bar for the constraint, a fresh
			// Poplulate sorts and sections the matches, so this work is redone on every filter
			// pass.
			ArrayList<Map<String, String>> filtered = (ArrayList<Map<String, String>>) results.values;
			setIndexBarViewVisibility(constraint.toString());
			new Poplulate().execute(filtered);
		}
	}

	// Background task that builds the sectioned list data
	private class Poplulate extends
			AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
		/**
		 * These lists share their names with the activity's fields and hide them inside this task,
		 * so unqualified mListItems here is the task's own buffer and the activity's lists are
		 * reached only through RepairUpkeepActivity.this. Each task owns its buffers, so
		 * overlapping tasks never write into each other's lists, and the last one to finish
		 * decides the rows shown.
		 */
		private final ArrayList<String> mListItems = new ArrayList<String>();
		private final ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
		private final ArrayList<Map<String, String>> mListMapItems = new ArrayList<Map<String, String>>();

		/**
		 * After each of these three helpers exactly one of the list, the progress bar and the
		 * empty text is visible.
		 */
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

		/**
		 * Before starting background thread show the loading view
		 * */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the list stays hidden behind the
			// progress bar for the whole rebuild.
			showLoading(mListViewPinnedHeader, mLoadingView, mEmptyView);
			super.onPreExecute();
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(ArrayList<Map<String, String>>... params) {
			// Runs off the UI thread and fills this task's own lists. onPostExecute copies them
			// into the activity's lists on the UI thread.
			mListItems.clear();
			mListSectionPos.clear();
			mListMapItems.clear();

			// Sorting a copy leaves the caller's list in its own order, which matters when the
			// filter passes mItems itself.
			ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);

			// The guard checks the activity's mItems rather than the copied input; when mItems is
			// empty all three buffers stay empty and onPostExecute shows the empty text.
			if (mItems.size() > 0) {
				// pinned header list view needs data to be ordered as A B C
				// D..Z A- Z # (if needed).
				Collections.sort(items, new SortIgnoreCase());
				// Split the list into sections by separator # or by alphabets
				String prev_section = "";
				Map<String, String> current_item;
				for (Iterator<Map<String, String>> it = items.iterator(); it
						.hasNext();) {
					current_item = it.next();
					// Sections are compared upper-cased and the sort ignores case, so letters "a"
					// and "A" sit next to each other and fall into one section.
					String current_section = current_item.get("letter")
							.toUpperCase(Locale.getDefault());
					if (!prev_section.equals(current_section)) {

						// A new section adds two rows, the bare header then its first item. For
						// letters A, A, B with titles x, y, z the rows become A, Ax, Ay, B, Bz,
						// mListSectionPos becomes [0, 3], and mListMapItems holds a header map
						// before x and another before z.
						mListItems.add(current_section); // list item - added
															// section
						mListItems.add(current_section
								+ current_item.get("title")); // Added item -
																// one
																// of
																// section

						mListSectionPos.add(
								mListItems.indexOf(current_section));
						prev_section = current_section;

						// Adding section to map
						Map<String, String> sectionItem = new HashMap<String, String>();
						sectionItem.put("letter", current_section);
						sectionItem.put("title", current_section);
						mListMapItems.add(sectionItem);

						// Adding item to map
						Map<String, String> item = new HashMap<String, String>();
						// Row maps keep only the upper-cased letter, url and title; any other key
						// of the source item is dropped.
						item.put("letter", current_section);
						item.put("url", current_item.get("url"));
						item.put("title", current_item.get("title"));
						mListMapItems.add(item);

					} else {
						mListItems.add(current_section
								+ current_item.get("title")); // just added the
																// list item
						Map<String, String> item = new HashMap<String, String>();
						item.put("letter", current_section);
						item.put("url", current_item.get("url"));
						item.put("title", current_item.get("title"));
						mListMapItems.add(item);
					}
				}

			}

			return null;
		}

		/**
		 * After completing background task
		 **/
		protected void onPostExecute(Void result) {
			// A cancelled task's results are dropped and the activity's lists stay as they were.
			if (!isCancelled()) {
				// The activity's lists are refilled in place on the UI thread instead of being
				// replaced by the task's buffers.
				RepairUpkeepActivity.this.mListItems.clear();
				RepairUpkeepActivity.this.mListItems.addAll(mListItems);
				RepairUpkeepActivity.this.mListSectionPos.clear();
				RepairUpkeepActivity.this.mListSectionPos.addAll(mListSectionPos);
				RepairUpkeepActivity.this.mListMapItems.clear();
				RepairUpkeepActivity.this.mListMapItems.addAll(mListMapItems);

				// This mListItems is the task's buffer, just copied into the activity, so the test
				// gives the same answer as checking the activity's list.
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

	public class SortIgnoreCase implements Comparator<Map<String, String>> {

		@Override
		public int compare(Map<String, String> s1, Map<String, String> s2) {
			// Orders by "letter" alone, and Collections.sort is stable, so items with the same
			// letter keep their input order.
			return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
		}
	}
	@Override
	public void onBackPressed() {
		// A visible right panel is hidden first; the activity finishes only on a back press while
		// the panel is closed.
		if (rightLayout.isShown()) {
			rightLayout.setVisibility(View.GONE);
			rightLayout.startAnimation(animOut);
		} else {
			finish();
		}
	}

		/**
		 * 点击事件
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back icon calls finish directly, unlike onBackPressed, so an open right
				// panel is not closed first.
				switch (v.getId()) {
				case R.id.back_iv:
					finish();
					break;
			
				default:
					break;
				}
			}

		};
	
		/**
		 * Reports the page session to MobclickAgent; this call and the one in onPause must stay
		 * paired.
		 */
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
	
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
