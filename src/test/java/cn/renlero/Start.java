package cn.renlero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.renlero.host.Host;
import cn.renlero.myInfo.LoginActivity;

import com.core.utils.UserInfo;

/**
 * The start command (README, "Start"), not a test: the normal test run skips it. Starts the backend
 * replacement, launches the manifest's launcher activity as a device would, lets its timers and
 * requests run, goes through the first-run guide, and logs in with -Dphone / -Dpassword (default: the
 * first dealer of the backend's data file). Each screen reached is printed with its text and drawn
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The manifest's launcher activity, started as a device would start it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Host h = Host.launch(launcher);
        final ImageView top = (ImageView) h.current().findViewById(R.id.splashTopV);
        // The splash's bundled image. The start ad counts as loaded once another drawable replaces
        // it, or once the splash has ended without one.
        final Drawable bundled = top.getDrawable();
        h.await("the start ad", new Host.Condition() {
            public boolean met() {
                return top.getDrawable() != bundled || !(h.current() instanceof SplashActivity);
            }
        });
        h.screen();
        h.await("the splash to end", new Host.Condition() {
            public boolean met() {
                return !(h.current() instanceof SplashActivity);
            }
        });
        if (h.current() instanceof MyGuideViewActivity) {
            Activity guide = h.current();
            // The guide has three pages. A swipe from x 300 to x 100 turns one page before the
            // start button is tapped.
            for (int page = 0; page < 3; page++) {
                h.screen();
                long t = SystemClock.uptimeMillis();
                guide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
                guide.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
                h.idle();
            }
            h.click(R.id.guideStartBtn);
        }
        h.waitFor(LoginActivity.class);
        h.screen();

        String phone = System.getProperty("phone", "");
        String password = System.getProperty("password", "");
        JSONArray accounts = h.server.list("accounts");
        // Without -Dphone, takes the first account whose dealer is non-zero. The loop stops once
        // phone is set.
        for (int i = 0; phone.isEmpty() && i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optInt("dealer") != 0) {
                phone = accounts.getJSONObject(i).getString("phone");
                password = accounts.getJSONObject(i).getString("password");
            }
        }
        System.out.println("== login as " + phone);
        h.login(phone, password);
        // The dealer's name shows once the login has answered.
        h.waitForText(UserInfo.T2_Emp_Dealer_name);
        h.await("the order list", new Host.Condition() {
            public boolean met() {
                // The order list is still loading while this text is shown.
                return !h.shows("正在查询，请稍等...");
            }
        });
        h.screen();
    }
}
