/*
 * Shows one question with its answers and lets the user answer it or share it. onCreate reads the
 * "qid" extra, wires the views, attaches myAdapter over dataMapList to the list and calls
 * loadData. loadData posts qid to "method=QAInfo" and, on response code 1, rebuilds dataMapList as
 * one head row followed by one row per answer, then refreshes the adapter. The answer button
 * starts AnswersQuestionActivity with request code 300, and a RESULT_OK reply calls loadData
 * again. The share button builds a link from Config.ip and qid, using the title loaded so far.
 */
package cn.renlero.answers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.renlero.R;
import cn.renlero.answers.utils.AnswersUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.ShareSDKShow;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;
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
 * 提问详情
 * 
 */
public class AnswersDetailActivity extends InstrumentedActivity implements View.OnClickListener {

	private ListView list;
	private TextView title;
	private ImageView back_iv,right_img;
	private String qid,shareUrl;
	
	private CommonUtils commonUtils;
	private Intent answersQuestionIntent;
	private LinearLayout qa;
	private AnswersUtils answersUtils = null;
	
	public AdapterUtils myAdapter = null;
	public AdapterUtils myAdapterImg = null;
	/**
	 * Rows behind the visible list: index 0 is the question head, marked with "type" = "Head", and
	 * each later row is one answer in server order. Each successful load rebuilds it.
	 */
	public List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
	/**
	 * Backs myAdapterImg and is cleared together with dataMapList on each successful load.
	 */
	public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	
	/**
	 * Request selector for HttpClientUtils.post; the question id goes in the "qid" form field.
	 */
	private String URL = "method=QAInfo";
	/**
	 * Empty until loadData fills them, so answering or sharing before the first load passes empty
	 * strings.
	 */
	private String titleQA = "",contentQA = "";
	public Intent galleryUrlIntent;
	/**
	 * Used as the share image when non-empty; otherwise Config.ipImgUrlDefaultImg is used.
	 */
	public String imgFirst;
	private String logoStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_detail);
		
		commonUtils = new CommonUtils(this);
		// AnswersUtils takes commonUtils, so commonUtils must be created first.
		answersUtils = new AnswersUtils(commonUtils, this);
		qid = this.getIntent().getStringExtra("qid");
		
		title = (TextView) findViewById(R.id.title_tv);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		right_img=(ImageView)findViewById(R.id.right_img);
		qa=(LinearLayout)findViewById(R.id.qa);
		list = (ListView) findViewById(R.id.list);
		
		title.setText("提问详情");
		back_iv.setVisibility(View.VISIBLE);
		right_img.setVisibility(View.VISIBLE);
		right_img.setImageDrawable(getResources().getDrawable(R.drawable.share));
		back_iv.setOnClickListener(this);
		qa.setOnClickListener(this);
		right_img.setOnClickListener(this);
		CommonUtils.onTouchChangeBackgroud(right_img);
		
		// Both intents are created once and reused; extras are overwritten on each click.
		answersQuestionIntent = new Intent(this,AnswersQuestionActivity.class);
		galleryUrlIntent=new Intent(this,GalleryUrlActivity.class);
		
		// Both adapters use handlers from answersUtils, but only myAdapter is attached to the
		// list.
		myAdapter = new AdapterUtils(this, dataMapList, answersUtils.detailAdapterhandler);
		myAdapterImg = new AdapterUtils(this, dataMapList1, answersUtils.imgAdapterhandler);
		
		list.setAdapter(myAdapter);
		// Runs after the adapter is attached, so the notifyDataSetChanged in the callback
		// refreshes the visible list.
		loadData();
	}
	
	/**
	 * 加载问题详情及回答列表
	 */
	public void loadData() {
		Properties pdata = new Properties();
		// Properties is a Hashtable and rejects null values, so qid must be present in the intent.
		pdata.put("qid", qid);
		HttpClientUtils.post(URL, pdata, commonUtils,true, new HttpClientUtils.JsonResultHandler() {
			@Override
			public void success(JSONObject jsonObj, int responseCode,
					String responseComment,int addPoint) {
				// Code 1 rebuilds the rows and -1 shows the server message; any other code leaves
				// the list as it was.
				if (responseCode == 1) {
					// Both lists are cleared before parsing, so a failed parse leaves an empty or
					// partial list, not stale rows.
					dataMapList.clear();
					dataMapList1.clear();
					try {
						// getJSONObject throws when "data" is missing or not an object; the catch
						// below absorbs it and the adapter is still notified.
						JSONObject jsonObject=jsonObj.getJSONObject("data");
						if(jsonObject!=null){
							logoStr=CommonUtils.optString(jsonObject, "logo");
							titleQA=CommonUtils.optString(jsonObject, "title");
							contentQA=CommonUtils.optString(jsonObject, "content");
							String ans_user_idQA=CommonUtils.optString(jsonObject, "ans_user_id");
							String numQA=CommonUtils.optString(jsonObject, "num");
							String nicknameQA=CommonUtils.optString(jsonObject, "nickname");
							String dateQA=CommonUtils.optString(jsonObject, "date");
							String picQA=CommonUtils.optString(jsonObject, "pic");
							
							Map<String, String> map=new HashMap<String, String>();
							map.put("logoStr", logoStr);
							map.put("titleQA", titleQA);
							map.put("contentQA", contentQA);
							map.put("ans_user_idQA", ans_user_idQA);
							map.put("numQA", numQA);
							map.put("nicknameQA", nicknameQA);
							map.put("dateQA", dateQA);
							map.put("picQA", picQA);
							// Only the head row has a "type" key; answer rows below carry none.
							map.put("type", "Head");
							dataMapList.add(map);

							// The "list" field is read as a string and parsed again; if it is
							// missing or not a JSON array, the exception is swallowed below and
							// only the rows added so far are shown.
							JSONArray jsonArray=new JSONArray(CommonUtils.optString(jsonObject, "list"));
							if(jsonArray!= null && jsonArray.length() > 0){
								for(int i = 0;i<jsonArray.length();i++){
									JSONObject jObject=jsonArray.optJSONObject(i);	
									Map<String, String> map1=new HashMap<String, String>();
									map1.put("alogo", CommonUtils.optString(jObject, "alogo"));
									map1.put("num", CommonUtils.optString(jObject, "num"));
									map1.put("ans_user_id", CommonUtils.optString(jObject, "ans_user_id"));
									map1.put("atype", CommonUtils.optString(jObject, "atype"));
									map1.put("acontent", CommonUtils.optString(jObject, "acontent"));
									map1.put("nickname", CommonUtils.optString(jObject, "nickname"));
									map1.put("praise", CommonUtils.optString(jObject, "praise"));
									map1.put("aid", CommonUtils.optString(jObject, "aid"));
									map1.put("aphone", CommonUtils.optString(jObject, "aphone"));
									map1.put("adate", CommonUtils.optString(jObject, "adate"));
									map1.put("dealername", CommonUtils.optString(jObject, "dealername"));
									map1.put("evaluate", CommonUtils.optString(jObject, "evaluate"));
									// Answers are appended after the head row in the order the
									// array gives them.
									dataMapList.add(map1);
								}
							}
						}
					} catch (Exception e) {
					} finally {
						// This runs once per load, after the rows have been added, even if
						// parsing stopped early, so the view always matches the lists.
						myAdapter.notifyDataSetChanged();
					}
				} else if (responseCode == -1) {
					// The list keeps its previous rows; only the server message is shown.
					commonUtils.showLong(responseComment);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qa:
			// The answer screen opens only when CommonUtils.isLoginSuccess returns true.
			if(CommonUtils.isLoginSuccess(this)){
				answersQuestionIntent.putExtra("qid", qid);
				answersQuestionIntent.putExtra("title", titleQA);
				// Request code 300 is matched in onActivityResult; AnswersQuestionActivity sets
				// RESULT_OK only after a successful post.
				startActivityForResult(answersQuestionIntent, 300);
			}
			break;
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_img :
			// Turns a null title or content into "" so the share title is never null.
			if(titleQA==null || titleQA.equals("")){
				titleQA="";
			}
			if(contentQA==null || contentQA.equals("")){
				contentQA="";
			}
			// Without a qid nothing is shared and the "data not loaded" message is shown.
			if(qid!=null && !qid.equals("")){
				// For example, qid "42" gives Config.ip + "?app_act=ywbd/do_index&qid=42".
				shareUrl = Config.ip+"?app_act=ywbd/do_index&qid="+qid;
				try {
					String logoShare = this.imgFirst;
					if(logoShare==null || logoShare.equals("")){
						logoShare = Config.ipImgUrlDefaultImg;
					}
					ShareSDKShow share = new ShareSDKShow(AnswersDetailActivity.this);
					share.setTitle(titleQA);
					share.setText("乐享云车生活  在您身边的车管家，下载即送50元抵用券");
					share.setTitleUrl(shareUrl);
					share.setUrl(shareUrl);
					// The image URL is set only when it is longer than six characters, after
					// CommonUtils.getAbsoluteUrl.
					if (logoShare!=null && logoShare.length()>6) {
						logoShare = CommonUtils.getAbsoluteUrl(logoShare);
						share.setImageUrl(logoShare );
					}
					// The share callbacks only log the outcome and change no state.
					share.setCallback(new  PlatformActionListener(){

						@Override
						public void onError(Platform arg0, int arg1,
								Throwable arg2) {
							Log.d("setCallback", "Ans onError");
						}

						@Override
						public void onComplete(Platform arg0, int arg1,
								HashMap<String, Object> arg2) {
							Log.d("setCallback", "Ans onComplete");
						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
							Log.d("setCallback", "Ans onCancel");
						}});
					share.showShare(false, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				commonUtils.showLong("数据没加载成功");
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the answer screen with back returns RESULT_CANCELED, so only a successful answer
		// triggers a reload.
		if (requestCode == 300 && resultCode == RESULT_OK) {
			loadData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
