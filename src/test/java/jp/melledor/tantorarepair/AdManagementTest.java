/*
 * Checks how AdManagement fills Main's layout. After start, each test begins with the ad built
 * from Host's settings and an empty mode list. build sets a mode, removes the current ads and
 * builds again. Views are found by class inside mainRelativeLayout. Fields that the ad classes
 * expose here, such as adUnitId, request, adListener, callback and ImobileSdkAd.listeners, are
 * read or called directly to simulate loads, failures and clicks.
 */
package jp.melledor.tantorarepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.amazon.device.ads.AdLayout;
import com.amoad.AMoAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The ad bar as Main builds it from the stand-in's settings (mode 17 first). */
@RunWith(RobolectricTestRunner.class)
public class AdManagementTest {
    private Main main;
    private AdManagement ad;

    @Before
    public void start() throws Exception {
        Host.settings(Host.SETTINGS);
        main = Host.start(null);
        ad = main.adManagement;
        // An empty list makes adNext follow the fixed rotation rather than pick from the list.
        ad.add_mode_list = "";
    }

    @After
    public void stop() throws Exception {
        Host.settings(null);
    }

    private void build(String mode) {
        ad.add_mode = mode;
        // addRemove runs first so that views from the previous mode are not left beside the new
        // ones.
        ad.addRemove();
        ad.addCreate(main);
    }

    private <T> List<T> views(Class<T> type) {
        return Host.views(main.mainRelativeLayout, type);
    }

    private int clickOverlays() {
        int count = 0;
        for (View view : views(View.class)) {
            // The overlay is matched by simple class name, not by a class reference.
            count += view.getClass().getSimpleName().equals("AdClickView") ? 1 : 0;
        }
        return count;
    }

    private void tapWebViewAd() {
        AdWebView adWebView = views(AdWebView.class).get(0);
        WebViewClient client = shadowOf(adWebView).getWebViewClient();
        // true means the view does not navigate itself. The call also starts the browser and sets
        // the click flag.
        assertTrue(client.shouldOverrideUrlLoading(adWebView, "http://ads.example/landing.html"));
    }

    @Test
    public void buildsTheModesViewWithTheSwitchButtonAndTheClickOverlay() {
        // The first mode shows one web-view ad, one switch button and one click overlay. Mode 2
        // swaps in the AdView and keeps the button and overlay.
        assertEquals(1, views(AdWebView.class).size());
        assertEquals(1, views(Button.class).size());
        assertEquals(1, clickOverlays());

        build("2");
        AdView adView = views(AdView.class).get(0);
        assertEquals(ad.ADMOB_PUBLISHERid, adView.adUnitId);
        assertTrue(adView.request != null);
        assertEquals(0, views(AdWebView.class).size());
        assertEquals(1, views(Button.class).size());
        assertEquals(1, clickOverlays());

        // The unknown mode 99 falls back to add_mode_else, so add_mode becomes 10. Mode 9 with a
        // null ADFURIKUN_APPID also ends on that mode's view. With else set to 0, mode 0 builds no
        // AMoAd view.
        ad.add_mode_else = "10";
        build("99");
        assertEquals("10", ad.add_mode);
        assertEquals(1, views(AMoAdView.class).size());

        ad.ADFURIKUN_APPID = null;
        build("9");
        assertEquals(1, views(AMoAdView.class).size());

        ad.add_mode_else = "0";
        build("0");
        assertEquals(0, views(AMoAdView.class).size());
    }

    @Test
    public void theTimedRefreshKeepsOneViewAndOneOverlay() {
        AdWebView adWebView = views(AdWebView.class).get(0);
        shadowOf(adWebView).getWebViewClient().onPageFinished(adWebView, "http://ads.example/");
        // After 60 seconds of looper time the same web-view instance is still the only one, with a
        // single overlay.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(adWebView), views(AdWebView.class));
        assertEquals(1, clickOverlays());

        build("3");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, views(AdLayout.class).size());
        assertEquals(1, clickOverlays());
    }

    @Test
    public void adNextRotatesTheFixedOrderOrPicksFromTheList() {
        ad.adNext();
        // From the start state, the fixed order gives mode 2, sub 10 and sub12 17, and addStatus
        // is 1.
        assertEquals(Arrays.asList("2", "10", "17"), Arrays.asList(ad.add_mode, ad.add_mode_sub, ad.add_mode_sub12));
        assertEquals(1, ad.addStatus);

        ad.add_mode_list = "5,14";
        ad.adNext();
        assertTrue(Arrays.asList("5", "14").contains(ad.add_mode));
        assertEquals(1, ad.addStatus);
    }

    @Test
    public void failuresAndTheSwitchButtonMoveToTheNextMode() {
        ad.add_mode_sub = "14";
        build("2");
        // A no-fill failure on mode 2 replaces the AdView with the view for add_mode_sub 14. An
        // empty AMoAd ad moves to sub 17 one second later. The switch button moves to sub 14 and
        // shows a toast.
        views(AdView.class).get(0).adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(0, views(AdView.class).size());
        assertEquals(1, views(ADGSub.class).size());

        ad.add_mode_sub = "17";
        build("10");
        views(AMoAdView.class).get(0).callback.didReceiveEmptyAd();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, views(AMoAdView.class).size());
        assertEquals(1, views(AdWebView.class).size());

        ad.add_mode_sub = "14";
        views(Button.class).get(0).performClick();
        Host.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("広告を切替えました。"));
        assertEquals("14", ad.add_mode);
        assertEquals(1, views(ADGSub.class).size());
    }

    @Test
    public void aWebViewTapOpensTheBrowserAndIsReportedOnce() {
        tapWebViewAd();

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.example/landing.html", browser.getDataString());
        // A click is reported once, then reads false, and the count goes up by 1.
        assertTrue(ad.isAdClick());
        assertFalse(ad.isAdClick());
        assertEquals(1, ad.adClickCnt);
    }

    @Test
    public void adgAndImobileClicksAreReportedAndCounted() {
        build("14");
        views(ADGSub.class).get(0).adListener.onClickAd();
        assertTrue(ad.isAdClick());

        build("6");
        // The callback name is spelled as this SDK class declares it.
        ImobileSdkAd.listeners.get(ad.IMOBILE_SPOTID).onAdCliclkCompleted();
        assertTrue(ad.isAdClick());
        assertEquals(2, ad.adClickCnt);
    }

    @Test
    public void theNoticeShowsOnceTheCountReachesTheSetting() {
        // After adnotice_click_cnt reported clicks, the next addCreate shows the notice and resets
        // the count to 0.
        for (int click = 0; click < ad.adnotice_click_cnt; click++) {
            tapWebViewAd();
            assertTrue(ad.isAdClick());
        }
        ad.addCreate(main);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("広告について", shadowOf(notice).getTitle().toString());
        assertEquals("広告のクリックありがとうございます。\n引き続きご利用ください。", shadowOf(notice).getMessage().toString());
        assertEquals(0, ad.adClickCnt);
    }

    @Test
    public void addRemoveTakesTheAdsOutAndNothingIsBuiltWhilePaused() {
        build("2");
        ad.addRemove();
        List<Class<?>> left = new ArrayList<Class<?>>();
        for (View view : views(View.class)) {
            left.add(view.getClass());
        }
        // addRemove leaves only Main's WebView and the switch button. While paused, building adds
        // no ad view.
        assertEquals(Arrays.asList(android.webkit.WebView.class, Button.class), left);

        main.onPause();
        build("17");
        assertEquals(0, views(AdWebView.class).size());
        main.onResume();
        build("17");
        assertEquals(1, views(AdWebView.class).size());
    }
}
