package jp.melledor.tantorarepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Before
    public void standIn() throws Exception {
        Host.settings(Host.SETTINGS);
    }

    @After
    public void stop() throws Exception {
        Host.settings(null);
    }

    @Test
    public void startCreatesTheDatabaseLoadsTheTopPageAndBuildsTheAdBar() throws Exception {
        Main main = Host.start(null);
        assertTrue(main.operationsManagement.isGetOperationsManagement);
        assertTrue(main.accountManagement.isGetAccountManagementSetting);
        assertTrue(main.adManagement.isGetAdManagement);

        // APPCONTRALL is expected to hold exactly five platform rows.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"),
                Host.rows(main, "select PLATFORMNAME from APPCONTRALL order by PLATFORMNAME"));
        // The sqlite_master query lists the created tables; android_metadata is excluded because
        // Android adds it by itself.
        assertEquals(Arrays.asList("ACCOUNTMANAGEMENT", "APPCONTRALL", "FRIENDLEVELCHECK"),
                Host.rows(main, "select name from sqlite_master where type = 'table' and name <> 'android_metadata' order by name"));
        assertEquals("http://tantora.example/", Host.lastUrl(main));
        // Counts only direct children of mainRelativeLayout.
        assertEquals(1, Host.views(main.mainRelativeLayout, AdWebView.class).size());
    }
}
