/*
 * Runs a rotating banner-ad slot whose settings come from a remote XML document. The constructor
 * starts a background thread that downloads the document, trying up to three sources. That thread
 * reads the item for the calling app and the "default" item, and fills the public key, URL and
 * mode fields. addCreate builds one view for the current add_mode inside mainRelativelayout, and
 * load-failure callbacks call adNext, addRemove and addCreate in that order to move to the next
 * mode; timers rebuild or reload the Amazon and web-view modes every 60 s. Click flags from
 * listeners and a touch overlay feed isAdClick, whose count triggers a notice dialog, and
 * mainRelativelayout plus the mode fields must be set before addCreate runs.
 */
package jp.melledor.tantorarepair;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ad_stir.webview.AdstirMraidView;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amoad.AMoAdView;
import com.amoad.AdCallback2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mode codes handled by addCreate are "2", "3", "4", "5", "6", "9", "10", "14" and "16" through
 * "26". Any other value, including the constructor's "0", goes through the add_mode_else fallback.
 * All fields are touched from the UI thread except those filled by the parser thread.
 */
public class AdManagement {
    /**
     * isGetAdManagement turns true when the parser reaches an ADSTIR_MEDIAID tag in a processed
     * item. After the third failed download attempt, one of the two exception flags below is set
     * instead, depending on the type of that last failure.
     */
    public boolean isGetAdManagement;
    public boolean isIOException;
    public boolean isOtherException;
    /**
     * Read only by the web-view modes "16" to "26": while true they neither create nor reload a
     * view. Nothing in this class assigns it, so the owner of this object must keep it in step
     * with the activity's pause state.
     */
    public boolean isOnPause;
    /**
     * Container for every ad view, the touch overlay and the switch button. addCreate and
     * addRemove use it without a null check, so it must be assigned before the first addCreate.
     */
    public RelativeLayout mainRelativelayout;
    /**
     * Layout size constants taken from the inherited ViewGroup.LayoutParams. FILL_PARENT and
     * MATCH_PARENT carry the same value in the Android framework.
     */
    private final int WC = AdView.LayoutParams.WRAP_CONTENT;
    private final int FP = AdView.LayoutParams.FILL_PARENT;
    private final int MP = AdView.LayoutParams.MATCH_PARENT;
    /**
     * One URL per web-view mode: AD_WEBVIEW_URL feeds mode "17", AD_WEBVIEW2_URL feeds mode "18",
     * and so on up to AD_WEBVIEW10_URL for mode "26". Each is filled from the XML tag of the same
     * name.
     */
    public String AD_WEBVIEW_URL;
    public String AD_WEBVIEW2_URL;
    public String AD_WEBVIEW3_URL;
    public String AD_WEBVIEW4_URL;
    public String AD_WEBVIEW5_URL;
    public String AD_WEBVIEW6_URL;
    public String AD_WEBVIEW7_URL;
    public String AD_WEBVIEW8_URL;
    public String AD_WEBVIEW9_URL;
    public String AD_WEBVIEW10_URL;
	/**
	 * Comma-separated value. Mode "16" passes parts [0] and [1] to AdDirectWebView, so it needs at
	 * least one comma or split throws ArrayIndexOutOfBoundsException.
	 */
	public String AD_DIRECT_WEBVIEW_URL;
    public String AMOAD_SID;
    public String AMOAD_AP_APPKEY;
    public String NEND_APIKEY;
    /**
     * Comma-separated alternatives, read only from the default item. When NEND_RANDOM is "1", mode
     * "5" picks one index and uses it in both this list and NEND_SPOTID_LIST.
     */
    public String NEND_APIKEY_LIST;
    public String NEND_RANDOM;
    /**
     * Parsed with Integer.parseInt in the parser. Non-numeric text throws and ends that download
     * attempt through the generic catch.
     */
    public int NEND_SPOTID;
    public String NEND_SPOTID_LIST;
    public String IMOBILE_PUBLISHER_ID;
    public String IMOBILE_MEDIAID;
    public String IMOBILE_SPOTID;
    public String AMAZON_APPKEY;
    public String ADMOB_PUBLISHERid;
    public String ADSTIR_MEDIAID;
    /**
     * Three comma-separated parts used by mode "4", in this order: a string, a value parsed as
     * int, and a value parsed as long.
     */
    public String ADSTIR_MRAID;
    public String ADFURIKUN_APPID;
    /**
     * Comma-separated app IDs, read only from the default item. When ADFURIKUN_RANDOM is "1", mode
     * "9" overwrites ADFURIKUN_APPID with one of them.
     */
    public String ADFURIKUN_APPID_LIST;
    public String ADFURIKUN_RANDOM;
    public String ADLANTIS_PUBLISHERid;
    public String ADG_ID;
    
    private AdstirMraidViewSub adstirMraid;
    
    public String adnotice_url;
    private ADGSub adg = null;
    
    /**
     * addCreate assigns only the view field for the current add_mode, and every rotation path
     * calls addRemove before rebuilding. A non-null field is therefore how isAdClick and addRemove
     * tell which ad is showing.
     */
    private AdLayout amazonAdView;
    private AdView adGoogle;
    private AdfurikunLayout adfurikunView;
    private AdWebView adWebView;
    private AdWebView adWebView2;
    private AdWebView adWebView3;
    private AdWebView adWebView4;
    private AdWebView adWebView5;
    private AdWebView adWebView6;
    private AdWebView adWebView7;
    private AdWebView adWebView8;
    private AdWebView adWebView9;
    private AdWebView adWebView10;
	private AdDirectWebView adDirectWebView;
	/**
	 * Passed unchanged to each new AdDirectWebView. Nothing in this class assigns it after this
	 * initializer.
	 */
	String adDirectHtmlString = "";
    private AMoAdView aMoAd;
    /**
     * Set by the AMoAdView callback when it gets an empty ad or an error. Only aMoAdEmptyCheck
     * acts on it, so mode "10" does not rotate on failure by itself.
     */
    boolean isAMoAdFailEmpty = false;
    private FrameLayout imobileFrameLayout;
    /**
     * Marks mode "6" as active, since that ad lives in imobileFrameLayout rather than a dedicated
     * view field. isAdClick and addRemove test this flag, and addRemove clears it.
     */
    boolean isImobileAdStart = false;
    private NendAdView nendAd;
    /**
     * Parser state: true while reading the item whose app_name is "default", and false while
     * reading the caller's own item. It carries over from one item to the next, so any field
     * placed before app_name inside an item is filed under the previous item's setting.
     */
    boolean isDefaultSetting = false;
    
	/**
	 * Filled in pixels at the end of each successful addCreate. AdClickView uses displayHeight to
	 * place its bottom touch band.
	 */
	int displayWidth;
	int displayHeight;
	/**
	 * Pixels per dp, supplied by the caller. Every dp size below is multiplied by it and truncated
	 * to int; for example, 50 dp at density 1.5 gives 75 px.
	 */
	private float density;
    /**
     * The parser always reads from XML_URL. Failed attempts overwrite it first with XML_URL_2 and
     * then with XML_URL_3, so this field holds whichever source is currently being tried.
     */
    private String XML_URL = "https://settings-a.example/appManagement/setting/AdManagementSetting.xml";
    private String XML_URL_2 = "https://settings-b.example/setting/AdManagementSetting.xml";
    private String XML_URL_3 = "https://settings-c.example:8081/appManagement/setting/AdManagementSetting.xml";
    /**
     * Element names the parser compares with getName, using an exact, case-sensitive match.
     */
    private static final String TAG_item = "item";
    private static final String TAG_app_name = "app_name";
    /**
     * Set only when an item's app_name text equals callAppName.
     */
    public String app_name;
    private static final String TAG_app_name_ja = "app_name_ja";
    public String app_name_ja;
    private static final String TAG_add_mode_cycle = "add_mode_cycle";
    /**
     * When "1", each addCreate call whose addStatus still equals addStatus_save rotates to the
     * next mode before building. The constructor leaves this field null, so the XML or the default
     * copy must fill it before addCreate calls equals on it.
     */
    public String add_mode_cycle;
    private static final String TAG_add_mode = "add_mode";
    /**
     * Current mode code read by addCreate. It starts as "0", which addCreate handles through the
     * add_mode_else fallback.
     */
    public String add_mode;
    private static final String TAG_add_mode_sub = "add_mode_sub";
    /**
     * add_mode_sub to add_mode_sub12 form a queue of upcoming modes. adNext shifts each one place
     * toward add_mode and moves the current mode to the end, so the 13 values cycle.
     */
    public String add_mode_sub;
    private static final String TAG_add_mode_sub2 = "add_mode_sub2";
    public String add_mode_sub2;
    private static final String TAG_add_mode_sub3 = "add_mode_sub3";
    public String add_mode_sub3;
    private static final String TAG_add_mode_sub4 = "add_mode_sub4";
    public String add_mode_sub4;
    private static final String TAG_add_mode_sub5 = "add_mode_sub5";
    public String add_mode_sub5;
    private static final String TAG_add_mode_sub6 = "add_mode_sub6";
    public String add_mode_sub6;
    private static final String TAG_add_mode_sub7 = "add_mode_sub7";
    public String add_mode_sub7;
    private static final String TAG_add_mode_sub8 = "add_mode_sub8";
    public String add_mode_sub8;
    private static final String TAG_add_mode_sub9 = "add_mode_sub9";
    public String add_mode_sub9;
    private static final String TAG_add_mode_sub10 = "add_mode_sub10";
    public String add_mode_sub10;
    private static final String TAG_add_mode_sub11 = "add_mode_sub11";
    public String add_mode_sub11;
    private static final String TAG_add_mode_sub12 = "add_mode_sub12";
    public String add_mode_sub12;
    private static final String TAG_add_mode_else = "add_mode_else";
    /**
     * Fallback mode that addCreate switches to whenever add_mode matches no branch.
     */
    public String add_mode_else;
    private static final String TAG_add_mode_list = "add_mode_list";
    /**
     * Comma-separated mode codes. When non-empty, adNext picks one at random instead of rotating
     * the queue. The constructor sets "0", which is non-empty, so unless the XML replaces it
     * adNext picks "0" and the build falls through to add_mode_else.
     */
    public String add_mode_list;
    private static final String TAG_default_add_mode_use = "default_add_mode_use";
    /**
     * When "1", the values read from the default item overwrite the active mode fields at the
     * ADSTIR_MEDIAID tag.
     */
    public String default_add_mode_use;
    /**
     * Mode settings read from the default item. They reach addCreate only through the copy made
     * when default_add_mode_use is "1".
     */
    public String default_add_mode_cycle;
    public String default_add_mode;
    public String default_add_mode_sub;
    public String default_add_mode_sub2;
    public String default_add_mode_sub3;
    public String default_add_mode_sub4;
    public String default_add_mode_sub5;
    public String default_add_mode_sub6;
    public String default_add_mode_sub7;
    public String default_add_mode_sub8;
    public String default_add_mode_sub9;
    public String default_add_mode_sub10;
    public String default_add_mode_sub11;
    public String default_add_mode_sub12;
    public String default_add_mode_else;
    public String default_add_mode_list;
	private static final String TAG_adnotice_click_cnt = "adnotice_click_cnt";
	/**
	 * Click count at which addCreate shows the notice dialog. The constructor's 99 holds until the
	 * default item supplies a value, which is parsed as an int.
	 */
	public int adnotice_click_cnt;
	private static final String TAG_adnotice_title_msg = "adnotice_title_msg";
	public String adnotice_title_msg;
	private static final String TAG_adnotice_body_msg = "adnotice_body_msg";
	public String adnotice_body_msg;
	private static final String TAG_adnotice_url = "adnotice_url";
    private static final String TAG_NEND_APIKEY_LIST = "NEND_APIKEY_LIST";
    private static final String TAG_NEND_SPOTID_LIST = "NEND_SPOTID_LIST";
    private static final String TAG_ADFURIKUN_APPID_LIST = "ADFURIKUN_APPID_LIST";
	private static final String TAG_AD_WEBVIEW_URL = "AD_WEBVIEW_URL";
    private static final String TAG_AD_WEBVIEW2_URL = "AD_WEBVIEW2_URL";
    private static final String TAG_AD_WEBVIEW3_URL = "AD_WEBVIEW3_URL";
    private static final String TAG_AD_WEBVIEW4_URL = "AD_WEBVIEW4_URL";
    private static final String TAG_AD_WEBVIEW5_URL = "AD_WEBVIEW5_URL";
    private static final String TAG_AD_WEBVIEW6_URL = "AD_WEBVIEW6_URL";
    private static final String TAG_AD_WEBVIEW7_URL = "AD_WEBVIEW7_URL";
    private static final String TAG_AD_WEBVIEW8_URL = "AD_WEBVIEW8_URL";
    private static final String TAG_AD_WEBVIEW9_URL = "AD_WEBVIEW9_URL";
    private static final String TAG_AD_WEBVIEW10_URL = "AD_WEBVIEW10_URL";
	private static final String TAG_AD_DIRECT_WEBVIEW_URL = "AD_DIRECT_WEBVIEW_URL";
    private static final String TAG_AMOAD_SID = "AMOAD_SID";
    private static final String TAG_AMOAD_AP_APPKEY = "AMOAD_AP_APPKEY";
    private static final String TAG_NEND_APIKEY = "NEND_APIKEY";
    private static final String TAG_NEND_SPOTID = "NEND_SPOTID";
    private static final String TAG_NEND_RANDOM = "NEND_RANDOM";
    private static final String TAG_IMOBILE_PUBLISHER_ID = "IMOBILE_PUBLISHER_ID";
    private static final String TAG_IMOBILE_MEDIAID = "IMOBILE_MEDIAID";
    private static final String TAG_IMOBILE_SPOTID = "IMOBILE_SPOTID";
    private static final String TAG_AMAZON_APPKEY = "AMAZON_APPKEY";
    private static final String TAG_ADMOB_PUBLISHERid = "ADMOB_PUBLISHERid";
    private static final String TAG_ADFURIKUN_RANDOM = "ADFURIKUN_RANDOM";
    private static final String TAG_ADFURIKUN_APPID = "ADFURIKUN_APPID";
    private static final String TAG_ADSTIR_MRAID = "ADSTIR_MRAID";
    private static final String TAG_ADSTIR_MEDIAID = "ADSTIR_MEDIAID";
    private static final String TAG_ADG_ID = "ADG_ID";
    
    /**
     * Rotation counter advanced only by the queue branch of adNext. It stays in 0..10: a step from
     * 10 gives 11, which wraps to 0.
     */
    public int addStatus = 0;
    /**
     * Snapshot of addStatus taken at the end of each successful addCreate. Equality with addStatus
     * is what lets the cycle check rotate. The timed refreshes decrement it and the switch button
     * sets it to -1, both to stop that rotation for one pass.
     */
    public int addStatus_save = -1;
    private String callAppName = "";
    /**
     * Count of failed download attempts, shared by each retry thread. The catch blocks act on it
     * reaching 1, 2 and then 3.
     */
    int retry = 0;
    /**
     * Layout params built once in the constructor and shared by every view that uses them. They
     * are never changed afterwards, so reuse across rebuilds keeps each ad in the same place.
     */
    private RelativeLayout.LayoutParams adMakerParams;
    private RelativeLayout.LayoutParams imobileParams;
    private RelativeLayout.LayoutParams adstirParams;
    /**
     * Touch overlay recreated by each successful addCreate and removed by addRemove.
     */
    private AdClickView adClickView;
    /**
     * Shared click flag. The AdMob, nend, i-mobile and AMoAd listeners set it, and so does
     * AdClickView's touch band. ADGSub, the web views and AdstirMraidViewSub keep flags of their
     * own.
     */
    boolean isAdClick = false;
    private RelativeLayout.LayoutParams aMoAdParams;
    private RelativeLayout.LayoutParams nendAdParams;
    private RelativeLayout.LayoutParams normalParams;
    
    /**
     * Stores the caller's name and density, seeds default values and builds the layout params. It
     * then starts the download thread at once, so every XML-derived field fills in asynchronously
     * after the constructor returns.
     */
    public AdManagement(String callAppName, float density) {
    	this.callAppName = callAppName;
    	this.density = density;

    	isGetAdManagement = false;
        isIOException = false;
        isOtherException = false;
        isAdLoaded = false;
        // Seeded with "0" so the equals calls and string joins in addCreate and adNext have a
        // value even when the XML lacks these tags. add_mode_cycle and the other default_add_mode
        // fields are not seeded here.
        default_add_mode_use = "0";
        default_add_mode_cycle = "0";
        add_mode = "0";
        add_mode_sub = "0";
        add_mode_sub2 = "0";
        add_mode_sub3 = "0";
        add_mode_sub4 = "0";
        add_mode_sub5 = "0";
        add_mode_sub6 = "0";
        add_mode_sub7 = "0";
        add_mode_sub8 = "0";
        add_mode_sub9 = "0";
        add_mode_sub10 = "0";
        add_mode_sub11 = "0";
        add_mode_sub12 = "0";
        add_mode_else = "0";
        add_mode_list = "0";
        // A threshold of 99 keeps the notice dialog from appearing until the default item supplies
        // its own count.
        adnotice_click_cnt = 99;

        // Full width, content height, pinned to the bottom; used by the AdMob, Amazon and ADG
        // modes.
        adMakerParams = new RelativeLayout.LayoutParams( MP, WC );
        adMakerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Full width by 50 dp, pinned to the bottom, for example 100 px tall at density 2.0. Mode
        // "9" uses it for the AdfurikunLayout.
        imobileParams = new RelativeLayout.LayoutParams( MP, (int)(50 * density) );
        imobileParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // 350 dp wide, for example 700 px at density 2.0, pinned to the bottom; used by mode "4".
        adstirParams = new RelativeLayout.LayoutParams( (int)(350 * density), WC );
        adstirParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Full width, centered and pinned to the bottom; used by mode "10".
        aMoAdParams = new RelativeLayout.LayoutParams( MP, WC );
        aMoAdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        aMoAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // Content size, centered horizontally at the bottom; used by mode "5".
        nendAdParams = new RelativeLayout.LayoutParams( WC, WC );
        nendAdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nendAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        normalParams = new RelativeLayout.LayoutParams( WC, WC );
        normalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
    	// The download runs on its own thread so the blocking connect and read, each with a 5 s
    	// limit, stay off the calling thread.
    	new Thread(xmlPullParserRunnable).start();
    }
    
    /**
     * Reports a click at most once: the first active ad whose flag is set has it cleared and
     * returns true. Every branch adds to adClickCnt, which drives the notice dialog.
     */
    public boolean isAdClick() {
    	Log.d("isAdClick", "xxx isAdClick");
    	// Branches that test the shared isAdClick field pair it with a view that could have set
    	// it. A leftover flag therefore counts only while such a view exists.
    	if (adGoogle != null && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (amazonAdView != null && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (isImobileAdStart && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (aMoAd != null && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (nendAd != null && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	// ADGSub clicks are recorded on the subclass's own flag, set in its onClickAd listener.
    	if (adg != null && adg.isAdClick) {
    		adg.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adfurikunView != null && isAdClick) {
    		isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	// The web views and AdstirMraidViewSub set their own isAdClick. This class only reads and
    	// clears those flags.
    	if (adWebView != null && adWebView.isAdClick) {
    		adWebView.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView2 != null && adWebView2.isAdClick) {
    		adWebView2.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView3 != null && adWebView3.isAdClick) {
    		adWebView3.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView4 != null && adWebView4.isAdClick) {
    		adWebView4.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView5 != null && adWebView5.isAdClick) {
    		adWebView5.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView6 != null && adWebView6.isAdClick) {
    		adWebView6.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView7 != null && adWebView7.isAdClick) {
    		adWebView7.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView8 != null && adWebView8.isAdClick) {
    		adWebView8.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView9 != null && adWebView9.isAdClick) {
    		adWebView9.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adWebView10 != null && adWebView10.isAdClick) {
    		adWebView10.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adDirectWebView != null && adDirectWebView.isAdClick) {
    		adDirectWebView.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	if (adstirMraid != null && adstirMraid.isAdClick) {
    		adstirMraid.isAdClick = false;
            adClickCnt++;
    		return true;
    	}
    	
    	// No flag is set, so the click counter is left unchanged.
    	return false;
    }
    
	/**
	 * Downloads and parses XML_URL. On any failure it advances retry and starts a fresh thread
	 * with this same Runnable on the next URL, until the third failure.
	 */
	private Runnable xmlPullParserRunnable = new Runnable() {
		@Override
		public void run() {
			try {
		        // Passing null as the encoding to setInput lets the parser detect the encoding
		        // from the document itself.
		        XmlPullParser xpp = Xml.newPullParser();
		        URL url = new URL(XML_URL);
		        URLConnection con = url.openConnection();
		        // A connect or read that takes longer than 5 s throws SocketTimeoutException,
		        // which moves on to the next URL.
		        con.setConnectTimeout(5000);
		        con.setReadTimeout(5000);
		        InputStream in = con.getInputStream();
		        xpp.setInput(in, null);
		        // The outer loop scans the whole document. Only a START_TAG named item enters the
		        // inner loop; all other events are skipped.
		        while (true) {
		            int eventType = xpp.next();
		            if (eventType == XmlPullParser.END_DOCUMENT) {
		                break;
		            }
		            if (eventType == XmlPullParser.START_TAG) {
		                if (TAG_item.equals(xpp.getName())) {
		                    // Reads one item event by event until its END_TAG. Each block below
		                    // checks the current event and, on a match, advances to the text.
		                    // eventType is then TEXT, so no later block matches in the same pass
		                    // and only one field is handled per event.
		                    while (true) {
		                        eventType = xpp.next();
		                        // The item's app_name decides what follows. The caller's own name
		                        // clears isDefaultSetting and "default" sets it. Any other name
		                        // breaks out here, leaving the outer loop to skip the rest of that
		                        // item's tags.
		                        if (eventType == XmlPullParser.START_TAG && TAG_app_name.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		if (xpp.getText().equals(callAppName)) {
		                        			app_name = xpp.getText();
		                        			isDefaultSetting = false;
		                        		}
		                        		else if (xpp.getText().equals("default")) {
		                        			isDefaultSetting = true;
		                        		}
		                        		else {
		                        			break;
		                        		}
		                        	}
		                        }
		                        // End of the item: return to the outer loop to look for the next
		                        // item.
		                        if (eventType == XmlPullParser.END_TAG && TAG_item.equals(xpp.getName())) {
		                            break;
		                        }
		                        if (eventType == XmlPullParser.START_TAG && TAG_app_name_ja.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		app_name_ja = xpp.getText();
		                        	}
		                        }
		                        // Taken from whichever processed item carries it, regardless of
		                        // isDefaultSetting.
		                        if (eventType == XmlPullParser.START_TAG && TAG_default_add_mode_use.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		default_add_mode_use = xpp.getText();
		                        	}
		                        }
		                        // From here to add_mode_list, each mode tag goes to its default_*
		                        // field or to the active field, depending on isDefaultSetting. An
		                        // empty element yields END_TAG instead of TEXT, so the field keeps
		                        // its previous value.
		                        if (eventType == XmlPullParser.START_TAG && TAG_add_mode_cycle.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_cycle = xpp.getText();
		                        		} else {
		                        			add_mode_cycle = xpp.getText();
		                        		}
		                        	}
		                        }
		                        if (eventType == XmlPullParser.START_TAG && TAG_add_mode.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode = xpp.getText();
		                        		} else {
		                        			add_mode = xpp.getText();
		                        		}
		                        	}
		                        }
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub = xpp.getText();
		                        		} else {
		                        			add_mode_sub = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub2.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub2 = xpp.getText();
		                        		} else {
		                        			add_mode_sub2 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub3.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub3 = xpp.getText();
		                        		} else {
		                        			add_mode_sub3 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub4.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub4 = xpp.getText();
		                        		} else {
		                        			add_mode_sub4 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub5.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub5 = xpp.getText();
		                        		} else {
		                        			add_mode_sub5 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub6.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub6 = xpp.getText();
		                        		} else {
		                        			add_mode_sub6 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub7.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub7 = xpp.getText();
		                        		} else {
		                        			add_mode_sub7 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub8.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub8 = xpp.getText();
		                        		} else {
		                        			add_mode_sub8 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub9.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub9 = xpp.getText();
		                        		} else {
		                        			add_mode_sub9 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub10.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub10 = xpp.getText();
		                        		} else {
		                        			add_mode_sub10 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub11.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub11 = xpp.getText();
		                        		} else {
		                        			add_mode_sub11 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub12.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_sub12 = xpp.getText();
		                        		} else {
		                        			add_mode_sub12 = xpp.getText();
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_else.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_else = xpp.getText();
		                                    // Only these two mode tags are logged as they are
		                                    // read.
		                                    Log.d("Main","xxx xml parser default_add_mode_else = " + default_add_mode_else);
		                        		} else {
		                        			add_mode_else = xpp.getText();
		                                    Log.d("Main","xxx xml parser add_mode_else = " + add_mode_else);
		                        		}
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_add_mode_list.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		                        		if (isDefaultSetting) {
		                        			default_add_mode_list = xpp.getText();
		                                    Log.d("Main","xxx xml parser default_add_mode_list = " + default_add_mode_list);
		                        		} else {
		                        			add_mode_list = xpp.getText();
		                                    Log.d("Main","xxx xml parser add_mode_list = " + add_mode_list);
		                        		}
		                        	}
		    					}
		    					// The notice texts and the random-pick lists are read only from
		    					// the default item.
		    					if (isDefaultSetting) {
									if (eventType == XmlPullParser.START_TAG && TAG_adnotice_click_cnt.equals(xpp.getName())) {
										eventType = xpp.next();
										if (eventType == XmlPullParser.TEXT) {
											// Integer.parseInt throws NumberFormatException on
											// non-numeric text. That reaches the generic catch,
											// which counts it as a failed attempt.
											adnotice_click_cnt = Integer.parseInt(xpp.getText());
										}
									}
									if (eventType == XmlPullParser.START_TAG && TAG_adnotice_title_msg.equals(xpp.getName())) {
										eventType = xpp.next();
										if (eventType == XmlPullParser.TEXT) {
											adnotice_title_msg = xpp.getText();
										}
									}
									if (eventType == XmlPullParser.START_TAG && TAG_adnotice_body_msg.equals(xpp.getName())) {
										eventType = xpp.next();
										if (eventType == XmlPullParser.TEXT) {
											adnotice_body_msg = xpp.getText();
										}
									}
									if (eventType == XmlPullParser.START_TAG && TAG_adnotice_url.equals(xpp.getName())) {
										eventType = xpp.next();
										if (eventType == XmlPullParser.TEXT) {
											adnotice_url = xpp.getText();
										}
									}
		                        	if (eventType == XmlPullParser.START_TAG && TAG_NEND_APIKEY_LIST.equals(xpp.getName())) {
		                        		eventType = xpp.next();
		                        		if (eventType == XmlPullParser.TEXT) {
		                        			NEND_APIKEY_LIST = xpp.getText();
		                        		}
		                        	}
		                        	if (eventType == XmlPullParser.START_TAG && TAG_NEND_SPOTID_LIST.equals(xpp.getName())) {
		                        		eventType = xpp.next();
		                        		if (eventType == XmlPullParser.TEXT) {
		                        			NEND_SPOTID_LIST = xpp.getText();
		                        		}
		                        	}
		        					if (eventType == XmlPullParser.START_TAG && TAG_ADFURIKUN_APPID_LIST.equals(xpp.getName())) {
		        						eventType = xpp.next();
		        						if (eventType == XmlPullParser.TEXT) {
		        							ADFURIKUN_APPID_LIST = xpp.getText();
		                        		}
		        					}
		    					}
		                        // The network keys below are stored from any processed item. When
		                        // both the caller's item and the default item carry a key, the one
		                        // later in the document wins.
		                        if (eventType == XmlPullParser.START_TAG && TAG_ADG_ID.equals(xpp.getName())) {
		                        	eventType = xpp.next();
		                        	if (eventType == XmlPullParser.TEXT) {
		                        		ADG_ID = xpp.getText();
		                        	}
		                        }
		    					if (eventType == XmlPullParser.START_TAG && TAG_ADMOB_PUBLISHERid.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							ADMOB_PUBLISHERid = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AMAZON_APPKEY.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AMAZON_APPKEY = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_ADFURIKUN_RANDOM.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							ADFURIKUN_RANDOM = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_ADFURIKUN_APPID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							ADFURIKUN_APPID = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_NEND_RANDOM.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							NEND_RANDOM = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_NEND_APIKEY.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							NEND_APIKEY = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_NEND_SPOTID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							// Same parseInt rule as adnotice_click_cnt: a non-numeric
		    							// spot ID aborts this attempt and triggers the next URL.
		    							NEND_SPOTID = Integer.parseInt(xpp.getText());
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_IMOBILE_PUBLISHER_ID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							IMOBILE_PUBLISHER_ID = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_IMOBILE_MEDIAID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							IMOBILE_MEDIAID = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_IMOBILE_SPOTID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							IMOBILE_SPOTID = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AMOAD_SID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AMOAD_SID = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AMOAD_AP_APPKEY.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AMOAD_AP_APPKEY = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW2_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW2_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW3_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW3_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW4_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW4_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW5_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW5_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW6_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW6_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW7_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW7_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW8_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW8_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW9_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW9_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_WEBVIEW10_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_WEBVIEW10_URL = xpp.getText();
		                        	}
		    					}
		    					if (eventType == XmlPullParser.START_TAG && TAG_AD_DIRECT_WEBVIEW_URL.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							AD_DIRECT_WEBVIEW_URL = xpp.getText();
		                        	}
		    					}
		        				if (eventType == XmlPullParser.START_TAG && TAG_ADSTIR_MRAID.equals(xpp.getName())) {
		        					eventType = xpp.next();
		        					if (eventType == XmlPullParser.TEXT) {
		        						ADSTIR_MRAID = xpp.getText();
		                        	}
		        				}
		    					// ADSTIR_MEDIAID also acts as the end-of-settings marker: after
		    					// storing it, the default copy is applied if enabled and
		    					// isGetAdManagement is set. Fields that come after it are still
		    					// stored, but only after the flag is already true and after the
		    					// copy has run.
		    					if (eventType == XmlPullParser.START_TAG && TAG_ADSTIR_MEDIAID.equals(xpp.getName())) {
		    						eventType = xpp.next();
		    						if (eventType == XmlPullParser.TEXT) {
		    							ADSTIR_MEDIAID = xpp.getText();
		                        	}
		    						// Copies each default_* mode into its active field,
		    						// overwriting what the caller's item set. The copy runs every
		    						// time this tag is reached, using whatever default_* values
		    						// have been read by then.
		    						if (default_add_mode_use.equals("1")) {
		    	                        Log.d("Main","xxx AdManagement default_add_mode_use = " + default_add_mode_use);
		    							add_mode_cycle = default_add_mode_cycle;
		    							add_mode = default_add_mode;
		    							add_mode_sub = default_add_mode_sub;
		    							add_mode_sub2 = default_add_mode_sub2;
		    							add_mode_sub3 = default_add_mode_sub3;
		    							add_mode_sub4 = default_add_mode_sub4;
		    							add_mode_sub5 = default_add_mode_sub5;
		    							add_mode_sub6 = default_add_mode_sub6;
		    							add_mode_sub7 = default_add_mode_sub7;
		    							add_mode_sub8 = default_add_mode_sub8;
		    							add_mode_sub9 = default_add_mode_sub9;
		    							add_mode_sub10 = default_add_mode_sub10;
		    							add_mode_sub11 = default_add_mode_sub11;
		    							add_mode_sub12 = default_add_mode_sub12;
		    							add_mode_else = default_add_mode_else;
		    							add_mode_list = default_add_mode_list;
		    	                		// Example: add_mode_list "2,5,17" splits into 3 entries,
		    	                		// nextInt(3) returns 0, 1 or 2, and ran=2 selects "17".
		    	                		// split with limit 0 drops trailing empty strings, so
		    	                		// "2,5," gives 2 entries.
		    	                		if (add_mode_list != null && add_mode_list.length() > 0) {
		        	                		int ran = new Random().nextInt(add_mode_list.split(",",0).length);
		        	                        Log.d("add_mode_list","xxx add_mode_list.split.length="+add_mode_list.split(",",0).length+" ran="+ran);
		        	                        add_mode = add_mode_list.split(",",0)[ran];
		    	                		}
		    						}
		    						
		    	                    isGetAdManagement = true;
		    					}
		                    }
		                }
		            }
		        }
		        // Reached only after a complete parse. The catch paths do not close the stream.
		        in.close();
		    } catch (SocketTimeoutException e) {
	            // SocketTimeoutException and MalformedURLException are subclasses of IOException,
	            // so Java requires them to be caught before it. All five handlers follow one rule:
	            // the first failure switches to XML_URL_2, the second to XML_URL_3, and the third
	            // sets a flag and stops.
	            Log.d("Main","xxx AdManagement SocketTimeoutException retry="+retry+" XML_URL="+XML_URL);
				retry++;
				// Example: a timeout, then an IOException, then a parse error give retry 1, 2 and
				// 3, and end with isIOException true.
				if (retry == 3) {
			        isIOException = true;
				} else if (retry == 1) {
					XML_URL = XML_URL_2;
					// The retry starts a new thread rather than looping here. This thread ends as
					// soon as the catch block returns.
					new Thread(xmlPullParserRunnable).start();
				} else if (retry == 2) {
					XML_URL = XML_URL_3;
					new Thread(xmlPullParserRunnable).start();
				}
		    } catch (MalformedURLException e) {
		        // A malformed address fails before any connection is made, but it still uses up
		        // one of the three attempts.
		        Log.d("Main","xxx AdManagement MalformedURLException retry="+retry+" XML_URL="+XML_URL);
				retry++;
				if (retry == 3) {
			        isIOException = true;
				} else if (retry == 1) {
					XML_URL = XML_URL_2;
					new Thread(xmlPullParserRunnable).start();
				} else if (retry == 2) {
					XML_URL = XML_URL_3;
					new Thread(xmlPullParserRunnable).start();
				}
		    } catch (XmlPullParserException e) {
		        // Malformed XML lands here. Fields stored before the error keep their values until
		        // the next source's matching item overwrites them.
		        Log.d("Main","xxx AdManagement XmlPullParserException retry="+retry+" XML_URL="+XML_URL);
				retry++;
				if (retry == 3) {
			        isIOException = true;
				} else if (retry == 1) {
					XML_URL = XML_URL_2;
					new Thread(xmlPullParserRunnable).start();
				} else if (retry == 2) {
					XML_URL = XML_URL_3;
					new Thread(xmlPullParserRunnable).start();
				}
		    } catch (IOException e) {
		        // Any other I/O failure, such as a refused connection or an HTTP error reported by
		        // the connection, is handled the same way.
		        Log.d("Main","xxx AdManagement IOException retry="+retry+" XML_URL="+XML_URL);
				retry++;
				if (retry == 3) {
			        isIOException = true;
				} else if (retry == 1) {
					XML_URL = XML_URL_2;
					new Thread(xmlPullParserRunnable).start();
				} else if (retry == 2) {
					XML_URL = XML_URL_3;
					new Thread(xmlPullParserRunnable).start();
				}
		    } catch (Exception e) {
		        // Catches everything else, such as NumberFormatException from the int tags. After
		        // three failures it sets isOtherException rather than isIOException; which flag
		        // ends up set depends only on the type of the third failure.
		        Log.d("Main","xxx AdManagement Exception retry="+retry+" XML_URL="+XML_URL);
				retry++;
				if (retry == 3) {
			        isOtherException = true;
				} else if (retry == 1) {
					XML_URL = XML_URL_2;
					new Thread(xmlPullParserRunnable).start();
				} else if (retry == 2) {
					XML_URL = XML_URL_3;
					new Thread(xmlPullParserRunnable).start();
				}
		    }
		}
	};
	
	/**
	 * Counts the true results of isAdClick. addCreate compares it with adnotice_click_cnt and
	 * resets it to 0 when the notice is shown.
	 */
	int adClickCnt = 0;
	/**
	 * Ensures the switch button is created and added to the container only once, even though
	 * addCreate runs many times.
	 */
	boolean isCreateAdNextButton = false;
    private Button adNextButton;
    /**
     * Remembered from the latest addCreate so listeners and timers can rebuild without being
     * handed a Context.
     */
    Context context;
    /**
     * Steps run in a fixed order: notice check, optional cycle rotation, switch button, one mode
     * branch, then overlay, snapshot and a 5 s timer that reveals the button. It must run on a
     * thread with a Looper, because it builds views and creates Handler objects. Failure listeners
     * re-enter it recursively through adNext and addRemove.
     */
    public void addCreate(Context context) {
    	this.context = context;
    	
    	Log.d("Main", "xxx addCreate add_mode_cycle = "+add_mode_cycle+" addStatus = "+addStatus+" addStatus_save = "+addStatus_save);
    	Log.d("Main", "xxx addCreate adClickCnt = "+adClickCnt+" adnotice_click_cnt = "+adnotice_click_cnt);
        // Example: with adnotice_click_cnt 3, after isAdClick has returned true three times, the
        // next addCreate resets the count and shows the dialog through Main.adNoticeDialogBuilder.
        // Each [改行] marker in the body text becomes a line break.
        if (adClickCnt >= adnotice_click_cnt) {
            adClickCnt = 0;
            Main.adNoticeDialogBuilder.setTitle(adnotice_title_msg);
            Main.adNoticeDialogBuilder.setMessage(adnotice_body_msg.replace("[改行]","\n"));
            Main.adNoticeDialogBuilder.create().show();
        }
    	// Rotation happens only when nothing has changed addStatus_save since the last successful
    	// build. A plain repeat call therefore moves to the next mode, while the timed refreshes
    	// and the switch button avoid it.
    	if (add_mode_cycle.equals("1") && addStatus == addStatus_save) {
    		adNext();
    	}
    	
        Log.d("Main", "xxx addCreate add_mode = "+add_mode+" add_mode_sub = "+add_mode_sub+" add_mode_sub2 = "+add_mode_sub2+" add_mode_sub3 = "+add_mode_sub3+" add_mode_sub4 = "+add_mode_sub4
        		+" add_mode_sub5 = "+add_mode_sub5+" add_mode_sub6 = "+add_mode_sub6+" add_mode_sub7 = "+add_mode_sub7+" add_mode_sub8 = "+add_mode_sub8+" add_mode_sub9 = "+add_mode_sub9
        		+" add_mode_sub10 = "+add_mode_sub10+" add_mode_sub11 = "+add_mode_sub11+" add_mode_sub12 = "+add_mode_sub12+" add_mode_else = "+add_mode_else);
    	// Created on the first call only. Later calls just update the label and hide the button.
    	if (!isCreateAdNextButton) {
    		isCreateAdNextButton = true;
        	adNextButton = new Button(context);	
        	adNextButton.setTextSize(9);
        	adNextButton.setBackgroundColor( Color.argb(150, 255, 255, 255));
        	adNextButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                	// Setting addStatus to 0 and addStatus_save to -1 keeps the cycle check in
                	// addCreate from rotating a second time after the explicit adNext below.
                	addStatus = 0;
                	addStatus_save = -1;
                	adNext();
                    // Shows the new mode and the whole queue joined with "-", for example
                    // "5-17-2-..." after a rotation.
                    String msg = add_mode+"-"+add_mode_sub+"-"+add_mode_sub2+"-"+add_mode_sub3+"-"+add_mode_sub4
                    		+"-"+add_mode_sub5+"-"+add_mode_sub6+"-"+add_mode_sub7+"-"+add_mode_sub8+"-"+add_mode_sub9
                    		+"-"+add_mode_sub10+"-"+add_mode_sub11+"-"+add_mode_sub12;
                    Toast.makeText(AdManagement.this.context,
                    		"広告を切替えました。\n暫くお待ちください。\n"+msg, 
                    		Toast.LENGTH_LONG).show();
                	addRemove();
                	addCreate(AdManagement.this.context);
                }
            });
        	// A square of 50 dp per side at the bottom right, for example 100 × 100 px at density
        	// 2.0.
        	RelativeLayout.LayoutParams adNextButtonParams = new RelativeLayout.LayoutParams((int)(50 * density), (int)(50 * density));
        	adNextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	adNextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	mainRelativelayout.addView(adNextButton, adNextButtonParams);
    	}
    	// The label shows the current mode. The button is hidden here and shown again by the timer
    	// at the end of a successful build, so it stays hidden if the fallback returns early.
    	adNextButton.setText("広告\n切替\n("+add_mode+")");
    	adNextButton.setVisibility(View.INVISIBLE);
    	
    	if (add_mode.equals("2")) {
            Log.d("adMob", "xxx adMob ADMOB_PUBLISHERid="+ADMOB_PUBLISHERid);
	        adGoogle = new AdView(context);	
	        adGoogle.setAdUnitId(ADMOB_PUBLISHERid);
	        adGoogle.setAdSize(AdSize.BANNER);

	        // The view's params and the addView argument are the same shared adMakerParams object.
	        adGoogle.setLayoutParams(adMakerParams);
	        mainRelativelayout.addView(adGoogle, adMakerParams);

	        adGoogle.setAdListener(new AdListener() {
			    @Override
			    public void onAdClosed() {
			        // 閉じた
			        Log.d("adMob", "xxx adMob onAdClosed");
			    }
			    @Override
			    public void onAdFailedToLoad(int cd) {
			        // 失敗
			    	String msg = "";
			    	// Maps the error code to text for the log only; unknown codes leave msg empty.
			    	// Every failure, whatever its code, moves to the next mode.
			    	switch(cd){
			        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			            msg = "Internal error";
			            break;
			        case AdRequest.ERROR_CODE_INVALID_REQUEST:
			        	msg = "Invalid request";
			            break;
			        case AdRequest.ERROR_CODE_NETWORK_ERROR:
			        	msg = "Network Error";
			            break;
			        case AdRequest.ERROR_CODE_NO_FILL:
			        	msg = "No fill";
			            break;	
			    	}
			        Log.d("adMob", "xxx adMob onAdFailedToLoad cd="+cd+" msg="+msg);
			    	// Same order as every failure listener: choose the next mode, tear down this
			    	// view, then build the new one.
			    	adNext();
                	addRemove();
                	addCreate(AdManagement.this.context);
			    }
			    @Override
			    public void onAdLeftApplication() {

				    Log.d("adMob", "xxx adMob onAdLeftApplication");

			    	// AdがTOP画面に戻らず、アプリケーションが見えなくなる
			    }
			    @Override
			    public void onAdOpened() {
			        // ダイアログがクリックされ    	
			        Log.d("adMob", "xxx adMob onAdOpened");
			    	// Opening the ad is treated as a click on the shared flag.
			    	isAdClick = true;
			    }
			    @Override
			    public void onAdLoaded() {
			        // 広告読み込み
			        Log.d("adMob", "xxx adMob onAdLoaded");
			    	// The only place that sets isAdLoaded to true.
			    	isAdLoaded = true;
			    }
			});
		
	        AdRequest request = new AdRequest.Builder()
			        .build();
	        adGoogle.loadAd(request);
	        // Cleared after the request is issued. The load callback arrives later, on the main
	        // thread, and sets it again.
	        isAdLoaded = false;
    	}
    	else if (add_mode.equals("3")) {
    		// AmazonAdsのAPIキーにより初期化
            Log.d("Amazon", "xxx Amazon AMAZON_APPKEY="+AMAZON_APPKEY);
    		// The app key is set before the AdLayout is created. No load-failure listener is
    		// attached in this mode, so it never rotates on failure; it is rebuilt every 60 s by
    		// the timer below.
    		AdRegistration.setAppKey(AMAZON_APPKEY);
	        
	        // AdViewの生成
	        amazonAdView = new AdLayout(context);
	        mainRelativelayout.addView(amazonAdView, adMakerParams);
	        
	        // タグLayoutを画面上に表示
	        AdTargetingOptions options = new AdTargetingOptions();
	        amazonAdView.loadAd(options);
	        
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.amazonAdView != null) {
						// Pushes the snapshot out of step with addStatus so the cycle check in
						// addCreate does not rotate. This refresh replaces the view with a new one
						// of the same mode. It fires only if amazonAdView is still non-null after
						// 60 s.
						addStatus_save--;
						addRemove();
						addCreate(AdManagement.this.context);
					}
				}
            };
            // The Handler is bound to the calling thread's Looper, so the refresh runs on that
            // thread 60,000 ms later.
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
    	else if (add_mode.equals("4")) {
            Log.d("adstirwebview", "xxx adstirwebview ADSTIR_MRAID="+ADSTIR_MRAID);
            // ADSTIR_MRAID must hold at least three comma-separated parts, with part [1] an int
            // and part [2] a long, or this line throws. Example: "x,3,60" gives "x", 3 and 60L. No
            // failure listener is attached, so this mode does not rotate on failure.
            adstirMraid = new AdstirMraidViewSub((Activity) context, 
            		ADSTIR_MRAID.split(",")[0], 
            		Integer.parseInt(ADSTIR_MRAID.split(",")[1]), 
            		AdstirMraidView.AdSize.Size320x50,
            		Long.parseLong(ADSTIR_MRAID.split(",")[2]));
            adstirMraid.setLayoutParams(adstirParams);
            mainRelativelayout.addView(adstirMraid, adstirParams);
    	}
    	else if (add_mode.equals("5")) {
    		// Example: NEND_APIKEY_LIST "k1,k2", NEND_SPOTID_LIST "10,20" and ran 1 give key "k2"
    		// and spot 20. The index range comes from the API-key list, so the spot list needs at
    		// least as many entries. Unless NEND_RANDOM is "1", the single NEND_APIKEY and
    		// NEND_SPOTID are used.
    		if (NEND_RANDOM != null && NEND_RANDOM.length() > 0 && NEND_RANDOM.equals("1")) {
    			if (NEND_APIKEY_LIST != null && NEND_APIKEY_LIST.length() > 0) {
    				if (NEND_SPOTID_LIST != null && NEND_SPOTID_LIST.length() > 0 && NEND_RANDOM.equals("1")) {
    	        		int ran = new Random().nextInt(NEND_APIKEY_LIST.split(",",0).length);
    	                Log.d("nendAd","xxx nendAd NEND_APIKEY_LIST.split.length="+NEND_APIKEY_LIST.split(",",0).length+" ran="+ran);
    		            NEND_APIKEY = NEND_APIKEY_LIST.split(",",0)[ran];
    		            NEND_SPOTID = Integer.parseInt(NEND_SPOTID_LIST.split(",",0)[ran]);
    	        	}
    			}
    		}
            Log.d("nendAd", "xxx nendAd NEND_SPOTID="+NEND_SPOTID+" NEND_APIKEY="+NEND_APIKEY);
    	    nendAd = new NendAdView(context, NEND_SPOTID, NEND_APIKEY);

    	    mainRelativelayout.addView(nendAd, nendAdParams);
    	    
    	    nendAd.setListener(new NendAdListener() {
				@Override
				public void onFailedToReceiveAd(NendAdView view) {
			        Log.d("nendAd", "xxx nendAd onFailedToReceiveAd");
	            	// 広告取得失敗時の処理
		        	adNext();
                	addRemove();
                	addCreate(AdManagement.this.context);
				}
				@Override
				public void onReceiveAd(NendAdView view) {
			        Log.d("nendAd", "xxx nendAd onReceiveAd");
				}
				@Override
				public void onClick(NendAdView view) {
			        Log.d("nendAd", "xxx nendAd onClick");
			    	isAdClick = true;
				}
				@Override
				public void onDismissScreen(NendAdView view) {
			        Log.d("nendAd", "xxx nendAd onDismissScreen");
				}
            });
    	    
    	    // The listener is attached before loadAd, so an early failure still reaches
    	    // onFailedToReceiveAd.
    	    nendAd.loadAd();
    	}
        else if (add_mode.equals("6")) {
            Log.d("imobile", "xxx imobile IMOBILE_PUBLISHER_ID="+IMOBILE_PUBLISHER_ID+" IMOBILE_MEDIAID="+IMOBILE_MEDIAID+" IMOBILE_SPOTID="+IMOBILE_SPOTID);
        	// Registers the spot, starts it, then shows the ad into a frame that is centered at
        	// the bottom. start is called once more after the listener is attached.
        	ImobileSdkAd.registerSpotInline((Activity)context, IMOBILE_PUBLISHER_ID, IMOBILE_MEDIAID, IMOBILE_SPOTID);
            ImobileSdkAd.start(IMOBILE_SPOTID);
        	imobileFrameLayout = new FrameLayout(context);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WC, WC);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imobileFrameLayout.setLayoutParams(params);
	        mainRelativelayout.addView(imobileFrameLayout);
	        ImobileSdkAd.showAd((Activity)context, IMOBILE_SPOTID, imobileFrameLayout);
	        ImobileSdkAd.setImobileSdkAdListener(IMOBILE_SPOTID, new ImobileSdkAdListener() {
	            @Override
	            public void onAdReadyCompleted() {
	                Log.d("imobile", "xxx imobile onAdReadyCompleted");
	            }
	            @Override
	            public void onAdShowCompleted() {
	                Log.d("imobile", "xxx imobile onAdShowCompleted");
	            }
	            @Override
	            public void onAdCliclkCompleted() {
	                Log.d("imobile", "xxx imobile onAdCliclkCompleted");
			    	isAdClick = true;
	            }
	            @Override
	            public void onAdCloseCompleted() {
	                Log.d("imobile", "xxx imobile onAdCloseCompleted");
	            }
	            @Override
	            public void onFailed(FailNotificationReason reason) {
	                Log.d("imobile", "xxx imobile onFailed");
	            	// Same rotation order as the other failure listeners.
	            	adNext();
                	addRemove();
                	addCreate(AdManagement.this.context);
	            }
	        });
            ImobileSdkAd.start(IMOBILE_SPOTID);
            // This flag is how isAdClick and addRemove know that mode "6" is active.
            isImobileAdStart = true;
    	}
        else if (add_mode.equals("9") && ADFURIKUN_APPID != null && ADFURIKUN_APPID.length() > 0) {
            // The random pick overwrites ADFURIKUN_APPID itself, so the non-empty check in the
            // condition above always sees the previous pick or the XML value. Example: list
            // "a,b,c" and ran 0 give "a".
            if (ADFURIKUN_RANDOM != null && ADFURIKUN_RANDOM.length() > 0 && ADFURIKUN_RANDOM.equals("1")) {
    			if (ADFURIKUN_APPID_LIST != null && ADFURIKUN_APPID_LIST.length() > 0 && ADFURIKUN_RANDOM.equals("1")) {
	        		int ran = new Random().nextInt(ADFURIKUN_APPID_LIST.split(",",0).length);
	                Log.d("nendAd","xxx nendAd ADFURIKUN_APPID_LIST.split.length="+ADFURIKUN_APPID_LIST.split(",",0).length+" ran="+ran);
	        		ADFURIKUN_APPID = ADFURIKUN_APPID_LIST.split(",",0)[ran];
	        	}
	    	}
    		
            Log.d("ADFURIKUN", "xxx ADFURIKUN ADFURIKUN_APPID="+ADFURIKUN_APPID);
    		
            adfurikunView = new AdfurikunLayout(context);
            adfurikunView.setAdfurikunAppKey(ADFURIKUN_APPID);
            // Starts the layout's own rotation. addRemove calls stopRotateAd before removing the
            // layout.
            adfurikunView.startRotateAd();
            adfurikunView.onResume();
            mainRelativelayout.addView(adfurikunView, imobileParams);
        }
    	else if (add_mode.equals("10")) {
            Log.d("aMoAd", "xxx aMoAd AMOAD_SID="+AMOAD_SID);
	        // Empty or failed results only set isAMoAdFailEmpty. Moving to another mode waits for
	        // a call to aMoAdEmptyCheck.
	        aMoAd = new AMoAdView(context);
	        aMoAd.setSid(AMOAD_SID);
	        aMoAd.setRotateTransition(AMoAdView.RotateTransition.ALPHA);
	        aMoAd.setClickTransition(AMoAdView.ClickTransition.JUMP);
	        aMoAd.setLayoutParams(aMoAdParams);
	        mainRelativelayout.addView(aMoAd, aMoAdParams);
	        aMoAd.setCallback(new AdCallback2(){
	    		@Override
	    		public void didReceiveEmptyAd() {
	                Log.d("aMoAd", "xxx aMoAd didReceiveEmptyAd");
	                isAMoAdFailEmpty = true;
	    		}
	    		@Override
	    		public void didReceiveAd() {
	                Log.d("aMoAd", "xxx aMoAd didReceiveAd");
	    		}
	    		@Override
	    		public void didFailToReceiveAdWithError() {
	                Log.d("aMoAd", "xxx aMoAd didFailToReceiveAdWithError");
	                isAMoAdFailEmpty = true;
	    		}
	    		@Override
	    		public void didClick() {
	                Log.d("aMoAd", "xxx aMoAd didClick");
			    	isAdClick = true;
	    		}
				@Override
				public void didDismissScreen() {
	                Log.d("aMoAd", "xxx aMoAd didClick");
				}
				@Override
				public void didLeaveApplication() {
	                Log.d("aMoAd", "xxx aMoAd didClick");
				}
				@Override
				public void didPresentScreen() {
	                Log.d("aMoAd", "xxx aMoAd didClick");
				}
	    	});
    	}
    	else if (add_mode.equals("14")) {
            Log.d("ADGSub", "xxx ADGSub ADG_ID="+ADG_ID);
	        // ADG location and frame size are set before the listener is attached and the view is
	        // added.
	        adg = new ADGSub(context);
			adg.setLocationId(ADG_ID);
			adg.setAdFrameSize(ADG.AdFrameSize.SP);
			adg.setAdListener(new ADGListener() {
				@Override
				public void onReceiveAd() {
			        Log.d("ADGSub", "xxx onReceiveAd");
				}

				@Override
				public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
			        Log.d("ADGSub", "xxx onFailedToReceiveAd ");
			    	adNext();
                	addRemove();
                	addCreate(AdManagement.this.context);
				}

				@Override
				public void onClickAd() {
			        Log.d("ADGSub", "xxx onClickAd ");
			    	// Stored on adg's own flag, which isAdClick and addRemove read and clear.
			    	adg.isAdClick = true;
				}
			});
			adg.setLayoutParams(adMakerParams);
			mainRelativelayout.addView(adg, adMakerParams);
    	}
        else if (add_mode.equals("16")) {
        	// Three cases. A loaded view is reloaded in place unless paused. With no view or a
        	// view not yet loaded, a new AdDirectWebView is stored unless paused. While paused,
        	// nothing changes. isAdLoaded is cleared after each reload or creation; this class
        	// only reads and clears it.
        	if (adDirectWebView != null && adDirectWebView.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adDirectWebView", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adDirectWebView", "xxx reload AD_DIRECT_WEBVIEW_URL="+AD_DIRECT_WEBVIEW_URL);
           			adDirectWebView.reload();
           			adDirectWebView.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adDirectWebView", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView", "xxx AD_DIRECT_WEBVIEW_URL="+AD_DIRECT_WEBVIEW_URL);
	               // Receives parts [0] and [1] of the URL setting, the HTML string, the
	               // container, and a size of 320 × 50 dp, for example 640 × 100 px at density
	               // 2.0.
	               adDirectWebView = new AdDirectWebView(
	            		   context, 
	            		   AD_DIRECT_WEBVIEW_URL.split(",")[0],
	            		   AD_DIRECT_WEBVIEW_URL.split(",")[1],
	            		   adDirectHtmlString, 
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adDirectWebView.isAdLoaded = false;
        	   }
          	}
            // Unlike the Amazon refresh, this skips addRemove, so addCreate returns to this branch
            // with the view still set and reloads it. Each pass posts another timer, so the reload
            // repeats every 60 s while add_mode is unchanged and the field stays non-null.
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adDirectWebView != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("17")) {
        	// Mode "17": same reload, create and paused logic as mode "16", but using AdWebView
        	// with the single AD_WEBVIEW_URL and no HTML string.
        	if (adWebView != null && adWebView.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView", "xxx reload AD_WEBVIEW_URL="+AD_WEBVIEW_URL);
           			adWebView.reload();
           			adWebView.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView", "xxx AD_WEBVIEW_URL="+AD_WEBVIEW_URL);
	               adWebView = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView.isAdLoaded = false;
        	   }
          	}
            // Same 60 s in-place refresh as mode "16", checked against adWebView.
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("18")) {
        	// Mode "18": same handling as mode "17", bound to adWebView2 and AD_WEBVIEW2_URL.
        	if (adWebView2 != null && adWebView2.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView2", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView2", "xxx reload AD_WEBVIEW2_URL="+AD_WEBVIEW2_URL);
           			adWebView2.reload();
           			adWebView2.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView2", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView2", "xxx AD_WEBVIEW2_URL="+AD_WEBVIEW2_URL);
	               adWebView2 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW2_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView2.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView2 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("19")) {
        	// Mode "19": same handling as mode "17", bound to adWebView3 and AD_WEBVIEW3_URL.
        	if (adWebView3 != null && adWebView3.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView3", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView3", "xxx reload AD_WEBVIEW3_URL="+AD_WEBVIEW3_URL);
           			adWebView3.reload();
           			adWebView3.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView3", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView3", "xxx AD_WEBVIEW3_URL="+AD_WEBVIEW3_URL);
	               adWebView3 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW3_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView3.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView3 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("20")) {
        	// Mode "20": same handling as mode "17", bound to adWebView4 and AD_WEBVIEW4_URL.
        	if (adWebView4 != null && adWebView4.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView4", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView4", "xxx reload AD_WEBVIEW4_URL="+AD_WEBVIEW4_URL);
           			adWebView4.reload();
           			adWebView4.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView4", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView4", "xxx AD_WEBVIEW4_URL="+AD_WEBVIEW4_URL);
	               adWebView4 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW4_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView4.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView4 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("21")) {
        	// Mode "21": same handling as mode "17", bound to adWebView5 and AD_WEBVIEW5_URL.
        	if (adWebView5 != null && adWebView5.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView5", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView5", "xxx reload AD_WEBVIEW5_URL="+AD_WEBVIEW5_URL);
           			adWebView5.reload();
           			adWebView5.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView5", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView5", "xxx AD_WEBVIEW5_URL="+AD_WEBVIEW5_URL);
	               adWebView5 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW5_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView5.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView5 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("22")) {
        	// Mode "22": same handling as mode "17", bound to adWebView6 and AD_WEBVIEW6_URL.
        	if (adWebView6 != null && adWebView6.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView6", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView6", "xxx reload AD_WEBVIEW6_URL="+AD_WEBVIEW6_URL);
           			adWebView6.reload();
           			adWebView6.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView6", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView6", "xxx AD_WEBVIEW6_URL="+AD_WEBVIEW6_URL);
	               adWebView6 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW6_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView6.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView6 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("23")) {
        	// Mode "23": same handling as mode "17", bound to adWebView7 and AD_WEBVIEW7_URL.
        	if (adWebView7 != null && adWebView7.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView7", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView7", "xxx reload AD_WEBVIEW7_URL="+AD_WEBVIEW7_URL);
           			adWebView7.reload();
           			adWebView7.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView7", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView7", "xxx AD_WEBVIEW7_URL="+AD_WEBVIEW7_URL);
	               adWebView7 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW7_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView7.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView7 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("24")) {
        	// Mode "24": same handling as mode "17", bound to adWebView8 and AD_WEBVIEW8_URL.
        	if (adWebView8 != null && adWebView8.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView8", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView8", "xxx reload AD_WEBVIEW8_URL="+AD_WEBVIEW8_URL);
           			adWebView8.reload();
           			adWebView8.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView8", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView8", "xxx AD_WEBVIEW8_URL="+AD_WEBVIEW8_URL);
	               adWebView8 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW8_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView8.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView8 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("25")) {
        	// Mode "25": same handling as mode "17", bound to adWebView9 and AD_WEBVIEW9_URL.
        	if (adWebView9 != null && adWebView9.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView9", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView9", "xxx reload AD_WEBVIEW9_URL="+AD_WEBVIEW9_URL);
           			adWebView9.reload();
           			adWebView9.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView9", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView9", "xxx AD_WEBVIEW9_URL="+AD_WEBVIEW9_URL);
	               adWebView9 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW9_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView9.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView9 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else if (add_mode.equals("26")) {
        	// Mode "26": same handling as mode "17", bound to adWebView10 and AD_WEBVIEW10_URL.
        	if (adWebView10 != null && adWebView10.isAdLoaded) {
                if (isOnPause) {
                    Log.d("adWebView10", "xxx isOnPause="+isOnPause);
           		} else {
                    Log.d("adWebView10", "xxx reload AD_WEBVIEW10_URL="+AD_WEBVIEW10_URL);
           			adWebView10.reload();
           			adWebView10.isAdLoaded = false;
           		}
        	} else {
               if (isOnPause) {
                   Log.d("adWebView10", "xxx isOnPause="+isOnPause);
        	   } else {
	               Log.d("adWebView10", "xxx AD_WEBVIEW10_URL="+AD_WEBVIEW10_URL);
	               adWebView10 = new AdWebView(
	            		   context, 
	            		   AD_WEBVIEW10_URL,
	            		   mainRelativelayout, 
	                       (int)(320 * density), 
	                       (int)(50 * density));
	               adWebView10.isAdLoaded = false;
        	   }
          	}
            Runnable r = new Runnable() {
				@Override
				public void run() {
					if (AdManagement.this.adWebView10 != null) {
						addStatus_save--;
						addCreate(AdManagement.this.context);
					}
				}
            };
            Handler h = new Handler();
            int timeout = 60000;
            h.postDelayed(r, timeout);
    	}
        else {
        	// Any unhandled mode falls back to add_mode_else and rebuilds recursively. When
        	// add_mode_else is unhandled too, nothing is built. Mode "9" also lands here when
        	// ADFURIKUN_APPID is empty.
        	if (add_mode.equals(add_mode_else)) {
        		// Without this check, an unhandled add_mode_else would make addCreate call itself
        		// until the stack overflows. Returning here also skips the overlay, the snapshot
        		// and the button timer.
        		return;
        	}
        	// The fallback overwrites add_mode itself, so the original unhandled code is gone, and
        	// adNext later moves the fallback value into the queue in its place.
        	add_mode = add_mode_else;
        	addRemove();
        	addCreate(AdManagement.this.context);
        	return;
        }
    	
		// Display size in pixels from the older getWidth and getHeight calls. It is refreshed on
		// each build for AdClickView's touch band.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

        // Added last, so it sits above the ad views. It only watches touches and never consumes
        // them. A timed refresh rebuilds without addRemove, so the previous overlay goes first.
        if (adClickView != null) {
        	mainRelativelayout.removeView(adClickView);
        }
        adClickView = new AdClickView(context);
        mainRelativelayout.addView(adClickView, new RelativeLayout.LayoutParams( MP, WC ));	

        // Taken only after a branch has built or refreshed an ad, so the next plain addCreate call
        // with add_mode_cycle "1" rotates.
        addStatus_save = addStatus;
        Runnable r = new Runnable() {
			@Override
			public void run() {
		        if (adNextButton != null) {
		        	adNextButton.setTextColor(Color.GRAY);
		        	adNextButton.setVisibility(View.VISIBLE);
		        }
			}
        };
        // After 5 s, the switch button becomes visible with gray text. Each addCreate posts its
        // own timer, so rapid rebuilds may show the button sooner than 5 s after the latest one.
        Handler h = new Handler();
        int timeout = 5000;
        h.postDelayed(r, timeout);
    }

    /**
     * Chooses the next add_mode without building anything; callers follow it with addRemove and
     * addCreate. With add_mode_list non-empty it picks at random and leaves addStatus and the
     * queue alone. Otherwise it rotates the 13-slot queue and advances addStatus.
     */
    public void adNext() {
		if (add_mode_list != null && add_mode_list.length() > 0) {
        	int ran = new Random().nextInt(add_mode_list.split(",",0).length);
        	add_mode = add_mode_list.split(",",0)[ran];
	        Log.d("add_mode_list","xxx add_mode_list.split.length="+add_mode_list.split(",",0).length+" ran="+ran+" add_mode="+add_mode);
		} else {
	    	// Example: add_mode "2", add_mode_sub "5" and add_mode_sub2 "17" become add_mode "5"
	    	// and add_mode_sub "17", with "2" moved to add_mode_sub12.
	    	String s = add_mode;
	    	add_mode = add_mode_sub;
	    	add_mode_sub = add_mode_sub2;
	    	add_mode_sub2 = add_mode_sub3;
	    	add_mode_sub3 = add_mode_sub4;
	    	add_mode_sub4 = add_mode_sub5;
	    	add_mode_sub5 = add_mode_sub6;
	    	add_mode_sub6 = add_mode_sub7;
	    	add_mode_sub7 = add_mode_sub8;
	    	add_mode_sub8 = add_mode_sub9;
	    	add_mode_sub9 = add_mode_sub10;
	    	add_mode_sub10 = add_mode_sub11;
	    	add_mode_sub11 = add_mode_sub12;
	    	add_mode_sub12 = s;
	    	
	    	addStatus++;
	    	// Wraps after 10, so addStatus takes 11 values, 0 to 10.
	    	if (addStatus > 10) {
	      	addStatus = 0;
	    	}
		}
        Log.d("adNext", "xxx adNext addStatus="+addStatus+" next add_mode="+add_mode);
    }
    

    /**
     * Checks every slot rather than only the current mode, because by the time it runs, adNext has
     * usually already changed add_mode.
     */
    public void addRemove() {
        Log.d("addRemove", "xxx addRemove add_mode="+add_mode);
        // The overlay goes first, so it never stays above an empty slot.
        if (adClickView != null) {
        	mainRelativelayout.removeView(adClickView);
        	adClickView = null;
        }
        // Each branch clears its click flag before removal, so a click on the old ad is not
        // reported by isAdClick after the switch.
        if (adGoogle != null) {
        	isAdClick = false;
        	adGoogle.destroy();
            mainRelativelayout.removeView(adGoogle);
            adGoogle = null;
        }
        if (amazonAdView != null) {
        	isAdClick = false;
        	amazonAdView.destroy();
        	mainRelativelayout.removeView(amazonAdView);
        	amazonAdView = null;
        }
        if (nendAd != null) {
        	isAdClick = false;
        	mainRelativelayout.removeView(nendAd);
        	nendAd = null;
        }
        // stopAll and activityDestory act on the SDK as a whole, not just this spot. The frame is
        // removed from the container, but the field keeps its reference.
        if (isImobileAdStart) {
        	isAdClick = false;
        	isImobileAdStart = false;
            ImobileSdkAd.stopAll();
            ImobileSdkAd.activityDestory();
            mainRelativelayout.removeView(imobileFrameLayout);        	
        }
        if (aMoAd != null) {
        	isAdClick = false;
            mainRelativelayout.removeView(aMoAd);
            aMoAd = null;
        }
        // stop and destroyAdView run before the view leaves the container.
        if (adg != null) {
        	adg.isAdClick = false;
        	adg.stop();
        	adg.destroyAdView();
            mainRelativelayout.removeView(adg);
            adg = null;
        }
        // Rotation is stopped and the view hidden before removal.
        if (adfurikunView != null) {
        	adfurikunView.stopRotateAd();
        	adfurikunView.setVisibility(AdView.INVISIBLE);
            mainRelativelayout.removeView(adfurikunView);
            adfurikunView = null;
        }
        // The web views are removed through their own removeView, since this class never adds them
        // to the container itself.
        if (adDirectWebView != null) {
        	adDirectWebView.isAdClick = false;
        	adDirectWebView.removeView();
        	adDirectWebView = null;
        } 
        if (adWebView != null) {
        	adWebView.isAdClick = false;
        	adWebView.removeView();
        	adWebView = null;
        } 
        if (adWebView2 != null) {
        	adWebView2.isAdClick = false;
        	adWebView2.removeView();
        	adWebView2 = null;
        } 
        if (adWebView3 != null) {
        	adWebView3.isAdClick = false;
        	adWebView3.removeView();
        	adWebView3 = null;
        } 
        if (adWebView4 != null) {
        	adWebView4.isAdClick = false;
        	adWebView4.removeView();
        	adWebView4 = null;
        } 
        if (adWebView5 != null) {
        	adWebView5.isAdClick = false;
        	adWebView5.removeView();
        	adWebView5 = null;
        } 
        if (adWebView6 != null) {
        	adWebView6.isAdClick = false;
        	adWebView6.removeView();
        	adWebView6 = null;
        } 
        if (adWebView7 != null) {
        	adWebView7.isAdClick = false;
        	adWebView7.removeView();
        	adWebView7 = null;
        } 
        if (adWebView8 != null) {
        	adWebView8.isAdClick = false;
        	adWebView8.removeView();
        	adWebView8 = null;
        } 
        if (adWebView9 != null) {
        	adWebView9.isAdClick = false;
        	adWebView9.removeView();
        	adWebView9 = null;
        } 
        if (adWebView10 != null) {
        	adWebView10.isAdClick = false;
        	adWebView10.removeView();
        	adWebView10 = null;
        } 
	    // Last slot checked; the Adstir view has no stop call here and is only detached.
	    if (adstirMraid != null) {
	    	adstirMraid.isAdClick = false;
	    	mainRelativelayout.removeView(adstirMraid);
	    	adstirMraid = null;
	    }
    	
    }
    
	/**
	 * Overlay that draws nothing. It redraws itself every 500 ms and turns an ACTION_DOWN near the
	 * bottom of the display into a click on the shared isAdClick flag.
	 */
	private class AdClickView extends View {
		public AdClickView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Each draw schedules an invalidate 500 ms later, which triggers the next onDraw. The
			// loop keeps running for as long as the view is attached and drawn.
			mainhandler.sendEmptyMessageDelayed(0, 500);
		}
		
		/**
		 * Bound to the Looper of the thread that creates the view, which is the thread running
		 * addCreate.
		 */
		private Handler mainhandler = new Handler(){
	        @Override
	        public void handleMessage(Message m){
	        	AdClickView.this.invalidate();
	        }
		};

		@Override
	    public boolean onTouchEvent(final MotionEvent event) {
		    float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			    // Example: displayHeight 1280 px at density 2.0 gives a band from y = 1130 to
			    // 1280. y is in this view's own coordinates but is compared with the whole display
			    // height.
			    if (displayHeight - 75 * density <= y && y <= displayHeight) {
		        	Log.d("adMob", "xxx adMob AdClickView ACTION_DOWN");
				    	isAdClick = true;
			    }
				break;
			}
	        invalidate();
	        // Returning false passes the touch to the views below, so the ad still gets its tap.
	        // As a result, this view receives no further events from that gesture.
	        return false;
	    }
	}    
	
	/**
	 * Moves away from mode "10" when the AMoAdView reported an empty or failed ad. Callers must
	 * invoke it themselves, because the callbacks only set the flag. The flag is cleared first, so
	 * a repeated call does not rotate twice.
	 */
	public void aMoAdEmptyCheck(Context context) {
    	if (aMoAd != null && isAMoAdFailEmpty) {
    		isAMoAdFailEmpty = false;
    		adNext();
        	addRemove();
        	addCreate(context);
    	}
	}

    /**
     * Tracks AdMob load state only: cleared by the constructor and after each request, and set by
     * onAdLoaded.
     */
    boolean isAdLoaded = false;

}
