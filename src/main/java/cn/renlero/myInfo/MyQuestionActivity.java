/*
 * Hosts two child list screens in a TabHost and switches them from a pair of radio buttons rather
 * than the tab indicators. onCreate builds the two intents, registers this activity as both
 * buttons' check listener, adds the tabs and selects the first. onCheckedChanged maps the checked
 * button to the tab with the same tag, so the tag strings in addTab and in the switch must stay
 * identical.
 */
package cn.renlero.myInfo;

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
import cn.renlero.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

public class MyQuestionActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	public CommonUtils comUtils = null;

	private TabHost tabHost;
	private Intent myQuestionAnswerActivity;
	private Intent myQuestionAskActivity;
	private RadioGroup tabRadioGroup;
	private RadioButton tabLeftBtn;
	private RadioButton tabRightBtn;
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);

		comUtils = new CommonUtils(this, null);

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		title.setText("我的问答");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		myQuestionAskActivity = new Intent(this, MyQuestionAskActivity.class);
		myQuestionAnswerActivity = new Intent(this,
				MyQuestionAnswerActivity.class);

		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);

		// Listeners are registered before tabLeftBtn.setChecked below, so that call also goes
		// through onCheckedChanged.
		tabLeftBtn.setOnCheckedChangeListener(this);
		tabRightBtn.setOnCheckedChangeListener(this);

		tabHost = getTabHost();

		addTab();
		tabHost.setCurrentTab(0);
		tabLeftBtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking fires this callback too; only the newly checked button switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tabLeftBtn:
				tabHost.setCurrentTabByTag("tabLeftBtn");
				break;
			case R.id.tabRightBtn:
				tabHost.setCurrentTabByTag("tabRightBtn");
				break;
			}
		}
	}

	private void addTab() {
		// The left tab hosts the ask list and the right tab the answer list; both use the same
		// indicator text and icon.
		tabHost.addTab(tabHost
				.newTabSpec("tabLeftBtn")
				.setIndicator("xx",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(myQuestionAskActivity));
		tabHost.addTab(tabHost
				.newTabSpec("tabRightBtn")
				.setIndicator("xx",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(myQuestionAnswerActivity));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// voiceOpen runs on every key press; comUtils.exit then decides whether the key is
		// consumed, and only otherwise does default handling run.
		comUtils.voiceOpen();
		if (comUtils.exit(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
