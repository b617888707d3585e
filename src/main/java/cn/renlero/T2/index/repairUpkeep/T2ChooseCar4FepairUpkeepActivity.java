/*
 * Shows a brand picker for the maintenance service, where tapping a brand slides in a side panel
 * that loads that brand's car series, and tapping a series opens the distributor list activity.
 * Brands are requested through Volley. A Poplulate AsyncTask groups brand entries by first letter
 * into a pinned-header list with an index bar. Text typed in the search box goes to the adapter's
 * filter, whose results start a new Poplulate that rebuilds the three parallel display lists off
 * the UI thread and swaps them in on it. Each resume resolves a region from the device's latitude
 * and longitude, and that region is passed on with the chosen series. Two tabs switch between two
 * frame layouts, and back closes the side panel before finishing.
 */
package cn.renlero.T2.index.repairUpkeep;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.T2.index.repairUpkeep.utils.T2BasePriceQueryCarUtils;
import cn.renlero.T2.myinfo.T2MyCarListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.view.SwipeBackLayout;

import com.android.volley.Request;
import com.android.volley.Response;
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

import org.json.JSONObject;

/**
 * 选择汽车
 */
public class T2ChooseCar4FepairUpkeepActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    // 标题
    private TextView title;
    /**
     * Built in onCreate from comUtils and this activity; it supplies the Volley response handlers
     * and the adapter row handlers used for the brand and series requests.
     */
    private T2BasePriceQueryCarUtils basePriceQueryCarUtils = null;
    // 返回按钮
    private ImageView back;
    /**
     * Latitude and longitude copied from MyApplication on every onResume and sent as query
     * parameters by executeVolley4Region.
     */
    public String lat;
    public String lng;

    public int type = 0;
    public int yh = 0;
    public AdapterUtils myAdapter1 = null;
    public String dealer = "";
    /**
     * Row data for myAdapter1, which onCreate builds over this list with set1AdapterHandler.
     */
    public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();

    private CommonUtils comUtils;

    private TextView rightTV;// 车辆管理


    private SwipeBackLayout rightLayout;
    /**
     * Position of the last brand opened; openRightView only overwrites it when given zero or more,
     * so a negative position keeps the previous value.
     */
    public int position = 0;
    /**
     * Brand id whose series the side panel shows; it is also the id sent in the car-series
     * request.
     */
    public String bid = "";
    private Animation animIn;
    private Animation animOut;
    private GridView gridView1;

    private MyApplication myApplication;
    /**
     * Filled by region() from the open/region response, where optString gives "" for a missing
     * key; it stays null until a response parses, and onItemClick treats null like an empty
     * region.
     */
    public String region;
    public String regionName;
    /**
     * Bundle passed to onCreate, kept on the activity; it is null on a fresh start.
     */
    public Bundle savedInstanceState;
    public static ListView car_list;
    public TextView car_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t2_car_upkeep_list);
        // Shared by the rest of the screen: its handler delays the series request, it backs the
        // error listeners and toasts, and basePriceQueryCarUtils is built from it below, so it
        // must be created first.
        comUtils = new CommonUtils(this, null);
        setName("ServiceBrandList");
        basePriceQueryCarUtils = new T2BasePriceQueryCarUtils(comUtils, this);

        myApplication = (MyApplication) this.getApplication();

        fl1 = (FrameLayout) findViewById(R.id.fl1);
        fl2 = (FrameLayout) findViewById(R.id.fl2);

        // The brand frame starts visible and the second frame hidden, the same state the left tab
        // sets.
        fl1.setVisibility(View.VISIBLE);
        fl2.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);
        title.setText("维修保养");

        rightTV = (TextView) findViewById(R.id.right_tv);

        back.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("车辆管理");

        back.setOnClickListener(onClickListener);
        rightTV.setOnClickListener(onClickListener);

        rightLayout = (SwipeBackLayout) findViewById(R.id.rightLayout);

        tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
        tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
        tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);

        tabRadioGroup.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);

        gridView1 = (GridView) findViewById(R.id.gridView1);

        // Must run before onPostCreate, which attaches the text watcher to the mSearchView found
        // here.
        setupViews();

        // Created once here; Poplulate's onPostExecute later clears and refills these lists in
        // place instead of reassigning them.
        mItems = new ArrayList<Map<String, String>>();
        mListSectionPos = new ArrayList<Integer>();
        mListItems = new ArrayList<String>();
        mListMapItems = new ArrayList<Map<String, String>>();

        this.savedInstanceState = savedInstanceState;


        // Requests brands for the maintenance service limited to those with dealers; unlike the
        // series request, its error listener is given no pull-down view.
        Request<String> stringRequestByGet = new StringRequest(
                Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/car-brands?service=MAINTAIN&hasdealer=1"), basePriceQueryCarUtils.jsonHandlerBrandByVolley,
                new VolleyUtils1(comUtils, null).errorListener);
        VolleyUtils1.getInstance().add(stringRequestByGet);


        myAdapter1 = new AdapterUtils(this,
                dataMapList1, basePriceQueryCarUtils.set1AdapterHandler);
        animIn = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.slide_right_in);
        animOut = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.slide_right_out);


        // The series list inside the side panel: header and footer are hidden and auto fetch-more
        // is enabled, but onRefresh and onMore do nothing in this activity.
        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        // myAdapter renders dataMapList, the series rows that onItemClick reads.
        myAdapter = new AdapterUtils(this, dataMapList,
                basePriceQueryCarUtils.adapterhandler);
        mListView.setAdapter(myAdapter);
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setHideFooter();
        mPullDownView.setHideHeader();
    }


    /**
     * Shows the side panel for brand bid and loads its series. When the panel is hidden it slides
     * in and the request waits 500 ms, so it starts after the animation; when it is already shown
     * the wait is 1 ms. The old rows are cleared and redrawn at once, so another brand's series
     * never show while loading.
     */
    public void openRightView(String bid, int position) {

        mPullDownView.notifyDidMore("加载数据中...");
        if (position >= 0) {
            this.position = position;
        }
        this.bid = bid;
        int delayTimes = 1;
        if (!rightLayout.isShown()) {
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.startAnimation(animIn);
            delayTimes = 500;
        }
        dataMapList.clear();
        myAdapter.notifyDataSetChanged();

        // Posting through comUtils.handler lets the delay apply; the runnable captures the bid
        // parameter, so each call requests its own brand.
        comUtils.handler.postDelayed(new Runnable() {

            @Override
            public void run() {


                Request<String> stringRequestByGet = new StringRequest(
                        Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/car-series?service=MAINTAIN&hasdealer=1&id=" + bid), basePriceQueryCarUtils.jsonHandlerCarXiByVolley,
                        new VolleyUtils1(comUtils, mPullDownView).errorListener);
                VolleyUtils1.getInstance().add(stringRequestByGet);

            }
        }, delayTimes);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Shifts the click position down by one before indexing dataMapList, so row 1 of the list
        // view is element 0; a click on row 0 gives index -1, whose exception is caught below and
        // only printed.
        int position = pos - 1;
        try {
            Map<String, String> map = dataMapList.get(position);
            String title = map.get("title");
            String cxid = map.get("cxid");
            Log.d("车系名称", title);
            Log.d("车系id", cxid);

            // With regionName "X" the extra becomes "X全部"; if region is null or empty, both extras
            // are sent as "" and the region field itself is set to "".
            String regionName = this.regionName + "全部";
            if (region == null || region.equals("")) {
                region = "";
                regionName = "";
            }
            Intent intent = new Intent(getBaseContext(), T2Choose4UpkeepDistributorListActivity.class);

            intent.putExtra("series", cxid);//String
            intent.putExtra("seriesName", title);
            intent.putExtra("service", "MAINTAIN");//String
            CommonUtils.putExtra(intent, "region", region);
            CommonUtils.putExtra(intent, "regionName", regionName);

            this.startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty text, spinner and pinned list are switched by Poplulate so that one of them is visible
     * at a time.
     */
    TextView mEmptyView;
    ProgressBar mLoadingView;
    /**
     * Labels for the pinned list: "aaaaa" for the advert row, a bare uppercase letter for each
     * header, and letter plus title for each brand.
     */
    public ArrayList<String> mListItems;
    /**
     * Row maps kept index for index with mListItems; only brand rows carry "bid".
     */
    public ArrayList<Map<String, String>> mListMapItems;
    /**
     * Full unfiltered brand entries with "letter", "title", "url" and "bid"; ListFilter searches
     * it, and Poplulate builds sections only when it is non-empty.
     */
    public ArrayList<Map<String, String>> mItems;
    /**
     * Index in mListItems of each section header, in list order.
     */
    public ArrayList<Integer> mListSectionPos;

    public EditText mSearchView;
    PinnedHeaderAdapter mAdaptor;

    // Section header view

    PinnedHeaderListView mListViewPinnedHeader;
    PinnedHeaderListView ListViewPinnedHeader;

    private void setupViews() {
        mSearchView = (EditText) findViewById(R.id.search_view);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
        mListViewPinnedHeader = (PinnedHeaderListView) findViewById(R.id.list_view);
        mListViewPinnedHeader.hasAdv(true);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // Typing does nothing until setListAdaptor has created mAdaptor, because the watcher
        // checks it for null.
        mSearchView.addTextChangedListener(filterTextWatcher);

        super.onPostCreate(savedInstanceState);
    }

    private PinnedHeaderAdapter.OnItemClickListen ddOnItemClick = new PinnedHeaderAdapter.OnItemClickListen() {
        public void onItemClick(int position) {
            // The position indexes mListMapItems directly, where index 0 is the advert row; the
            // same position is stored as this.position by openRightView.
            openRightView(mListMapItems.get(position).get("bid").toString(), position);
        }
    };

    /**
     * Rebuilds the pinned-header adapter, pinned header, index bar and preview over the current
     * lists. Poplulate calls it after each rebuild that has labels, so every filter pass creates a
     * fresh adapter, which is also the list's scroll listener.
     */
    public void setListAdaptor() {
        ArrayList<Map<String, String>> mListMapAdv = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        mListMapAdv.add(map);
        // Set adapter for the pinned header list
        mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos,
                mListMapItems, true, 2, this);
        mAdaptor.setListen(ddOnItemClick);
        mListViewPinnedHeader.setAdapter(mAdaptor);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pinned header
        View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
                mListViewPinnedHeader, false);
        mListViewPinnedHeader.setPinnedHeaderView(pinnedHeaderView);

        IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view,
                mListViewPinnedHeader, false);
        // The index bar gets the same labels and header positions as the adapter, so both come
        // from one rebuild.
        indexBarView.setData(mListViewPinnedHeader, mListItems,
                mListSectionPos);
        mListViewPinnedHeader.setIndexBarView(indexBarView);

        // Preview text
        View previewTextView = inflater.inflate(R.layout.preview_view,
                mListViewPinnedHeader, false);
        mListViewPinnedHeader.setPreviewView(previewTextView);

        mListViewPinnedHeader.setOnScrollListener(mAdaptor);
    }

    /**
     * Hides the index bar while a search string is active and shows it for null or empty: "b"
     * hides it, "" shows it.
     */
    public void setIndexBarViewVisibility(String constraint) {
        if (constraint != null && constraint.length() > 0) {
            mListViewPinnedHeader.setIndexBarVisibility(false);
        } else {
            mListViewPinnedHeader.setIndexBarVisibility(true);
        }
    }

    /**
     * As with android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * on the UI thread; the results go to a new Poplulate rather than straight into an adapter.
     */
    public class ListFilter extends Filter {
        /*
         * Filter filtered_items based on constraint
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase(
                    Locale.getDefault());

            Filter.FilterResults result = new Filter.FilterResults();

            // An empty search returns mItems itself, not a copy; Poplulate sorts its own copy.
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Map<String, String>> filter_letters = new ArrayList<Map<String, String>>();
                synchronized (this) {

                    for (Map<String, String> ns : mItems) {
                        // Matches the start of the "letter" value, lowercased in the default
                        // locale on both sides: "b" keeps entries lettered "B" or "b". An entry
                        // without "letter" throws here.
                        if ((ns.get("letter").toLowerCase(Locale.getDefault())
                                .startsWith(filterString))) {
                            filter_letters.add(ns);
                        }
                    }
                    result.count = filter_letters.size();
                    result.values = filter_letters;
                }
            } else {
                synchronized (this) {
                    result.count = mItems.size();
                    // An empty search returns every entry, so clearing the box restores the full
                    // list together with its index bar.
                    result.values = mItems;
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      Filter.FilterResults results) {
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, String>> filtered = (ArrayList<Map<String, String>>) results.values;

            setIndexBarViewVisibility(constraint.toString());

            // A new task is made for each result because an AsyncTask instance can be executed
            // only once.
            Poplulate pop = new Poplulate();
            pop.execute(filtered);
        }
    }

    /*
     * Filter text watcher
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        // Sends the whole current text to the adapter's filter after each edit.
        public void afterTextChanged(Editable s) {

            String cs = s.toString();

            if (mAdaptor != null
                    && cs != null) {
                mAdaptor.getFilter().filter(cs);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    public class SortIgnoreCase implements Comparator<Map<String, String>> {
        public int compare(Map<String, String> s1, Map<String, String> s2) {
            // Compares "letter" ignoring case, so "a" and "A" are equal and keep their input order
            // under the stable Collections.sort; a missing letter throws.
            return s1.get("letter").compareToIgnoreCase(s2.get("letter"));
        }
    }

    /**
     * Turns a list of brand maps into the three display lists. onPreExecute shows the spinner,
     * doInBackground builds private lists, and onPostExecute copies them into the activity's lists
     * on the UI thread, so the screen never shows a half-built list.
     */
    public class Poplulate extends AsyncTask<ArrayList<Map<String, String>>, Void, Void> {
        /**
         * Each show method leaves exactly one of list, spinner and empty text visible.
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

        @Override
        protected void onPreExecute() {
            showLoading(mListViewPinnedHeader, mLoadingView, mEmptyView);
            super.onPreExecute();
        }

        /**
         * Value stored in the advert row's map under "advResponse"; it stays null unless
         * setAdvResponse is called before execute.
         */
        private String advResponse;
        private final ArrayList<String> listItems = new ArrayList<String>();
        private final ArrayList<Integer> listSectionPos = new ArrayList<Integer>();
        private final ArrayList<Map<String, String>> listMapItems = new ArrayList<Map<String, String>>();

        public void setAdvResponse(String advResponse) {
            this.advResponse = advResponse;
        }

        /**
         * Builds the rows for mListItems, mListSectionPos and mListMapItems from the given list, in
         * step, so that the same index refers to the same row in each; onPostExecute copies them
         * in on the UI thread. Index 0 is always an advert row,
         * with the advResponse map and the "aaaaa" label. Each new first letter adds a header
         * entry and then the item; later items with the same letter add only the item.
         */
        @Override
        protected Void doInBackground(ArrayList<Map<String, String>>... params) {
            try {
                String current_section;
                Map<String, String> map = new HashMap<String, String>();
                map.put("advResponse", advResponse);
                listMapItems.add(map);
                listItems.add("aaaaa");
                // Copies params[0] so sorting never reorders the list that was passed in.
                ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>(params[0]);
                // When mItems is empty, only the advert row is produced.
                if (mItems.size() > 0) {
                    // Sorting by "letter" ignoring case makes each letter form one unbroken run,
                    // so comparing against prev_section is enough to detect section starts. This
                    // sorts a copy of the list passed, never mItems itself.
                    Collections.sort(items, new SortIgnoreCase());

                    // Keep track of headers
                    String prev_section = "";

                    // Example: letters a, B, b with titles X, Y, Z give listItems "aaaaa", "A",
                    // "AX", "B", "BY", "BZ", listSectionPos 1 and 3, and listMapItems advert,
                    // header A, X, header B, Y, Z; indexOf returns the header just added.
                    for (Map<String, String> current_item : items) {
                        current_section = current_item.get("letter")
                                .toUpperCase(Locale.getDefault());
                        if (!prev_section.equals(current_section)) {
                            listItems.add(current_section);
                            listItems.add(current_section
                                    + current_item.get("title"));
                            listSectionPos.add(listItems
                                    .indexOf(current_section));
                            prev_section = current_section;

                            // A header map holds only the letter, as both "letter" and "title",
                            // while a brand map copies url, title and bid with the uppercased
                            // letter.
                            Map<String, String> m = new HashMap<String, String>();
                            m.put("letter", current_section);
                            m.put("title", current_section);
                            listMapItems.add(m);

                            Map<String, String> m1 = new HashMap<String, String>();
                            m1.put("letter", current_section);
                            m1.put("url", current_item.get("url"));
                            m1.put("title", current_item.get("title"));
                            m1.put("bid", current_item.get("bid"));
                            listMapItems.add(m1);

                        } else {
                            listItems.add(current_section
                                    + current_item.get("title"));
                            Map<String, String> m1 = new HashMap<String, String>();
                            m1.put("letter", current_section);
                            m1.put("url", current_item.get("url"));
                            m1.put("title", current_item.get("title"));
                            m1.put("bid", current_item.get("bid"));
                            listMapItems.add(m1);
                        }

                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, but onPostExecute still publishes the rows built so
                // far.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // A cancelled task leaves the displayed lists untouched.
            if (!isCancelled()) {
                mListItems.clear();
                mListItems.addAll(listItems);
                mListSectionPos.clear();
                mListSectionPos.addAll(listSectionPos);
                mListMapItems.clear();
                mListMapItems.addAll(listMapItems);
                // The advert row is added first, so the copied labels normally hold at least one
                // entry.
                if (mListItems.size() <= 0) {
                    showEmptyText(mListViewPinnedHeader, mLoadingView,
                            mEmptyView);
                } else {
                    setListAdaptor();
                    showContent(mListViewPinnedHeader, mLoadingView,
                            mEmptyView);
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-empty lists and a non-empty search string are saved, under "mListItems",
        // "mListSectionPos" and "constraint"; mListMapItems is not saved.
        if (mListItems != null && mListItems.size() > 0) {
            outState.putStringArrayList("mListItems", mListItems);
        }
        if (mListSectionPos != null && mListSectionPos.size() > 0) {
            outState.putIntegerArrayList("mListSectionPos", mListSectionPos);
        }

        String cs = mSearchView.getText().toString();
        if (cs != null && cs.length() > 0) {
            outState.putString("constraint", cs);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_iv:
                    // Like onBackPressed, the back icon first closes an open side panel with the
                    // slide-out animation and finishes only when the panel is hidden.
                    if (rightLayout.isShown()) {
                        rightLayout.setVisibility(View.GONE);
                        rightLayout.startAnimation(animOut);
                    } else {
                        finish();
                    }

                    break;
                case R.id.right_tv:/* 车辆管理 */
                    // Opens the car list only when the login check passes.
                    if (CommonUtils.isLoginSuccess(T2ChooseCar4FepairUpkeepActivity.this)) {/* 登录成功 */
                        Intent intent = new Intent(getBaseContext(), T2MyCarListActivity.class);
                        startActivity(intent);
                    }
                    break;

            }
        }

    };

    @Override
    public void onBackPressed() {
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
        // MobclickAgent.onResume here and onPause below are paired across this activity's resume
        // and pause.
        MobclickAgent.onResume(this);

        // A missing location only shows a warning; lat and lng are still read and the region
        // request is still sent on every resume.
        if (TextUtils.isEmpty(myApplication.getLocation())) {
            comUtils.showLong("获取当前地理位置失败。。。");
        }
        lat = myApplication.getLat();
        lng = myApplication.getLng();
        executeVolley4Region();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 品牌列表、维保列表标签切换
     */
    private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The left tab shows fl1 and the right tab fl2; the two methods below always give the
            // frames opposite visibility.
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

    private FrameLayout fl1;
    private FrameLayout fl2;
    private RadioButton tabLeftBtn;// 品牌列表
    private RadioButton tabRightBtn;// 维保列表
    private RadioGroup tabRadioGroup;

    // 品牌列表
    public void OnTabChangedByTabLeftBtn() {
        fl1.setVisibility(View.VISIBLE);
        fl2.setVisibility(View.GONE);
    }

    // 维保列表
    public void OnTabChangedByTabRightBtn() {
        fl1.setVisibility(View.GONE);
        fl2.setVisibility(View.VISIBLE);
    }

    public void loadFilter() {

    }

    /**
     * 后台取得区域地址
     */
    private void executeVolley4Region() {

        // With lat 30.1 and lng 120.2 the URL ends in "open/region?lat=30.1&lng=120.2"; the values
        // are appended exactly as given.
        StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/region"));
        urlSb.append("?");
        urlSb.append("lat=").append(lat).append("&");
        urlSb.append("lng=").append(lng);
        Log.d("urlSb", urlSb.toString());
        Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The body is stored in the static T2DataContainer.regionResponse before region()
                // parses it, so any code reading that field sees the latest response.
                T2DataContainer.regionResponse = s;
                region();
            }
        }, new VolleyUtils1(comUtils, null).errorListener);
        VolleyUtils1.getInstance().add(stringRequestByGet);
    }

    /**
     * Parses regionResponse as a JSON object and copies "id" and "name". A null response leaves
     * both fields unchanged, and so does a parse error, which is only printed.
     */
    private void region() {

        try {
            String result = T2DataContainer.regionResponse;
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                region = jsonObject.optString("id");
                regionName = jsonObject.optString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
