// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);

    void onClick(NendAdView adView);

    void onDismissScreen(NendAdView adView);
}
