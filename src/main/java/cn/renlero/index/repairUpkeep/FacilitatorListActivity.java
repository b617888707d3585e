/*
 * Shows a pull-down, paged list of service providers for the vehicle or series id passed in the
 * launching Intent, with three sort tabs and an advertising image gallery above it. Every request
 * goes through initCondition, which rebuilds the shared pdata map, then posts to the fixed method
 * URL with RepairUpKeepUtils.jsonResultHandler as the callback. QueryStatus is 0 for a tab switch,
 * 1 for loading more and 2 for a refresh, and it is set just before each post. Tapping a row opens
 * RepairUpkeepTimingActivity for that provider's did.
 */
package cn.renlero.index.repairUpkeep;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.index.repairUpkeep.utils.RepairUpKeepUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;
import com.utils.imageSwitcher.GuideGallery;

import java.util.List;
import java.util.Map;

public class FacilitatorListActivity extends PullDownActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ImageView back;
	private TextView title;

	private TextView tv1, tv2, tv3;
	private ImageView iv1, iv2, iv3;
	private LinearLayout ll1, ll2, ll3;
	/**
	 * Sort code sent as "soft": "0", "1" or "2", matching tabs ll1, ll2 and ll3.
	 */
	private String soft;

	private CommonUtils commonUtils = null;
	public MyApplication myApplication = null;
	private RepairUpKeepUtils repairUpKeepUtils = null;

	public String cxid;
	public String cxname;

	/**
	 * Used both as the request method and as input to the va value computed in initCondition.
	 */
	private final String URL = "method=maintainsDearler";

	/**
	 * Read from the launching Intent and sent as "yh" with every request.
	 */
	private String yh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_repairupkeep_facilitator_list);

		commonUtils = new CommonUtils(this, null);
		repairUpKeepUtils = new RepairUpKeepUtils(commonUtils, this);

		cxid = getIntent().getStringExtra("cxid");
		cxname = getIntent().getStringExtra("title");
		yh = CommonUtils.getExtra(getIntent(), "yh");
		// An empty value is replaced with "0", so the request always carries a non-empty "yh".
		if (yh.equals("")) {
			yh = "0";
		}

		myApplication = (MyApplication) getApplication();
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);

		back.setVisibility(View.VISIBLE);

		title.setText(cxname);

		back.setOnClickListener(this);

		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);

		// The second tab is highlighted at start, which matches soft = "1" set before the first
		// request.
		tv2.setTextColor(getResources().getColor(R.color.red));
		iv2.setVisibility(View.VISIBLE);

		mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

		// The adapter and the JSON handler share dataMapList and the utils' adapterhandler, so
		// responses fill the list that the adapter draws.
		myAdapter = new AdapterUtils(this, dataMapList,
				repairUpKeepUtils.adapterhandler);

		mListView.setAdapter(myAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setShowHeader();

		// soft must be set before initCondition, because initCondition copies it into pdata.
		soft = "1";
		initCondition();

		// 请求数据
		HttpClientUtils.post(URL, pdata, commonUtils, false,
				repairUpKeepUtils.jsonResultHandler);

		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setOnItemClickListener(images_gaOnItemClickListener);

		// Each ad entry adds to three gallery lists at the same index (image URL, link, title), so
		// the click handler can read all three with one index.
		List<Map<String, String>> list = UserInfo.advListMap
				.get("11");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				String id = map.get("id");
				String content_path = map.get("content_path");
				String target_path = map.get("target_path");
				String title = map.get("title");
				String description = map.get("description");
				String sort = map.get("sort");

				// 图片连接
				images_ga.getImageUrls().add(
						CommonUtils.getAbsoluteUrl(content_path));
				// 点击后的动作
				images_ga.getImageLinkUrls().add(target_path);
				// 广告语言提示
				images_ga.getAdNameList().add(title);
				Log.d("title", title);
				Log.d("content_path", content_path);
				Log.d("target_path", target_path);
			}
		}
		// Called after the loop, once the gallery lists are filled.
		images_ga.init(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Voice is closed while this screen is visible and reopened in onPause; the gallery and
		// Umeng analytics are resumed and paused in the same pairs.
		commonUtils.voiceClose();
		images_ga.images_ga_onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		commonUtils.voiceOpen();
		images_ga.images_ga_onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initCondition() {
		super.initCondition();

		// nowtime and va are regenerated on every call, so each request carries a fresh timestamp
		// and the va derived from it.
		String nowtime = commonUtils.getNowTime();
		String va = commonUtils.va(URL, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		pdata.put("soft", soft);
		pdata.put("cxid", cxid);
		pdata.put("yh", yh);
		pdata.put("position", myApplication.getLatLng());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one higher than the index in dataMapList, so position 3 reads
		// dataMapList.get(2).
		Map<String, String> map = dataMapList.get(position - 1);

		Intent intent = new Intent(this, RepairUpkeepTimingActivity.class);
		intent.putExtra("did", map.get("did"));
		intent.putExtra("cxid", cxid);
		intent.putExtra("cxname", cxname);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// 停止 更多加载
		mPullDownView.notifyDidMore("");
		// After a one-second delay, clears the rows, resets pageNo to 0 and re-requests with the
		// current sort.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();

				pageNo = 0;
				initCondition();

				// 2 marks this response as a refresh.
				QueryStatus = 2;
				HttpClientUtils.post(URL, pdata, commonUtils, false,
						repairUpKeepUtils.jsonResultHandler);
			}
		}, 1000L);
	}

	@Override
	public void onMore() {
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				// pageNo is not reset here, so the next page follows the rows already shown.
				if (!hasNextPage) {
					mPullDownView.notifyDidMore("没有要加载的数据了");
				} else {
					initCondition();

					QueryStatus = 1;
					HttpClientUtils.post(URL, pdata, commonUtils, false,
							repairUpKeepUtils.jsonResultHandler);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab turns its own text red and shows its indicator, turns the other two black with
		// hidden indicators, then reloads with its sort code.
		case R.id.ll1:
			tv1.setTextColor(getResources().getColor(R.color.red));
			iv1.setVisibility(View.VISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);

			clickRequest("0");
			break;
		case R.id.ll2:
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.red));
			iv2.setVisibility(View.VISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);
			clickRequest("1");
			break;
		case R.id.ll3:
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.red));
			iv3.setVisibility(View.VISIBLE);
			clickRequest("2");
			break;
		case R.id.back_iv:
			FacilitatorListActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Called only from the tab clicks with "0", "1" or "2"; clears the list and restarts at page 0
	 * after 100 ms.
	 */
	public void clickRequest(final String softStr) {
		// 停止 更多加载
		mPullDownView.notifyDidMore("数据加载中...");
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataMapList.clear();
				myAdapter.notifyDataSetChanged();

				pageNo = 0;
				// The new sort is stored before initCondition, so it goes into pdata for this and
				// later requests.
				soft = softStr;
				initCondition();

				// 0 marks this response as a tab switch.
				QueryStatus = 0;
				HttpClientUtils.post(URL, pdata, commonUtils, false,
						repairUpKeepUtils.jsonResultHandler);
			}
		}, 100L);
	}

	// ********************************图片滑动处理
	public GuideGallery images_ga;

	private AdapterView.OnItemClickListener images_gaOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// 画廊位置循环递增，取模得到图片下标
				int _NowPosition = position
						% images_ga.getImageUrls().size();

				// The gallery position keeps increasing as it cycles, so with 3 images, position 7
				// gives 7 % 3 = 1, the second ad.
				Log.d("position", _NowPosition + "");

				if (images_ga.getImageUrls().size() != 0) {
					String linkUrl = images_ga.getImageLinkUrls().get(
							_NowPosition);
					String tip = images_ga.getAdNameList().get(_NowPosition);
					Log.d("linkUrl", linkUrl);
					Log.d("tip", tip);
					// An ad with an empty link is not opened; any exception while reading the
					// lists is caught and printed.
					if (!linkUrl.equals("")) {
						commonUtils.openWebBridge(linkUrl, "");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
