/*
 * Stand-in for the Easemob chat screen (chat service, not served). A plain screen built in code:
 * it shows whom the user chats with (extras "toChatNickname" and "userId", as
 * cn.renlero.web.WebViewNative.YC_ContactDealer passes them) and appends each message typed to the
 * list on the screen. There is no chat service behind it, so nothing is sent or received.
 */
package com.easemob.chatuidemomag.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {

	private final List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText inputV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		String nickname = getIntent().getStringExtra("toChatNickname");
		if (userId == null) {
			userId = "";
		}
		if (nickname == null || nickname.equals("")) {
			nickname = userId;
		}
		setTitle(nickname);

		int pad = dp(10);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView titleV = new TextView(this);
		titleV.setText(nickname);
		titleV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleV.setTextColor(Color.WHITE);
		titleV.setBackgroundColor(0xFF2D7BD8);
		titleV.setGravity(Gravity.CENTER);
		titleV.setPadding(pad, pad, pad, pad);
		root.addView(titleV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView noteV = new TextView(this);
		noteV.setText("账号：" + userId + "\n聊天服务未接入，消息只显示在本页，不会发出");
		noteV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		noteV.setTextColor(0xFF666666);
		noteV.setPadding(pad, pad / 2, pad, pad / 2);
		root.addView(noteV);

		ListView listV = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTextColor(Color.BLACK);
				return v;
			}
		};
		listV.setAdapter(adapter);
		root.addView(listV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(pad, pad / 2, pad, pad / 2);
		bar.setBackgroundColor(0xFFEEEEEE);
		inputV = new EditText(this);
		inputV.setHint("输入消息");
		inputV.setTextColor(Color.BLACK);
		bar.addView(inputV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button sendBtn = new Button(this);
		sendBtn.setText("发送");
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(sendBtn);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Appends the typed text to the list as the user's own message and clears the input.
	 */
	private void send() {
		String text = inputV.getText().toString().trim();
		if (text.equals("")) {
			return;
		}
		messages.add("我：" + text);
		adapter.notifyDataSetChanged();
		inputV.setText("");
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
