/*
 * Lists entries from the myQA query with type "1" for the current uid as a paged pull-down list,
 * backed by the inherited PullDownActivity state (pdata, dataMapList, pageNo, hasNextPage). Every
 * load resets the query through initCondition and posts it with HttpClientUtils.
 * MyQuestionAnswerUtils supplies both the result handler that fills dataMapList and the adapter
 * handler that draws rows. Refresh clears the rows before fetching, load-more keeps them, and
 * tapping a row opens its detail screen by qid.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.renlero.R;
import cn.renlero.answers.AnswersDetailActivity;
import cn.renlero.myInfo.utils.MyQuestionAnswerUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 抢答列表
 * **/
public class MyQuestionAnswerActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private CommonUtils comUtils = null;

	private MyQuestionAnswerUtils myQuestionAnswerUtils = null;
	/**
	 * Same query as the ask list; only the type property set in initCondition differs.
	 */
	private String URL = "method=myQA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion_answer);

		comUtils = new CommonUtils(this, null);
		myQuestionAnswerUtils = new MyQuestionAnswerUtils(comUtils, this);

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		myAdapter = new AdapterUtils(this, dataMapList,
				myQuestionAnswerUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		initCondition();
		// The first page loads as soon as the list is built, using the condition just set.
		HttpClientUtils.post(URL, pdata, comUtils, false,
				myQuestionAnswerUtils.jsonResultHandler);
	}

	@Override
	public void initCondition() {
		super.initCondition();
		// uid and type are set after super.initCondition, so they are reapplied on every refresh
		// and load-more.
		pdata.setProperty("uid", UserInfo.uid);
		pdata.setProperty("type", "1");
	}

	@Override
	public void onRefresh() {
		// Refresh waits 1000 ms on mUIHandler, then empties the rows, resets pageNo to 0 and
		// fetches again; QueryStatus is 2 on this path and 1 on load-more.
		mPullDownView.notifyDidMore("");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils, false,
						myQuestionAnswerUtils.jsonResultHandler);
			}
		}, 1000);
	}

	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// When hasNextPage is false no request is sent and the footer shows the
				// end-of-data message.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, comUtils, false,
							myQuestionAnswerUtils.jsonResultHandler);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click on the header gives index -1; get then throws, the catch prints it and nothing
		// opens.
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
