/*
 * Each test serves a settings folder, or none, then starts Main through Host.start. It then
 * compares the fields the settings classes parsed against the values in those files. The @After
 * hook stops the server so the next test can bind the port again, whatever order JUnit runs the
 * tests in.
 */
package jp.melledor.tantorarepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each settings class reads its item from the stand-in, after the two failing URLs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void stop() throws Exception {
        Host.settings(null);
    }

    @Test
    public void operationsManagementReadsTheAppsItem() throws Exception {
        Host.settings(Host.SETTINGS);
        OperationsManagement operations = Host.start(null).operationsManagement;

        assertTrue(operations.isGetOperationsManagement);
        assertEquals(2, operations.retry);
        assertEquals("tantorarepair", operations.app_name);
        assertEquals("タントラリペア", operations.app_name_ja);
        assertEquals(1, operations.version_code);
        assertEquals("低速", operations.low_speed_text);
    }

    @Test
    public void accountManagementReadsItsPlatformsItem() throws Exception {
        Host.settings(Host.SETTINGS);
        // The platform extra makes AccountManagement read the mobage item instead of the default.
        AccountManagement account = Host.start(AccountManagement.PLATFORM_NAME_MOBAGE).accountManagement;

        assertTrue(account.isGetAccountManagementSetting);
        assertEquals("mobage", account.platform_name);
        assertEquals("http://mobage.example/", account.platform_top_url);
        assertEquals("/login", account.login_keyword);
        assertEquals("登録したmobageアカウントでログインできます。", account.use_confirm_msg);
        assertEquals("document.getElementById('subject_id').value=", account.loginJavaScript_mail);
        assertEquals("document.forms[0].submit();", account.loginJavaScript_submit);
    }

    @Test
    public void adManagementReadsTheAppsAndTheDefaultItem() throws Exception {
        Host.settings(Host.SETTINGS);
        AdManagement ad = Host.start(null).adManagement;

        assertTrue(ad.isGetAdManagement);
        assertEquals("tantorarepair", ad.app_name);
        assertEquals("17", ad.add_mode);
        assertEquals("2", ad.add_mode_sub);
        assertEquals("18", ad.default_add_mode);
        assertEquals(3, ad.adnotice_click_cnt);
        assertEquals("広告について", ad.adnotice_title_msg);
        // The key list stays as the comma-joined string from the file.
        assertEquals("nend-api-key-1,nend-api-key-2", ad.NEND_APIKEY_LIST);
        assertEquals(1001, ad.NEND_SPOTID);
        assertEquals("adstir-media", ad.ADSTIR_MEDIAID);
    }

    @Test
    public void defaultAddModeUseReplacesTheAppsModesWithAPickFromTheList() throws Exception {
        // A temp folder holds unchanged copies of the other two files plus an edited ad file.
        Path folder = Files.createTempDirectory("settings");
        for (String name : new String[] { "AccountManagementSetting.xml", "Operations_Management.xml" }) {
            Files.copy(Host.SETTINGS.resolve(name), folder.resolve(name));
        }
        String xml = new String(Files.readAllBytes(Host.SETTINGS.resolve("AdManagementSetting.xml")), StandardCharsets.UTF_8);
        int defaultItem = xml.indexOf("<app_name>default</app_name>");
        // Only the text from the default item onward is edited, so the app's own item keeps its
        // flag. Only the default item's default_add_mode_use changes from 0 to 1.
        xml = xml.substring(0, defaultItem) + xml.substring(defaultItem).replace("<default_add_mode_use>0<", "<default_add_mode_use>1<");
        Files.write(folder.resolve("AdManagementSetting.xml"), xml.getBytes(StandardCharsets.UTF_8));
        Host.settings(folder);

        AdManagement ad = Host.start(null).adManagement;
        // add_mode_else is set after Host.start returns, so the test waits for it separately.
        Host.await(() -> "18".equals(ad.add_mode_else));

        // add_mode is a pick from add_mode_list, so any of its three entries passes.
        assertTrue(Arrays.asList("18", "5", "14").contains(ad.add_mode));
        assertEquals("5", ad.add_mode_sub);
        assertEquals("18,5,14", ad.add_mode_list);
    }

    @Test
    public void withNoStandInEachClassGivesUpAfterThreeTries() throws Exception {
        // No settings() call here, so no server answers and each class exhausts its tries.
        Main main = Host.start(null);

        assertTrue(main.operationsManagement.isIOException);
        assertTrue(main.accountManagement.isIOException);
        assertTrue(main.adManagement.isIOException);
        assertEquals(3, main.adManagement.retry);
        assertFalse(main.accountManagement.isGetAccountManagementSetting);
        // Without settings, the WebView is given no page at all.
        assertEquals(null, Host.lastUrl(main));
    }
}
