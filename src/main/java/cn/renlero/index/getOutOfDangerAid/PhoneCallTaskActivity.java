/*
 * Shows the emergency aid screen, with a back button and six shortcut icons for police, first aid
 * and four insurers. onCreate binds all seven views to one shared click listener, which dispatches
 * on the view id. Each shortcut only shows a long toast naming the service, and back closes the
 * activity. onResume and onPause pass the activity's lifecycle on to MobclickAgent.
 */
package cn.renlero.index.getOutOfDangerAid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 电话救援
 */
public class PhoneCallTaskActivity extends Activity {
        private ImageView back;
	private TextView title;

	public ImageView alarm, first_aid, pingan,sun,picc,pacific;
	
	/**
	 * Built when the field is initialised, before onCreate, using this activity as its argument.
	 */
	CommonUtils commonUtils = new CommonUtils(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_index_getoutofdangeraid_phone);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("出险助手");
		back.setOnClickListener(onClickListener);
		
		alarm = (ImageView) findViewById(R.id.alarm);
		first_aid = (ImageView) findViewById(R.id.first_aid);
		pingan=(ImageView) findViewById(R.id.pingan);
		sun=(ImageView) findViewById(R.id.sun);
		picc=(ImageView) findViewById(R.id.picc);
		pacific=(ImageView) findViewById(R.id.pacific);
		
		alarm.setOnClickListener(onClickListener);
		first_aid.setOnClickListener(onClickListener);
		pingan.setOnClickListener(onClickListener);
		sun.setOnClickListener(onClickListener);
		picc.setOnClickListener(onClickListener);
		pacific.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * Field initialisers run before onCreate, so the listener already exists when the views
	 * receive it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any id not listed reaches the default case and does nothing.
			switch (view.getId()) {
			
			case R.id.alarm:
				commonUtils.showLong("110报警");
				break;
			case R.id.first_aid:
				commonUtils.showLong("120急救");
				break;
			case R.id.pingan:
				commonUtils.showLong("平安保险");
				break;
			case R.id.sun:
				commonUtils.showLong("阳光车险");
				break;
			case R.id.picc:
				commonUtils.showLong("人保车险");
				break;
			case R.id.pacific:
				commonUtils.showLong("太平洋车险");
				break;
			case R.id.back_iv:
				// Back only closes this screen; it does not start any other one.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	

	protected void onResume() {
		super.onResume();
		// Each onResume call to MobclickAgent is matched by an onPause call below, so the two stay
		// paired for this activity.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
