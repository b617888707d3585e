package cn.renlero;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.renlero.T2.dealer.T2DealerListActivity;
import cn.renlero.answers.AnswersIndexActivity;
import cn.renlero.index.IndexActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.welcome.WelcomeActivity;

import com.utils.MyTabActivity;

/**
 * Main screen after login: four tabs (work bench, home grid, answers, service outlets) switched by
 * the bottom bar. btn0, mTabHost and dianTV are static so the tab screens can go back to tab 0
 * (btn0.setChecked(true); mTabHost.setCurrentTab(0)) and logout can hide the red dot.
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends MyTabActivity implements RadioGroup.OnCheckedChangeListener {

	public static RadioButton btn0;
	public static TabHost mTabHost;
	/** 底部栏红点 */
	public static TextView dianTV;

	/**
	 * The order must match the addTab order. The index of the checked button is the tab index
	 * passed to setCurrentTab.
	 */
	private RadioButton[] tabBtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		mTabHost = getTabHost();
		addTab("tab0", new Intent(this, WelcomeActivity.class));
		addTab("tab1", new Intent(this, IndexActivity.class));
		// Without a "type" extra the answers screen acts as a tab.
		addTab("tab2", new Intent(this, AnswersIndexActivity.class));
		Intent dealerIntent = new Intent(this, T2DealerListActivity.class);
		// 从别的tab来的：返回时切换到第一个tab
		CommonUtils.putExtra(dealerIntent, "from", "index");
		addTab("tab3", dealerIntent);

		btn0 = (RadioButton) findViewById(R.id.btn0);
		tabBtns = new RadioButton[] { btn0, (RadioButton) findViewById(R.id.btn1),
				(RadioButton) findViewById(R.id.btn2), (RadioButton) findViewById(R.id.btn3) };
		dianTV = (TextView) findViewById(R.id.dianTV);
		RadioGroup mainTabGroup = (RadioGroup) findViewById(R.id.mainTabGroup);
		mainTabGroup.setOnCheckedChangeListener(this);

		mTabHost.setCurrentTab(0);
		// This comes after the listener is set. If btn0 was not already checked, the call goes
		// through onCheckedChanged and the labels get their colours.
		btn0.setChecked(true);
	}

	private void addTab(String tag, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(intent));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < tabBtns.length; i++) {
			if (tabBtns[i].getId() == checkedId) {
				mTabHost.setCurrentTab(i);
				// Every button is recoloured on each change, so exactly one label carries the
				// checked colour.
				tabBtns[i].setTextColor(0xffe60012);
			} else {
				tabBtns[i].setTextColor(0xff555555);
			}
		}
	}
}
