// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.ad_stir.webview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdstirMraidView extends FrameLayout {
    public enum AdSize { Size320x50 }

    public final String media;
    public final int spot;
    public final AdSize size;
    public final long interval;

    public AdstirMraidView(Activity activity, String media, int spot, AdSize size, long interval) {
        super(activity);
        this.media = media;
        this.spot = spot;
        this.size = size;
        this.interval = interval;
    }
}
