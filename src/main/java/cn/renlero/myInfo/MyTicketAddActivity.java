/*
 * Adds a coupon by its code. On a button tap, the entered text is upper-cased and POSTed as JSON
 * {"code": ...} to user/coupon-exchange, with a waiting dialog shown. The response listener shows
 * the server's message, closes the screen only when success is true, and closes the dialog in its
 * finally block. Errors go to the VolleyUtils1 error listener.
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

public class MyTicketAddActivity extends MyActivity{
	
	private CommonUtils comUtils;
	private ImageView back;
	private TextView title;
	private EditText piaoNoV;
	private View addPiaoBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_myticketadd);
		comUtils=new CommonUtils(this, null);
		back=(ImageView)findViewById(R.id.back_iv);
		title=(TextView)findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("添加优惠劵");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		piaoNoV=(EditText)findViewById(R.id.piaoNoV);
		addPiaoBtn=findViewById(R.id.addPiaoBtn);
		addPiaoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Only the empty check trims the text; the value sent is not trimmed, so " ab1
					// " passes the check and goes out as " AB1 ".
					if(piaoNoV.getText().toString().trim().equals("")){
						comUtils.showLong("请输入编号");
					}else{
						Map<String,String> params=new HashMap<>();
						params.put("code",piaoNoV.getText().toString().toUpperCase());
						comUtils.waitingDialogShow();
						JSONObject paramsJson = new JSONObject(params);
						JsonRequest<JSONObject> stringRequest=new JsonObjectRequest(Request.Method.POST, 
								VolleyUtils1.getAbsoluteUrl("user/coupon-exchange"), paramsJson,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											comUtils.showLong(response.optString("message"));
											// optBoolean gives false when success is missing, so
											// such a reply keeps the screen open.
											if (response.optBoolean("success")){
												finish();
											}
										}catch (Exception e) {
											e.printStackTrace();
										}finally{
											// Runs even if showing the message throws, so the
											// dialog is always closed once a response arrives.
											comUtils.waitingDialogClose();
										}
									}
								},
								new VolleyUtils1(comUtils,null).errorListener){
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								// Uses the JSON header map, not the string map used by the list
								// screens, and sets the token on it at send time.
								VolleyUtils1.getHeaders4Json.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
								return VolleyUtils1.getHeaders4Json;
							}};
						// The POST is queued 500 ms after the tap; the waiting dialog is already
						// open by then.
						comUtils.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								VolleyUtils1.getInstance().add(stringRequest);
							}
						}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
