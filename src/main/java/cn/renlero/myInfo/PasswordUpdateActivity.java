/*
 * Changes the signed-in user's password. onCreate fills the phone field from UserInfo.tel and
 * attaches saveListener. The listener checks the four fields in a fixed order and shows the first
 * failing message; if all pass, it posts a JSON body to user/update-password after 500 ms. On a
 * successful reply it stores the phone and the new password through commonUtils and closes the
 * screen.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordUpdateActivity extends MyActivity {
	private CommonUtils commonUtils;
	private ImageView back;
	private TextView title;
	/**
	 * Declared as a TextView despite its name; it shows UserInfo.tel and is read back as the phone
	 * number on save.
	 */
	private TextView name_et;
	private EditText oldPwd_et;
	private EditText newPwd_et;
	private EditText againPwd_et;
	public TextView save_tv;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_myinfo_pwdupdate );
		
		commonUtils = new CommonUtils( this );
		
		back = (ImageView) findViewById( R.id.back_iv );
		title = (TextView) findViewById( R.id.title_tv );
		// 设置页面的标题
		back.setVisibility( View.VISIBLE );
		title.setText( "修改密码" );
		back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				PasswordUpdateActivity.this.finish();
			}
		} );
		
		name_et = (TextView) findViewById( R.id.name );
		oldPwd_et = (EditText) findViewById( R.id.oldPwd );
		newPwd_et = (EditText) findViewById( R.id.newPwd );
		againPwd_et = (EditText) findViewById( R.id.againPwd );
		save_tv = (TextView) findViewById( R.id.save );
		
		name_et.setText( UserInfo.tel );
		
		save_tv.setOnClickListener( saveListener );
	}
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick( View arg0 ) {
			
			// Every field is trimmed, so a value made only of spaces counts as empty and
			// surrounding spaces never become part of a password.
			final String name = name_et.getText().toString().trim();
			final String oldPwd = oldPwd_et.getText().toString().trim();
			final String newPwd = newPwd_et.getText().toString().trim();
			final String againPwd = againPwd_et.getText().toString().trim();

			// Checks run in order and only the first failure is shown; for example, new "12345"
			// with confirm "12345" fails the length check before the match check is reached.
			if( name.equals( "" ) ) {
				commonUtils.showLong( "手机号码不能为空" );
			} else if( oldPwd.equals( "" ) ) {
				commonUtils.showLong( "原密码不能为空" );
			} else if( newPwd.equals( "" ) ) {
				commonUtils.showLong( "新密码不能为空" );
			} else if( newPwd.length() < 6 ) {
				commonUtils.showLong( "新密码长度不得小于6位" );
			} else if( againPwd.equals( "" ) ) {
				commonUtils.showLong( "确认密码不能为空" );
			} else if( !newPwd.equals( againPwd ) ) {
				commonUtils.showLong( "新密码和确认密码不一致" );
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put( "passwordOld", oldPwd );
				map.put( "passwordNew", newPwd );
				// passwordRepeat is filled from newPwd, which the checks above have already proven
				// equal to againPwd.
				map.put( "passwordRepeat", newPwd );
				
				commonUtils.waitingDialogShow();
				
				// POST请求
				JSONObject paramsJson = new JSONObject( map );
				int method = Request.Method.POST;
				String url = VolleyUtils1.getAbsoluteUrl("user/update-password");
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse( JSONObject response ) {
						try {
							commonUtils.showLong( response.optString( "message" ) );
							// optBoolean defaults to false, so a reply without success is treated
							// as a failure; the message is shown either way.
							if( response.optBoolean( "success" ) ) { // 保存新的登录信息
								// Only a successful change replaces the stored tel and pwd, so a
								// rejected change leaves the saved values as they were.
								commonUtils.putString( "tel", name );
								commonUtils.putString( "pwd", newPwd );
								commonUtils.commitPreferences();
								
								PasswordUpdateActivity.this.finish();
							}
						} catch( Exception e ) {
							e.printStackTrace();
						} finally {
							commonUtils.waitingDialogClose();
						}
					}
		    	};
				Response.ErrorListener errorListener = new VolleyUtils1(commonUtils, null).errorListener;
				final JsonRequest<JSONObject> stringRequest = new JsonObjectRequest( method, url, paramsJson, listener, errorListener ) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Like the other screens, this writes the current token into a shared
						// static header map, here getHeaders4Json, when Volley asks for headers.
						VolleyUtils1.getHeaders4Json.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
						return VolleyUtils1.getHeaders4Json;
					}
				};
				// The request is queued after 500 ms on commonUtils.handler, and the dialog shown
				// above is closed in the listener's finally.
				commonUtils.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VolleyUtils1.getInstance().add(stringRequest); //请求网络,发送JSON格式的POST请求
					}
				}, 500); // 延时0.5秒请求网络
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
}
