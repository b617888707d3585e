/*
 * Builds the static about screen: a title bar whose back arrow closes the activity, a version
 * label, a service phone number and three tappable rows. Taps on the rows go to the activity's own
 * onClick, which hands the number to CommonUtils for dialing and opens two terms pages through its
 * web bridge by key. onResume and onPause report the screen to the analytics agent.
 */
package cn.renlero.myInfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

public class AboutUsActivity extends MyActivity implements View.OnClickListener {

	private CommonUtils comUtils = null;
	private ImageView back;
	private TextView title;
	
	public TextView version_no;
	public TextView servicePhoneNoV;
	public LinearLayout phoneCall;
	public TextView introduce;
	public TextView termsOfService;
	public TextView grade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myinfo_aboutus);
		// comUtils must exist before any tap arrives, because every branch of onClick goes through
		// it.
		comUtils = new CommonUtils(this, null);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
        back.setVisibility(View.VISIBLE);
        title.setText("关于我们");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        
        version_no = (TextView) findViewById(R.id.version_no);
        servicePhoneNoV = (TextView) findViewById(R.id.servicePhoneNoV);
        phoneCall = (LinearLayout) findViewById(R.id.phoneCall);
        introduce = (TextView) findViewById(R.id.introduce);
        termsOfService = (TextView) findViewById(R.id.termsOfService);
        grade = (TextView) findViewById(R.id.grade);
        
		phoneCall.setOnClickListener(this);
		introduce.setOnClickListener(this);
		termsOfService.setOnClickListener(this);
		grade.setOnClickListener(this);

		// With versionName "2.1" the label reads "V 2.1"; if the lookup throws, the app name
		// follows the "V " instead.
		version_no.setText("V "+getVersion());
		servicePhoneNoV.setText("400-000-0000");
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			default:
				break;
			}
		}
	};

	// 得到版本号
	public String getVersion() {
		// Reads versionName from this app's own package info. Any exception falls back to the
		// app_name string resource rather than leaving the label to the caller.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			return this.getString(R.string.app_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phoneCall:
			// Dials whatever text the label holds at tap time, so changing the number set in
			// onCreate also changes the number called.
			comUtils.call(null, servicePhoneNoV.getText().toString());
			break;
		case R.id.introduce:
			comUtils.openWebBridgeCommon("条款-系统介绍", null);
			break;
		case R.id.termsOfService:
			comUtils.openWebBridgeCommon("条款-服务条款", null);
			break;
		case R.id.grade:
			// The rating row only shows a long toast and opens nothing.
			comUtils.showLong("打分鼓励");
			break;

		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent sees each visit to this screen
        // begin and end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
