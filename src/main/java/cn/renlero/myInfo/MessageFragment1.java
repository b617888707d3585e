package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.renlero.R;
import cn.renlero.myInfo.utils.MessageFragment1Utils;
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

/**
 * 消息列表: the dealer's messages, a page at a time; MessageFragment1Utils parses the pages and
 * draws the rows.
 */
public class MessageFragment1 extends PullDownFragment implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private CommonUtils comUtils;
	private MessageFragment1Utils fragment1Utils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		comUtils = new CommonUtils(getActivity(), null);
		fragment1Utils = new MessageFragment1Utils(comUtils, this);

		View view = inflater.inflate(R.layout.activity_message_frag1, container, false);
		// 设置PullDownView的监听器
		mPullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		// 获得ListView对象
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// 通用的数据适配器，行由MessageFragment1Utils绘制
		myAdapter = new AdapterUtils(getActivity(), dataMapList,
				fragment1Utils.adapterhandler, inflater);
		mListView.setAdapter(myAdapter);

		// 设置可以自动获取更多一页动作
		mPullDownView.enableAutoFetchMore(true, 1);

		// 下拉刷新控件的头部和尾部显示设置
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();
		return view;
	}

	/**
	 * Requests the page after pageNo; onRefresh resets pageNo to 0 so it asks for page 1.
	 */
	public void executeVolley() {
		mPullDownView.notifyDidMore("正在查询，请稍等...");
		// onMore starts a request only while isComplete is true, so this flag keeps page requests
		// from overlapping.
		mPullDownView.setIsComplete(false);//本次下载动作未完成

		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page asked for is pageNo + 1, e.g. pageNo 0 gives "dealer/messages?page=1".
				StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("dealer/messages?page=" + (pageNo + 1)));

				Request<String> stringRequestByGet =
						new StringRequest(
								Request.Method.GET,
								urlSb.toString(),
								fragment1Utils.jsonHandlerByVolley,//消息列表数据处理
								new VolleyUtils1(comUtils, mPullDownView).errorListener
								){
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								// The token is written into the shared header map on every
								// request, so a newer login is picked up.
								VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
								return VolleyUtils1.getHeaders4String;
							}
						};
				// The response is not cached, so a refresh always reaches the server.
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

		// pageNo 0 with QueryStatus 2 makes the response replace the list
		pageNo = 0;
		QueryStatus = 2;// 刷新查询

		executeVolley();
	}

	@Override
	public void onMore() {
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only one page request at a time
				if (mPullDownView.isComplete()) {
					if (!hasNextPage) {
						mPullDownView.notifyDidMore("没有要加载的数据了");
					} else {
						QueryStatus = 1;// 加载下一页
						executeVolley();
					}
				}
			}
		}, 500);
	}

	/**
	 * A message whose extras carry act "html" opens its page, as coupon verification does with
	 * the same act/page pair; act "none" (no arrow on the row) does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is the pull-down header
		position = position - 1;
		Map<String, String> map;
		// Clicks on the header (-1) or on the footer past the last row have no map and land in the
		// catch.
		try {
			map = dataMapList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if ("html".equals(map.get("extras_act")) && !"".equals(map.get("extras_page"))) {
			comUtils.openWebBridge(map.get("extras_page"), "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 每次显示时刷新列表
		onRefresh();
	}
}
