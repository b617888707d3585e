/*
 * Shows a pull-to-refresh list of nearby dealers that can be filtered by a sort order, a category
 * and a search keyword, and handed to a map screen. onCreate wires the views and adapters, then
 * loadData fetches the categories, and that request's string callback calls initDate to post the
 * first list query. Every list query is built by initCondition from the shared fields sort,
 * category, key and position into the inherited pdata, and its response goes to
 * arountUtils.jsonResultHandler. Filter, search and cancel actions all go through clickRequest,
 * which resets paging and posts the query after a one second delay.
 */
package cn.renlero.index.around;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.index.around.utils.ArountUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近 activity
 */
public class AroundActivity extends PullDownActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Static so the map screen opened from the map_model click can reach it; that click points it
     * at the same list object as dataMapList rather than a copy.
     */
    public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();
	
	private CommonUtils commonUtils = null;
	public MyApplication myApplication = null;
	private ArountUtils arountUtils = null;
	
	private ImageView back,search,del;
	private TextView map_model,location;
	private LinearLayout ll1,ll2;
	private TextView tv1,tv2,right_tv,title;
	private ImageView iv1,iv2;
	private FrameLayout fl2,fl3;
	private ListView listview1,listview2,listview3;
	private RelativeLayout search_rl;
	private EditText search_key;
	
	public AdapterUtils sortAdapter = null;
	public AdapterUtils category1Adapter = null;
	public AdapterUtils category2Adapter = null;
	
	public List<Map<String, String>> sortMapList = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> category1MapList = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> category2MapList = new ArrayList<Map<String, String>>();
	
	/**
	 * Query state read by initCondition; sort starts empty and initDate sets it to "0" before the
	 * first query, while empty category, key and position are left out of the request.
	 */
	public String sort="";
	public String category="";
	public String position="";
	public String key="";
	
	/**
	 * Category id that loadListView2 passes to clickRequest when the second level has no entries
	 * to choose from.
	 */
	public String isCategory2;
	
	private Intent mapIntent;
	
	/**
	 * Method strings posted as the request path; URL is also the input to the va signature in
	 * initCondition.
	 */
	private final String URL = "method=mapList";
	private final String categoryURL = "method=fujinCate";
	/**
	 * Raw category response kept in preferences; read in onCreate before loadData so it can be
	 * passed along with the category request.
	 */
	private String aroundActivityResult = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_around_index);
        commonUtils = new CommonUtils(this, null);
        arountUtils = new ArountUtils(commonUtils,this);
        
        aroundActivityResult = commonUtils.getString("aroundActivityResult", null);
        
        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);
        search = (ImageView) findViewById(R.id.search);
        map_model = (TextView) findViewById(R.id.map_model);
        location = (TextView) findViewById(R.id.location);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        fl2 = (FrameLayout) findViewById(R.id.fl2);
        fl3 = (FrameLayout) findViewById(R.id.fl3);
        listview1 = (ListView) findViewById(R.id.listview1);
        listview2 = (ListView) findViewById(R.id.listview2);
        listview3 = (ListView) findViewById(R.id.listview3);
        
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);
        search_key = (EditText) findViewById(R.id.search_key);
        del = (ImageView) findViewById(R.id.del);
        right_tv = (TextView) findViewById(R.id.right_tv);
        
        back.setVisibility(View.VISIBLE);
    	search.setVisibility(View.VISIBLE);
        title.setText("附近");
        right_tv.setText("取消");
        search_key.setHint("搜索附近经销商");
        right_tv.setVisibility(View.GONE);
        
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        map_model.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        right_tv.setOnClickListener(this);
    	del.setOnClickListener(this);
    	search_key.addTextChangedListener(textWatcher);
    	search_key.setOnEditorActionListener(onEditorActionListener);
        
        myApplication = (MyApplication) getApplication();
        
        // Each adapter renders its list through a handler supplied by ArountUtils; sortAdapter()
        // must fill sortMapList with its three fixed entries before the list is attached.
        category1Adapter = new AdapterUtils(this, category1MapList, arountUtils.category1Adapterhandler);
        category2Adapter = new AdapterUtils(this, category2MapList, arountUtils.category2Adapterhandler);
        sortAdapter = new AdapterUtils(this, sortMapList, arountUtils.sortAdapterhandler);
        sortAdapter();
        
        listview1.setAdapter(sortAdapter);
        // Row 0 is highlighted in both panels to match the defaults: sort id "0" and the "全部"
        // category with id "0".
        sortAdapter.setSelectPostion(0);
        listview2.setAdapter(category1Adapter);
        category1Adapter.setSelectPostion(0);
        listview3.setAdapter(category2Adapter);
        
        mapIntent = new Intent(this,AroundMapActivity.class);

        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();

        mListView.setOnItemClickListener(this);
        /*设置ListView分割线*/
        mListView.setDivider(null);
        myAdapter = new AdapterUtils(this, dataMapList, arountUtils.adapterhandler);
        mListView.setAdapter(myAdapter);
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setShowFooter();
        mPullDownView.setShowHeader();
        
        // The list query is not sent here; it starts only once the category request reports
        // success, through initDate.
        loadData();//加载分类
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
		// An empty location shows a failure message; otherwise spaces are stripped from the
		// address text.
		if(TextUtils.isEmpty(myApplication.getLocation())){
			location.setText("获取当前地理位置失败。。。");
		}else{
			location.setText(myApplication.getLocation().replace(" ", ""));
		}
		// Refreshed on every resume so the next query built by initCondition carries the latest
		// coordinates.
		position = myApplication.getLatLng();
	}
	
	/**
	 * Forces the default sort "0" before posting the first page of results.
	 */
	private void initDate() {
    	sort="0";
    	initCondition();//初始化条件
    	HttpClientUtils.post(URL, pdata, commonUtils, false, arountUtils.jsonResultHandler);
	}

	@Override
	public void initCondition(){
		super.initCondition();
		
		// The timestamp and the va value derived from URL and that timestamp are sent together on
		// every list query.
		String nowtime=commonUtils.getNowTime();
		String va=commonUtils.va(URL, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		pdata.put("sort",sort);
		// Category "0" is the "全部" entry, so it is sent as no category at all; e.g. category "5"
		// adds category=5, while "0" or "" adds nothing.
		if(!TextUtils.isEmpty(category) && !category.equals("0")){
			pdata.put("category",category);
		}
		if(!TextUtils.isEmpty(key)){
			pdata.put("key",key);
		}
		if(!TextUtils.isEmpty(position)){
			pdata.put("position",position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onRefresh() {
		// After a one second delay the location and coordinates are re-read, the list emptied and
		// paging restarted at page 0 before querying.
		mPullDownView.notifyDidMore("");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(myApplication.getLocation())){
					location.setText("获取当前地理位置失败。。。");
				}else{
					location.setText(myApplication.getLocation().replace(" ", ""));
				}
				position = myApplication.getLatLng();
				
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				
				initCondition();
				// 2 marks a reload from the first page, the same value clickRequest uses, while
				// onMore uses 1 when fetching a further page.
				QueryStatus = 2;
				
				HttpClientUtils.post(URL, pdata, commonUtils, false, arountUtils.jsonResultHandler);
			}
		}, 1000);
	}

	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// When the previous response reported no further page, only a message is shown and
				// no request is made; otherwise pageNo is kept so the next page is fetched.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
					return;
				}
				
				initCondition();
				QueryStatus = 1;
				
				HttpClientUtils.post(URL, pdata, commonUtils, false, arountUtils.jsonResultHandler);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll1:			
			// Each header toggles its own panel and turns red while open; opening one always
			// closes the other and resets its header to black.
			if(fl2.isShown()){
				tv1.setTextColor(getResources().getColor(R.color.black));
				iv1.setImageResource(R.drawable.around_icon2_1);
				fl2.setVisibility(View.GONE);
			}else{
				tv1.setTextColor(getResources().getColor(R.color.red));
				iv1.setImageResource(R.drawable.around_icon2_2);
				fl2.setVisibility(View.VISIBLE);
			}
			
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setImageResource(R.drawable.around_icon1_1);
			fl3.setVisibility(View.GONE);
			
			break;

		case R.id.ll2:
			if(fl3.isShown()){
				tv2.setTextColor(getResources().getColor(R.color.black));
				iv2.setImageResource(R.drawable.around_icon1_1);
				fl3.setVisibility(View.GONE);
			}else{
				tv2.setTextColor(getResources().getColor(R.color.red));
				iv2.setImageResource(R.drawable.around_icon1_2);
				fl3.setVisibility(View.VISIBLE);
			}
			
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setImageResource(R.drawable.around_icon2_1);
			fl2.setVisibility(View.GONE);
			
			break;

		case R.id.map_model:
			// Only opens the map once the list holds rows; an empty list shows a loading message
			// instead.
			dataMapList4Map = dataMapList;
			if(dataMapList4Map!=null && dataMapList4Map.size()>0){
				mapIntent.putExtra("type","AroundActivity");
				startActivity(mapIntent);
			}else{
				commonUtils.showLong("数据加载中,请稍后...");
			}
			
			break;
			
		case R.id.search://点击搜索
			// Swaps the back and search icons for the search box and the cancel text.
			search_rl.setVisibility(View.VISIBLE);
			right_tv.setVisibility(View.VISIBLE);
			
			back.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			break;
			
		case R.id.back_iv://返回
			onBackPressed();
			break;
			
		case R.id.right_tv://取消
			// Reloads without a keyword only when one was searched or typed, so cancelling an
			// untouched search sends no request; the following setText("") does not request again
			// because the watcher ignores empty text.
			if(!TextUtils.isEmpty(key) || !TextUtils.isEmpty(search_key.getText().toString().trim())){
				clickRequest(sort, category, "");
			}
			
			search_key.setText("");
			search_rl.setVisibility(View.GONE);
			right_tv.setVisibility(View.GONE);
        	del.setVisibility(View.GONE);
        	
        	back.setVisibility(View.VISIBLE);
        	search.setVisibility(View.VISIBLE);
			break;
		case R.id.del: //清除输入框文本
	    	// Clearing the text fires the watcher, which only hides del for empty text, so the
	    	// reload comes from the clickRequest call below.
	    	search_key.setText("");
	    	del.setVisibility(View.GONE);
	    	clickRequest(sort, category, "");
			break;
		}
	}
	
	/* 搜索框文本变化时显示清除按钮并按关键字重新查询 */
	TextWatcher textWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	     
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	 // Shows the clear button on every edit; afterTextChanged hides it again if the box
	    	 // ends up empty.
	    	 del.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	        if (TextUtils.isEmpty(s)) {
	        	del.setVisibility(View.GONE);
	        }else{
	        	// Each non-empty change issues a new clickRequest, so every keystroke posts its
	        	// own delayed reload with the trimmed text.
	        	key = s.toString().trim();
	        	clickRequest(sort, category, key);
	        }
	    }
	    
	};
	
	
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            // Handles both the keyboard search action and a hardware Enter key; returning true
            // consumes the event, and an empty keyword only shows a prompt.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	key = search_key.getText().toString().trim();
            	if(TextUtils.isEmpty(key)){
            		commonUtils.showLong("请输入经销商名称");
            	}else{
            		clickRequest(sort, category, key);
            	}
            	
            	flag = true;
            }
            return flag;  
        }
    };
    
	/**
	 * 发起请求
	 * @param sortStr
	 * @param categoryStr
	 * @param keyStr
	 */
	public void clickRequest(final String sortStr,final String categoryStr,final String keyStr) {
		// The list and both panels are cleared at once so the screen reflects the pending reload
		// before the delayed request runs.
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		
		fl2.setVisibility(View.GONE);
		fl3.setVisibility(View.GONE);
		
		iv2.setImageResource(R.drawable.around_icon1_1);
		iv1.setImageResource(R.drawable.around_icon2_1);
		tv1.setTextColor(getResources().getColor(R.color.black));
		tv2.setTextColor(getResources().getColor(R.color.black));
		
		mPullDownView.notifyDidMore("数据加载中...");
		
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The new sort, category and key are stored only here, just before initCondition
				// reads them; e.g. clickRequest("1","5","") later sends sort=1 and category=5 with
				// no key.
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				
				pageNo = 0;
				
				sort=sortStr;
				category=categoryStr;
				key=keyStr;
				
				initCondition();
				QueryStatus = 2;
				
				HttpClientUtils.post(URL, pdata, commonUtils, false, arountUtils.jsonResultHandler);
			}
		}, 1000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void clearAll(){
		// Same visual reset as clickRequest, but without sending any request.
		fl2.setVisibility(View.GONE);
		fl3.setVisibility(View.GONE);
		
		iv2.setImageResource(R.drawable.around_icon1_1);
		iv1.setImageResource(R.drawable.around_icon2_1);
		tv1.setTextColor(getResources().getColor(R.color.black));
		tv2.setTextColor(getResources().getColor(R.color.black));
	}
	
	/*筛选面板打开时先收起面板，否则关闭页面*/
	@Override
	public void onBackPressed(){
		if(!fl2.isShown() && !fl3.isShown()){
			finish();
		}else{
			clearAll();
		}
	}
	
	/**
	 * Appends three entries with ids "0", "1" and "2"; it is called once in onCreate, and a second
	 * call would duplicate them.
	 */
	public void sortAdapter() {
		Map<String, String> sortMap = new HashMap<String, String>();
		sortMap.put("title", "默认排序(距离)");
		sortMap.put("id", "0");
		sortMapList.add(sortMap);
		
		Map<String, String> sortMap1 = new HashMap<String, String>();
		sortMap1.put("title", "推荐");
		sortMap1.put("id", "1");
		sortMapList.add(sortMap1);
		
		Map<String, String> sortMap2 = new HashMap<String, String>();
		sortMap2.put("title", "评价");
		sortMap2.put("id", "2");
		sortMapList.add(sortMap2);
	}

	public void loadData() {
		// A local Properties shadows the inherited pdata, so the category request leaves the list
		// query parameters untouched.
		Properties pdata = new Properties();
		String nowtime=commonUtils.getNowTime();
		String va=commonUtils.va("method=mapList", nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
        
        HttpClientUtils.post(categoryURL, pdata, commonUtils, false, new HttpClientUtils.JsonResultHandler() {
            @Override
            public void success(String result) {
            	// A successful raw response starts the first list query and is saved for the next
            	// onCreate to read back.
            	initDate();
            	commonUtils.putString("aroundActivityResult", result);
    			commonUtils.commitPreferences();
            }

			@Override
            public void success(JSONObject jsonObj, int responseCode, String responseComment, int addPoint) {
            	// The list is cleared and "全部" with id "0" is always put first, even when the
            	// response code is not 1.
            	Map<String, String> allMap = new HashMap<String, String>();
        		allMap.put("name", "全部");
        		allMap.put("id", "0");
        		allMap.put("list", "");
        		category1MapList.clear();
                category1MapList.add(allMap);
                category1Adapter.notifyDataSetChanged();
                
                // Only code 1 is parsed; each item keeps its name, id and its "list" value as a
                // string.
                if(responseCode==1){
	                try {
	                	JSONArray jsonArray = jsonObj.optJSONArray("data");
	    				if(jsonArray!=null && jsonArray.length()>0){
	    					for(int i=0;i < jsonArray.length();i++){
	    						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
	    						Map<String, String> map = new HashMap<String, String>();
	    						map.put("name", CommonUtils.optString(jsonObjTmp,"name"));
	    						map.put("id", CommonUtils.optString(jsonObjTmp,"id"));
	    						map.put("list", CommonUtils.optString(jsonObjTmp,"list"));
	    						
	    						category1MapList.add(map);
	    					}
	    				}
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
                }
            }
        },aroundActivityResult);
    }
	
	/**
	 * Rebuilds the second-level category list from a JSON array string; an empty string or empty
	 * array means there are no subcategories, so the list is queried directly with isCategory2 as
	 * the category.
	 */
	public void loadListView2(String dataString){
		try {
    		category2MapList.clear();
            category2Adapter.notifyDataSetChanged();
    		
			if(TextUtils.isEmpty(dataString)){
				clickRequest(sort, isCategory2, key);
			}else{
				// A non-empty array gets a leading "全部" entry with id "0"; e.g.
				// "[{\"name\":\"A\",\"id\":\"7\"}]" yields two rows, 全部 and A.
				Map<String, String> allMap = new HashMap<String, String>();
        		allMap.put("name", "全部");
        		allMap.put("id", "0");
        		category2MapList.add(allMap);
				
				JSONArray jsonArray = new JSONArray(dataString);
				if(jsonArray!=null && jsonArray.length()>0){
					for(int i=0;i < jsonArray.length();i++){
						JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", CommonUtils.optString(jsonObjTmp,"name"));
						map.put("id", CommonUtils.optString(jsonObjTmp,"id"));
						category2MapList.add(map);
					}
				}else{
					// An array that parses but is empty leaves only the "全部" row and reloads the
					// list with isCategory2.
					clickRequest(sort, isCategory2, key);
				}
			}
		} catch (Exception e) {}
	}
	
}
