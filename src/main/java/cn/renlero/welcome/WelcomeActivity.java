/*
 * Builds the home screen. It has a header with the current user's avatar, dealer name, display
 * name and credit, and a title bar with message, scan and profile buttons. It also holds two tabs
 * whose content is WelcomeBuyOrderActivity and WelcomeMagOrderActivity. Two radio buttons switch
 * the TabHost by tag, so the tags given in addTab must match those in onCheckedChanged. On each
 * resume the header first shows the values already held in UserInfo static fields. It then fetches
 * dealer/info after a 500 ms delay, writes the reply back into UserInfo and redraws the header.
 */
package cn.renlero.welcome;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.myInfo.MessageActivity;
import cn.renlero.myInfo.MyInfoActivity;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * TabActivity and intent-based tab content are deprecated platform APIs, hence the suppression.
 * The activity is also the click listener for the title bar and header, and the check listener for
 * the two tab radio buttons.
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private ImageView myInfoIV = null;
	private ImageView code2IV = null;
	/**
	 * rightIV and rightTV are public static, so they point at the views of the most recently
	 * created instance and can be reached without a reference to the activity.
	 */
	public static ImageView rightIV = null;
	public static TextView rightTV = null;
	private TextView title_tv = null;
	private View rightLayout;
	/**
	 * Supplies the handler that executeVolley posts on, and is passed to VolleyUtils1 to build the
	 * error listener.
	 */
	public CommonUtils comUtils = null;
	private View headLayout;
	private ImageView logoV;
	private TextView dealerV;
	private TextView dnameV;
	private TextView creditV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		comUtils = new CommonUtils(WelcomeActivity.this, null);
		title_tv = (TextView) findViewById(R.id.title_tv);
		myInfoIV = (ImageView) findViewById(R.id.myInfoIV);
		code2IV = (ImageView) findViewById(R.id.code2IV);
		rightIV = (ImageView) findViewById(R.id.rightIV);
		rightIV.setImageResource(R.drawable.icon_message_no);
		rightTV = (TextView) findViewById(R.id.rightTV);
		rightLayout = findViewById(R.id.rightLayout);
		// 设置点击事件改变背景
		CommonUtils.onTouchChangeBackgroud(myInfoIV);
		CommonUtils.onTouchChangeBackgroud(code2IV);
		CommonUtils.onTouchChangeBackgroud(rightIV, rightLayout);
		// 绑定事件监听
		rightLayout.setOnClickListener(this);
		code2IV.setOnClickListener(this);
		myInfoIV.setOnClickListener(this);
		// Both intents must exist before addTab runs, because it passes them as tab content.
		welcomeBuyOrderActivityIntent = new Intent(this,
				WelcomeBuyOrderActivity.class);
		welcomeMagOrderActivityIntent = new Intent(this,
				WelcomeMagOrderActivity.class);
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);
		// The listeners are attached before setChecked below, so checking the left button fires
		// onCheckedChanged and selects the tab by tag.
		tabLeftBtn.setOnCheckedChangeListener(this);
		tabRightBtn.setOnCheckedChangeListener(this);

		// 得到 TabHost 对象
		tabHost = getTabHost();
		addTab();

		// Tab 0 is the first one added, tagged tabLeftBtn; checking tabLeftBtn keeps the radio
		// buttons in step with it.
		tabHost.setCurrentTab(0);
		tabLeftBtn.setChecked(true);
		// 头布局
		headLayout = findViewById(R.id.headLayout);
		logoV = (ImageView)findViewById(R.id.logoV);
		dealerV  = (TextView)findViewById(R.id.dealerV);
		dnameV  = (TextView)findViewById(R.id.dnameV);
		creditV  = (TextView)findViewById(R.id.creditV);
		// A tap on the header is handled exactly like the profile button, since onClick groups the
		// two ids.
		headLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception while starting an activity is only printed, so a failing tap has no
		// visible effect.
		try {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.rightLayout:
				if (CommonUtils.isLoginSuccess(WelcomeActivity.this)) { // 如果登录了转向消息界面
					startActivity(new Intent(getBaseContext(),
							MessageActivity.class));
				}
				break;
			case R.id.code2IV: // 点击二维码
				if (CommonUtils.isLoginSuccess(WelcomeActivity.this)) { // 如果登录了转向二维码界面
					intent = new Intent(getBaseContext(), CaptureActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.headLayout:
			case R.id.myInfoIV: // 我的信息
				if (CommonUtils.isLoginSuccess(WelcomeActivity.this)) { // 如果登录了转向我的信息界面
					intent = new Intent(WelcomeActivity.this,
							MyInfoActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after onCreate and on every return to this screen. Until the delayed request below
	 * completes, the header shows whatever UserInfo already holds; for example, a credit of 120
	 * shows as "120 积分".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//头像
    	VolleyUtils1.loadImgUseDefaultImg(UserInfo.T2_Emp_avatarUrl, logoV);
    	//代理名
    	dealerV.setText(UserInfo.T2_Emp_Dealer_name);
    	//用戶名
    	dnameV.setText(UserInfo.T2_Emp_displayName);
    	//積分
    	creditV.setText(UserInfo.T2_Emp_credit+" 积分");
    	executeVolley();
    }
	
	/**
	 * The request is posted 500 ms later on comUtils.handler rather than sent at once, and each
	 * resume schedules its own request.
	 */
	public void executeVolley() {
        comUtils.handler.postDelayed(new Runnable() {
            public void run() {
            	StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("dealer/info"));
            	// Sends a GET to dealer/info, turned into an absolute URL by VolleyUtils1.
            	// Failures go to an error listener built from comUtils with no pull-down view.
            	Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(),
            			new Response.Listener<String>() {
            		@Override
            		public void onResponse(String response) {
            			try {
 						   // Volley delivers this callback on the main thread, so the header views
 						   // can be set here. optString gives an empty string for an absent key.
 						   // If "dealer" is absent, optJSONObject returns null and the next call
 						   // throws. The catch then only prints the error: fields assigned before
 						   // that point keep their new values, and the header is not redrawn.
 						   JSONObject jsonObject = new JSONObject(response.toString());
 						   //电话
 						   UserInfo.T2_Emp_phone = jsonObject.optString("phone");
 						   //用户登录名
 						   UserInfo.T2_Emp_username = jsonObject.optString("username");
 						   //用户头像url
 						   UserInfo.T2_Emp_avatarUrl = jsonObject.optString("avatarUrl");
 						   UserInfo.T2_Emp_jpushAlias = jsonObject.optString("jpushAlias");
 						   //显示用户名
 						   UserInfo.T2_Emp_displayName = jsonObject.optString("displayName");
 						   //积分
 						   UserInfo.T2_Emp_credit = jsonObject.optString("credit");
 						   //支付宝
 						   UserInfo.T2_Emp_alipay = jsonObject.optString("alipay");
 						   //分组名字
 						   UserInfo.T2_Emp_groupName = jsonObject.optString("groupName");
 						   //代理id
 						   UserInfo.T2_Emp_Dealer_id = jsonObject.optJSONObject("dealer").optString("id");
 						   //代理名
 						   UserInfo.T2_Emp_Dealer_name = jsonObject.optJSONObject("dealer").optString("name");
 						   //代理类型
 						   UserInfo.T2_Emp_Dealer_type = jsonObject.optJSONObject("dealer").optString("type");
 						   //代理类型名称
 						   UserInfo.T2_Emp_Dealer_typeName = jsonObject.optJSONObject("dealer").optString("typeName");
    					   // Copies the alias into UserInfo.logo, so both fields hold the same
    					   // value.
    					   UserInfo.logo = UserInfo.T2_Emp_jpushAlias;
    					   			//头像
    					   			VolleyUtils1.loadImgUseDefaultImg(UserInfo.T2_Emp_avatarUrl, logoV);
    					   			//代理名
    					   			dealerV.setText(UserInfo.T2_Emp_Dealer_name);
    					   			//用戶名
    					   			dnameV.setText(UserInfo.T2_Emp_displayName);
    					   			//積分
    					   			creditV.setText(UserInfo.T2_Emp_credit+" 积分");
    					  
            			} catch (Exception e) {
 							e.printStackTrace();
            			}
            		}
            	}, new VolleyUtils1(comUtils, null).errorListener) {

            		@Override
            		public Map<String, String> getHeaders() throws AuthFailureError {
            			// Each call writes the current T2_token into the shared static header map
            			// and returns that same map. Every request built this way therefore sends
            			// the latest token.
            			VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
            			return VolleyUtils1.getHeaders4String;
            		};
                };
                // Caching is off, so each resume gets a fresh dealer record rather than a stored
                // reply.
                stringRequestByGet.setShouldCache(false);
                VolleyUtils1.getInstance().add(stringRequestByGet);
            }
        }, 500);
    }

	// add tabs in TabHost
	private void addTab() {
		// The indicator label and icon are set, but selection goes through setCurrentTabByTag. The
		// tag strings are what must stay in sync with onCheckedChanged.
		tabHost.addTab(tabHost
				.newTabSpec("tabLeftBtn")
				.setIndicator("xx",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(welcomeBuyOrderActivityIntent));
		tabHost.addTab(tabHost
				.newTabSpec("tabRightBtn")
				.setIndicator("xx",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(welcomeMagOrderActivityIntent));
	}

	/**
	 * These fields are declared here but assigned in onCreate, before any callback reads them.
	 */
	private TabHost tabHost;
	private RadioGroup tabRadioGroup;
	private RadioButton tabLeftBtn;
	private RadioButton tabRightBtn;

	private Intent welcomeBuyOrderActivityIntent;
	private Intent welcomeMagOrderActivityIntent;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked switches tabs. A call for a button being unchecked
		// passes false and is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tabLeftBtn:
				tabHost.setCurrentTabByTag("tabLeftBtn");
				break;
			case R.id.tabRightBtn:
				tabHost.setCurrentTabByTag("tabRightBtn");
				break;
			default:
				break;
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = true;
        // Back moves the parent activity's task to the background instead of finishing, and flag
        // stays true so the key counts as handled. Every other key falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	getParent().moveTaskToBack(true);
        }else{
        	flag = super.onKeyDown(keyCode, event);
        }
        return  flag;
    }
}
