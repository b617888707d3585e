/*
 * Displays a fixed web page in a WebView and lets the back key move back through its page history
 * before leaving the screen. The resume and pause events are reported to the analytics agent.
 */
package cn.renlero.index.repairUpkeep;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.renlero.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 维修保养-套餐-预约结果
 */
public class SubscribeResultActivity extends Activity{
	public WebView webview;
	public Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_repairupkeep_subscribe_result);
		
		webview = (WebView)findViewById(R.id.webview);
		webview.loadUrl("http://www.baidu.com/");
		// With a WebViewClient set, links opened from the page load inside this WebView rather
		// than in an external browser.
		webview.setWebViewClient(new WebViewClient());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and only falls through to the default
		// handling, which closes the screen, once no history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
