/*
 * Shows a pull-down list built from one GET to user/car-owners. onCreate reads code2Num from the
 * Intent, sets up the views and list, and starts that request once. The reply goes to
 * MyTicketCarListUtils's handler, and its adapter handler draws the rows from the inherited
 * dataMapList. A row tap opens T2CarListDetailActivity with the row's brandName as "title" and
 * brandId as "cxid". onPause cancels pending Volley requests.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2CarListDetailActivity;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.myInfo.utils.MyTicketCarListUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 验劵车辆列表
 */
public class MyTicketCarListActivity extends PullDownActivity implements  PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{

	private ImageView back;
	private TextView title;
	private CommonUtils comUtils;
	private MyTicketCarListUtils myTicketCarListUtils=null;
	public String code2Num;
	public TextView bottomBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_car_list);
		// Read once from the launching Intent before the views are built.
		code2Num=CommonUtils.getExtra(getIntent(), "code2Num");
		
		// Must run before the adapter is built: it creates comUtils and myTicketCarListUtils,
		// whose adapterhandler the adapter needs and whose listener executeVolley uses.
		initView();
		mPullDownView=(PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView=mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		
		myAdapter=new AdapterUtils(this, dataMapList,myTicketCarListUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		
		mPullDownView.enableAutoFetchMore(true,1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		
		// The first load starts here, not in onResume, so coming back to this screen does not
		// reload it.
		executeVolley();
	}

	private void initView() {
		comUtils=new CommonUtils(this,null);
		myTicketCarListUtils=new MyTicketCarListUtils(comUtils,this);
		back=(ImageView)findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		title=(TextView)findViewById(R.id.title_tv);
		title.setText("请选择用劵车辆");
		back.setOnClickListener(this);
		
		bottomBtn=(TextView)findViewById(R.id.bottomBtn);
		bottomBtn.setOnClickListener(this);
	}

	public void executeVolley() {
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		mPullDownView.setIsComplete(false);
		// The request has no query parameters. Its error listener is built with null in place of
		// the pull-down view.
		Request<String> stringRequestByGet=new StringRequest(Request.Method.GET,VolleyUtils1.getAbsoluteUrl("user/car-owners"),myTicketCarListUtils.jsonHandlerBrandByVolley, new VolleyUtils1(comUtils,null).errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}};
		stringRequestByGet.setShouldCache(false);
		// Queued 500 ms later on comUtils.handler; the request is captured by the Runnable, so it
		// must stay effectively final.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_iv:
			finish();
			break;
		// A click on right_tv opens T2MyCarDetailActivity without extras.
		case R.id.right_tv:
			Intent intent=new Intent(getBaseContext(), T2MyCarDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Clears the footer text, empties the list, sets pageNo to 0 and QueryStatus to 2, then
		// requests the whole list again.
		mPullDownView.notifyDidMore("");
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo=0;
		QueryStatus=2;
		executeVolley();
	}

	@Override
	public void onMore() {
		// No request is made here: after 500 ms it only calls RefreshComplete and clears the
		// footer text.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore("");
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long arg3) {
		// Subtract 1 for the header row; a bad index is caught and only
		// logged.
		position=position -1;
		try {
			Intent intent=new Intent(getBaseContext(), T2CarListDetailActivity.class);
			// toString throws when a row has no brandName or brandId. The catch below then logs it
			// and no screen opens.
			intent.putExtra("title", dataMapList.get(position).get("brandName").toString());
			intent.putExtra("cxid",dataMapList.get(position).get("brandId").toString());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancels pending Volley requests when the screen is left, including the delayed list
		// request if it was already queued.
		VolleyUtils1.cancelAll();
	}
	
}
