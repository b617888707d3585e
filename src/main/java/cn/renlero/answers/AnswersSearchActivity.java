/*
 * Shows a searchable, paged list of questions. It posts the QAList method with a keyword and
 * passes each reply to answersUtils.jsonResultHandler. The keyword starts as the launching
 * intent's "key" extra and can then come from typing or from the keyboard's search action. Each
 * keyword change clears dataMapList, resets pageNo to 0 and posts again after one second.
 * Pull-down refresh repeats that reset, and reaching the bottom asks for another page only while
 * hasNextPage holds. Tapping a row opens the detail screen with that row's "qid", and the ask
 * button opens the ask screen only after a login check passes.
 */
package cn.renlero.answers;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.answers.utils.AnswersUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AnswersSearchActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{

	private ImageView back_iv,del;
	private TextView title;
	private LinearLayout qa;
	private EditText search;
	private String key;
	/** 工具类 */
	private CommonUtils commonUtils;
	/**
	 * Both intents are built once in onCreate and reused, and the detail intent gets its "qid"
	 * extra overwritten on each tap.
	 */
	private Intent answersDetailIntent,qaInfoAskIntent;
	private AnswersUtils answersUtils;
	/** 监听器  */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.del_iv:
				search.setText("");
				// setText runs the watcher synchronously, and its beforeTextChanged makes del
				// visible again, so hiding del has to come after setText; the watcher also
				// schedules a reload with an empty key.
				del.setVisibility(View.GONE);
				break;
			case R.id.qa:
				if (CommonUtils.isLoginSuccess(AnswersSearchActivity.this)) {
					startActivity(qaInfoAskIntent);
				}
				break;
			default:
				break;
			}
		}
	};
	/** 搜索过程中监听器  */
	private TextWatcher textWatcher = new TextWatcher() {					
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Any edit shows the clear button, even one that empties the box; only the clear
			// button hides it.
			del.setVisibility(View.VISIBLE);
		}
		@Override
		public void afterTextChanged(Editable s) {
			key = s.toString().trim();
			// Each edit posts its own runnable and none is removed, so every edit within the
			// second yields its own request; each request reads key when it runs, so each sends
			// the latest text.
			mUIHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {	
					dataMapList.clear();
					myAdapter.notifyDataSetChanged();
					// Clears the footer message before the fresh first page arrives.
					mPullDownView.notifyDidMore("");
					pageNo = 0;
					initCondition();
					// Reset-style loads here and in onRefresh set 2, while onMore sets 1.
					QueryStatus=2;
					HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);
				}
			}, 1000);
		}
	};
	/** 搜索键盘监听器  */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
            // IME search actions may arrive with a null event, hence the null check before reading
            // the key code; only these cases return true, so other actions keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	key = search.getText().toString().trim();
				mUIHandler.postDelayed(new Runnable() {				
					@Override
					public void run() {	
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						mPullDownView.notifyDidMore("");
						pageNo = 0;
						initCondition();
						QueryStatus=2;
						HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);
					}
				}, 1000);
               handled = true;
            }
            return handled;
		}
	};
	/**
	 * Also passed with the current time to commonUtils.va on every request.
	 */
	private String URL = "method=QAList";   //请求地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers_search); 
        commonUtils = new CommonUtils(this);
        answersUtils = new AnswersUtils(commonUtils, this);
        key = getIntent().getStringExtra("key");
        title = (TextView) findViewById(R.id.title_tv);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		search = (EditText) findViewById(R.id.search_et);
		del = (ImageView) findViewById(R.id.del_iv);
		qa = (LinearLayout) findViewById(R.id.qa);
        title.setText("有问必答");
        back_iv.setVisibility(View.VISIBLE);
        // The text is set before the watcher is attached, so this prefill does not schedule an
        // extra delayed query; the first query is the direct post at the end of onCreate.
        search.setText(key);
        if (!TextUtils.isEmpty(key)) {
			del.setVisibility(View.VISIBLE);
		}
        back_iv.setOnClickListener(onClickListener);
        del.setOnClickListener(onClickListener);
        qa.setOnClickListener(onClickListener);
        search.addTextChangedListener(textWatcher);
        search.setOnEditorActionListener(onEditorActionListener);
        answersDetailIntent = new Intent(this, AnswersDetailActivity.class);
        qaInfoAskIntent = new Intent(this, QAInfoAskActivity.class);
        
        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The adapter wraps the same dataMapList that the loaders clear, so the list must be
		// changed in place rather than replaced.
		myAdapter = new AdapterUtils(this, dataMapList, answersUtils.adapterhandler); // 设置适配器
		mListView.setAdapter(myAdapter); // 关联适配器
		mPullDownView.enableAutoFetchMore(true, 1); // 底部显示更多
		mPullDownView.setShowFooter(); // 底部显示
		mPullDownView.setShowHeader(); // 首部显示
		initCondition();
		HttpClientUtils.post(URL, pdata, commonUtils,false, answersUtils.jsonResultHandler);
    }

	/**
	 * 请求参数 
	 */
	@Override
    public void initCondition() {
    	// Runs the base setup first, then adds fresh nowtime and va values for every request; key
    	// is put even when null or empty.
    	super.initCondition();
    	String nowtime = commonUtils.getNowTime();
		String va = commonUtils.va(URL, nowtime);
        pdata.put("nowtime", nowtime);
        pdata.put("va", va);
        pdata.put("key", key);
    }
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The footer message is cleared at once, while the list clear and the request wait 1000
		// ms.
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
				// hasNextPage is checked when the runnable runs; pageNo is not reset, so the
				// request continues the current paging.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list view has one row before the data (the header shown in onCreate), so position 1
		// maps to dataMapList index 0.
		Map<String, String> map = dataMapList.get(position - 1);
		answersDetailIntent.putExtra("qid", map.get("qid"));
		startActivity(answersDetailIntent);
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
