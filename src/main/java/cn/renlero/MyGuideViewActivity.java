package cn.renlero;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.Config;

/**
 * First-run guide: a few pages, moved by swiping (or tapping) through them. "立即体验" on the last
 * page marks the first run as done (isFirstRun "false", which SplashActivity reads) and opens the
 * login screen.
 */
public class MyGuideViewActivity extends Activity {

	private ViewFlipper guidePages;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		findViewById(R.id.guideStartBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences(Config.packageName
						+ ".main_preferences", 0);
				sp.edit().putString("isFirstRun", "false").commit();
				startActivity(new Intent(MyGuideViewActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Taking the down event is what makes the matching up event arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			int page = guidePages.getDisplayedChild();
			// A rightward move of more than a fifth of the width goes back, e.g. over 144 px on a
			// 720 px wide flipper. Any other release, a tap included, goes forward. The page
			// checks stop both moves at the first and last page.
			if (dx > guidePages.getWidth() / 5) {
				// 向右滑：上一页
				if (page > 0) {
					guidePages.showPrevious();
				}
			} else if (page < guidePages.getChildCount() - 1) {
				// 向左滑或点击：下一页
				guidePages.showNext();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
