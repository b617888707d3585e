/*
 * Stand-in for the JPush push SDK (a push service; the SDK is not served by a registry): the base
 * activity of the SDK. It adds nothing to android.app.Activity, so the subclasses' protected
 * onResume/onPause overrides stay valid.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
