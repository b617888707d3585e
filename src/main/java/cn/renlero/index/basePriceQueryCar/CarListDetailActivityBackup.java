/*
 * Loads the car models of the series given by the intent's "cxid" and shows them in a
 * pinned-header list grouped by initial letter, with a search box that filters by letter. onCreate
 * sends one signed request through HttpClientUtils.post, handing it the cached reply and
 * CarListDetailUtilsBackup.JsonResultHandler. Poplulate, an AsyncTask, turns a list of item maps
 * into header and row entries off the UI thread. It copies them into the activity's three list
 * fields, then shows an empty message or a fresh adapter. ListFilter selects the maps in mItems
 * whose "letter" starts with the typed text and hands them to a new Poplulate, hiding the index
 * bar while text is present.
 */
package cn.renlero.index.basePriceQueryCar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.utils.CarListDetailUtilsBackup;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.example.listviewfilter.PinnedHeaderAdapter1;
import com.example.listviewfilter.ui.PinnedHeaderListView1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class CarListDetailActivityBackup extends Activity{

	private ImageView back;//返回button
	private TextView title;
	private CommonUtils comUtils=null;
	private CarListDetailUtilsBackup carListDetailUtils=null;
	private String URL="method=carsModel";
	public String cxid;
	PinnedHeaderAdapter1 mAdaptor;
	public 		Bundle savedInstanceState;
	/**
	 * Source list that ListFilter searches; Poplulate builds rows only when this list is
	 * non-empty.
	 */
	public 		ArrayList<Map<String, String>> mItems;
	/**
	 * Index in mListItems of each section header, filled from Poplulate.
	 */
	public 		ArrayList<Integer> mListSectionPos;
	/**
	 * Header strings such as "A" mixed with row strings such as "A####title", in display order.
	 */
	public 		ArrayList<String> mListItems;
	/**
	 * One map per mListItems entry, in the same order; header maps carry the letter as both letter
	 * and title.
	 */
	public 		ArrayList<Map<String, String>> mListMapItems;
	public 		EditText mSearchView;
	ProgressBar mLoadingView;
	PinnedHeaderListView1 mListViewPinnedHeader;
	TextView mEmptyView;
	public ListView item_car_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		comUtils=new CommonUtils(this, null);
		carListDetailUtils=new CarListDetailUtilsBackup(comUtils,this);
		this.savedInstanceState = savedInstanceState;
		cxid=getIntent().getStringExtra("cxid");
		String carListDetailActivityResult=comUtils.getString("carListDetailActivityResult"+cxid,null);
		back = (ImageView) findViewById(R.id.back_iv);// 返回按钮
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("title"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupViews();

		// All four lists are created before the request is posted, so they are non-null from then
		// on.
		mItems = new ArrayList<Map<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<String>();
		mListMapItems =  new ArrayList<Map<String, String>>();
		
		String nowtime=comUtils.getNowTime();
		String va=comUtils.va(URL, nowtime);
		// A new Properties is built for this single request, holding the time, the va signature
		// over URL and time, and the series id.
		Properties pdata=new Properties();
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		pdata.put("cxid", cxid);
		HttpClientUtils.post(URL, pdata, comUtils,carListDetailUtils.JsonResultHandler,carListDetailActivityResult);
	}
	
	private void setupViews() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListViewPinnedHeader = (PinnedHeaderListView1) findViewById(R.id.list_view);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Attached here rather than in onCreate because setupViews has run by now, so mSearchView
		// is set.
		mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Builds a new adapter over the activity's lists on each call; it is called from onPostExecute
	 * whenever there are rows to show.
	 */
	public void setListAdaptor() {

	    mAdaptor = new PinnedHeaderAdapter1(
	            this,
	            mListItems,
	            mListSectionPos,
	            mListMapItems,this
	    );

	    mListViewPinnedHeader.setAdapter(mAdaptor);
	    LayoutInflater inflater = (LayoutInflater)
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Inflated with attachToRoot false, so it takes the list's layout params without being
	    // added as a child.
	    View pinnedHeaderView = inflater.inflate(
	            R.layout.section_row_view,
	            mListViewPinnedHeader,
	            false
	    );
	    mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);
	    // The adapter is also the scroll listener, letting it move the pinned header as rows
	    // scroll.
	    mListViewPinnedHeader.setOnScrollListener(mAdaptor);
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	        String str = s.toString();
	        // Nothing is filtered until setListAdaptor has created mAdaptor; an empty string is
	        // still passed on, which shows the full list again.
	        if(mAdaptor != null && str != null){
	            mAdaptor.getFilter().filter(str);
	        }   
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};
	
	//过滤
	public class ListFilter extends Filter {

	    @Override
	    protected Filter.FilterResults performFiltering(CharSequence constraint) {
	        // Both the typed text and each item's letter are lower-cased with the default locale,
	        // so "b" matches letter "B".
	        String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
	        FilterResults result = new FilterResults();
	        if(constraint != null && constraint.toString().length() > 0) {
	            ArrayList<Map<String,String>> filterItems = new ArrayList<Map<String,String>>();
	            // Locks the filter object itself while reading mItems.
	            synchronized (this){
	                for(Map<String,String> item:mItems){
	                    if(item.get("letter").toLowerCase(Locale.getDefault()).startsWith(constraintStr)){
	                        filterItems.add(item);
	                    }
	                }
	                result.count = filterItems.size();
	                result.values = filterItems;
	            }
	        } else {
	            synchronized(this) {
	                result.count = mItems.size();
	                // With no text, the mItems list itself is returned, not a copy.
	                result.values = mItems;
	            }
	        }
	        return result;
	    }
	    @Override
	    protected void publishResults(CharSequence constraint,FilterResults results) {
	        ArrayList<Map<String,String>> filtered = (ArrayList<Map<String,String>>) results.values;
	        // Index bar is hidden while search text is present and shown again when it is cleared.
	        setIndexBarViewVisibility(constraint.toString());
	        new Poplulate().execute(filtered);
	    }
	}
	
	//根据a~z排序
	public class SortIgnoreCase implements Comparator<Map<String,String>> {
	    /**
	     * Orders maps by their "letter" value ignoring case; Poplulate needs input grouped this
	     * way to form one section per letter.
	     */
	    public int compare(Map<String,String> s1, Map<String,String> s2) {
	        return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
	    }
	}
	
	public void setIndexBarViewVisibility(String constraint) {
	    if(constraint != null && constraint.length() >0) {
	        mListViewPinnedHeader.setIndexBarVisibility(false);
	    } else {
	        mListViewPinnedHeader.setIndexBarVisibility(true);
	    }
	}

	 /**
	  * Each list and the search text is saved only when non-empty, under the keys "mListItems",
	  * "mListSectionPos" and "constraint".
	  */
	 protected void onSaveInstanceState(Bundle outState) {
	        if(mListItems != null && mListItems.size() > 0){
	            outState.putStringArrayList("mListItems",mListItems);
	        }
	        if(mListSectionPos != null && mListSectionPos.size() > 0){
	            outState.putIntegerArrayList("mListSectionPos",mListSectionPos);
	        }
	        String searchText = mSearchView.getText().toString();
	        if(searchText != null && searchText.length() > 0){
	            outState.putString("constraint",searchText);
	        }
	        super.onSaveInstanceState(outState);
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
	
	// 开始异步填充数据
	public class Poplulate extends AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
		/**
		 * These fields share names with the activity's lists; inside the task the plain names
		 * refer to these copies.
		 */
		private final ArrayList<String> mListItems = new ArrayList<String>();
		private final ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
		private final ArrayList<Map<String, String>> mListMapItems = new ArrayList<Map<String, String>>();
	
		/**
		 * Each helper makes exactly one of list, progress bar and empty text visible.
		 */
		private void showLoading(View contentView, View loadingView,View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	
		private void showContent(View contentView, View loadingView,View emptyView) {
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
		protected Void doInBackground(final ArrayList<Map<String, String>>... params) {
			
			// Runs off the UI thread and fills this task's own lists. onPostExecute copies them
			// into the activity's lists on the UI thread.
			mListItems.clear();
			mListSectionPos.clear();
			mListMapItems.clear();
			
			// Works on a copy of params[0], so later changes to the caller's list do not affect
			// the loop.
			ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);
			if (mItems.size()> 0) {
				// Starts empty so the first item always opens a new section.
				String prev_section = "";
				for (Map<String, String> current_item : items) {
					String current_section = current_item.get("letter").toUpperCase(Locale.getDefault());
					// Example with letters a, a, b and titles X, Y, Z: mListItems becomes [A,
					// A####X, A####Y, B, B####Z], mListSectionPos [0, 3], and mListMapItems gets
					// five matching maps.
					if (!prev_section.equals(current_section)) {
						mListItems.add(current_section);
						mListItems.add(current_section + "####" + current_item.get("title"));
	
						// indexOf returns the first equal string, so positions are right when each
						// letter forms one run, as sorted input gives.
						mListSectionPos.add(mListItems.indexOf(current_section));
	
						prev_section = current_section;
	
						Map<String, String> sectionmap=new HashMap<String, String>();
						sectionmap.put("letter", current_section);
						sectionmap.put("title", current_section);
						mListMapItems.add(sectionmap);
						// Row maps copy only letter, title, price1, price2, cid and url; any other
						// keys of the item are dropped.
						Map<String, String> tempmap=new HashMap<String, String>();
						tempmap.put("letter", current_section);
						tempmap.put("title", current_item.get("title"));
						tempmap.put("price1", current_item.get("price1"));
						tempmap.put("price2", current_item.get("price2"));
						tempmap.put("cid", current_item.get("cid"));
						tempmap.put("url", current_item.get("url"));
						mListMapItems.add(tempmap);	
	
					} else {
						mListItems.add(current_section + "####" + current_item.get("title"));
						Map<String, String> tempmap=new HashMap<String, String>();
						tempmap.put("letter", current_section);
						tempmap.put("title", current_item.get("title"));
						tempmap.put("price1", current_item.get("price1"));
						tempmap.put("price2", current_item.get("price2"));
						tempmap.put("cid", current_item.get("cid"));
						tempmap.put("url", current_item.get("url"));
						mListMapItems.add(tempmap);						
					}
				}
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
	
			// A cancelled task leaves the activity's lists and views as they were.
			if (!isCancelled()) {
				CarListDetailActivityBackup.this.mListItems.clear();
				CarListDetailActivityBackup.this.mListItems.addAll(mListItems);
				CarListDetailActivityBackup.this.mListSectionPos.clear();
				CarListDetailActivityBackup.this.mListSectionPos.addAll(mListSectionPos);
				CarListDetailActivityBackup.this.mListMapItems.clear();
				CarListDetailActivityBackup.this.mListMapItems.addAll(mListMapItems);
				// This is the task's own list, which now holds the same entries just copied into
				// the activity.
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
}
