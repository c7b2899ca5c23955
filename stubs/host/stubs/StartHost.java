// Stand-in for the Android host (there is no device here): the start runs Main in Robolectric's
// host with the settings stand-in up. It builds the activity, keeps its main looper going while
// the settings threads fetch, and prints the app's log and the page its WebView was given.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.file.Paths;

import jp.melledor.tantorarepair.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartHost {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        SettingsServer server = SettingsServer.start(Paths.get("stubs/settings"));
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            for (int second = 0; second < 10; second++) {
                Thread.sleep(500);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("WebView page: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
