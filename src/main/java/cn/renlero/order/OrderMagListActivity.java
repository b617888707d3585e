/*
 * Lists the user's maintenance orders in a pull-down list with two tabs. Before every request,
 * initCondition rebuilds the inherited pdata with the user id and the tab's "date" value. The list
 * is then posted to the order-list method, with results going to the shared handler from
 * OrderMagListUtils. Tab changes and pull-to-refresh clear the inherited dataMapList and reset
 * pageNo; load-more does neither. Each path sets QueryStatus before posting: 0 for a tab change, 1
 * for load-more, 2 for refresh. Tapping a row opens OrderMagDetailActivity with that row's oid and
 * pin.
 */
package cn.renlero.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.order.utils.OrderMagListUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class OrderMagListActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private CommonUtils comUtils = null;
	private OrderMagListUtils orderMagListUtils = null;
	private String URL = "method=orderbList";

	private ImageView backBtnV;
	private TextView headerTitleV;
	private TextView rightBtnV;
	private ImageView rightImgV;
	private View rightImgBtnV;

	private RadioGroup tabRadioGroup;
	private RadioButton tabLeftBtn;
	private RadioButton tabRightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_mag_list);
		comUtils = new CommonUtils(this, null);
		orderMagListUtils = new OrderMagListUtils(comUtils, this);

		/** 绑定头部控件 */
		backBtnV = (ImageView) findViewById(R.id.backBtnV);
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);
		headerTitleV.setText("维保订单");
		rightBtnV = (TextView) findViewById(R.id.rightBtnV);
		rightBtnV.setText("");
		rightImgV = (ImageView) findViewById(R.id.rightImgV);
		rightImgBtnV = findViewById(R.id.rightImgBtnV);
		rightImgBtnV.setVisibility(View.GONE);
		/** 绑定返回箭头事件 */
		backBtnV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		CommonUtils.onTouchChangeBackgroud(backBtnV);

		// The two tabs switch the "date" request parameter between 0 and 1.
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);
		// 为RadioButton添加事件监听
		tabRadioGroup.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);

		// 拉动刷新列表部分
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		// The list shows a header row, so positions in onItemClick are one ahead of dataMapList
		// indexes.
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// The adapter shows the inherited dataMapList. Clearing that list and calling
		// notifyDataSetChanged empties the screen.
		myAdapter = new AdapterUtils(this, dataMapList,
				orderMagListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

		// initCondition must run before the first post so that pdata already holds uid and date.
		initCondition();
		HttpClientUtils.post(URL, pdata, comUtils, false,
				orderMagListUtils.jsonResultHandler);
	}

	private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id is ignored and sends no request.
			switch (checkedId) {
			case R.id.tabLeftBtn:
				date = 0;
				OnTabChanged();
				break;
			case R.id.tabRightBtn:
				date = 1;
				OnTabChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Restarts the list for the newly selected tab. It clears the rows, resets pageNo to 0,
	 * rebuilds the parameters and queries again, showing a wait message in the footer.
	 */
	public void OnTabChanged() {
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 0;
		initCondition();
		QueryStatus = 0;
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		HttpClientUtils.post(URL, pdata, comUtils, false,
				orderMagListUtils.jsonResultHandler);
	}

	/**
	 * Sent as the "date" parameter: 0 for the left tab, 1 for the right. It starts at 0, matching
	 * the first request.
	 */
	private int date = 0;

	/**
	 * The base parameters are set first, then uid and date. setProperty replaces earlier values,
	 * so repeated calls never stack parameters.
	 */
	public void initCondition() {
		super.initCondition();

		// 初始化参数
		pdata.setProperty("uid", UserInfo.uid);

		pdata.setProperty("date", String.valueOf(date));
	}

	// 下拉刷新数据
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		// The reload runs on the UI handler after a 1000 ms delay, rather than immediately.
		mUIHandler.postDelayed(new Runnable() {
			public void run() { // 执行刷新任务
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				initCondition();

				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils, false,
						orderMagListUtils.jsonResultHandler);
			}
		}, 1000);
	}

	public void onMore() {
		mUIHandler.post(new Runnable() {

			public void run() {
				// hasNextPage is inherited. When it is false, no request is sent and the footer
				// shows a no-more-data message.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					// pageNo is left as it is here, unlike in refresh and tab change.
					initCondition();
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, comUtils, false,
							orderMagListUtils.jsonResultHandler);
				}
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one for the header row. Tapping the header gives index -1; the resulting
		// exception is caught and printed, and nothing opens.
		int index = position - 1;
		try {
			Map<String, String> item = (Map<String, String>) dataMapList
					.get(index);
			Intent intent = new Intent(getBaseContext(),
					OrderMagDetailActivity.class);
			intent.putExtra("oid", item.get("oid"));
			// pin is forwarded because the detail screen uses it to decide whether to show its
			// bottom bar.
			intent.putExtra("pin", item.get("pin"));
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Paired with onPause so the analytics agent can time how long the list is visible.
	 */
	protected void onResume() {
        super.onResume(); 
        MobclickAgent.onResume(this);
	}

	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
	}
}
