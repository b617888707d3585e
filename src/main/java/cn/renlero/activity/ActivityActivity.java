/*
 * Hosts a three-tab page backed by one WebView. Clicking a tab label turns it red, shows its
 * indicator image, hides the other two indicators and loads that tab's URL into the shared
 * WebView. onCreate starts with the first tab already selected and loaded. The back key steps
 * through WebView history before the screen closes, and resume/pause report the screen to Umeng
 * analytics.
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

public class ActivityActivity extends Activity implements View.OnClickListener{
	
	private CommonUtils commonUtils;
	
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	public WebView webview;

	/**
	 * One URL per tab, in tab order; url1 is loaded at start and again by the first tab.
	 */
	private String url1 = "http://www.baidu.com/";
	private String url2 = "http://www.partner.example/";
	private String url3 = "http://www.portal.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		commonUtils = new CommonUtils(this);
		
		tv1 = (TextView)findViewById(R.id.tv1);
		tv2 = (TextView)findViewById(R.id.tv2);
		tv3 = (TextView)findViewById(R.id.tv3);
		
		iv1 = (ImageView)findViewById(R.id.iv1);
		iv2 = (ImageView)findViewById(R.id.iv2);
		iv3 = (ImageView)findViewById(R.id.iv3);
		
		webview = (WebView) findViewById(R.id.webview);
		
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		
		// Puts the first tab into the same state a click on it produces; the other labels keep
		// their layout colors until a tab is clicked.
		tv1.setTextColor(getResources().getColor(R.color.red));
		iv1.setVisibility(View.VISIBLE);
		webview.loadUrl(url1);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient());
	}
	
	@Override
	public void onClick(View v) {
		// Every case sets all three colors and all three indicator visibilities, so exactly one
		// tab looks selected whatever was selected before.
		switch (v.getId()) {
		case R.id.tv1://热门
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
		case R.id.tv2://最新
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
		case R.id.tv3://特惠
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
		// All tabs load into one WebView, so its history mixes pages from every tab. Back returns
		// to the previous page even if another tab loaded it, and only an empty history falls
		// through to the default handling that closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {// 表示按返回键
			webview.goBack();// 后退
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below to mark this screen's visible period for Umeng
		// analytics.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
