package cn.renlero.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets ActivityGroup ask its LocalActivityManager for the current child, as on Android. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
