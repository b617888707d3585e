package cn.renlero.host;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The animation clock moves on as it is read, as time passes on a device while a scroll runs:
 * under Robolectric the clock stands still while the main looper runs the tasks that are due, so
 * a scroller that posts itself again until its time is up (a Gallery's fling, started by the
 * banner's auto-advance timer) would run forever at one instant.
 */
@Implements(AnimationUtils.class)
public class HostAnimationUtils {

    private static long last;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // Each read is at least 1 ms after the last: with uptime at 1000, three reads give 1000,
        // 1001, 1002; once uptime passes them, it is followed again.
        last = Math.max(last + 1, SystemClock.uptimeMillis());
        return last;
    }

    @Resetter
    public static void reset() {
        // Runs between tests, so a clock that ran ahead in one test does not carry into the next.
        last = 0;
    }
}
