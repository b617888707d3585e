package cn.renlero.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets TabActivity keep its own TabHost (from its layout), as on Android, in place of Robolectric's detached one. */
@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}
