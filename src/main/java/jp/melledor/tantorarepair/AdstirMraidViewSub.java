package jp.melledor.tantorarepair;

import android.app.Activity;
import android.view.MotionEvent;

import com.ad_stir.webview.AdstirMraidView;

/**
 * The MRAID ad view with a click flag: a touch sets isAdClick and still reaches the ad.
 */
public class AdstirMraidViewSub extends AdstirMraidView {
    public boolean isAdClick = false;

    public AdstirMraidViewSub(Activity activity, String media, int spot, AdSize size, long interval) {
        super(activity, media, spot, size, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isAdClick = true;
        }
        return super.dispatchTouchEvent(event);
    }
}
