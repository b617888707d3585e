/*
 * Base activity for paged pull-down lists. Loaded pages arrive on mUIHandler, which writes them
 * into dataMapList, refreshes myAdapter and updates the footer text on mPullDownView; both fields
 * must be set before any message arrives. Pending Volley requests are cancelled in onPause and
 * onStop.
 */
package com.midenix.pulldown;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volleyUtils.VolleyUtils1;
import com.utils.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PullDownActivity extends MyActivity{

	/**
	 * 刷新类型常量 刷新 加载完成
	 */
	public static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * 刷新类型常量 下拉刷新
	 */
	public static final int WHAT_DID_REFRESH = 1;
	/**
	 * 刷新类型常量 继续加载
	 */
	public static final int WHAT_DID_MORE = 2;

	/**
	 * 用于保存品牌列表相关数据 *
	 */
	public Map<String, Map<String, List<Map<String, String>>>> basePriceCarDataMapAll = new HashMap<String, Map<String, List<Map<String, String>>>>();

	public List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();

	/**
	 * 列表组件
	 */
	public PullDownView mPullDownView;

	public ListView mListView;

	public AdapterUtils myAdapter = null;
	/**
	 * 标识页码
	 */
	public int pageNo;
	/**
	 * 是否有下一页内容
	 */
	public boolean hasNextPage;

	/**
	 * 总页数
	 */
	public int pageCount;

	/**
	 * 下拉到底部之后可能修改的显示文字
	 */
	public String notifyDidMoreText = "";

	/**
	 * 静态化数据项
	 */
	public Properties pdata = new Properties();
	
	//查询状态，0→未查询  1→已查询
	public int QueryStatus = 0;

	/**
	 * 更新列表显示
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For WHAT_DID_LOAD_DATA, the list is cleared and replaced by msg.obj. For
			// WHAT_DID_REFRESH, the list is cleared, refresh is closed and the code falls through
			// to append. For WHAT_DID_MORE, msg.obj is appended.
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				dataMapList.clear();
				// Notifying right after clearing updates the list even when msg.obj is null or
				// empty.
				myAdapter.notifyDataSetChanged();
				if (msg.obj != null) {
					List<Map<String, String>> obj = (List<Map<String, String>>) msg.obj;
					if (!obj.isEmpty()) {
						dataMapList.addAll(obj);
						myAdapter.notifyDataSetChanged();
					}
				}
					// An empty list shows "当前无数据" (no data), and 1 to 5 rows clear the text; with
					// 6 or more rows, the previous text is kept.
					if (dataMapList.size() == 0) {
						notifyDidMoreText = "当前无数据";
					}
					if (dataMapList.size() > 0 && dataMapList.size() < 6) {
						notifyDidMoreText = "";
					}

					mPullDownView.notifyDidMore(notifyDidMoreText);
				break;
			case WHAT_DID_REFRESH:
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();
				mPullDownView.RefreshComplete();
				// 刷新后继续按加载更多处理新数据
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					List<Map<String, String>> obj = (List<Map<String, String>>) msg.obj;
					if (!obj.isEmpty()) {
						dataMapList.addAll(obj);
						myAdapter.notifyDataSetChanged();
					}
				}
				Log.d("", "dataMapList.size():" + dataMapList.size());
					if (dataMapList.size() == 0) {
						notifyDidMoreText = "当前无数据";
					}
					if (dataMapList.size() > 0 && dataMapList.size() < 6) {
						notifyDidMoreText = "";
					}
					mPullDownView.notifyDidMore(notifyDidMoreText);
				break;
			default:
				break;
			}

		}
	};

	public void initCondition() {
		pdata = new Properties();
		// Asks for the page after pageNo, so pageNo 0 sends "1"; it starts from a new Properties,
		// so earlier query keys are dropped.
		pdata.setProperty("pageNo", "" + (pageNo+1));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		VolleyUtils1.cancelAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VolleyUtils1.cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
