/*
 * Shows a pull-to-refresh list of car models for the series id passed in the intent under "cxid".
 * onCreate wires the back button, the list and an AdapterUtils adapter over the inherited
 * dataMapList, then posts the first request. The request is built in initCondition, and its JSON
 * reply goes to carListDetailUtils.jsonResultHandler. onRefresh clears the list and resets paging
 * after a one-second delay before posting again. onMore posts the next request only while
 * hasNextPage is set, otherwise it shows an end-of-data message.
 */
package cn.renlero.index.basePriceQueryCar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.utils.CarListDetailUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class CarListDetailActivity extends PullDownActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{

	private ImageView back;//返回button
	private TextView title;
	private CommonUtils comUtils=null;
	private CarListDetailUtils carListDetailUtils=null;
	/**
	 * Sent as the method part of every post; it is also hashed with the current time into the va
	 * value in initCondition.
	 */
	private String URL="method=carsModel";
	/**
	 * Static, so it holds the id of the screen that last built its request; each instance keeps
	 * its own id in seriesId.
	 */
	public static String cxid;
	private String seriesId;
	/**
	 * Cached response read in onCreate, null if none is stored; it is passed to the first and
	 * refresh posts but not to onMore.
	 */
	private String carListDetailActivityResult="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_basepricequerycar_cardlistdetail);
		comUtils=new CommonUtils(this, null);
		carListDetailUtils=new CarListDetailUtils(comUtils,this);
		
		seriesId=getIntent().getStringExtra("cxid");
		cxid=seriesId;
		// The key includes the series id, so each series has its own cached response.
		carListDetailActivityResult=comUtils.getString("carListDetailActivityResult"+cxid,null);
		back = (ImageView) findViewById(R.id.back_iv);// 返回按钮
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("title"));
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
		
		myAdapter = new AdapterUtils(this, dataMapList, carListDetailUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		// pdata must hold nowtime, va and cxid before the first post, so this call has to come
		// first.
		initCondition();
		HttpClientUtils.post(URL, pdata, comUtils,false,carListDetailUtils.jsonResultHandler,carListDetailActivityResult);
	}
	@Override
	public void initCondition(){
		super.initCondition();
		String nowtime=comUtils.getNowTime();
		String va=comUtils.va(URL, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		cxid=seriesId;
		pdata.put("cxid", seriesId);
	}
	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing the list and setting pageNo to 0 makes the refreshed response start
				// from the first page; QueryStatus is 2 here and 1 in onMore.
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				pageNo = 0;
				initCondition();
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, comUtils,false,carListDetailUtils.jsonResultHandler,carListDetailActivityResult);
			}
		}, 1000);// 延时1秒执行request
	}
	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!hasNextPage) {
					// The message reads "no more data to load".
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();
					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, comUtils,false,carListDetailUtils.jsonResultHandler);
				}

			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing dataMapList; a tap at position
		// 0 gives -1, and the exception from get is caught and printed.
		position = position - 1;
		try {
			Map<String,String> map = dataMapList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired so Umeng analytics can time the page session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
