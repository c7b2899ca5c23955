// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package com.amazon.device.ads;

public final class AdRegistration {
    public static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }
}
