/*
 * Shows the platform page in a full-screen WebView and drives login, logoff and account rotation
 * through AccountManagement, while AdManagement puts its ads into the same layout. A Runnable that
 * reposts itself every second waits for the settings: it loads the top page once the account
 * settings exist and builds the ads once the ad settings exist. After that it only checks for
 * empty ads and clicks. Page-finished events set the login state: a URL containing the login
 * keyword ends a logoff, and any other page after an account choice ends a login.
 */
package jp.melledor.tantorarepair;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/*
 * 起動画面：ゲームプラットフォームのページを表示し、アカウント管理と広告を繋ぐ
 */
public class Main extends Activity {

	/** 設定XMLのアプリ名 **/
	static final String APP_NAME = "tantorarepair";
	/** メニューID **/
	private static final int MENU_ACCOUNT = 1;
	private static final int MENU_NEXT_ACCOUNT = 2;
	private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	/** ログイン制御（AccountManagementから参照） **/
	static boolean scriptRun;							//JavaScript起動時true
	static boolean isManualLogin;						//手動ログインモード時true
	static boolean isLogin;								//ログイン中true
	static String loginJavaScript;						//ログイン用JavaScript
	static AlertDialog.Builder adNoticeDialogBuilder;	//広告通知ダイアログ（AdManagementから参照）
	/**
	 * The field is static so that the static scriptRun() can reach it. Each onCreate replaces it.
	 */
	private static WebView webView;

	RelativeLayout mainRelativeLayout;
	OperationsManagement operationsManagement;
	AdManagement adManagement;
	AccountManagement accountManagement;
	private boolean isTopPageLoaded;
	private boolean isAdCreated;
	private final Handler handler = new Handler();

	/**
	 * ログイン用JavaScriptを実行
	 */
	static void scriptRun() {
		// Runs only while the flag is set. The login-complete branch of onPageFinished clears it,
		// so the script is not run again after a login.
		if (scriptRun) {
			webView.loadUrl(loginJavaScript);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainRelativeLayout = new RelativeLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MainWebViewClient());
		mainRelativeLayout.addView(webView, new RelativeLayout.LayoutParams(MP, MP));
		setContentView(mainRelativeLayout);

		// A static builder, rebuilt with each activity. Its OK button only closes the dialog.
		adNoticeDialogBuilder = new AlertDialog.Builder(this);
		adNoticeDialogBuilder.setPositiveButton("OK", null);

		float density = getResources().getDisplayMetrics().density;
		operationsManagement = new OperationsManagement(APP_NAME);
		adManagement = new AdManagement(APP_NAME, density);
		// addCreate in settingCheck builds into this layout, so it has to be assigned before the
		// first tick.
		adManagement.mainRelativelayout = mainRelativeLayout;

		String platform = getIntent().getStringExtra("platform");
		if (platform == null) {
			platform = AccountManagement.PLATFORM_NAME_TANTORA;
		}
		accountManagement = new AccountManagement(this, platform);

		// The first poll runs a second after creation.
		handler.postDelayed(settingCheck, 1000);
	}

	/** 約1秒毎に設定の取得を確認 **/
	private final Runnable settingCheck = new Runnable() {
		@Override
		public void run() {
			// isTopPageLoaded makes the top page load only once, on the first tick after the
			// account settings arrive.
			if (!isTopPageLoaded && accountManagement.isGetAccountManagementSetting) {
				isTopPageLoaded = true;
				webView.loadUrl(accountManagement.platform_top_url);
			}
			// Ads are created here at most once. Every later tick only checks for an empty ad and
			// for clicks.
			if (isAdCreated) {
				adManagement.aMoAdEmptyCheck(Main.this);
				adManagement.isAdClick();
			} else if (adManagement.isGetAdManagement) {
				isAdCreated = true;
				adManagement.addCreate(Main.this);
			}
			// Reposts itself every time it runs.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// AdManagement reads this flag and keeps it in step with the activity's visibility.
		adManagement.isOnPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManagement.isOnPause = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ACCOUNT, Menu.NONE, "アカウント");
		menu.add(Menu.NONE, MENU_NEXT_ACCOUNT, Menu.NONE, "次のアカウント");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logs off first when a session exists. defaultLogoff true and isAccountCyclicLogoff false
		// mean the following login page does not start a rotation, and the selection dialog opens
		// straight away.
		if (item.getItemId() == MENU_ACCOUNT) {
			if (isLogin) {
				//デフォルトログオフ
				accountManagement.defaultLogoff = true;
				accountManagement.isAccountCyclicLogoff = false;
				logoff();
			}
			accountManagement.accountSelectAlertDialog.show();
			return true;
		} else if (item.getItemId() == MENU_NEXT_ACCOUNT) {
			//連続稼動：ログイン中のアカウントを完了にして次のアカウントへ
			if (isLogin) {
				// Only an active session is marked complete. The cyclic flags then make the login
				// page reached after the logoff call accountCyclicLogin.
				accountManagement.updCompletionSign();
			}
			accountManagement.defaultLogoff = false;
			accountManagement.isAccountCyclicLogoff = true;
			logoff();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * cookieを消してトップページへ（ログインページでログオフ完了）
	 */
	private void logoff() {
		// Removing the cookies ends the session. Loading the top page should then land on the
		// login page, where onPageFinished finishes the logoff.
		accountManagement.logOffProgressDialog.show();
		CookieManager.getInstance().removeAllCookies(null);
		webView.loadUrl(accountManagement.platform_top_url);
	}

	/**
	 * 連続稼動：次の有効アカウントでログイン
	 */
	private void accountCyclicLogin() {
		// Reloads the accounts and both counts before choosing, so disabled or deleted accounts
		// are not picked.
		accountManagement.getAccountInformation();
		accountManagement.getRegistrationAllNumber(accountManagement.gamePlatform);
		accountManagement.getRegistrationAvailabilityNumber(accountManagement.gamePlatform);
		if (accountManagement.registrationAvailabilityNumber > 0) {
			//一巡したら最初から（完了フラグを解除）
			if (accountManagement.accountCyclicCurrentNumber >= accountManagement.registrationAvailabilityNumber) {
				accountManagement.accountCyclicCurrentNumber = 0;
				accountManagement.clearCompletionSign();
			}
			accountManagement.accountCyclicLogin(accountManagement.accountCyclicCurrentNumber);
			accountManagement.accountCyclicCurrentNumber++;
		}
		// Reset even when no account is available, so a later visit to the login page does not
		// rotate again.
		accountManagement.isAccountCyclicLogoff = false;
		accountManagement.defaultLogoff = true;
	}

	private class MainWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Treated as the login page when the URL contains the keyword anywhere.
			if (url.contains(accountManagement.login_keyword)) {
				//ログインページ
				if (isLogin) {
					//ログオフ完了
					accountManagement.logoffAfterProcess();
					isLogin = false;
				}
				accountManagement.logOffProgressDialog.dismiss();
				// A rotation takes priority. Otherwise, when no account is being chosen, the
				// confirm dialog is created fresh so it shows the current message.
				if (accountManagement.isAccountCyclicLogoff) {
					accountCyclicLogin();
				} else if (!accountManagement.accountSelect) {
					accountManagement.accountManagementUseConfirmAlertDialogBuilder.setMessage(accountManagement.use_confirm_msg);
					accountManagement.accountManagementUseConfirmAlertDialog = accountManagement.accountManagementUseConfirmAlertDialogBuilder.create();
					accountManagement.accountManagementUseConfirmAlertDialog.show();
				}
			} else if (accountManagement.accountSelect) {
				//ログイン完了
				accountManagement.loginAfterProcess();
				accountManagement.updCookies(CookieManager.getInstance().getCookie(url));
				accountManagement.accountSelect = false;
				scriptRun = false;
				isManualLogin = false;
				isLogin = true;
				accountManagement.logInProgressDialog.dismiss();
			}
		}
	}
}
