// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    public enum AdFrameSize { SP }

    public String locationId;
    public AdFrameSize adFrameSize;
    public ADGListener adListener;
    public boolean isStopped;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdListener(ADGListener adListener) {
        this.adListener = adListener;
    }

    public void stop() {
        isStopped = true;
    }

    public void destroyAdView() {
        adListener = null;
    }
}
