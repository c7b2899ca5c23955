// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
    public String appKey;
    public boolean isRotating;

    public AdfurikunLayout(Context context) {
        super(context);
    }

    public void setAdfurikunAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void startRotateAd() {
        isRotating = true;
    }

    public void onResume() {
    }

    public void stopRotateAd() {
        isRotating = false;
    }
}
