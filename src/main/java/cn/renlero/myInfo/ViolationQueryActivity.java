/*
 * Shows a horizontal gallery of the user's cars above a pull-down list of traffic violation
 * records. onCreate sets up the title bar, the list adapter and the gallery, then marks the query
 * as the initial one and requests the car list. Both requests send the access token, and their
 * replies go to listeners held by violationQueryUtils. Selecting a gallery card clears the list,
 * resets that card's summary fields and asks the server for the card's violations by id. Tapping a
 * record puts its location into the static dataMapList4Map and opens the map screen.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.myinfo.T2MyCarListActivity;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.myInfo.utils.ViolationQueryUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.DataContainer;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViolationQueryActivity extends PullDownActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	private CommonUtils comUtils = null;
	private ViolationQueryUtils violationQueryUtils = null;

	private TextView title;
	private ImageView back;
	private TextView right_tv;

	public AdapterUtils myAdapterGallery;
	/**
	 * Index of the gallery card whose violations were last requested; it is set in onItemSelected
	 * just before the query is sent.
	 */
	public int positionGallery = 0;
	public List<Map<String, String>> dataMapListGallery = new ArrayList<Map<String, String>>();

	/**
	 * Static, so it is shared by every instance. Each list tap rebuilds it to hold exactly one
	 * entry, the tapped record's name, address and coordinates, before the map screen starts.
	 */
	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_violationquery);

		comUtils = new CommonUtils(this, null);
		violationQueryUtils = new ViolationQueryUtils(comUtils, this);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("违章查询");
		/* 返回按钮监听 */
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/** 车辆管理 */
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setText("车辆管理");
		right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), T2MyCarListActivity.class);
				startActivity(intent);
			}
		});

		/** 固有属性开始 */
		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// The list adapter is bound to the inherited dataMapList, and each row is drawn by
		// violationQueryUtils.adapterhandler. Clearing that list and calling notifyDataSetChanged
		// empties the screen.
		myAdapter = new AdapterUtils(this, dataMapList, violationQueryUtils.adapterhandler);
		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);// 设置是否可以自动加载更多
		mPullDownView.setShowFooter();// 显示每一个item的完全界面-包括footer
		mPullDownView.setShowHeader();// 显示每一个item的完全界面-包括header
		/** 固有属性结束 */
		initViolation();

		// Sets the inherited query state to 0, the initial query, before the first request goes
		// out.
		QueryStatus = 0;
		executeVolley4mycarlist();
	}

	/**
	 * 供外部调用
	 */
	public void executeVolley4mycarlist() {
		// Caching is turned off below, so every call fetches the car list from the server again
		// instead of reusing an earlier reply.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("user/car-owners"), violationQueryUtils.jsonHandlerByVolley4mycarlist,
				new VolleyUtils1(comUtils, null).errorListener)
		// get方式
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The token is written into a static header map that all requests share. The
				// header therefore carries whatever UserInfo.T2_token holds when Volley asks for
				// the headers.
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		stringRequest.setShouldCache(false);// 取消缓存
		VolleyUtils1.getInstance().add(stringRequest);
	}

	/**
	 * 供外部调用
	 * 
	 * @param id
	 */
	public void executeVolley4ViolationQuery(String id) {
		VolleyUtils1.cancelAll(); // 首先需要取消之前的，然后再开始new线程
		mPullDownView.notifyDidMore("正在查询，请稍等...");

		final StringRequest stringRequestByGet = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("user/car-peccancy-select?id=" + id),
				violationQueryUtils.jsonHandlerByVolley4ViolationQuery,
				new VolleyUtils1(comUtils, null).errorListener)
		// get方式
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		// The request is queued only after 1000 ms on the shared handler, so the waiting text in
		// the footer shows first. Pending requests were already cancelled before this runnable was
		// posted.
		comUtils.handler.postDelayed(new Runnable() {
			public void run() {
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 1000);
	}

	/**
	 * 初始化违章查询需要的Gallery控件
	 */
	private void initViolation() {
		DataContainer.disWidth = getResources().getDisplayMetrics().widthPixels; // 卡片宽度随屏幕
		myAdapterGallery = new AdapterUtils(this, dataMapListGallery, violationQueryUtils.adapterhandlerGallery);
		Gallery gallery = (Gallery) findViewById(R.id.Gallery01);
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(10);
		gallery.setAdapter(myAdapterGallery);

		// 给Gallery添加选中事件监听器
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Old violation rows are cleared and redrawn before the new query, so the previous
				// car's records do not stay on screen while the request is pending.
				ViolationQueryActivity.this.dataMapList.clear();
				ViolationQueryActivity.this.myAdapter.notifyDataSetChanged();

				// The five summary keys of the selected card are set to the "-" placeholder. The
				// gallery is then redrawn until the response fills them in.
				ViolationQueryActivity.this.dataMapListGallery.get(position).put("violationUpdatetime", "-");
				ViolationQueryActivity.this.dataMapListGallery.get(position).put("waitingNum", "-");
				ViolationQueryActivity.this.dataMapListGallery.get(position).put("yearCheck", "-");
				ViolationQueryActivity.this.dataMapListGallery.get(position).put("violationPoint", "-");
				ViolationQueryActivity.this.dataMapListGallery.get(position).put("violationMoney", "-");
				ViolationQueryActivity.this.myAdapterGallery.notifyDataSetChanged();

				ViolationQueryActivity.this.positionGallery = position;
				ViolationQueryActivity.this.executeVolley4ViolationQuery(
						ViolationQueryActivity.this.dataMapListGallery.get(position).get("id"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** 友盟统计开始 */
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair
		// for the analytics session.
		MobclickAgent.onResume(this);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// A pull-down refresh does not reload anything; it only ends the refresh animation and
		// clears the footer text.
		mPullDownView.RefreshComplete();
		mPullDownView.notifyDidMore("");
	}

	/** 更多加载 */
	@Override
	public void onMore() {
		// This list has no paging, so "load more" just waits 500 ms and then ends the loading
		// state with an empty footer.
		comUtils.handler.postDelayed(new Runnable() {
			public void run() {
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore("");
			}
		}, 500);
	}

	/** This method will be invoked when an item in the AdapterView is clicked. */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one so that list position 1 maps to dataMapList index 0. A
		// position of -1 or one past the end makes get throw, and the catch below only logs it.
		position = position - 1;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", dataMapList.get(position).get("act"));
			map.put("address", dataMapList.get(position).get("area"));
			map.put("lng", dataMapList.get(position).get("longitude"));
			map.put("lat", dataMapList.get(position).get("latitude"));

			dataMapList4Map.clear();
			dataMapList4Map.add(map);

			Intent intent = new Intent(this, AroundMapActivity.class);
			intent.putExtra("type", "ViolationQueryActivity");
			// The title extra is added only when act is non-empty. A null act throws here, and no
			// navigation happens.
			if (!dataMapList.get(position).get("act").toString().equals("")) {
				intent.putExtra("titleIn", dataMapList.get(position).get("act").toString());
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 友盟统计 **/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
