/*
 * Drives AccountManagement through Main's activity under Robolectric. It clicks dialog buttons,
 * taps and long-presses list rows, and passes page-finished events straight to Main's WebView
 * client. Results are read back from the database, the last URL the WebView loaded, toasts and the
 * shared folder. Each test starts Main after start calls Host.settings with Host.SETTINGS, and
 * stop passes null. The helpers go through the dialogs as a user would, so registering opens the
 * selection dialog, presses its positive button and fills the registration dialog.
 */
package jp.melledor.tantorarepair;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account dialogs, the login through Main's WebView and the shared file. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {
    /**
     * The tests rely on LOGIN_PAGE taking Main's login-page branch and on TOP_PAGE taking the
     * other branch.
     */
    private static final String LOGIN_PAGE = "http://tantora.example/login";
    private static final String TOP_PAGE = "http://tantora.example/";
    /**
     * Host.rows joins the columns of each row with '|'. In the last column, 1 marks a disabled
     * account.
     */
    private static final String ACCOUNTS = "select KEYNUMBER, ACCOUNTNAME, MAILADDRESS, PASSWORD, PRELIMINARYSTRING2 from ACCOUNTMANAGEMENT order by KEYNUMBER";

    private Main main;
    private AccountManagement account;

    @Before
    public void start() throws Exception {
        Host.settings(Host.SETTINGS);
        main = Host.start(null);
        account = main.accountManagement;
    }

    @After
    public void stop() throws Exception {
        Host.settings(null);
    }

    private void pageFinished(String url) {
        // Calls the client directly, with no real page load. idle then runs whatever the callback
        // posted.
        Host.webViewClient(main).onPageFinished(Host.webView(main), url);
        Host.idle();
    }

    private void register(String name, String mail, String password) {
        // Presses positive on the registration dialog whatever the fields hold, so the tests can
        // check the rejection of empty fields.
        account.accountSelectAlertDialog.show();
        Host.click(account.accountSelectAlertDialog, BUTTON_POSITIVE);
        account.editAccountName.setText(name);
        account.editMailAddress.setText(mail);
        account.editPassword.setText(password);
        Host.click(account.accountRegistrationAlertDialog, BUTTON_POSITIVE);
    }

    private void longPress(ListView list, int position) {
        // Passes the position as the row id as well. The row view is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Host.idle();
    }

    private void choose(int position) {
        account.accountSelectListView.performItemClick(null, position, position);
        Host.idle();
    }

    /** The name line of a row of the account list, as the list draws it. */
    private TextView nameView(int position) {
        ListView list = account.accountSelectListView;
        // The name text is the first child of the row's LinearLayout.
        return (TextView) ((LinearLayout) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    private File sharedFolder() {
        // The folder under external storage where saved account files go.
        return new File(Environment.getExternalStorageDirectory(), "jp.asapps");
    }

    @Test
    public void loginPageAsksToUseAccountManagementThenListsTheAccounts() {
        // With no account being chosen, the login page opens the confirm dialog. Its positive
        // button opens the selection list, which has only a placeholder row while no account
        // exists.
        pageFinished(LOGIN_PAGE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登録したアカウントでログインできます。", shadowOf(confirm).getMessage().toString());

        Host.click(confirm, BUTTON_POSITIVE);

        assertTrue(account.accountSelectAlertDialog.isShowing());
        assertEquals("裏虎アカウントが未登録です。", nameView(0).getText().toString());
    }

    @Test
    public void registerStoresTheAccountAndRefusesAnEmptyField() {
        register("taro", "taro@mail.example", "pw1");
        assertEquals("アカウントを登録しました。", ShadowToast.getTextOfLatestToast());
        // The first account gets key 1 and disabled flag 0.
        assertEquals(Arrays.asList("1|taro|taro@mail.example|pw1|0"), Host.rows(main, ACCOUNTS));

        // Each empty field is refused with its own toast, and none of the three attempts adds a
        // row.
        register("jiro", "jiro@mail.example", "");
        assertEquals("パスワードは必ず入力してください。", ShadowToast.getTextOfLatestToast());
        register("", "jiro@mail.example", "pw2");
        assertEquals("アカウント名は必ず入力してください。", ShadowToast.getTextOfLatestToast());
        register("jiro", "", "pw2");
        assertEquals("メールアドレスは必ず入力してください。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.rows(main, ACCOUNTS).size());
    }

    @Test
    public void changeMakesTheAccountDisabledAndListsItRed() {
        register("taro", "taro@mail.example", "pw1");
        // Long-press and then positive opens the registration dialog to edit the entry. Checking
        // the box and saving stores the new password with flag 1. The list then adds a prefix to
        // the name and draws it red.
        longPress(account.accountSelectListView, 0);
        Host.click(account.accountSelectConfirmationAlertDialog, BUTTON_POSITIVE);
        account.editPassword.setText("pw9");
        account.unavailableCheckbox.performClick();
        Host.click(account.accountRegistrationAlertDialog, BUTTON_POSITIVE);

        assertEquals("登録内容を変更しました。", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1|taro|taro@mail.example|pw9|1"), Host.rows(main, ACCOUNTS));
        assertEquals("(無効) taro", nameView(0).getText().toString());
        assertEquals(Color.RED, nameView(0).getCurrentTextColor());
    }

    @Test
    public void deleteRemovesTheAccount() {
        register("taro", "taro@mail.example", "pw1");
        register("jiro", "jiro@mail.example", "pw2");
        // Deleting key 1 leaves the second account at key 2, so keys are not renumbered.
        longPress(account.accountSelectListView, 0);
        Host.click(account.accountSelectConfirmationAlertDialog, BUTTON_NEUTRAL);
        Host.click(account.accountDeleteConfirmAlertDialog, BUTTON_POSITIVE);

        assertEquals(Arrays.asList("2|jiro|jiro@mail.example|pw2|0"), Host.rows(main, ACCOUNTS));
    }

    @Test
    public void choosingAnAccountRunsTheLoginScriptInTheWebView() {
        register("taro", "taro@mail.example", "pw1");
        // The script fills both fields and submits the form. Choosing also sets the accountSelect
        // and scriptRun flags that Main uses.
        choose(0);

        assertEquals("javascript:document.getElementById('mail').value='taro@mail.example';"
                + "document.getElementById('password').value='pw1';document.forms[0].submit();", Host.lastUrl(main));
        assertTrue(account.accountSelect);
        assertTrue(Main.scriptRun);
        assertFalse(Main.isManualLogin);

        // Escaping example: the password p'w%27\ appears as p\'w\x2527\\, so the quote gets a
        // backslash, % becomes \x25 and the backslash is doubled.
        register("jiro", "jiro@mail.example", "p'w%27\\");
        choose(1);
        assertTrue(Host.lastUrl(main).contains(".value='p\\'w\\x2527\\\\';"));

        // While a session is open, choosing an account only shows the logging-off toast.
        Main.isLogin = true;
        choose(0);
        assertEquals("ログオフ中です。\n暫くお待ち下さい...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobageAndDGameSwitchToManualLogin() throws Exception {
        // Each of the two other platform constants gets its own manual-login toast. The script
        // fills the mail address but does not submit.
        String[][] platforms = {
            { AccountManagement.PLATFORM_NAME_MOBAGE, "画像の数値を入力してログインしてください。" },
            { AccountManagement.PLATFORM_NAME_DGAME, "「ログイン」ボタンを押下してログインしてください。" } };
        for (String[] platform : platforms) {
            main = Host.start(platform[0]);
            account = main.accountManagement;
            register("taro", "taro@mail.example", "pw1");
            choose(0);

            assertEquals(platform[1], ShadowToast.getTextOfLatestToast());
            assertTrue(Main.isManualLogin);
            assertFalse(Host.lastUrl(main).endsWith("submit();"));
            assertTrue(Host.lastUrl(main).contains("'taro@mail.example';"));
        }
    }

    @Test
    public void loginMarksTheAccountAndSavesItsCookiesAndLogoffClearsTheMarks() {
        register("taro", "taro@mail.example", "pw1");
        register("jiro", "jiro@mail.example", "pw2");
        // Completing a login on the top page sets LOGINSIGN 1 and stores the cookie in
        // PRELIMINARYSTRING3, only for the chosen key 2.
        choose(1);
        CookieManager.getInstance().setCookie(TOP_PAGE, "sid=jiro");
        pageFinished(TOP_PAGE);

        assertTrue(Main.isLogin);
        assertFalse(Main.scriptRun);
        assertEquals(Arrays.asList("1|0|", "2|1|sid=jiro"),
                Host.rows(main, "select KEYNUMBER, LOGINSIGN, PRELIMINARYSTRING3 from ACCOUNTMANAGEMENT order by KEYNUMBER"));

        // Menu 1 logs off: it loads the top page and shows the selection dialog. The login page
        // finishing then clears every login sign.
        shadowOf(main).clickMenuItem(1);
        assertEquals(TOP_PAGE, Host.lastUrl(main));
        assertTrue(account.accountSelectAlertDialog.isShowing());
        pageFinished(LOGIN_PAGE);

        assertFalse(Main.isLogin);
        assertEquals(Arrays.asList("0", "0"), Host.rows(main, "select LOGINSIGN from ACCOUNTMANAGEMENT"));
    }

    @Test
    public void continuousOperationLogsInTheAvailableAccountsInTurn() {
        register("taro", "taro@mail.example", "pw1");
        register("jiro", "jiro@mail.example", "pw2");
        register("saburo", "saburo@mail.example", "pw3");
        // Disabling the second account leaves keys 1 and 3 available.
        longPress(account.accountSelectListView, 1);
        Host.click(account.accountSelectConfirmationAlertDialog, BUTTON_POSITIVE);
        account.unavailableCheckbox.performClick();
        Host.click(account.accountRegistrationAlertDialog, BUTTON_POSITIVE);
        String completion = "select KEYNUMBER from ACCOUNTMANAGEMENT where PRELIMINARYINT1 = 1 order by KEYNUMBER";

        String[] expected = { "taro@mail.example", "saburo@mail.example", "taro@mail.example" };
        String[][] completed = { {}, { "1" }, { "1", "3" } };
        // Each turn, menu 2 marks the open session complete (PRELIMINARYINT1 = 1), the login page
        // logs in the next available account and the top page completes the login. On the third
        // turn the cursor reaches 2, wraps to 0 and clears the marks, so the first account comes
        // back and no marks remain.
        for (int turn = 0; turn < expected.length; turn++) {
            shadowOf(main).clickMenuItem(2);
            assertEquals(Arrays.asList(completed[turn]), Host.rows(main, completion));
            pageFinished(LOGIN_PAGE);
            assertTrue(Host.lastUrl(main).contains("'" + expected[turn] + "';"));
            pageFinished(TOP_PAGE);
            assertTrue(Main.isLogin);
        }
        assertEquals(Collections.emptyList(), Host.rows(main, completion));
    }

    @Test
    public void saveWritesOneLinePerAccountAndImportBringsThemBack() throws Exception {
        // Saving with no accounts is refused with a toast.
        account.settingShareFileSaveConfirmAlertDialog.show();
        Host.click(account.settingShareFileSaveConfirmAlertDialog, BUTTON_POSITIVE);
        assertEquals("アカウントが未登録です。\n保存できません。", ShadowToast.getTextOfLatestToast());

        register("taro", "taro@mail.example", "pw1");
        register("jiro", "jiro@mail.example", "pw2");
        account.settingShareFileSaveConfirmAlertDialog.show();
        Host.click(account.settingShareFileSaveConfirmAlertDialog, BUTTON_POSITIVE);
        File[] files = sharedFolder().listFiles();
        assertEquals(1, files.length);
        // One file per save, named with two groups of 8 and 6 digits, holding one line per
        // account.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.txt"));
        assertEquals(2, Files.readAllLines(files[0].toPath()).size());

        longPress(account.accountSelectListView, 0);
        Host.click(account.accountSelectConfirmationAlertDialog, BUTTON_NEUTRAL);
        Host.click(account.accountDeleteConfirmAlertDialog, BUTTON_POSITIVE);
        // Importing the saved file after deleting key 1 restores exactly the two saved rows, with
        // their keys.
        account.settingShareFileSelectListView.performItemClick(null, 0, 0);
        Host.idle();
        Host.click(account.settingShareFileImportConfirmAlertDialog, BUTTON_POSITIVE);

        assertEquals("2件のデータを登録しました。", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1|taro|taro@mail.example|pw1|0", "2|jiro|jiro@mail.example|pw2|0"), Host.rows(main, ACCOUNTS));

        // The file is replaced with a three-field line. Importing it leaves the row count at 2.
        Files.write(files[0].toPath(), Arrays.asList("3,saburo,saburo@mail.example"));
        account.settingShareFileSelectListView.performItemClick(null, 0, 0);
        Host.idle();
        Host.click(account.settingShareFileImportConfirmAlertDialog, BUTTON_POSITIVE);
        assertEquals(2, Host.rows(main, ACCOUNTS).size());
    }

    @Test
    public void deletingTheSharedFileLeavesThePlaceholder() {
        register("taro", "taro@mail.example", "pw1");
        account.settingShareFileSaveConfirmAlertDialog.show();
        Host.click(account.settingShareFileSaveConfirmAlertDialog, BUTTON_POSITIVE);

        // Deleting the only file empties the folder, the list shows its placeholder row, and the
        // selection dialog stays the latest dialog.
        longPress(account.settingShareFileSelectListView, 0);
        Host.click(account.settingShareFileDeleteConfirmAlertDialog, BUTTON_POSITIVE);

        assertEquals(Collections.emptyList(), Arrays.asList(sharedFolder().listFiles()));
        ListView list = account.settingShareFileSelectListView;
        TextView row = (TextView) ((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals("アカウント情報ファイルがありません...", row.getText().toString());
        assertSame(account.settingShareFileSelectAlertDialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
