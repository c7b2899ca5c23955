// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.amoad;

import android.content.Context;
import android.widget.FrameLayout;

public class AMoAdView extends FrameLayout {
    public enum RotateTransition { ALPHA }
    public enum ClickTransition { JUMP }

    public String sid;
    public RotateTransition rotateTransition;
    public ClickTransition clickTransition;
    public AdCallback2 callback;

    public AMoAdView(Context context) {
        super(context);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setRotateTransition(RotateTransition rotateTransition) {
        this.rotateTransition = rotateTransition;
    }

    public void setClickTransition(ClickTransition clickTransition) {
        this.clickTransition = clickTransition;
    }

    public void setCallback(AdCallback2 callback) {
        this.callback = callback;
    }
}
