/*
 * Shows a paged list of cars matching the price and props passed in the launching intent, with
 * pull-to-refresh, load-more and three sort tabs. Every load path resets or advances paging state,
 * sets QueryStatus, and calls executeVolley, which builds a GET query from the current price,
 * props, page and sort after a delay. The response goes to jsonHandlerBrandByVolley and errors to
 * a VolleyUtils1 listener tied to mPullDownView. Tapping a row opens T2CarListDetailActivity with
 * that row's name and id.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2ChooseCarFilterResultUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

public class T2ChooseCarFilterResultActivity extends PullDownActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	private T2ChooseCarFilterResultUtils t2ChooseCarFilterResultUtils = null;
	private CommonUtils comUtils;
	
	private ImageView back;
	private TextView title;
	private RadioGroup tabRadioGroup;
	private RadioButton tabLeftBtn, tabMidBtn, tabRightBtn;
	/**
	 * price and props are fixed at creation; sort is null until a sort tab is picked, and all
	 * three are read each time a query URL is built.
	 */
	public String price, props, sort;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_car_filterresult_list);
		
		comUtils = new CommonUtils(this, null);
		
		setName("SeekConditionCarList");
		
		// These extras are sent unchanged in every query, including refreshes and later pages.
		price = CommonUtils.getExtra(getIntent(), "price");
		props = CommonUtils.getExtra(getIntent(), "props");
		
		initView();
		
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// This must run after initView, because initView creates t2ChooseCarFilterResultUtils,
		// whose adapterhandler is passed here; reversing the order would dereference null.
		myAdapter = new AdapterUtils(this, dataMapList, t2ChooseCarFilterResultUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

		// QueryStatus 0 marks the first load; refresh and re-sort use 2 and load-more uses 1.
		QueryStatus = 0;
		executeVolley();
	}

	private void initView() {
		t2ChooseCarFilterResultUtils = new T2ChooseCarFilterResultUtils(comUtils, this);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("筛选结果");
		back.setOnClickListener(this);
		
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabMidBtn = (RadioButton) findViewById(R.id.tabMidBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);
		
		tabRadioGroup.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);
		
	}

	/** 排序RadioGroup的CheckedChange监听器，切换排序方式后重新查询 */
	private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The left tab clears sort, the middle tab sends CHEAP and the right tab sends
			// EXPENSIVE. Each case then clears the list and resets pageNo to 0, so the new query
			// asks for page 1.
			switch (checkedId) {
			case R.id.tabLeftBtn:
				sort = null;
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						pageNo = 0;
						QueryStatus = 2;
						executeVolley();
					}
				}, 5);
				break;
			case R.id.tabRightBtn:
				sort = "EXPENSIVE";
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						pageNo = 0;
						QueryStatus = 2;
						executeVolley();
					}
				}, 5);
				break;
			case R.id.tabMidBtn:
				sort = "CHEAP";
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						pageNo = 0;
						QueryStatus = 2;
						executeVolley();
					}
				}, 5);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 网络请求封装，每次刷新或者加载都会执行一次
	 */
	public void executeVolley() {
		// 改变表尾的文字显示
		mPullDownView.notifyDidMore("正在查询，请稍等...");

		// The URL is built inside the 500 ms delayed task, so it uses price, props, sort and
		// pageNo as they are when the task runs, not when executeVolley was called.
		comUtils.handler.postDelayed(new Runnable() {
			public void run() {
				StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/car-filtrate"));
				urlSb.append("?");
				urlSb.append("price=").append(price).append("&");
				urlSb.append("props=").append(props).append("&");
				// page is one-based: pageNo 0 requests page=1. With sort CHEAP the query ends
				// page=1&sort=CHEAP&sale=1.
				urlSb.append("page=").append(String.valueOf(pageNo + 1)).append("&");
				if (sort != null) {
					urlSb.append("sort=").append(sort).append("&");
				}
				// sale=1 is always appended last, so the URL never ends with a stray ampersand.
				urlSb.append("sale=1");
				Log.d("urlSb", urlSb.toString());

				Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(),
						t2ChooseCarFilterResultUtils.jsonHandlerBrandByVolley,
						new VolleyUtils1(comUtils, mPullDownView).errorListener);
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			this.finish();
			break;
		}

	}

	// PullDownViewListener重写开始

	@Override
	public void onRefresh() {
		// Blanks the footer text, then repeats the same reset-and-query sequence as a sort change.
		mPullDownView.notifyDidMore("");
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 0;
		QueryStatus = 2;
		executeVolley();
	}

	@Override
	public void onMore() {
		comUtils.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Acts only once mPullDownView reports completion. pageNo is not advanced here, so
				// the page requested is whatever pageNo + 1 is when the URL is built.
				if (mPullDownView.isComplete()) {
					if (!hasNextPage) {
						mPullDownView.notifyDidMore("没有要加载的数据了");
					} else {
						QueryStatus = 1;
						executeVolley(); // 执行加载
					}
				}
			}

		}, 500);

	}

	// PullDownViewLister结束

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row position is treated as one past the data index, so position 1 reads entry 0.
		// Position 0 gives index -1, which throws and is caught below.
		int position1 = position - 1;
		/**
		 * 启动Activity
		 */
		try {
			Intent intent = new Intent(getBaseContext(),
					T2CarListDetailActivity.class);
			intent.putExtra("title", dataMapList.get(position1).get("name")
					.toString());
			intent.putExtra("cxid", dataMapList.get(position1).get("id")
					.toString());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are made in pairs, one in each
		// lifecycle callback.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
