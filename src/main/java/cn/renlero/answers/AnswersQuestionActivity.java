/*
 * A form for answering one question. It reads the "qid" and "title" extras and shows the title. On
 * submit it checks login, rejects a blank answer, and posts uid, qid and acontent to
 * "method=QAInfoAnswer". It shows the server message, and on code 1 it sets RESULT_OK and
 * finishes, which makes AnswersDetailActivity reload.
 */
package cn.renlero.answers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 回答问题
 * 
 */
public class AnswersQuestionActivity extends InstrumentedActivity implements View.OnClickListener {

	private TextView title_tv,title_;
	private ImageView back_iv;
	private EditText acontent;
	private LinearLayout qa;
	
	private CommonUtils commonUtils;
	/**
	 * Both come from intent extras; title is only displayed, while qid is sent with the answer.
	 */
	private String qid,title;
	
	private String URL = "method=QAInfoAnswer";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers_question);
		commonUtils = new CommonUtils(this);
		qid = this.getIntent().getStringExtra("qid");
		title = this.getIntent().getStringExtra("title");
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		qa=(LinearLayout)findViewById(R.id.qa);
		title_=(TextView)findViewById(R.id.title);
		acontent=(EditText)findViewById(R.id.acontent);
		
		title_tv.setText("回答问题");
		back_iv.setVisibility(View.VISIBLE);
		title_.setText(title);
		back_iv.setOnClickListener(this);
		qa.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qa:
			if(CommonUtils.isLoginSuccess(this)){
				Properties pdata = new Properties();
				// Properties rejects null values, so UserInfo.uid and qid must both be set when
				// submitting.
				pdata.put("uid", UserInfo.uid);
				pdata.put("qid", qid);
				String content = acontent.getText().toString().trim();
				// A blank answer after trimming shows a prompt, and break leaves the switch
				// without sending.
				if(TextUtils.isEmpty(content)){
					commonUtils.showLong("请输入您的答案");
					break;
				}
				pdata.put("acontent", content);
				HttpClientUtils.post(URL, pdata, commonUtils,true, new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment,int addPoint) {
						// The server message is shown for every code, but only code 1 closes the
						// screen.
						commonUtils.showLong(responseComment);
						if (responseCode == 1) {
							// RESULT_OK is set before finish so the caller's onActivityResult sees
							// it and reloads.
							AnswersQuestionActivity.this.setResult(RESULT_OK);
							AnswersQuestionActivity.this.finish();
						} 
					}
				});
			}
			break;
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
