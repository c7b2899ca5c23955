// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public void onReceiveAd() {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
    }

    public void onClickAd() {
    }
}
