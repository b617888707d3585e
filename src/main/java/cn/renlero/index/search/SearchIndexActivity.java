/*
 * Screen for searching car series by keyword. On creation it binds the views, wires the listeners,
 * gives three map lists to three adapters, and posts a request whose result fills the hot-search
 * grid. Typing or pressing the search key stores the trimmed text in key and calls loadData, which
 * posts that key and refills the result list. Tapping a result saves its name and id through
 * DBManager, then opens CarListDetailActivity with that title and id. The history tab reads the
 * saved records back into the second grid, and the two tabs switch by swapping label colors,
 * indicators and the ll2/ll3 panels.
 */
package cn.renlero.index.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivity;
import cn.renlero.index.search.utils.SearchUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.umeng.analytics.MobclickAgent;
import com.utils.db.DBManager;
import com.utils.db.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @Description: 搜索车系
 */
public class SearchIndexActivity extends Activity implements View.OnClickListener {
	/**
	 * Method strings passed both to HttpClientUtils.post and to commonUtils.va; URL drives the
	 * hot-search request in onCreate and searchURL the keyword search.
	 */
	private String URL = "method=carsHotSearch";
	private String searchURL = "method=carsXiSearch";
	private CommonUtils commonUtils;

	private EditText search_key;
	private TextView right_tv;
	private RelativeLayout search;
	private ImageView del;
	private RelativeLayout rl1;
	private LinearLayout ll1,ll2,ll3,ll4;
	private TextView hot_search, search_history;
	private ImageView img1, img2;
	private GridView gridView1, gridView2;
	private ListView listview;
	private AdapterUtils myAdapter = null;
	private AdapterUtils myAdapter1 = null;
	private AdapterUtils myAdapter2 = null;
	/**
	 * dataMapList backs the listview with keys cxname, cxid and num; dataMapList1 backs gridView1
	 * with hot entries and dataMapList2 backs gridView2 with history, both keyed brand_name and
	 * brandid2. Each list is only cleared and refilled in place, then its adapter is notified.
	 */
	private List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
	

	public DBManager dbManager;
	/**
	 * Trimmed search text taken from the input; loadData reads it when posting, so it is set
	 * before every call.
	 */
	private String key;
	/**
	 * Built once and reused for every result tap; putExtra overwrites title and cxid each time.
	 */
	private Intent carListDetailIntent;
	private SearchUtils searchUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_search);
		commonUtils = new CommonUtils(SearchIndexActivity.this);
		searchUtils = new SearchUtils(commonUtils, this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏键盘输入框
		dbManager = new DBManager(SearchIndexActivity.this);
		search = (RelativeLayout) findViewById(R.id.search_rl);
		right_tv = (TextView) findViewById(R.id.right_tv);
		search_key = (EditText) findViewById(R.id.search_key);
		del = (ImageView) findViewById(R.id.del);
		hot_search = (TextView) findViewById(R.id.hot_search);
		search_history = (TextView) findViewById(R.id.search_history);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		ll4 = (LinearLayout) findViewById(R.id.ll4);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView2 = (GridView) findViewById(R.id.gridView2);
		listview = (ListView) findViewById(R.id.listview);

		// 常量
		hot_search.setTextColor(getResources().getColor(R.color.red));
		img1.setVisibility(View.VISIBLE);
		right_tv.setText("取消");

		// 可见性
		search.setVisibility(View.VISIBLE);
		right_tv.setVisibility(View.VISIBLE);

		// listener
		search_key.addTextChangedListener(textWatcher);
		search_key.setOnEditorActionListener(onEditorActionListener);
		right_tv.setOnClickListener(SearchIndexActivity.this);
		del.setOnClickListener(SearchIndexActivity.this);
		hot_search.setOnClickListener(SearchIndexActivity.this);
		search_history.setOnClickListener(SearchIndexActivity.this);
		listview.setOnItemClickListener(listviewOnItemClickListener);

		// intent
		carListDetailIntent = new Intent(SearchIndexActivity.this,
				CarListDetailActivity.class);

		// adapter
		myAdapter = new AdapterUtils(SearchIndexActivity.this, dataMapList,
				searchUtils.cxAdapterhandler);
		// The listview uses cxAdapterhandler, while both grids share adapterhandler because their
		// maps carry the same keys.
		listview.setAdapter(myAdapter);

		myAdapter1 = new AdapterUtils(SearchIndexActivity.this, dataMapList1,
				searchUtils.adapterhandler);
		gridView1.setAdapter(myAdapter1);

		myAdapter2 = new AdapterUtils(SearchIndexActivity.this, dataMapList2,
				searchUtils.adapterhandler);
		gridView2.setAdapter(myAdapter2);

		// 数据接口
		Properties pdata = new Properties();
		String nowtime = commonUtils.getNowTime();
		String va = commonUtils.va(URL, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		HttpClientUtils.post(URL, pdata, commonUtils, false,
				new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						// Only responseCode 1 touches the grid; other codes keep the previous
						// entries. Clearing and notifying before parsing means a parse failure
						// caught below leaves an empty grid. Example: data [{brand_name:A,
						// brandid2:7}] yields one map {brand_name=A, brandid2=7}.
						if (responseCode == 1) {
							dataMapList1.clear();
							myAdapter1.notifyDataSetChanged();
							try {
								JSONArray jsonArray = new JSONArray(
										CommonUtils.optString(jsonObj, "data"));
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jObject = jsonArray
												.optJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("brand_name", CommonUtils
												.optString(jObject,
														"brand_name"));
										map.put("brandid2",
												CommonUtils.optString(jObject,
														"brandid2"));
										dataMapList1.add(map);
									}
								}
								myAdapter1.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// hot_search and search_history each recolor both labels, flip both indicators and swap
		// ll2 with ll3; right_tv closes the screen; del empties the input.
		switch (v.getId()) {
		case R.id.hot_search:
			hot_search.setTextColor(getResources().getColor(R.color.red));
			img1.setVisibility(View.VISIBLE);
			search_history.setTextColor(getResources().getColor(R.color.black));
			img2.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			break;
		case R.id.search_history:
			// History is loaded, and its grid notified, before the panel is made visible.
			searchLog();
			hot_search.setTextColor(getResources().getColor(R.color.black));
			img1.setVisibility(View.INVISIBLE);
			search_history.setTextColor(getResources().getColor(R.color.red));
			img2.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			break;
		case R.id.right_tv: // 返回
			finish();
			break;
		case R.id.del:// 删除
			// Setting empty text also fires afterTextChanged, whose empty branch hides del and ll4
			// and shows ll1, so del ends hidden by both paths.
			search_key.setText("");
			del.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description: 搜索历史
	 */
	private void searchLog() {
		// Rebuilds dataMapList2 from the records queryMany returns, in that order, turning each
		// int brandid into text for brandid2. An exception is swallowed after the clear, leaving
		// the grid empty or partly filled.
		try {
			dataMapList2.clear();
			myAdapter2.notifyDataSetChanged();
			List<Person> persons = dbManager.queryMany();
			for (Person person2 : persons) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("brand_name", person2.getBrand_name());
				map.put("brandid2", person2.getBrandid() + "");
				dataMapList2.add(map);
			}
			myAdapter2.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @Description: 保存搜索的记录
	 */
	public void addPerson(String name, String id) {
		// id must parse as an int, so a null or non-numeric cxid throws NumberFormatException,
		// which is printed, and nothing is saved.
		try {
			Person person = new Person(name, Integer.parseInt(id));
			dbManager.add(person);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description: 查询车系
	 */
	private void loadData() {
		super.onResume();
		// Sends key together with nowtime and a va built from searchURL, the same scheme as the
		// hot-search request.
		Properties pdata = new Properties();
		pdata.put("key", key);
		String nowtime = commonUtils.getNowTime();
		String va = commonUtils.va(searchURL, nowtime);
		pdata.put("nowtime", nowtime);
		pdata.put("va", va);
		HttpClientUtils.post(searchURL, pdata, commonUtils, true,
				new HttpClientUtils.JsonResultHandler() {

					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						// The list is emptied before the response code is checked, so every
						// response, failed or not, first clears earlier results. Matches show in
						// ll4; an empty or missing list hides ll4 and shows rl1. Example: a list
						// of two entries gives two maps with cxname, cxid and num, followed by one
						// notify.
						dataMapList.clear();
						myAdapter.notifyDataSetChanged();
						try {
							// A code other than 1 leaves the list empty and the panels as the
							// caller set them.
							if (responseCode == 1) {
								JSONObject jsonObject = jsonObj.getJSONObject("data");
								if (jsonObject != null) {
									JSONArray jsonArray = jsonObject
											.optJSONArray("list");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										ll4.setVisibility(View.VISIBLE);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObjTmp = jsonArray
													.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("cxname",CommonUtils.optString(jsonObjTmp,"cxname"));
											map.put("cxid", CommonUtils.optString(jsonObjTmp,"cxid"));
											map.put("num", CommonUtils.optString(jsonObjTmp,"num"));
											dataMapList.add(map);
										}
										myAdapter.notifyDataSetChanged();

									} else {
										ll4.setVisibility(View.GONE);
										rl1.setVisibility(View.VISIBLE);
									}
								} else {
									ll4.setVisibility(View.GONE);
									rl1.setVisibility(View.VISIBLE);
								}

							}
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * 
	 * @Description: 搜索车系
	 * 
	 */
	private void loadData1() {

		super.onResume();

		// Unlike loadData, no nowtime or va is attached, and the list is refreshed by re-setting
		// the adapter rather than notifying it.
		Properties pdata = new Properties();
		pdata.put("key", key);
		HttpClientUtils.post(searchURL, pdata,commonUtils, true,
				new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						dataMapList.clear();
						try {
							if (responseCode == 1) {
								JSONObject jsonObject = jsonObj.getJSONObject("data");
								if (jsonObject != null) {
									JSONArray jsonArray = jsonObject.optJSONArray("list");
									if (jsonArray != null && jsonArray.length() > 0) {
										ll4.setVisibility(View.VISIBLE);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("cxname", CommonUtils.optString(jsonObjTmp, "cxname"));
											map.put("cxid", CommonUtils.optString(jsonObjTmp, "cxid"));
											map.put("num", CommonUtils.optString(jsonObjTmp, "num"));
											dataMapList.add(map);
										}
									} else {
										ll4.setVisibility(View.GONE);
										rl1.setVisibility(View.VISIBLE);
									}
								}else {
									ll4.setVisibility(View.GONE);
									rl1.setVisibility(View.VISIBLE);
								}
							}
							// Runs outside the code check, so the listview is refreshed even when
							// the code is not 1.
							listview.setAdapter(myAdapter);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 
	 * @Description: 监听输入框内容的变化
	 * 
	 */
	TextWatcher textWatcher = new TextWatcher() {
		// 在输入之前
		@Override
		public void beforeTextChanged(CharSequence s, int i1, int i2, int i3) {
			// Fires before every edit, so the clear button appears and ll1 hides as soon as typing
			// starts, even for an edit that empties the field; afterTextChanged then sets both
			// again.
			del.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.GONE);
		}

		// 输入完毕
		@Override
		public void afterTextChanged(Editable s) {
			// Every non-empty edit sets key and posts a search, so each keystroke sends one
			// request; each response clears and refills dataMapList, so the last to arrive wins.
			// Empty text hides results and the clear button and shows ll1 again.
			if (TextUtils.isEmpty(s)) {
				del.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				ll1.setVisibility(View.VISIBLE);
			} else {
				key = s.toString().trim();
				ll4.setVisibility(View.VISIBLE);
				loadData();
			}
		}

		// 输入的时候
		@Override
		public void onTextChanged(CharSequence s, int i1, int i2, int i3) {

		}
	};

	/**
	 * 
	 * @Description: 点击键盘回车键
	 * 
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// Either the search action or the Enter key starts a search; event can be null for
			// editor actions, hence the null check. Returns true to consume the action even when
			// the input is empty and only the toast is shown.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				key = search_key.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					commonUtils.showLong("请输入您要查找的车系");
				} else {
					loadData();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * 
	 * @Description: 点击listview车系事件
	 * 
	 */
	private AdapterView.OnItemClickListener listviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes dataMapList directly, the list behind the listview's adapter. The
			// record goes to history before the detail screen opens with cxname as its title.
			Map<String, String> map = dataMapList.get(position);
			addPerson(map.get("cxname"), map.get("cxid"));
			carListDetailIntent.putExtra("title", map.get("cxname"));
			carListDetailIntent.putExtra("cxid", map.get("cxid"));
			startActivity(carListDetailIntent);
		}
	};
	
	/***********************************友盟***************************************/
	@Override
	protected void onResume() {
		// Lifecycle calls are forwarded to MobclickAgent for usage analytics, each onResume paired
		// with the onPause below.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
