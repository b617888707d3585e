/*
 * Shows the maintenance-order list in a pull-down list view, used as the second tab content of
 * WelcomeActivity. Rows come from dealer/order-maintains-grab, and the response string is handed
 * to WelcomeMagOrderUtils.jsonHandlerByVolley. onRefresh clears the rows and restarts at page 0,
 * and runs on a pull-down or a RESULT_OK result. Resumes and broadcasts with
 * MESSAGE_RECEIVED_ACTION only send a new request. Scrolling to the end requests the next page
 * only when the previous request has completed and hasNextPage is set.
 */
package cn.renlero.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.welcome.utils.WelcomeMagOrderUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;

import java.util.Map;

public class WelcomeMagOrderActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private CommonUtils comUtils = null;
	private WelcomeMagOrderUtils welcomeMagOrderUtils = null;
	private String URL = "method=dWei2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_mag_order);
		comUtils = new CommonUtils(WelcomeMagOrderActivity.this, null);
		welcomeMagOrderUtils = new WelcomeMagOrderUtils(comUtils,
				WelcomeMagOrderActivity.this);
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The adapter wraps dataMapList itself, so clearing that list and calling
		// notifyDataSetChanged empties the view.
		myAdapter = new AdapterUtils(WelcomeMagOrderActivity.this, dataMapList,
				welcomeMagOrderUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		
		registerMessageReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isForeground is true only between onResume and onPause.
		WelcomeMagOrderActivity.isForeground = true;
		reload();
	}
	@Override
	protected void onPause() {
		super.onPause();
		WelcomeMagOrderActivity.isForeground = false;		
	}
	public void reload() {
		// Unlike the purchase-order tab, reload sends a request without clearing the rows or
		// resetting pageNo and QueryStatus. It keeps whatever query state the last refresh or
		// onMore left.
		executeVolley();
	}

	@Override
	public void initCondition() {
		super.initCondition();
		// Adds the user id to the inherited pdata properties after the base conditions are set.
		pdata.setProperty("uid", UserInfo.uid);
	}
	
	/**
	 *联网获取数据
	 */
	public void executeVolley() {
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		// Marks the view busy before the delayed send. While this flag is false, onMore's
		// isComplete check stops it from queuing another request.
		mPullDownView.setIsComplete(false);
		comUtils.handler.postDelayed(new Runnable() {
			public void run() {
				StringBuilder urlSb = new StringBuilder(
						VolleyUtils1.getAbsoluteUrl("dealer/order-maintains-grab"));
				Request<String> stringRequestByGet = new StringRequest(
						Request.Method.GET, urlSb.toString(),
						welcomeMagOrderUtils.jsonHandlerByVolley,
						new VolleyUtils1(comUtils, mPullDownView).errorListener) {

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						// Each call writes the current T2_token into the shared static header map
						// and returns that same map.
						VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN",
								UserInfo.T2_token);
						return VolleyUtils1.getHeaders4String;
					};
				};
				// Caching is off, so each request reaches the server rather than returning a
				// stored reply.
				stringRequestByGet.setShouldCache(false);
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 0;
		// QueryStatus 2 is set for a refresh; onMore sets 1 for a follow-on page.
		QueryStatus = 2;
		executeVolley();
	}

	@Override
	public void onMore() {
		// The check runs 500 ms later on the handler. When no page remains, the footer shows the
		// end-of-data text instead of sending a request.
		comUtils.handler.postDelayed(new Runnable() {
			public void run() {
				if (mPullDownView.isComplete()) { // 线程没按顺序执行前加上判断
					if (!hasNextPage) {
						mPullDownView.notifyDidMore("没有要加载的数据了");
					} else {
						QueryStatus = 1; // 1表示接着查询
						executeVolley();
					}
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hands back presses to the parent activity instead of finishing only this tab's content.
		getParent().onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate. The receiver stays registered for the
		// activity's whole life, so broadcasts also send requests while it is paused.
		unregisterReceiver(mMessageReceiver);
	}
	
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_MAG_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	public static boolean isForeground = false;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver ahead of lower-priority ones for ordered broadcasts
		// of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action it was registered for triggers reload; any other intent is ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				reload();
			}
		}
	}
	
}
