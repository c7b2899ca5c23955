package jp.melledor.tantorarepair;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.SettingsServer;

/** Test helpers: the settings stand-in, Main as the program starts it, and the main looper. */
final class Host {
    static final Path SETTINGS = Paths.get("stubs/settings");
    private static SettingsServer server;

    private Host() {
    }

    /** Serves folder with the settings stand-in, or stops it when folder is null. */
    static void settings(Path folder) throws Exception {
        // Stopping first frees the port before another folder is served; passing null after a test
        // leaves nothing running.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (folder != null) {
            server = SettingsServer.start(folder);
        }
    }

    /** Starts Main for platform (null: none given) and waits for the settings and the first check. */
    static Main start(String platform) throws Exception {
        // isLogin is static, so it would carry over from an earlier test in the same JVM;
        // resetting it gives each start the same state.
        Main.isLogin = false;
        Intent intent = new Intent();
        if (platform != null) {
            intent.putExtra("platform", platform);
        }
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // The fetches finish off the main thread, so this polls. For the ad settings, a non-null
        // adnotice_title_msg is taken as the sign that they loaded.
        await(() -> (main.accountManagement.isGetAccountManagementSetting || main.accountManagement.isIOException)
                && (main.adManagement.adnotice_title_msg != null || main.adManagement.isIOException)
                && (main.operationsManagement.isGetOperationsManagement || main.operationsManagement.isIOException));
        // Runs the main-looper tasks that fall due within the next second, such as work the fetch
        // threads posted back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /**
     * Checks every 20 ms for up to 20 s. The condition is checked once more for the assertion, so
     * a success at the last moment still passes.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * which is a DialogInterface button constant. Idling afterwards runs whatever the click
     * handler posted.
     */
    static void click(AlertDialog dialog, int which) {
        assertTrue("dialog not showing", dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Relies on the WebView being child 0; any other view there throws ClassCastException.
     */
    static WebView webView(Main main) {
        return (WebView) main.mainRelativeLayout.getChildAt(0);
    }

    static WebViewClient webViewClient(Main main) {
        return shadowOf(webView(main)).getWebViewClient();
    }

    static String lastUrl(Main main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    /** The views of the layout that are instances of type. */
    static <T> List<T> views(ViewGroup layout, Class<T> type) {
        // Looks only at direct children, not at views nested deeper.
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return found;
    }

    /** The rows of sql, each column as a string, joined with '|'. */
    static List<String> rows(Main main, String sql) {
        List<String> rows = new ArrayList<String>();
        // Try-with-resources closes the cursor, then the helper. A null column appends as "null",
        // so a row of 1 and null reads "1|null".
        try (DatabaseHelper helper = new DatabaseHelper(main); Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
