/*
 * Shows the dealer's messages: a header titled 我的消息 whose back button finishes the screen, over a
 * MessageFragment1 in fragmentContainer that loads and lists the messages.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.utils.MyFragmentActivity;

/**
 * 我的消息: the dealer's messages, listed by MessageFragment1 under a header with a back button.
 */
public class MessageActivity extends MyFragmentActivity {
	public CommonUtils comUtils;

	private ImageView backBtnV;//返回按钮
	private TextView headerTitleV;//标题

	MessageFragment1 messageFragment1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		comUtils = new CommonUtils(this, null);

		//标题设置
		backBtnV = (ImageView) findViewById(R.id.backBtnV);
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);
		headerTitleV.setText("我的消息");
		backBtnV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
		// The icon darkens while pressed; the click listener above still runs because that touch
		// listener returns false.
		comUtils.onTouchChangeBackgroud(backBtnV);//添加触屏监听

		//消息列表
		if (savedInstanceState == null) {
			// Added only on first creation; after a restore the fragment manager brings back the
			// saved fragment itself, and adding another would stack a second list.
			messageFragment1 = new MessageFragment1();
			getSupportFragmentManager()
				.beginTransaction()
					.add(R.id.fragmentContainer, messageFragment1)
					.commit();
		} else {
			messageFragment1 = (MessageFragment1) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		}
	}
}
