// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package net.nend.android;

import android.content.Context;
import android.widget.FrameLayout;

public class NendAdView extends FrameLayout {
    public final int spotId;
    public final String apiKey;
    public NendAdListener listener;
    public boolean isLoading;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        isLoading = true;
    }
}
