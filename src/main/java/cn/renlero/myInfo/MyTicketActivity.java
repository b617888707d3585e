package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.utils.MyTicketUtils;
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
 * 查券
 */
public class MyTicketActivity extends PullDownActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * rightIV opens the add-coupon screen; its result comes back under request code 100.
	 */
	private ImageView back,rightIV;
	private TextView title;
	private CommonUtils comUtils;
	
	private TextView tv0,tv1,tv2;
	private ImageView iv0,iv1,iv2;
	
	private MyTicketUtils myTicketUtils=null;
	
	private String URL="method=myTicket";
	
	/**
	 * Sent as the "status" query property by initCondition.
	 */
	private String status="0";
	/**
	 * Appended directly to the coupon list URL: "" for all, "&filter=outed" or "&filter=used".
	 */
	public String filter="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_myticket);
		comUtils=new CommonUtils(this, null);
		myTicketUtils=new MyTicketUtils(comUtils,this);
		back=(ImageView)findViewById(R.id.back_iv);
		title=(TextView)findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("我的票券");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		rightIV=(ImageView)findViewById(R.id.right_img);
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setImageResource(R.drawable.add_red);
		CommonUtils.onTouchChangeBackgroud(rightIV);
		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyTicketActivity.this, MyTicketAddActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		
		tv0=(TextView)findViewById(R.id.tv0);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		iv0=(ImageView)findViewById(R.id.iv0);
		iv1=(ImageView)findViewById(R.id.iv1);
		iv2=(ImageView)findViewById(R.id.iv2);
		tv0.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		//设置按钮被选中时的样式
		tv0.setTextColor(getResources().getColor(R.color.red));
		iv0.setVisibility(View.VISIBLE);
		
		mPullDownView=(PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView=mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		
		myAdapter=new AdapterUtils(this, dataMapList,myTicketUtils.adapterhandler);
		mListView.setAdapter(myAdapter);
		
		mPullDownView.enableAutoFetchMore(true,1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
	}
	
	public void executeVolley(){
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		mPullDownView.setIsComplete(false);
		// Drops any list request still in flight, so a tab switch cannot have an older response
		// fill the list after the new one.
		VolleyUtils1.cancelAll();
		Request<String> stringRequest=new StringRequest(Request.Method.GET,VolleyUtils1.getAbsoluteUrl("user/coupons?dealer=0&brand=0"+filter), myTicketUtils.jsonHandlerByVolley4CouponList, 
				new VolleyUtils1(comUtils,mPullDownView).errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
			    VolleyUtils1.getHeaders4String.put("VolleyUtils1.ACCESS_TOKEN", UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}};
		stringRequest.setShouldCache(false);
			// The request is queued after 500 ms.
			comUtils.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					VolleyUtils1.getInstance().add(stringRequest);
				}
			}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from MyTicketAddActivity (request 100) that set isRefresh to "1" reset the
		// list.
		if(data!=null&&requestCode==100){
			String isRefresh=data.getStringExtra("isRefresh");
			if (isRefresh!=null&&isRefresh.equals("1")) {
				mPullDownView.notifyDidMore("");
				// The reset waits one second; it clears the list and paging state but sends no
				// request itself.
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						pageNo=0;
						initCondition();
						QueryStatus=2;
					}
				},1000);
			}
		}
	}

	/**初始化查询条件**/
	@Override
	public void initCondition() {
		super.initCondition();
		// Adds uid and status on top of whatever the base condition sets.
		pdata.setProperty("uid",UserInfo.uid);
		pdata.setProperty("status",status);
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh empties the list and restarts from page 0 before fetching again.
		mPullDownView.notifyDidMore("");
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo=0;
		QueryStatus=2;
		executeVolley();
	}

	@Override
	public void onMore() {
		// No more pages are fetched: after 500 ms only the footer is reset.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore("");
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,long arg3) {
		try {
			// Details open only on the "all" tab; on the outed and used tabs a tap does nothing.
			if(filter.equals("")){
				Intent intent=new Intent(getBaseContext(), MyTicketDetailsActivity.class);
				// position minus 1 skips the list header row; an out-of-range index is caught
				// below.
				CommonUtils.putExtra(intent, "code2", dataMapList.get(position-1).get("code"));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			// These checks read the footer and header text; if any of these strings change in
			// PullDownView, the block stops working.
			if(mPullDownView.notifyDidMoreGetText().equals("正在查询，请稍等...")||
					mPullDownView.notifyDidMoreGetText().equals("显示更多信息")||
					mPullDownView.notifyDidMoreGetText().equals("加载更多中...")||
					mPullDownView.notifyDidFreshGetText().equals("正在刷新...")){
				return;
				//正在查询状态，不允许查询
			}else{
				tv0.setTextColor(getResources().getColor(R.color.black));
				iv0.setVisibility(View.INVISIBLE);
				tv1.setTextColor(getResources().getColor(R.color.red));
				iv1.setVisibility(View.VISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				// The three tab cases differ only in which tab is highlighted and which filter is
				// set.
				filter="&filter=outed";
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				executeVolley();
			}
			break;
		case R.id.tv2:
			if(mPullDownView.notifyDidMoreGetText().equals("正在查询，请稍等...")||
					mPullDownView.notifyDidMoreGetText().equals("显示更多信息")||
					mPullDownView.notifyDidMoreGetText().equals("加载更多中...")||
					mPullDownView.notifyDidFreshGetText().equals("正在刷新...")){
				return;
				//正在查询状态，不允许查询
			}else{
				tv0.setTextColor(getResources().getColor(R.color.black));
				iv0.setVisibility(View.INVISIBLE);
				tv1.setTextColor(getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.red));
				iv2.setVisibility(View.VISIBLE);
				filter="&filter=used";
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				executeVolley();
			}
			break;
		case R.id.tv0:
			if(mPullDownView.notifyDidMoreGetText().equals("正在查询，请稍等...")||
					mPullDownView.notifyDidMoreGetText().equals("显示更多信息")||
					mPullDownView.notifyDidMoreGetText().equals("加载更多中...")||
					mPullDownView.notifyDidFreshGetText().equals("正在刷新...")){
				return;
				//正在查询状态，不允许查询
			}else{
				tv0.setTextColor(getResources().getColor(R.color.red));
				iv0.setVisibility(View.VISIBLE);
				tv1.setTextColor(getResources().getColor(R.color.black));
				iv1.setVisibility(View.INVISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.black));
				iv2.setVisibility(View.INVISIBLE);
				filter="";
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				executeVolley();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
		// Runs on every resume, so returning from the detail or add screens reloads the list.
		executeVolley();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
