// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImobileSdkAd {
    public static final Map<String, String[]> spots = new HashMap<String, String[]>();
    public static final Map<String, ViewGroup> shownIn = new HashMap<String, ViewGroup>();
    public static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();
    public static final Set<String> started = new HashSet<String>();

    private ImobileSdkAd() {
    }

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        spots.put(spotId, new String[] { publisherId, mediaId });
    }

    public static void start(String spotId) {
        started.add(spotId);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup parent) {
        shownIn.put(spotId, parent);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void stopAll() {
        started.clear();
    }

    public static void activityDestory() {
        shownIn.clear();
        listeners.clear();
    }
}
