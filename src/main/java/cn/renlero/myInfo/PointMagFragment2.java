/*
 * Shows the paged list of point exchange applications, fetched from dealer/credit-log with filter
 * apply, in a pull-down list whose fields come from PullDownFragment. onCreateView creates the
 * helper, binds the list to an AdapterUtils over dataMapList and registers this fragment for pull,
 * more and item events. onResume calls onRefresh, which clears the list, resets paging and calls
 * executeVolley. onMore loads another page only after the previous load completes and while
 * hasNextPage holds. Responses go to PointMagFragment2Utils.jsonHandlerByVolley and errors to a
 * VolleyUtils1 listener tied to the pull-down view.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.renlero.R;
import cn.renlero.myInfo.utils.PointMagFragment2Utils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownFragment;
import com.midenix.pulldown.PullDownView;

import java.util.Map;

public class PointMagFragment2 extends PullDownFragment implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private CommonUtils comUtils;
	private PointMagFragment2Utils fragment2Utils;
	
	/**
	 * Sent as the filter query parameter; it is what separates this list's request from
	 * PointMagFragment1's.
	 */
	String filter = "apply";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		comUtils = new CommonUtils(getActivity(), null);
		// Created in onCreateView, not onCreate, so executeVolley and onMore need the view to have
		// been built first.
		fragment2Utils = new PointMagFragment2Utils(comUtils, this);

		View view = inflater.inflate(
				R.layout.activity_point_mag_frag1, container, false);
		// 设置PullDownView的监听器
		mPullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		// 获得ListView对象
		mListView = mPullDownView.getListView();
		// 设置Item的监听器
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// 使用父层的一个通用的数据适配器----本地数据传入
		myAdapter = new AdapterUtils(getActivity(), dataMapList,
				fragment2Utils.adapterhandler, inflater);

		// The adapter is backed directly by dataMapList, so clearing it and notifying empties the
		// visible list.
		mListView.setAdapter(myAdapter);

		// 设置可以自动获取更多一页动作
		mPullDownView.enableAutoFetchMore(true, 1);

		// 下拉刷新控件的头部和尾部显示设置
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		return view;
	}

	/**
	 * 通过Volley请求数据
	 */
	public void executeVolley() {
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		// A false complete flag means a load is running; onMore sends nothing more until it is
		// true again.
		mPullDownView.setIsComplete(false);//本次下载动作未完成

		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("dealer/credit-log?filter="+filter));
				
				Request<String> stringRequestByGet = 
						new StringRequest(
								Request.Method.GET, 
								urlSb.toString(), 
								fragment2Utils.jsonHandlerByVolley,//积分管理-列表数据处理
								new VolleyUtils1(comUtils, mPullDownView).errorListener
								){
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
								return VolleyUtils1.getHeaders4String;
							}
						};
				stringRequestByGet.setShouldCache(false);
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		mPullDownView.notifyDidMore("");//清空以前的提示语

		// 清空数据适配器
		dataMapList.clear();
		myAdapter.notifyDataSetChanged();

		pageNo = 0;
		// Paging restarts at pageNo 0, and QueryStatus 2 tags this as a refresh, against 1 set by
		// onMore for the next page.
		QueryStatus = 2;// 刷新查询

		// 刷新列表--重新查询
		executeVolley();
	}

	@Override
	public void onMore() {
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Evaluated 500 ms after the trigger; if a load is still running then, this
				// request is dropped rather than queued.
				if (mPullDownView.isComplete()) {
					if (!hasNextPage) {
						mPullDownView.notifyDidMore("没有要加载的数据了");
					} else {
						QueryStatus = 1;// 刷新加载
						executeVolley();
					}
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is reduced by one before indexing dataMapList; an index outside the list is
		// caught and the click does nothing.
		position = position - 1;
		Map<String, String> map;
		try {
			map = dataMapList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// This fragment resumes with the activity even while hidden, so its list reloads on every
		// activity resume.
		super.onResume();

		// 每次显示时刷新列表
		onRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
