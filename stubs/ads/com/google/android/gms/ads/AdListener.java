// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
