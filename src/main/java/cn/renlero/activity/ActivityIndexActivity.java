/*
 * Shows the same three-tab WebView page as ActivityActivity, inflating the same activity_activity
 * layout, and also writes "优惠活动" into the title view. Clicking a tab recolors all three labels,
 * leaves only that tab's indicator image visible and reloads the shared WebView with the tab's
 * URL. The first tab is selected and loaded when the screen opens. Back steps through WebView
 * history first, and resume/pause report the screen to Umeng analytics.
 */
package cn.renlero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.umeng.analytics.MobclickAgent;

public class ActivityIndexActivity extends Activity implements View.OnClickListener {

	private CommonUtils commonUtils;

	private TextView title;

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;

	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	public WebView webview;

	/**
	 * Tab order maps to url1, url2, url3; only the first is loaded at start.
	 */
	private String url1 = "http://www.baidu.com/";
	private String url2 = "http://www.partner.example/";
	private String url3 = "http://www.portal.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		commonUtils = new CommonUtils(this);

		// The layout must contain a view with id title_tv, or findViewById returns null and
		// setText throws.
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("优惠活动");

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		webview = (WebView) findViewById(R.id.webview);

		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);

		// Mirrors a click on the first tab; the other labels keep their layout colors until a tab
		// is clicked.
		tv1.setTextColor(getResources().getColor(R.color.red));
		iv1.setVisibility(View.VISIBLE);
		webview.loadUrl(url1);
		// Without a WebViewClient, links would be handed to another app instead of opening in this
		// WebView.
		webview.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onClick(View v) {
		// Each branch writes the state of all three tabs rather than only the changed ones, so no
		// earlier selection survives a click.
		switch (v.getId()) {
		case R.id.tv1:// 热门
			commonUtils.showLong("热门");
			tv1.setTextColor(getResources().getColor(R.color.red));
			iv1.setVisibility(View.VISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);
			webview.loadUrl(url1);
			webview.setWebViewClient(new WebViewClient());
			break;
		case R.id.tv2:// 最新
			commonUtils.showLong("最新");
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.red));
			iv2.setVisibility(View.VISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.black));
			iv3.setVisibility(View.INVISIBLE);
			webview.loadUrl(url2);
			webview.setWebViewClient(new WebViewClient());
			break;
		case R.id.tv3:// 特惠
			commonUtils.showLong("特惠");
			tv1.setTextColor(getResources().getColor(R.color.black));
			iv1.setVisibility(View.INVISIBLE);
			tv2.setTextColor(getResources().getColor(R.color.black));
			iv2.setVisibility(View.INVISIBLE);
			tv3.setTextColor(getResources().getColor(R.color.red));
			iv3.setVisibility(View.VISIBLE);
			webview.loadUrl(url3);
			webview.setWebViewClient(new WebViewClient());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Since every tab shares one WebView, back may return to a page loaded by another tab
		// while the highlighted label stays unchanged. Returning true consumes the key so the
		// activity does not finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {// 表示按返回键
			webview.goBack();// 后退
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
