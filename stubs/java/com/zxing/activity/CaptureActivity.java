/*
 * Stand-in for the project's zxing QR scanner screen (a camera device, not served). A plain screen
 * built in code: the code is typed into a field instead of scanned, and the confirm button hands
 * it on as a scanned code would have been:
 * - started for a result with "fromWebBridgeActivity" (WebViewNative.YC_CodeScan): returns it as
 *   RESULT_OK with the extra "code2String";
 * - started with "urlgoto" (the legacy web pages' app://gotoqrcode, urlgoto ending in "&code="):
 *   opens urlgoto + code in the legacy web screen cn.renlero.web.Web4SignActivity (extra "site");
 * - else (the work bench's QR icon, WelcomeActivity): opens the customer's coupon for checking,
 *   cn.renlero.myInfo.MyTicketDetailsActivity with the extra "code2".
 * Back leaves it with RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

public class CaptureActivity extends Activity {

	private EditText codeV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		int pad = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView tipV = new TextView(this);
		tipV.setText("请输入二维码内容");
		tipV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tipV.setTextColor(Color.BLACK);
		root.addView(tipV);

		codeV = new EditText(this);
		codeV.setSingleLine(true);
		codeV.setHint("二维码内容");
		codeV.setTextColor(Color.BLACK);
		root.addView(codeV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button okBtn = new Button(this);
		okBtn.setText("确定");
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = codeV.getText().toString().trim();
				if (text.equals("")) {
					Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
					return;
				}
				handleDecode(text);
			}
		});
		root.addView(okBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Hands the code on where the starter expects it, then closes the screen.
	 */
	public void handleDecode(String code) {
		Log.d("code2String", code);
		Intent in = getIntent();
		String urlgoto = in.getStringExtra("urlgoto");
		if (in.getBooleanExtra("fromWebBridgeActivity", false)) {
			Intent data = new Intent();
			data.putExtra("code2String", code);
			setResult(RESULT_OK, data);
		} else if (urlgoto != null && !urlgoto.equals("")) {
			String encoded = code;
			try {
				encoded = URLEncoder.encode(code, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setClassName(this, "cn.renlero.web.Web4SignActivity");
			intent.putExtra("site", urlgoto + encoded);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClassName(this, "cn.renlero.myInfo.MyTicketDetailsActivity");
			intent.putExtra("code2", code);
			startActivity(intent);
		}
		finish();
	}
}
