/*
 * Lists entries from the myQA query with type "0" for the current uid as a paged pull-down list,
 * and offers a button that opens the question form. State lives in the inherited PullDownActivity
 * fields. Each load resets the query through initCondition and posts it with HttpClientUtils,
 * whose result handler from MyQuestionAskUtils fills dataMapList for the adapter. Refresh clears
 * the rows before fetching, load-more keeps them, and tapping a row opens its detail screen by
 * qid.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.answers.AnswersDetailActivity;
import cn.renlero.answers.QAInfoAskActivity;
import cn.renlero.myInfo.utils.MyQuestionAskUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 提问列表
 * **/
public class MyQuestionAskActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private CommonUtils comUtils = null;

	private MyQuestionAskUtils myQuestionAskUtils = null;
	/**
	 * Shared with the answer list; type "0" in initCondition is what separates the two queries.
	 */
	private String URL = "method=myQA";

	private TextView iWantAnswerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion_ask);

		comUtils = new CommonUtils(this, null);
		myQuestionAskUtils = new MyQuestionAskUtils(comUtils, this);

		iWantAnswerBtn = (TextView) findViewById(R.id.iWantAnswerBtn);
		// Opens QAInfoAskActivity with no extras.
		iWantAnswerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						QAInfoAskActivity.class);
				startActivity(intent);
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		myAdapter = new AdapterUtils(this, dataMapList,
				myQuestionAskUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		// initCondition must run before the first post so that uid and type are in pdata.
		initCondition();
		HttpClientUtils.post(URL, pdata, comUtils, false,
				myQuestionAskUtils.jsonResultHandler);
	}

	@Override
	public void initCondition() {
		super.initCondition();
		// Reapplied after super.initCondition on every load, so each refresh and load-more sends
		// the same uid and type.
		pdata.setProperty("uid", UserInfo.uid);
		pdata.setProperty("type", "0");
	}

	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		// After a 1000 ms delay the rows are cleared, pageNo is reset to 0 and page one is fetched
		// again with QueryStatus 2.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils, false,
						myQuestionAskUtils.jsonResultHandler);
			}
		}, 1000);
	}

	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Load-more sends a request only while hasNextPage is true, keeping pageNo and the
				// current rows; otherwise the footer reports that there is nothing more.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, comUtils, false,
							myQuestionAskUtils.jsonResultHandler);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Index -1 from the header row makes get throw; the exception is caught and printed, so
		// nothing opens.
		int index = position - 1;// 第一个是头部,(移动的看不到)
		try {
			Map<String, String> map = dataMapList.get(index);
			Intent intent = new Intent(getBaseContext(),
					AnswersDetailActivity.class);
			CommonUtils.putExtra(intent, "qid", map.get("qid"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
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
}
