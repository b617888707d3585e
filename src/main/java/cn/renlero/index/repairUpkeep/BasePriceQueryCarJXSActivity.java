/*
 * Lets the user pick a car series for one dealer in two steps and hands the choice back to the
 * calling screen. onCreate reads the dealer id from the Intent, requests that dealer's brands, and
 * sets up two lists: a brand list with pinned section headers, an index bar and a search box, and
 * a paging pull-down series list inside a slide-in panel. Poplulate builds the brand rows off the
 * UI thread into new parallel lists, which are swapped in whole and bound to a fresh adapter.
 * Tapping a brand stores its row position, which initCondition turns into the bid of the series
 * request. Tapping a series returns cxname and cxid with RESULT_OK and closes the screen.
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
import cn.renlero.index.repairUpkeep.utils.BasePriceQueryCarJXSUtils;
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
 * Two levels of navigation share this screen: the brand list, and the rightLayout panel that holds
 * the series list. The back button and the system back key first close the panel, and only finish
 * the activity when the panel is hidden.
 */
public class BasePriceQueryCarJXSActivity extends PullDownActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
	private ImageView back;//返回界面控件
	private TextView title;
	
    PinnedHeaderAdapter mAdaptor;//头部适配器
    public ArrayList<Map<String,String>> mItems; //用于保存最初始的也是最原始的数据
    public ArrayList<String> mListItems; //用于保持分散的数据，不带节点信息的
    public ArrayList<Integer> mListSectionPos;//标记节点的位置
    public ArrayList<Map<String,String>>mListMapItems;//ListAdaptor上显示的mList数据信息
    public Bundle savedInstanceState;
    PinnedHeaderListView mListViewPinnedHeader;
    TextView mEmptyView;
    public EditText mSearchView;
    ProgressBar mLoadingView;
    private CommonUtils comUtils;
    private BasePriceQueryCarJXSUtils basePriceQueryCarJXSUtils = null;
    public static ListView car_list;//车系列表
    private SwipeBackLayout rightLayout;
    public TextView car_name;

    /**
     * Dealer id read from the launching Intent's "jxs_id" extra and sent with the brand request.
     */
    private String jxs_id;
    private String carsXiUrl = "method=carsXi";//请求车系数据的接口
    public int type = 0;
    public int yh = 0;
    /**
     * Row index into mListMapItems of the brand last tapped. initCondition reads its bid, so it
     * must point at a brand row rather than a section header, since header maps carry no "bid".
     */
    public int position = 0;
    private Animation animIn,animOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		comUtils = new CommonUtils(this, null);
		
		basePriceQueryCarJXSUtils = new BasePriceQueryCarJXSUtils(comUtils, this);
		
		jxs_id = CommonUtils.getExtra(getIntent(), "jxs_id");
		
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView ) findViewById(R.id.title_tv);
		title.setText("请选择车系");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(onClickListener);
	
		rightLayout = (SwipeBackLayout) findViewById(R.id.rightLayout);
		setupViews();
		
        mItems = new ArrayList<Map<String,String>>();
        mListSectionPos = new ArrayList<Integer>();
        mListItems = new ArrayList<String>();
        mListMapItems = new ArrayList<Map<String, String>>();
        this.savedInstanceState = savedInstanceState;
        //请求车型检索的数据列表
        Properties pdata = new Properties();
        pdata.put("jxs_id", jxs_id);
        // The brand list comes from this first request. Its reply goes to
        // carsBrandJsonResultHandler in the utils object, not to this class.
        HttpClientUtils.post("method=jcarsBrand", pdata, comUtils, false, basePriceQueryCarJXSUtils.carsBrandJsonResultHandler);
        
        animIn = AnimationUtils.loadAnimation(getBaseContext(),R.anim.slide_right_in);
        animOut = AnimationUtils.loadAnimation(getBaseContext(),R.anim.slide_right_out);
        
        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        
        // The series list is bound to dataMapList, which the refresh, paging and brand-click paths
        // clear before each new request.
        myAdapter = new AdapterUtils(BasePriceQueryCarJXSActivity.this, dataMapList,basePriceQueryCarJXSUtils.adapterhandler);
        mListView.setAdapter(myAdapter);
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setShowFooter();
        mPullDownView.setHideHeader();
	}
	
	@Override
	//设置要传递的请求参数
	public void initCondition() {
		super.initCondition();
		String nowtime = comUtils.getNowTime();//返回日期
		String va = comUtils.va(carsXiUrl, nowtime);
		pdata.put("bid", mListMapItems.get(position).get("bid").toString());
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
	}
	
	@Override
	    public void onRefresh() {
	        mPullDownView.notifyDidMore("");
	        
	        // The reload runs one second later on the UI handler. It empties the visible list,
	        // restarts paging at pageNo 0 and sets QueryStatus to 2, distinct from the 1 set in
	        // onMore.
	        mUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dataMapList.clear();
					myAdapter.notifyDataSetChanged();
					pageNo = 0;
					initCondition();//获取要传递的参数
					QueryStatus = 2;
					HttpClientUtils.post(carsXiUrl, pdata, comUtils, false, basePriceQueryCarJXSUtils.carsXiJsonResultHandler);
				}
			}, 1000);
	    }

	    @Override
	    public void onMore() {
				mUIHandler.post(new Runnable() {
				@Override
				public void run() {
						// When hasNextPage is false, the footer gets the "no more data" text and
						// no request is sent.
						if(!hasNextPage){
							mPullDownView.notifyDidMore("没有要加载的数据了");
						}else{
							initCondition();//获取要传递的参数
							QueryStatus = 1;
							HttpClientUtils.post(carsXiUrl, pdata, comUtils, false, basePriceQueryCarJXSUtils.carsXiJsonResultHandler);
						}
				}
			});
	    }
	    
	    
	    @Override
		public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
				long id) {
			// The tapped row's position is one ahead of its index in dataMapList, so it is shifted
			// back by one before lookup.
			int position = clickedPosition - 1;
			//点击选项执行
			   try {
				   //　判断是否点击的者车系详情内容
				Map<String, String> m = dataMapList.get(position);
            	String cxname = m.get("title");
            	String cxid = m.get("cxid");
            	Log.d("车系名称",cxname);
            	Log.d("车系id",cxid);
			    Intent intent = new Intent(); 
			    intent.putExtra("cxname",cxname);
			    intent.putExtra("cxid",cxid);
	            //设置返回数据
		        setResult(RESULT_OK, intent);
		        //关闭Activity
		        finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}

	    
	    /**
	     * Must run before onPostCreate, which attaches the search watcher to mSearchView.
	     */
	    private void setupViews() {
	        mSearchView = (EditText) findViewById(R.id.search_view);
	        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
	        mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
	        mEmptyView = (TextView) findViewById(R.id.empty_view);
	    }
	    
	    @Override
		protected void onPostCreate(Bundle savedInstanceState) {
	        mSearchView.addTextChangedListener(filterTextWatcher);
	        super.onPostCreate(savedInstanceState);
	    }
	    
	    private TextWatcher filterTextWatcher = new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable s) {
	        	String str = s.toString();
	        	// Typing does nothing until a brand adapter exists, which happens only after the
	        	// first Poplulate run finishes with rows.
	        	if(mAdaptor!=null&&str!=null){
	        		mAdaptor.getFilter().filter(str);
	        	}
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	    };
	    
	  //此类是实现按字母排序
	    public class SortIgnoreCase implements Comparator<Map<String,String>> {
	    	  
	        @Override
	        public int compare(Map<String,String> s1, Map<String,String> s2) {
	        	 	// Orders brands by their "letter" value regardless of case, so "a" and "A"
	        	 	// sort together and later fall into one upper-cased section.
	        	 	return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
	        }
	    }
	    
	    public class ListFilter extends Filter {

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            // performFiltering runs on a worker thread. It keeps the mItems entries whose
	            // "letter" starts with the lower-cased text, so "B" matches letters "b" and "B".
	            // Titles are never searched.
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
	                // An empty constraint returns mItems itself rather than a copy. Poplulate then
	                // sorts its own copy, so mItems keeps its order.
	                synchronized (this) {
	                    result.count = mItems.size();
	                    result.values = mItems;
	                }
	            }
	            return result;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	ArrayList<Map<String,String>> filtered = (ArrayList<Map<String,String>>) results.values;
	        	
	            // Runs on the UI thread. The index bar is hidden while any search text is present,
	            // because the filtered list may lack most sections.
	            setIndexBarViewVisibility(constraint.toString());
	            // 列表由异步任务重新生成
	        	new Poplulate().execute(filtered);
	        }
	    }
	    
	    public void setListAdaptor(){
	        // A new adapter is built on every rebuild because Poplulate replaces the three list
	        // references instead of changing them in place. An older adapter would keep showing
	        // the old lists.
	        mAdaptor = new PinnedHeaderAdapter(BasePriceQueryCarJXSActivity.this, mListItems, mListSectionPos, mListMapItems, BasePriceQueryCarJXSActivity.this);
	        mAdaptor.setListen(ddOnItemClick);
	        mListViewPinnedHeader.setAdapter(mAdaptor);

	        //setup the pinned header view
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
	                mListViewPinnedHeader, false);
	        mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

	        //setup the index bar view
	        IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view,
	                mListViewPinnedHeader, false);
	        // The index bar gets the same row and section-position lists, so a tap on a letter can
	        // jump to the header row recorded in mListSectionPos.
	        indexBarView.setData(mListViewPinnedHeader, mListItems, mListSectionPos);
	        mListViewPinnedHeader.setIndexBarView(indexBarView);

	        //setup the preview view
	        View previewTextView = inflater.inflate(R.layout.preview_view, mListViewPinnedHeader, false);
	        mListViewPinnedHeader.setPreviewView(previewTextView);

	        //set onScroll listener
	        mListViewPinnedHeader.setOnScrollListener(mAdaptor);
	    }
	    
	    private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen(){
			public void onItemClick(int position) {
				mPullDownView.notifyDidMore("加载数据中...");

				// The first tap slides the panel in and waits 500 ms before sending the request,
				// while the slide-in animation plays. When the panel is already open, the delay is
				// 1 ms.
				int delayTimes;
				if(!rightLayout.isShown()){
					rightLayout.setVisibility(View.VISIBLE);
					rightLayout.startAnimation(animIn);
					delayTimes = 500;
				}else {
					delayTimes = 1;
				}
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				
				BasePriceQueryCarJXSActivity.this.position = position;
				
				// pdata is filled right away with the tapped position, so the delayed post sends
				// that brand's bid.
				initCondition();//获取要传递的参数			
				comUtils.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						HttpClientUtils.post(carsXiUrl, pdata, comUtils, false,basePriceQueryCarJXSUtils.carsXiJsonResultHandler);
					}
				}, delayTimes);
			}
		};
	    
	    /**
	     * Single-use task: each rebuild needs a new instance, and its three final lists become the
	     * activity's lists when it finishes.
	     */
	    public class Poplulate extends AsyncTask<ArrayList<Map<String,String>>, Void, Void> {

            private final ArrayList<String> listItems = new ArrayList<String>();
            private final ArrayList<Integer> listSectionPos = new ArrayList<Integer>();
            private final ArrayList<Map<String,String>> listMapItems = new ArrayList<Map<String,String>>();

            /**
             * Each of these three helpers leaves exactly one of the list, the spinner and the
             * empty text visible.
             */
            private void showLoading(View contentView, View loadingView, View emptyView){
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            private void showContent(View contentView, View loadingView, View emptyView){
            	contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            private void showEmptyText(View contentView, View loadingView, View emptyView){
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
	        protected Void doInBackground(ArrayList<Map<String,String>>... params) {
	            // Builds three new parallel lists, swapped in on the UI thread: the rows for mListItems
	            // and mListMapItems get one entry per row, section headers included, and the positions
	            // for mListSectionPos hold the row index of each header. For letters A, A, B the rows are
	            // A, A+title, A+title, B, B+title and the section positions are 0 and 3.
	            listItems.clear();
	            listSectionPos.clear();
	            listMapItems.clear();
	            ArrayList<Map<String,String>> items = new ArrayList<Map<String,String>>(params[0]);
	            // The check is on mItems, not on the passed list. While mItems is empty, all three
	            // lists stay empty and onPostExecute shows the empty text.
	            if(mItems.size() > 0){
	                // Sorts a copy of the given list, so mItems itself is never reordered here.
	                Collections.sort(items, new SortIgnoreCase());
	                String prev_section = "";
	                for (Map<String,String> current_item : items) {
	                	// The section is the upper-cased letter, so case variants share one
	                	// header, matching the case-insensitive sort above.
	                	String current_section=current_item.get("letter").toUpperCase(Locale.getDefault());
	                    if (!prev_section.equals(current_section)) {
	                        listItems.add(current_section);
	                        listItems.add(current_section + (String)current_item.get("title"));
	                        // indexOf returns the first row whose text equals the section, which
	                        // is the header just added, given that no earlier row has the same
	                        // text.
	                        listSectionPos.add(listItems.indexOf(current_section));
	                        prev_section = current_section;
	                        Map<String,String> newMap = new HashMap<String, String>();
	                        newMap.put("letter", current_section);
	                        newMap.put("title", current_section);
	                        listMapItems.add(newMap);
	                        
	                        newMap = new HashMap<String, String>();
	                        newMap.put("letter", current_section);
	                        newMap.put("url", current_item.get("url"));
	                        newMap.put("title", current_item.get("title"));
	                        newMap.put("bid", current_item.get("bid"));
	                        listMapItems.add(newMap);
	                        
	                    } else {

	                    	listItems.add(current_section + (String)current_item.get("title"));
	                    	Map<String,String> newMap = new HashMap<String, String>();
	                        newMap.put("letter", current_section);
	                        newMap.put("url", current_item.get("url"));
	                        newMap.put("title", current_item.get("title"));
	                        newMap.put("bid", current_item.get("bid"));
	                        listMapItems.add(newMap);
	                    }

	                }
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	        	// A cancelled task leaves the current lists and views untouched.
	        	if(!isCancelled()){
	        		mListItems = listItems;
	        		mListSectionPos = listSectionPos;
	        		mListMapItems = listMapItems;
	        		// An empty result shows the empty text without binding an adapter, so mAdaptor
	        		// keeps its previous value.
	        		if(mListItems.size() <= 0){
	        			showEmptyText(mListViewPinnedHeader, mLoadingView, mEmptyView);
	        		}else{
	        			setListAdaptor();
	        			showContent(mListViewPinnedHeader, mLoadingView, mEmptyView);
	        		}
	        	}
	            super.onPostExecute(result);
	        }    
	    }

	    public void setIndexBarViewVisibility(String constraint){
	        if(constraint != null && constraint.length() > 0){
	            mListViewPinnedHeader.setIndexBarVisibility(false);
	        }else{
	            mListViewPinnedHeader.setIndexBarVisibility(true);
	        }
	    }


	    //Need handle configuration changes here, when using SaveInstanceState
	    @Override
		protected void onSaveInstanceState(Bundle outState) {
	        // Values are stored only when non-empty, so a missing key means that list or the
	        // search text was empty.
	        if (mListItems != null && mListItems.size() > 0) {
	            outState.putStringArrayList("mListItems", mListItems);
	        }
	        if (mListSectionPos != null && mListSectionPos.size() > 0) {
	            outState.putIntegerArrayList("mListSectionPos", mListSectionPos);
	        }

	        String constraint = mSearchView.getText().toString();
	        if (constraint != null && constraint.length() > 0) {
	            outState.putString("constraint", constraint);
	        }

	        super.onSaveInstanceState(outState);
	    }
	    
	    private View.OnClickListener onClickListener=new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.back_iv:
						// This branch mirrors onBackPressed, so the on-screen back arrow and the
						// system back key behave the same way.
						if(rightLayout.isShown()){
							rightLayout.setVisibility(View.GONE);
							rightLayout.startAnimation(animOut);
						}else {
							finish();
						}
						break;
					default:
						break;
				}
			}
		};
		
		@Override
		public void onBackPressed(){
			if(rightLayout.isShown()){
				rightLayout.setVisibility(View.GONE);
				rightLayout.startAnimation(animOut);
			}else {
				finish();
			}
		}
		
	 
		@Override
        protected void onResume(){
        	super.onResume();
        	// Reports the session start to Umeng analytics. onPause reports its end, so the two
        	// calls must stay paired.
        	MobclickAgent.onResume(this);
        }
        
        @Override
        protected void onPause(){
        	super.onPause();
        	MobclickAgent.onPause(this);
        }
}
