/*
 * Downloads a remote XML settings document on a background thread and copies the values from the
 * item whose app_name text equals the constructor's name into public fields. The constructor fills
 * in defaults, then starts a thread that runs xmlPullParserRunnable. That runnable connects, walks
 * the pull-parser events, and writes each recognised child element's text into the field of the
 * same name. On any exception the same runnable is started again on a new thread against the next
 * of three URLs, counting attempts in retry. After the third failure it raises isIOException or
 * isOtherException instead. Other code sees results only through these public fields and flags,
 * which the thread fills in as it parses, so before a flag is set they may still hold defaults or
 * only some downloaded values.
 */
package jp.melledor.tantorarepair;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Construction alone starts one download chain, and the class has no method to restart or cancel
 * it.
 */
public class OperationsManagement {

    // Settings XML locations, tried in order when a download fails
    private String XML_URL = "https://settings-primary.example/appManagement/setting/Operations_Management.xml";
    private String XML_URL_2 = "https://settings-backup.example/setting/Operations_Management.xml";
    private String XML_URL_3 = "https://settings-third.example:8081/appManagement/setting/Operations_Management.xml";
    /**
     * Counts failed attempts and is shared by every thread the runnable starts; a value of 1 or 2
     * selects the next URL, and 3 ends the chain.
     */
    int retry = 0;

    /**
     * Element names compared against getName(); each TAG_ constant pairs with the public field of
     * the same name below.
     */
    private static final String TAG_item = "item";
    private static final String TAG_app_name = "app_name";
    private static final String TAG_app_name_ja = "app_name_ja";
    private static final String TAG_market_url = "market_url";
    private static final String TAG_site_url = "site_url";
    private static final String TAG_version_code = "version_code";
    private static final String TAG_version_name = "version_name";
    private static final String TAG_availability = "availability";
    private static final String TAG_availability_description = "availability_description";
    private static final String TAG_fault_message_1 = "fault_message_1";
    private static final String TAG_fault_message_2 = "fault_message_2";
    private static final String TAG_fault_message_3 = "fault_message_3";
    private static final String TAG_toast_message = "toast_message";
    private static final String TAG_startup_message_disp = "startup_message_disp";
    private static final String TAG_startup_message_1 = "startup_message_1";
    private static final String TAG_startup_message_2 = "startup_message_2";
    private static final String TAG_startup_message_3 = "startup_message_3";
    private static final String TAG_request_message = "request_message";
    private static final String TAG_add_mode = "add_mode";
    private static final String TAG_add_mode_sub = "add_mode_sub";
    private static final String TAG_add_refresh_count = "add_refresh_count";
    private static final String TAG_click_point = "click_point";
    private static final String TAG_point_system = "point_system";
    private static final String TAG_logoff_count = "logoff_count";
    private static final String TAG_speed_mode = "speed_mode";
    private static final String TAG_high_speed_text = "high_speed_text";
    private static final String TAG_low_speed_text = "low_speed_text";

    /**
     * The app_name text must equal this value exactly (String.equals, case-sensitive) for the
     * item's later elements to be kept.
     */
    private String callAppName;

    /**
     * Becomes true only when a low_speed_text start tag is reached inside an item being read,
     * whether or not that element has text; an item lacking it is parsed fully without setting
     * this.
     */
    public boolean isGetOperationsManagement = false;
    /**
     * Set after the third failed attempt when that last failure was a timeout, a malformed URL, an
     * XML error or another I/O error.
     */
    public boolean isIOException = false;
    /**
     * Set instead of isIOException when the third failure was any other exception, such as a
     * NumberFormatException from version_code.
     */
    public boolean isOtherException = false;

    /**
     * Assigned only when the item's text equals callAppName, so a non-null value shows that a
     * matching item was reached.
     */
    public String app_name;
    public String app_name_ja;
    public String market_url;
    public String site_url;
    /**
     * Stays 0 unless a version_code element with text is read; non-numeric text throws, and that
     * counts as a failed attempt.
     */
    public int version_code = 0;
    public String version_name;
    /**
     * Defaults to "1" at its declaration, while most other string defaults are assigned in the
     * constructor; fields with no default stay null when the document omits them.
     */
    public String availability = "1";
    public String availability_description;
    public String fault_message_1;
    public String fault_message_2;
    public String fault_message_3;
    public String toast_message;
    public String startup_message_disp;
    public String startup_message_1;
    public String startup_message_2;
    public String startup_message_3;
    public String request_message;
    public String add_mode;
    public String add_mode_sub;
    public String add_refresh_count;
    public String point_system;
    public String click_point;
    public String logoff_count;
    public String speed_mode;
    public String high_speed_text;
    public String low_speed_text;

    /**
     * Stores the app name, assigns defaults, then starts the download thread and returns at once.
     * The runnable field already exists here because instance field initialisers run before the
     * constructor body.
     */
    public OperationsManagement(String callAppName) {

        this.callAppName = callAppName;

        // The defaults must be in place before the thread starts, because the parser overwrites
        // only the fields whose elements it finds, and the thread may begin writing immediately.
        startup_message_disp = "0";
        point_system = "0";
        click_point = "0";
        add_mode = "0";
        add_mode_sub = "0";
        // add_refresh_count starts at "999" rather than "0" like its neighbours; all these values
        // remain strings and are not checked here.
        add_refresh_count = "999";
        logoff_count = "0";
        speed_mode = "0";
        high_speed_text = "";
        low_speed_text = "";

        Thread thread = new Thread(xmlPullParserRunnable);
        thread.start();
    }

    /**
     * Performs one download-and-parse attempt. Each retry starts this same Runnable on a fresh
     * Thread, and every attempt writes the same instance fields.
     */
    private Runnable xmlPullParserRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                XmlPullParser xmlPullParser;
                xmlPullParser = Xml.newPullParser();
                // XML_URL is read afresh on each attempt, so the catch blocks switch sources
                // simply by reassigning it before starting the next thread.
                URL url = new URL(XML_URL);
                URLConnection con = url.openConnection();
                // Both the connect and read waits are 5000 ms; exceeding either throws
                // SocketTimeoutException, which the first catch handles.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                // getInputStream performs the connection and the request, so network failures
                // surface here as IOException subclasses.
                InputStream in = con.getInputStream();

                // A null encoding lets the parser detect the encoding from the document itself.
                xmlPullParser.setInput(in, null);

                // 解析を続ける
                while (true) {

                    // タグの種類を調べる
                    int eventType = xmlPullParser.next();

                    // ドキュメントの終わりの場合繰り返しを抜ける
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        // Ends the attempt normally; if no item matched callAppName, the fields
                        // keep their defaults and no flag is set.
                        break;
                    }

                    // The outer loop reacts only to item start tags; every other event is passed
                    // over here, including the rest of an item whose app_name did not match.
                    if (eventType == XmlPullParser.START_TAG && TAG_item.equals(xmlPullParser.getName())) {

                        // Reads the children of one item until its end tag. Each check below
                        // consumes the start tag and, when present, the text event, leaving
                        // eventType on TEXT so that no later check in the same pass matches.
                        while (true) {

                            eventType = xmlPullParser.next();

                            // Elements that come before app_name inside an item are stored before
                            // the name is compared, so the filter covers only the elements after
                            // it.
                            if (eventType == XmlPullParser.START_TAG && TAG_app_name.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    // Only the item belonging to this app is read
                                    if (xmlPullParser.getText().equals(callAppName)) {
                                        app_name = xmlPullParser.getText();
                                    } else {
                                        // Leaves only the inner loop; the outer loop then resumes
                                        // and skips this item's remaining events until the next
                                        // item start tag. Example: with items for A and then B and
                                        // callAppName B, A's app_name fails here, and B's item is
                                        // then read in full.
                                        break;
                                    }
                                }
                            }

                            // An item without a low_speed_text child ends here and leaves
                            // isGetOperationsManagement unchanged.
                            if (eventType == XmlPullParser.END_TAG && TAG_item.equals(xmlPullParser.getName())) {
                                break;
                            }
                            // For an element with no text, next() returns END_TAG, so its field
                            // keeps its default or earlier value. That END_TAG carries the
                            // element's own name, not item, so it does not end the item loop.
                            if (eventType == XmlPullParser.START_TAG && TAG_app_name_ja.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    app_name_ja = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_market_url.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    market_url = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_site_url.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    site_url = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_version_code.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    // parseInt throws NumberFormatException on text such as "1.2"
                                    // or text with surrounding spaces; that falls to the generic
                                    // Exception catch and triggers a retry.
                                    version_code = Integer.parseInt(xmlPullParser.getText());
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_version_name.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    version_name = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_availability.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    availability = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_availability_description.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    availability_description = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_fault_message_1.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    fault_message_1 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_fault_message_2.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    fault_message_2 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_fault_message_3.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    fault_message_3 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_toast_message.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    toast_message = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_startup_message_disp.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    startup_message_disp = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_startup_message_1.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    startup_message_1 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_startup_message_2.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    startup_message_2 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_startup_message_3.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    startup_message_3 = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_request_message.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    request_message = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_add_mode.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    add_mode = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_add_mode_sub.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    add_mode_sub = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_add_refresh_count.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    add_refresh_count = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_click_point.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    click_point = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_point_system.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    point_system = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_logoff_count.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    logoff_count = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_speed_mode.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    speed_mode = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_high_speed_text.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    high_speed_text = xmlPullParser.getText();
                                }
                            }
                            if (eventType == XmlPullParser.START_TAG && TAG_low_speed_text.equals(xmlPullParser.getName())) {
                                eventType = xmlPullParser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    low_speed_text = xmlPullParser.getText();
                                }
                                // Completion is marked as soon as the low_speed_text start tag is
                                // met, even when it has no text; elements after it in the same
                                // item are still read after the flag is true.
                                isGetOperationsManagement = true;
                            }
                        }
                    }
                }
                // Reached only when END_DOCUMENT ends the outer loop without an exception.
                in.close();
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and MalformedURLException are subclasses of IOException,
                // so their catches must come before the IOException one or the code would not
                // compile. All five handlers apply the same retry rule and differ only in the
                // logged label and in which flag the last one sets.
                Log.d("Main", "xxx OperationsManagement SocketTimeoutException retry=" + retry + " XML_URL=" + XML_URL);
                // retry is incremented before it is tested, so the values seen are 1, 2 and 3.
                // Example: a timeout on the first URL gives 1 and a new thread for the second URL;
                // a parse error there gives 2 and the third URL; any failure there gives 3 and
                // sets a flag without starting another thread.
                retry++;
                if (retry == 3) {
                    isIOException = true;
                } else if (retry == 1) {
                    // Values already stored from a partly parsed document stay in the fields; the
                    // next attempt overwrites only the elements it reads.
                    XML_URL = XML_URL_2;
                    // The replacement thread is started from inside this catch, after which this
                    // thread finishes, so attempts follow one another rather than overlapping.
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                } else if (retry == 2) {
                    XML_URL = XML_URL_3;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                }
            } catch (MalformedURLException e) {
                // Reached only when a URL string cannot be parsed; it is treated like any other
                // failure and moves on to the next URL.
                Log.d("Main", "xxx OperationsManagement MalformedURLException retry=" + retry + " XML_URL=" + XML_URL);
                retry++;
                if (retry == 3) {
                    isIOException = true;
                } else if (retry == 1) {
                    XML_URL = XML_URL_2;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                } else if (retry == 2) {
                    XML_URL = XML_URL_3;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                }
            } catch (XmlPullParserException e) {
                // Malformed or truncated XML lands here. XmlPullParserException is not an
                // IOException, yet it too ends in isIOException on the third attempt.
                Log.d("Main", "xxx OperationsManagement XmlPullParserException retry=" + retry + " XML_URL=" + XML_URL);
                retry++;
                if (retry == 3) {
                    isIOException = true;
                } else if (retry == 1) {
                    XML_URL = XML_URL_2;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                } else if (retry == 2) {
                    XML_URL = XML_URL_3;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                }
            } catch (IOException e) {
                // Covers refused connections and other I/O failures, including a read that fails
                // partway through the stream.
                Log.d("Main", "xxx OperationsManagement IOException retry=" + retry + " XML_URL=" + XML_URL);
                retry++;
                if (retry == 3) {
                    isIOException = true;
                } else if (retry == 1) {
                    XML_URL = XML_URL_2;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                } else if (retry == 2) {
                    XML_URL = XML_URL_3;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                }
            } catch (Exception e) {
                // Catches every remaining exception, such as NumberFormatException from
                // version_code; only this handler sets isOtherException.
                Log.d("Main", "xxx OperationsManagement Exception retry=" + retry + " XML_URL=" + XML_URL);
                retry++;
                if (retry == 3) {
                    // The flag raised depends only on the type of the third failure; the types of
                    // earlier failures are not recorded.
                    isOtherException = true;
                } else if (retry == 1) {
                    XML_URL = XML_URL_2;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                } else if (retry == 2) {
                    XML_URL = XML_URL_3;
                    Thread thread = new Thread(xmlPullParserRunnable);
                    thread.start();
                }
            }
        }
    };
}
