/*
 * Lists the question categories of one board in the Q&A module. The "type" extra ("gc", "yc" or
 * "esc") picks the board label, the groupName passed onward and which array of the QACategory
 * response is read. Each array element becomes a map of name, cid and list2 in dataMapList, which
 * the shared AdapterUtils renders. Tapping a category opens AnswersTagActivity with that row's
 * data. The search box opens AnswersSearchActivity on the keyboard's search or Enter key, and the
 * ask button opens QAInfoAskActivity only after a login check.
 */
package cn.renlero.answers;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.answers.utils.AnswersUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答模块动态社区首页--分类选择
 * 
 */
public class AnswersCategoryActivity extends InstrumentedActivity {

	private ImageView del;//输入框右侧清空按钮
	private TextView title;
	private ImageView back_iv;
	private LinearLayout qa;
	private EditText search;
	private ListView category;
	private TextView type_tv;
	
	public AdapterUtils myAdapter = null;

	/**
	 * The adapter and the item-click handler both read this same list instance, so a row's
	 * position indexes it directly.
	 */
	public List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();// list数组对象，用于存放后台发送过来的json解析后装载的信息
	
	private CommonUtils comUtils;//公用的工具类
	private AnswersUtils answersUtils;//问答模块工具类

	/**
	 * A request fragment handed to HttpClientUtils.post with an empty parameter set.
	 */
	private String URL = "method=QACategory";
	private Intent answersTagIntent;
	private Intent answersSearchIntent;
	private Intent qaInfoAskIntent;

	private String type;// 用于判断当前的是 购车、用车、二手车
	/**
	 * Stays empty when type matches none of the three boards.
	 */
	private String groupName = "";//传递给下个页面的版块名称 购车版块、用车版块、二手车版块
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_category);

		// 各种初始化
		comUtils = new CommonUtils(this);//公用的工具类
		answersUtils = new AnswersUtils(comUtils);//问答模块工具类
		
		// equals is called on this value below, so callers must pass the "type" extra.
		type = getIntent().getStringExtra("type");
		
		// Keeps the keyboard closed when the screen opens, even though the search box could take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置EditText不自动弹出键盘
		// 控件初始化
		title = (TextView) findViewById(R.id.title_tv);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		qa = (LinearLayout) findViewById(R.id.qa);
		search = (EditText) findViewById(R.id.search_et);
		del = (ImageView) findViewById(R.id.del_iv);
		category = (ListView) findViewById(R.id.category);
		type_tv = (TextView) findViewById(R.id.type_tv);
		//标题栏赋值
		title.setText("有问必答");
		// For a value other than "gc", "yc" or "esc", type_tv keeps its layout text, and the
		// response handler reads no array, so the list stays empty.
		if (type.equals("gc")) {
			type_tv.setText("分类选择：购车版块");
			groupName = "购车版块";
		} else if (type.equals("yc")) {
			type_tv.setText("分类选择：用车版块");
			groupName = "用车版块";
		} else if (type.equals("esc")) {
			type_tv.setText("分类选择：二手车版块");
			groupName = "二手车版块";
		}
		
		//控件事件
		back_iv.setVisibility(View.VISIBLE);
		back_iv.setOnClickListener(onClickListener);
		qa.setOnClickListener(onClickListener);
		del.setOnClickListener(onClickListener);
		search.addTextChangedListener(textWatcher);//输入框事件监听
		search.setOnEditorActionListener(onEditorActionListener);//输入法搜索键被点击的监听

		// intent初始化
		answersTagIntent = new Intent(this, AnswersTagActivity.class);
		answersSearchIntent = new Intent(this, AnswersSearchActivity.class);
		qaInfoAskIntent = new Intent(this, QAInfoAskActivity.class);
		
		//列表适配器绑定.
		myAdapter = new AdapterUtils(this, dataMapList, answersUtils.categoryAdapterhandler);//公用的适配器
		
		// 获取数据
		Properties pdata = new Properties(); // 请求所需要的参数变量
		// The handler runs once the category request returns and fills dataMapList in place.
		HttpClientUtils.post(URL, pdata, comUtils, true,
				new HttpClientUtils.JsonResultHandler() {

					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						// Clearing first keeps a repeated delivery from appending a second copy of
						// every category.
						dataMapList.clear();
						JSONArray jsonArray = null;
						Map<String, String> map = null;
						JSONObject jsonObject = null;
						JSONObject jsonObjTmp = null;
						try {
							// Only a response code of 1 is read; any other code leaves the list
							// empty but still binds the adapter below.
							if (responseCode == 1) {
								jsonObject = jsonObj.getJSONObject("data");
								if (jsonObject != null) {
									if (type.equals("gc")) {
										jsonArray = jsonObject.optJSONArray("gclist");
									} else if (type.equals("yc")) {
										jsonArray = jsonObject.optJSONArray("yclist");
									} else if (type.equals("esc")) {
										jsonArray = jsonObject.optJSONArray("eslist");
									}
									// A missing or empty array simply adds no rows; optJSONArray
									// returns null instead of throwing.
									if (null != jsonArray && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											jsonObjTmp = jsonArray.getJSONObject(i);
											map = new HashMap<String, String>();
											map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
											map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
											map.put("list2", CommonUtils.optString(jsonObjTmp, "list2"));
											dataMapList.add(map);
										}
									}
								}
							}
							// The adapter is bound only after the data is in the list. If parsing
							// throws earlier, the empty catch skips this line and the list stays
							// without an adapter.
							category.setAdapter(myAdapter);
						} catch (Exception e) {
						}
					}

				});
		category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Safe to index by position because the adapter shows dataMapList rows one-to-one.
				Map<String, String> map = dataMapList.get(position);
				answersTagIntent.putExtra("cid", map.get("cid"));
				answersTagIntent.putExtra("name", map.get("name"));
				answersTagIntent.putExtra("groupName", groupName);
				answersTagIntent.putExtra("list2", dataMapList.toString());
				// The same Intent object is reused, so each click overwrites the previous extras
				// before starting.
				startActivity(answersTagIntent);
			}
		});
	}

	/**
	 * 各种控件的监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_iv: // 清空按钮(内容、隐藏按钮)
				// Clearing the text fires the watcher's beforeTextChanged, which makes del visible
				// again. Hiding it on the next line must therefore come after setText.
				search.setText("");
				del.setVisibility(View.GONE);
				break;
			case R.id.qa: // qa按钮
				// The ask page opens only when CommonUtils.isLoginSuccess returns true; otherwise
				// the tap does nothing here.
				if (CommonUtils.isLoginSuccess(AnswersCategoryActivity.this)) {
					startActivity(qaInfoAskIntent);
				}
				break;
			case R.id.back_iv:// 返回按钮
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 输入框事件监听
	 */
	TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Any edit, including typing the first character, makes the clear button visible; only
			// the clear button itself hides it again.
			del.setVisibility(View.VISIBLE);
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * 输入法的搜索键被按下,主要用来监听输入法明显键是否回车
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// 判断是否 “搜索”
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// The trimmed text is sent even when empty, so an empty box still launches the
				// search with an empty key. Returning true marks the action as handled.
				answersSearchIntent.putExtra("key",search.getText().toString().trim());
				startActivity(answersSearchIntent);
				return true;
			}
			return false;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below for Umeng session tracking of this screen.
		MobclickAgent.onResume(this);
	}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}
