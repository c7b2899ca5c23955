// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    public AdTargetingOptions options;

    public AdLayout(Context context) {
        super(context);
    }

    public boolean loadAd(AdTargetingOptions options) {
        this.options = options;
        return true;
    }

    public void destroy() {
        options = null;
    }
}
