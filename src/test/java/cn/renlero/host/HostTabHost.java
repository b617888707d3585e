package cn.renlero.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost and its tab specs work as on Android (tab content from views or activities), in place of Robolectric's records. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    /**
     * Takes the place of Robolectric's TabSpec shadow but overrides no TabSpec method.
     */
    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }
}
