/*
 * Handles both password reset and registration, chosen by the integer "type" extra, which sets the
 * title, the button text and whether the agreement link shows. Either code button validates the
 * phone and passwords, locks the text-code button for 60 seconds and posts an SMS-code request for
 * the "TEXT" or "AUDIO" channel. Submit validates all fields and posts them as JSON to the reset
 * or register endpoint. On success it saves the phone and password to preferences and calls
 * SplashActivity.loginAuto4T2 with the urlgoto extra. The waiting dialog opens before each
 * request, and the success listeners close it.
 */
package cn.renlero.myInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.SplashActivity;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordOrRegisterActivity extends MyActivity {

	private CommonUtils comUtils = null;
	private ImageView back;
	private TextView title;
	private TextView submit;
	private TextView agreement;
	
	private TextView telV;
	private TextView pwdV;
	private TextView pwdAgainV;
	private TextView codeV;
	private TextView codeBtn;
	private TextView voiceCodeBtn;
	
	private int type = 0;// 0：找回密码；1：注册
	
	/**
	 * Destination passed on to the automatic login once the request succeeds.
	 */
	private String urlgoto = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myinfo_findpwdorregister);
		comUtils = new CommonUtils(this, null);

		urlgoto = CommonUtils.getExtra(getIntent(),"urlgoto");
		
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		submit = (TextView) findViewById(R.id.submit);
		agreement = (TextView) findViewById(R.id.agreement_tv);
		agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	comUtils.openWebBridgeCommon("条款-云车网软件许可及服务协议",null);
            }
        });
		back.setVisibility(View.VISIBLE);

		// Defaults to 0, so an Intent without this extra opens the password-reset form.
		type = getIntent().getIntExtra("type", 0);
		Log.d("-----type", "" + type);
		if (type == 0) {
			title.setText("忘记密码");
			submit.setText("找回密码");
		} else if (type == 1) {
			title.setText("注册");
			submit.setText("立即注册");
			agreement.setVisibility(View.VISIBLE);
		}

		telV = (TextView) findViewById(R.id.telV);
		pwdV = (TextView) findViewById(R.id.pwdV);
		pwdAgainV = (TextView) findViewById(R.id.pwdAgainV);
		codeV = (TextView) findViewById(R.id.codeV);
		codeBtn = (TextView) findViewById(R.id.codeBtn);
		voiceCodeBtn = (TextView) findViewById(R.id.voiceCodeBtn);

		back.setOnClickListener(onClickListener);
		submit.setOnClickListener(onClickListener);
		codeBtn.setOnClickListener(onClickListener);
		voiceCodeBtn.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.codeBtn:
				// 短信
				getShortMsg("TEXT");
				break;
			case R.id.voiceCodeBtn:
				// 语音
				getShortMsg("AUDIO");
				break;
			case R.id.submit:
				final String tel = telV.getText().toString().trim();
				final String code = codeV.getText().toString().trim();
				final String pwd = pwdV.getText().toString().trim();
				final String pwdAgain = pwdAgainV.getText().toString().trim();

				// Checks run in this order. The first failure shows its toast and breaks out of
				// the switch without sending anything. For example, a 5-character password passes
				// the empty check and stops at the 6-character minimum.
				if (tel.length() != 11) {
					comUtils.showLong("手机号码有误");
					break;
				}
				if (pwd.length() == 0) {
					comUtils.showLong("密码长度有误");
					break;
				}
				if(pwd.length() < 6){
					comUtils.showLong("密码长度不得小于6位");
					break;
				}
				if (!pwd.equals(pwdAgain)) {
					comUtils.showLong("两次输入的密码不一致");
					break;
				}
				if (code.length() == 0) {
					comUtils.showLong("验证码不能为空");
					break;
				}

				// type 1 posts to the register endpoint and type 0 to the reset endpoint. Both use
				// the same body.
				String url = "";
				if (type == 1) {
					url = "user/register";// 注册
				}
				if (type == 0) {
					url = "user/password-reset";// 重置密码
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", tel);
				params.put("password", pwd);
				params.put("passwordRepeat", pwdAgain);
				params.put("code", code);

				comUtils.waitingDialogShow();
				
				// The map becomes the JSON request body, with string values for phone, password,
				// passwordRepeat and code.
				JSONObject paramsJson = new JSONObject(params);
				JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(
						Request.Method.POST, VolleyUtils1.getAbsoluteUrl(url), paramsJson,

						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									Log.d("-----ddlogin", response.toString());
									comUtils.showLong("成功");
									// The phone and password are written and committed before the
									// automatic login is started.
									comUtils.putString("tel", tel);
									comUtils.putString("pwd", pwd);
									comUtils.commitPreferences();
									
									// 自动获得token，登陆
									SplashActivity.loginAuto4T2(comUtils, FindPasswordOrRegisterActivity.this,urlgoto);
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									// The finally block closes the dialog even if saving or the
									// automatic login throws. A failed request goes to the shared
									// error listener instead of this block.
									comUtils.waitingDialogClose();
								}
							}
						}, new VolleyUtils1(comUtils,null).errorListener) {
					@Override 
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Both requests send the shared JSON headers from VolleyUtils1.
						return VolleyUtils1.getHeaders4Json;
					}
				};
				VolleyUtils1.getInstance().add(stringRequest);

				break;
			case R.id.back_iv:
				FindPasswordOrRegisterActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Counts down 60 s in 1 s ticks. Each tick disables codeBtn and shows the whole seconds left,
	 * so 42,300 ms remaining shows "42秒". onFinish restores the label, the red background and
	 * clickability. Only codeBtn is locked, and voiceCodeBtn stays tappable.
	 */
	private CountDownTimer timer = new CountDownTimer(1000*60, 1000) {    
		  @Override  
		  public void onTick(long millisUntilFinished) {   
			  codeBtn.setClickable(false);
			  codeBtn.setText((millisUntilFinished / 1000) +"秒");
			  codeBtn.setBackgroundColor(Color.parseColor("#D4D4D4"));
		  }   
		     
		  @Override  
		  public void onFinish() {     
			  codeBtn.setClickable(true);
			  codeBtn.setText("获取验证码");
			  codeBtn.setBackgroundResource(R.drawable.background_red_round);
		  }
	 };
	
	/**
	 * The parameter type is the delivery channel and hides the activity's type field inside this
	 * method. Here the code checks only the phone length, a non-empty password and a matching
	 * repeat, not the 6-character minimum.
	 */
	private void getShortMsg(String type){
		final String tel = telV.getText().toString().trim();
		final String pwd = pwdV.getText().toString().trim();
		final String pwdAgain = pwdAgainV.getText().toString().trim();
		
		if(tel.length()!=11){
			comUtils.showLong("手机号码有误");
		}else if(pwd.length()==0){
			comUtils.showLong("密码长度有误");
		}else if(!pwd.equals(pwdAgain)){
			comUtils.showLong("两次输入的密码不一致");
		}else{
			String url = "miscellaneous/sms-code";// 发送手机验证码
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone",tel);
			params.put("type",type);
			// The timer starts before the request is sent, so the button stays locked for the full
			// minute whether or not the request succeeds.
			timer.start();
			comUtils.waitingDialogShow();
			
			JSONObject paramsJson = new JSONObject(params);
			JsonRequest<JSONObject> stringRequest = new JsonObjectRequest(
					Request.Method.POST, VolleyUtils1.getAbsoluteUrl(url), paramsJson,

					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d("-----ddlogin", response.toString());
								// Shows the server's own message text for both success and refusal
								// replies that reach this listener.
								comUtils.showLong(response.optString("message"));
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								comUtils.waitingDialogClose();
							}
						}
					}, new VolleyUtils1(comUtils,null).errorListener) {
				@Override 
				public Map<String, String> getHeaders() throws AuthFailureError {
					return VolleyUtils1.getHeaders4Json;
				}
			};
			VolleyUtils1.getInstance().add(stringRequest);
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
