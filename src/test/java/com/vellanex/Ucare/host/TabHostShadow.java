package com.vellanex.Ucare.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code in place of Robolectric's ShadowTabHost. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    /** Lets TabHost.TabSpec run its own code in place of Robolectric's ShadowTabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
