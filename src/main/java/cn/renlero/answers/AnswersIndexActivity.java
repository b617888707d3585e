/*
 * Entry screen for questions and answers, with a banner gallery, three category buttons, an ask
 * button and a search box. Each category button opens AnswersCategoryActivity with a "type" of
 * "gc", "yc" or "esc". The ask button opens QAInfoAskActivity after a login check, and the search
 * action opens AnswersSearchActivity with the typed key. The banner is filled from the shared
 * UserInfo.advListMap entry "6". If the banner is still empty on resume, startupAuto fetches
 * "method=ad", caches every ad slot by id and fills the banner from slot "6". The "type" extra
 * decides whether back finishes the screen or switches MainTabActivity to tab 0.
 */
package cn.renlero.answers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.MainTabActivity;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.imageSwitcher.GuideGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有问必答
 * 
 */
public class AnswersIndexActivity extends Activity{

	private ImageView gclist,yclist,eslist;
	private LinearLayout qa;
	private TextView title;
	private ImageView back_iv,del;
	private EditText search;
	
	private Intent answersCategoryIntent,qaInfoAskIntent;
	private Intent answersSearchIntent;
	private CommonUtils comUtils;
	
	public GuideGallery images_ga;
	/**
	 * "1" means the screen was opened on its own: the back icon is shown and back finishes. Any
	 * other value, including null, makes back switch MainTabActivity to tab 0.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_index);
		
		comUtils = new CommonUtils(this);
		type = this.getIntent().getStringExtra("type");
		// Keeps the keyboard hidden when the screen opens, even though the search field can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		this.title = (TextView) findViewById(R.id.title_tv);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		if(type!= null && type.equals("1")){
			back_iv.setVisibility( View.VISIBLE);
		}
		gclist = (ImageView)findViewById(R.id.gclist);
		yclist = (ImageView)findViewById(R.id.yclist);
		eslist = (ImageView)findViewById(R.id.eslist);
		qa = (LinearLayout)findViewById(R.id.qa);
		search = (EditText)findViewById(R.id.search_et);
		del = (ImageView)findViewById(R.id.del_iv);
		this.title.setText("有问必答");
		back_iv.setOnClickListener(onClickListener);
		gclist.setOnClickListener(onClickListener);
		yclist.setOnClickListener(onClickListener);
		eslist.setOnClickListener(onClickListener);
		qa.setOnClickListener(onClickListener);
		del.setOnClickListener(onClickListener);
		search.addTextChangedListener(textWatcher);
		search.setOnEditorActionListener(onEditorActionListener);
		// Intents are built once; the category intent's "type" extra is overwritten before each
		// start.
		answersSearchIntent= new Intent(this, AnswersSearchActivity.class);
		answersCategoryIntent = new Intent(this, AnswersCategoryActivity.class);
		qaInfoAskIntent = new Intent(this,QAInfoAskActivity.class);
		
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setOnItemClickListener(images_gaOnItemClickListener);
		// The three gallery lists are filled in step, so index i in each refers to the same ad.
		List<Map<String, String>> list = UserInfo.advListMap.get("6");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				String id = map.get("id");
				String content_path = map.get("content_path");
				String target_path = map.get("target_path");
				String title = map.get("title");
				String description = map.get("description");
				String sort = map.get("sort");
				images_ga.getImageUrls().add(CommonUtils.getAbsoluteUrl(content_path));
				images_ga.getImageLinkUrls().add(target_path);
				images_ga.getAdNameList().add(title);
			}
		}
		// Called even when no cached ads exist; startupAuto then fills the gallery on resume.
		images_ga.init(this);
	}
	
	private AdapterView.OnItemClickListener images_gaOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				// Maps a gallery position to an ad index; for example, position 7 with 3 ads gives
				// 1. With no images the modulo divides by zero, and the catch below absorbs the
				// exception.
				int i = position % images_ga.getImageUrls().size();
				Log.d("position",  i + "");
				if (images_ga.getImageUrls().size() != 0) {
					String linkUrl = (String) images_ga.getImageLinkUrls().get(i);
					String adName = (String) images_ga.getAdNameList().get(i);
					// An empty target path means the ad is not clickable; otherwise it opens
					// through comUtils.openWebBridge.
					if (!linkUrl.equals("")) {
						comUtils.openWebBridge(linkUrl, "");
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener onClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gclist:
				answersCategoryIntent.putExtra("type", "gc");
				startActivity(answersCategoryIntent);
				break;
			case R.id.yclist:
				answersCategoryIntent .putExtra("type", "yc");
				startActivity(answersCategoryIntent);
				break;
			case R.id.eslist:
				answersCategoryIntent .putExtra("type", "esc");
				startActivity(answersCategoryIntent);
				break;
			case R.id.qa:
				// The ask page opens only when CommonUtils.isLoginSuccess returns true.
				if(CommonUtils.isLoginSuccess(AnswersIndexActivity.this)){
					startActivity(qaInfoAskIntent);
				}
				break;
			case R.id.del_iv:
				// setText fires beforeTextChanged, which makes del visible, so it must be hidden
				// after this call.
				search.setText("");
				del.setVisibility(View.GONE);
				break;
			case R.id.back_iv:
				AnswersIndexActivity.this.finish();
				break;
			default:break;
			}
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Any edit, including typing the first character, shows the clear icon.
			del.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	TextView.OnEditorActionListener onEditorActionListener= new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles both the IME search action and a hardware Enter key; event is null for IME
			// actions, so it is checked first.
			if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){//搜索键
				// The key is trimmed, and an empty key still opens the search screen.
				answersSearchIntent.putExtra("key", search.getText().toString().trim());
				startActivity(answersSearchIntent);
				// Returning true consumes the action, so the editor does not also handle it.
				return true;
			}
			return false;
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		// voiceClose here is paired with voiceOpen in onPause and onBackPressed.
		comUtils.voiceClose();
		// Runs before images_ga_onResume, so a cached gallery is resumed without a network
		// request.
		startupAuto();
		images_ga.images_ga_onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 获得广告信息
	 */
	private void startupAuto() {
		// Skips the request when the gallery already has images, whether from the cache in
		// onCreate or an earlier load.
		if (images_ga.getImageUrls().size() == 0) {
			String nowtime = comUtils.getNowTime();
			// comUtils.va is computed from the method and the same nowtime, and both values are
			// sent together.
			String va = comUtils.va("method=ad", nowtime);
			Properties pdata = new Properties();
			pdata.put("nowtime", nowtime);
			pdata.put("va", va);
			HttpClientUtils.post("method=ad", pdata, comUtils, false,new HttpClientUtils.JsonResultHandler() {
				@Override
				public void success(JSONObject jsonObj, int responseCode,
						String responseComment,int addPoint) {
					// The response code is not checked; the data is read only when "data" is a
					// JSON array.
					JSONArray jsonArr = jsonObj.optJSONArray("data");
					if (jsonArr != null) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jo = jsonArr.optJSONObject(i);
							String id = jo.optString("id");
							String name = jo.optString("name");// 广告版位名称
							String ad_key = jo.optString("ad_key");// 广告版位KEY
							String sort = jo.optString("sort");// 版位排序
	
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray joList = jo.optJSONArray("list");
							if (joList != null) {
								for (int j = 0; j < joList.length(); j++) {
									JSONObject jo_j = joList.optJSONObject(j);
									Map<String, String> map_j = new HashMap<String, String>();
									map_j.put("id", jo_j.optString("id"));
									map_j.put("content_path", jo_j.optString("content_path"));
									map_j.put("target_path", jo_j.optString("target_path"));
									map_j.put("title", jo_j.optString("title"));
									map_j.put("description", jo_j.optString("description"));
									map_j.put("sort", jo_j.optString("sort"));
									
									list.add(map_j);
								}
							}
	
							// Each slot replaces any earlier list stored under the same id; a slot
							// without an id is stored under "".
							UserInfo.advListMap.put("" + id, list);
						}
	
						// Checked again so the images are not appended twice if the gallery was
						// filled before this callback ran.
						if(images_ga.getImageUrls().size() == 0){
							Map<String, List<Map<String, String>>> advListMap = UserInfo.advListMap;
							List<Map<String, String>> list = advListMap.get("6");
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									Map<String, String> map = list.get(i);
									String id = map.get("id");
									String content_path = map.get("content_path");
									String target_path = map.get("target_path");
									String title = map.get("title");
									String description = map.get("description");
									String sort = map.get("sort");
									images_ga.getImageUrls().add(CommonUtils.getAbsoluteUrl(content_path));
									images_ga.getImageLinkUrls().add(target_path);
									images_ga.getAdNameList().add(title);
								}
							}
							images_ga.init(AnswersIndexActivity.this);
						}
					} 
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		comUtils.voiceOpen();
		// Paired with images_ga_onResume in onResume.
		images_ga.images_ga_onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// "1".equals(type) also handles a null type, which falls to the tab switch.
		if("1".equals(type)){
			this.finish();
		}else{
			comUtils.voiceOpen();
			// Uses static fields of MainTabActivity to select tab 0 instead of finishing this
			// activity.
			MainTabActivity.btn0.setChecked(true);
			MainTabActivity.mTabHost.setCurrentTab(0);
		}
	}
	
	
}
