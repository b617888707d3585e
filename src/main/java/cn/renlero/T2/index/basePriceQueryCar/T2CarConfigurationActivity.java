/*
 * Shows the configuration list of one car, whose id arrives in the carId intent extra, in a
 * pull-down list. onCreate builds the list from the inherited mPullDownView, mListView, myAdapter
 * and dataMapList fields. executeVolley then sends one GET for that id after a 500 ms delay,
 * routing the reply to t2CarConfigurationUtils.jsonHandlerByVolley and errors to a VolleyUtils1
 * listener bound to the pull-down view. Refresh and load-more gestures do not query again; they
 * only end the loading indicator.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2CarConfigurationUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class T2CarConfigurationActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView title;
	private ImageView back;
	private CommonUtils comUtils = null;
	private T2CarConfigurationUtils t2CarConfigurationUtils = null;
	private String carId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_index_basepricequerycar_cardconf);

		comUtils = new CommonUtils(this, null);
		setName("CarModelDetail");
		t2CarConfigurationUtils = new T2CarConfigurationUtils(comUtils, this,
				this);

		Intent intent = getIntent();
		carId = CommonUtils.getExtra(intent, "carId");
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);

		back.setVisibility(View.VISIBLE);
		title.setText("参数配置");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The adapter renders dataMapList through the handler taken from t2CarConfigurationUtils,
		// which is created earlier in onCreate with this activity.
		myAdapter = new AdapterUtils(this, dataMapList,
				t2CarConfigurationUtils.adapterhandler);

		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		QueryStatus = 0;
		executeVolley();
	}
	
	public void executeVolley() {
		// The loading text appears at once, while the request itself waits 500 ms on
		// comUtils.handler.
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// carId is appended to the path as it stands; for example, id 123 gives
				// open/car?id=123, resolved against the base URL by getAbsoluteUrl.
				StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/car?id="+carId));
				Request<String> stringRequestByGet = new StringRequest(
						Request.Method.GET, urlSb.toString(),
						t2CarConfigurationUtils.jsonHandlerByVolley, new VolleyUtils1(
								comUtils, mPullDownView).errorListener);
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore("");
	}

	/**
	 * No further page is requested; after 500 ms the indicator is ended and the footer text
	 * cleared.
	 */
	@Override
	public void onMore() {
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore("");
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one to turn the list-view position into a dataMapList index; a tap at position
		// 0 gives -1, which get rejects and the catch absorbs.
		position -= 1;
		try {
			Map<String, String> map = dataMapList.get(position);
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

	/**
	 * With only a default case, any click routed here does nothing.
	 */
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		default:
			break;
		}
	}
}
