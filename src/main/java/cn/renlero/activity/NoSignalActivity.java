/*
 * Shown when the network is unreachable: it hides the header's back, right-text and right-image
 * buttons, titles the page "检查网络" and routes both the retry button and the image to checkNet.
 * checkNet sends a GET to the app-version endpoint, and any successful response counts as proof
 * the network is back. On success the screen finishes, the application re-runs init, and a pending
 * intent stored in VolleyUtils1.gotoIntent, if there is one, is started and then cleared. Back
 * just closes the screen.
 */
package cn.renlero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.Map;

public class NoSignalActivity extends MyActivity implements View.OnClickListener {

	private View backBtnV;
	private TextView headerTitleV;
	private TextView rightBtnV;
	private ImageView rightImgV;
	private View rightImgBtnV;
	private View tryBtn;
	private View imgBtn;
	public CommonUtils comUtils;//公用的工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nosignal);

		comUtils = new CommonUtils(this, null);

		backBtnV = findViewById(R.id.backBtnV);
		backBtnV.setVisibility(View.GONE);
		
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);
		headerTitleV.setText("检查网络");

		rightBtnV = (TextView) findViewById(R.id.rightBtnV);
		rightBtnV.setVisibility(View.GONE);
		// The exit button is hidden, but its text and listener are still set; a click goes to
		// onClick below.
		rightBtnV.setText("退出APP");
		rightBtnV.setOnClickListener(this);
		
		rightImgV = (ImageView) findViewById(R.id.rightImgV);
		rightImgBtnV = findViewById(R.id.rightImgBtnV);
		rightImgBtnV.setVisibility(View.GONE);

		tryBtn = findViewById(R.id.tryBtn);
		tryBtn.setOnClickListener(tryBtnOnClickListener);

		imgBtn = findViewById(R.id.imgBtn);
		imgBtn.setOnClickListener(tryBtnOnClickListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rightBtnV://退出系统
			// Exit is delegated to CommonUtils.goOutFunction.
			comUtils.goOutFunction();
			break;
		default:
			break;
		}
	}


	private View.OnClickListener tryBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!comUtils.isConn()) {
			}
			// Each tap sends a new probe; checkNet calls VolleyUtils1.cancelAll before queuing it.
			checkNet();
		}
	};

	public void checkNet() {
		VolleyUtils1.cancelAll();
    	StringRequest stringRequest = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/app-version?type=android_dealer"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response body is ignored: reaching onResponse at all means the
						// server answered.
						try { 
							finish();
							// ==============应用程序当前页面跳转===================
							((MyApplication) getApplication()).init();
							// gotoIntent is a static field, so it is cleared after starting; a
							// later successful probe then cannot replay the same destination.
							if (VolleyUtils1.gotoIntent != null) {
				                startActivity(VolleyUtils1.gotoIntent);
				                VolleyUtils1.gotoIntent = null;
				            }
						} catch (Exception e) {
							e.printStackTrace(); 
						}
					}
				}, new VolleyUtils1(comUtils,null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//配置请求的HTTP头
				VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
				// The token is written into a static header map shared through VolleyUtils1, so
				// the value stays there after this request completes.
				return VolleyUtils1.getHeaders4String;
			}
		};
		// Disabling the cache keeps Volley from answering with a stored response, which would
		// report the network as back without reaching the server.
		stringRequest.setShouldCache(false);
		VolleyUtils1.getInstance().add(stringRequest);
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

	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling, so leaving this screen
		// sends no probe.
		finish();
	}

}
