/*
 * Lists the questions in a category passed in by the caller. The screen offers a two-level
 * category picker, two sort tabs and a keyword box, and all of them feed one QAList request. The
 * intent supplies the starting cid, name and groupName, plus list2, a JSON string of first-level
 * categories; checking the checkbox opens the picker panel and fills the first list from list2.
 * Picking a first-level entry either fills the second list from that entry's nested array or
 * applies the filter at once; picking a second-level entry filters by tid. Every filter, sort or
 * keyword change goes through clickRequest, which after 100 ms stores the new cid, tid and sort,
 * resets paging and posts again.
 */
package cn.renlero.answers;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.answers.utils.AnswersUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswersTagActivity extends PullDownActivity implements PullDownView.OnPullDownListener, View.OnClickListener,AdapterView.OnItemClickListener{
	/** 视图  */
	private ImageView back_iv,del,iv1,iv2,iv3;
	private TextView title,tv2,tv3;
	private LinearLayout qa,fl;
	private CheckBox cb;
	private EditText search;
	/**
	 * key, cid and sort are the current query state that initCondition reads; cidOut and nameOut
	 * keep the last first-level pick for the ask screen, because cid is blanked when a
	 * second-level entry is chosen.
	 */
	private String key,cid,name,list2,groupName,sort,cidOut,nameOut;
	/**
	 * Either empty or "0" means no second-level filter in initCondition.
	 */
	private String tid = "";
	/** 工具类 */
	private CommonUtils commonUtils;
	private Intent answersDetailIntent,qaInfoAskIntent;
	private AnswersUtils answersUtils;
	
	private ListView tag,tag2;
	public AdapterUtils tagAdapter = null,tagAdapter1 = null;
	/**
	 * Each first-level map holds name, cid and that category's raw nested JSON under "list3".
	 */
	public List<Map<String, String>> tagMapList = new ArrayList<Map<String, String>>(); // 存放一级列表结果
	/**
	 * Second-level maps hold name and tid; when the list is filled, index 0 is always the 全部 entry
	 * with tid "0".
	 */
	public List<Map<String, String>> tagMapList1= new ArrayList<Map<String, String>>(); // 存放二级列表结果
	/**
	 * tag2OnItemClickListener uses this as the first-level cid when the 全部 entry is chosen; this
	 * class reads it but never sets it.
	 */
	public String tmp_tagCid;

	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The first list is rebuilt from list2 each time the box is checked, so entries from
			// an earlier opening are not kept.
			if (isChecked) {
				fl.setVisibility(View.VISIBLE);
				try {
					tagMapList.clear();
					tagAdapter.notifyDataSetChanged();
					JSONArray jsonArray = new JSONArray(list2);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
							map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
							// Each element's nested "list2" array is stored under the key "list3".
							map.put("list3", CommonUtils.optString(jsonObjTmp, "list2"));
							tagMapList.add(map);
						}
						// The adapter is attached only for a non-empty array; a JSONException is
						// caught silently, which leaves whatever entries were added before the
						// failure.
						tag.setAdapter(tagAdapter);
					}
				} catch (JSONException e) {
				}
			}else {
				// The pick handlers close the panel by unchecking the box, which lands here.
				fl.setVisibility(View.GONE);
			}
		}
	};

	TextWatcher textWatcher = new TextWatcher() {					
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			del.setVisibility(View.VISIBLE);
		}
		@Override
		public void afterTextChanged(Editable s) {
			key = s.toString().trim();
			// Each edit goes straight through clickRequest with the current cid, tid and sort,
			// after its 100 ms delay.
			clickRequest(cid, tid, sort);
		}
	};
	/** 搜索键盘监听器  */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	key = search.getText().toString().trim();
            	clickRequest(cid, tid, sort);
               handled = true;
            }
            return handled;
		}
	};
	private String URL = "method=QAList";   //请求地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers_tag);
        
        commonUtils = new CommonUtils(this);
        answersUtils = new AnswersUtils(commonUtils, this);
        cid = getIntent().getStringExtra("cid");
        name = getIntent().getStringExtra("name");
        groupName = getIntent().getStringExtra("groupName");
        // The ask-screen category starts as the incoming one, until a first-level pick replaces
        // it.
        cidOut = cid;
        nameOut = name;
        this.list2 = getIntent().getStringExtra("list2");
        // Keeps the soft keyboard hidden on entry, even though the screen has a search box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        title = (TextView) findViewById(R.id.title_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        qa = (LinearLayout) findViewById(R.id.qa);
		search = (EditText) findViewById(R.id.search_et);
		del = (ImageView) findViewById(R.id.del_iv);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		fl = (LinearLayout) findViewById(R.id.fl);
		tag = (ListView) findViewById(R.id.tag );
		tag2 = (ListView) findViewById(R.id.tag2);
		cb = (CheckBox) findViewById(R.id.cb1);
		
		title.setText("有问必答");
        back_iv.setVisibility(View.VISIBLE);
        cb.setText(name);
		back_iv.setOnClickListener(this);
		qa.setOnClickListener(this);
		del.setOnClickListener(this);
		search.addTextChangedListener(textWatcher);
        search.setOnEditorActionListener(onEditorActionListener);		
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		cb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// The tv2 tab (sort "0") starts highlighted, matching the initial sort = "0" set below.
		tv2.setTextColor(getResources().getColor(R.color.red));
		iv2.setVisibility(TextView.VISIBLE);
		
		tagAdapter = new AdapterUtils(this, tagMapList, answersUtils.tag1Adapterhandler); 
		tagAdapter1 = new AdapterUtils(this, tagMapList1, answersUtils.tag2Adapterhandler); 
		qaInfoAskIntent = new Intent(this, QAInfoAskActivity.class);
		answersDetailIntent = new Intent(this, AnswersDetailActivity.class);
		
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		myAdapter = new AdapterUtils(this, dataMapList, answersUtils.adapterhandler); // 设置适配器
		mListView.setAdapter(myAdapter); // 关联适配器
		mPullDownView.enableAutoFetchMore(true, 1); // 底部显示更多
		mPullDownView.setShowFooter(); // 底部显示
		mPullDownView.setShowHeader(); // 首部显示
		// No keyword extra is read, so key starts as whatever text the layout gives the box.
		key = search.getText().toString().trim();
		sort = "0";
		initCondition();
		HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);		
	}

	@Override
	public void initCondition() {
    	super.initCondition();
    	String nowtime = commonUtils.getNowTime();
		String va = commonUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        // sort is always sent, while key and cid are sent only when non-empty.
        pdata.put("sort", sort);
        if (!TextUtils.isEmpty(key)) {
			pdata.put("key", key);
		}
        if (!TextUtils.isEmpty(cid)) {
        	pdata.put("cid", cid);
        }
        // For example, tid "0" from the 全部 entry produces a request with no tid parameter.
        if (!(TextUtils.isEmpty(tid)||tid.equals("0"))) {
        	pdata.put("tid", tid);
        }
    }
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		mUIHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {	
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo=0;
				initCondition();
				QueryStatus=2;
				HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);
			}
		}, 1000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs; pageNo is left alone, so the request continues
				// the current paging.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus=1;
					HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);	
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv2:
			// Each tab closes the panel, swaps the red/black highlight and reloads with its own
			// sort value ("0" for tv2, "1" for tv3), keeping cid and tid.
			fl.setVisibility(View.GONE);
			tv2.setTextColor(getResources().getColor(R.color.red));
			iv2.setVisibility(TextView.VISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(TextView.INVISIBLE);
			clickRequest(cid, tid, "0");
			break;

		case R.id.tv3:
			fl.setVisibility(View.GONE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(TextView.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.red));
			iv3.setVisibility(TextView.VISIBLE);
			clickRequest(cid, tid, "1");
			break;	
		case R.id.del_iv:
			// setText fires the watcher, which shows del and calls clickRequest with an empty key;
			// del is hidden only after that.
			search.setText("");
			del.setVisibility(View.GONE);
			break;
		case R.id.qa:
			if (CommonUtils.isLoginSuccess(this)) {
				// Sends the last first-level pick rather than cid, which is blank after a
				// second-level pick; request code 100 is the one onActivityResult checks.
				CommonUtils.putExtra(qaInfoAskIntent, "cid", cidOut);
				CommonUtils.putExtra(qaInfoAskIntent, "name", nameOut);
				CommonUtils.putExtra(qaInfoAskIntent, "groupName", groupName);
				startActivityForResult(qaInfoAskIntent, 100);
			}
			break;
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the ask screen reloads the first page with sort "0" and the
		// current filters.
		if(requestCode == 100 && resultCode == RESULT_OK) {//重新加载第一页数据
			clickRequest(cid, tid, "0");
		}
	}

	

	// 第一个listView点击事件
	public void onItemClickListener(String list3Str, String cidStr, String nameStr) {
		try {
			// The first-level pick is recorded before the code knows whether the entry has
			// children.
			cidOut = cidStr;
			nameOut = nameStr;
			tagMapList1.clear();
			tagAdapter1.notifyDataSetChanged();
			// A null or empty string becomes an empty array, which leads to the direct-filter
			// branch below.
			JSONArray jsonArray = TextUtils.isEmpty(list3Str) ? new JSONArray() : new JSONArray(list3Str);
			if (jsonArray != null && jsonArray.length() > 0) {
				
				Map<String, String> allMap = new HashMap<String, String>();
				// A leading 全部 row with tid "0", which tag2OnItemClickListener treats as choosing
				// the first-level category itself.
				allMap.put("name", "全部");
				allMap.put("tid", "0");
				tagMapList1.add(allMap);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("name", CommonUtils.optString(jsonObjTmp, "name"));
					// Each child's "cid" is stored as "tid", because second-level picks filter by
					// tid.
					map1.put("tid", CommonUtils.optString(jsonObjTmp, "cid"));
					tagMapList1.add(map1);
				}
				tag2.setAdapter(tagAdapter1);
				// Marks the 全部 row as the selected one whenever the second list is rebuilt.
				tagAdapter1.setSelectPostion(0);
				tagAdapter1.notifyDataSetChanged();
			} else {
				// An entry with no children filters by that category at once and closes the panel.
				tag1OnItemClickListener(cidStr, nameStr);
			}
		} catch (JSONException e) {
		}
	}

	public void tag1OnItemClickListener(String cidStr, String nameStr) {
		// Sets cid, clears tid and keeps the current sort; the checkbox label changes only for a
		// non-empty name, so the 全部 path, which passes "", keeps the old label.
		clickRequest(cidStr, "", sort);
		fl.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(nameStr)) {
			cb.setText(nameStr);
		}
		// Unchecking fires the checkbox listener, which also hides the panel.
		cb.setChecked(false);
	}

	public void tag2OnItemClickListener(String tidStr, String nameStr) {
		Log.d("tmp_tagCid----", "" + tmp_tagCid);
		if (tidStr.equals("0")) {
			tag1OnItemClickListener(tmp_tagCid, "");
		} else {
			// cid is cleared so that only tid filters the list.
			clickRequest("", tidStr, sort);
			fl.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(nameStr)) {
				cb.setText(nameStr);
			}
			cb.setChecked(false);
		}
	
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// One row comes before the data, so position 1 maps to dataMapList index 0.
		Map<String, String> map = dataMapList.get(position - 1);
		answersDetailIntent.putExtra("qid", map.get("qid"));
		startActivity(answersDetailIntent);
	}
	
	/**
	 * The arguments are captured as finals, but the fields are assigned only when the runnable
	 * runs 100 ms later; until then initCondition and any other caller still see the old cid, tid
	 * and sort. QueryStatus 0 here differs from the 2 set by refresh and the 1 set by onMore.
	 */
	public void clickRequest(final String cidStr, final String tidStr, final String sortStr) {
		// The footer shows the loading text right away, before the delayed request.
		mPullDownView.notifyDidMore("数据加载中...");
		mUIHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {	
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo=0;
				sort = sortStr;
				cid = cidStr;
				tid = tidStr;
				initCondition();
				QueryStatus=0;
				HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);
			}
		}, 100);
	}
	
	/** 统计代码    */
	 @Override
	 protected void onResume() {
	     super.onResume();
	     // Analytics session tracking, paired with the call in onPause.
	     MobclickAgent.onResume(this);
	     }
	 @Override
	 protected void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	     }

}
