/*
 * Manages per-platform login accounts kept in the ACCOUNTMANAGEMENT table through DatabaseHelper,
 * with rows scoped by PRELIMINARYSTRING1 holding the platform key. The constructor loads counts
 * and the logged-in account, then builds a chain of AlertDialogs for choosing, registering,
 * editing and deleting accounts and for saving or importing the whole table as comma-separated
 * text files under external storage. Choosing an account, or accountCyclicLogin, writes a
 * javascript: URL into Main.loginJavaScript from XML-supplied snippets plus escaped credentials
 * and calls Main.scriptRun(). A background thread fetches the settings XML, trying up to three
 * URLs, and fills public fields and flags that callers read later.
 */
package jp.melledor.tantorarepair;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * ログインアカウント（メールアドレス、パスワード）の管理クラス
 */

public class AccountManagement {

	/* ゲームプラットフォーム名 */
	final static String PLATFORM_NAME_TANTORA = "tantora";
	/**
	 * Platform keys; gamePlatform is compared with these to pick labels and login behaviour, is
	 * stored in PRELIMINARYSTRING1 of each row, and must match the platform_name text of an item
	 * in the settings XML.
	 */
	final static String PLATFORM_NAME_MOBAGE = "mobage";
	final static String PLATFORM_NAME_MIXI = "mixi";
	final static String PLATFORM_NAME_DGAME = "dGame";
	final static String PLATFORM_NAME_GREE = "GREE";

	/** 設定XMLのタグ名 **/
	private static final String TAG_item = "item";
	/**
	 * Element names looked for inside each item element by xmlPullParserRunnable; only the item
	 * whose platform_name text equals gamePlatform fills the public fields below.
	 */
	private static final String TAG_platform_name = "platform_name";
	private static final String TAG_platform_top_url = "platform_top_url";
	private static final String TAG_login_keyword = "login_keyword";
	private static final String TAG_use_confirm_msg = "use_confirm_msg";
	private static final String TAG_loginJavaScript_mail = "loginJavaScript_mail";
	private static final String TAG_loginJavaScript_pass = "loginJavaScript_pass";
	private static final String TAG_loginJavaScript_submit = "loginJavaScript_submit";
	/** 全体の横幅指定 **/
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT; // コントロールのwidth/heightをwrap_contentにする定数
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT; // コントロールのwidth/heightをfill_parentにする定数
	/** メイン画面 **/
	Context context; // コンテキスト
	/**
	 * Platform key spliced as a quoted literal into the WHERE clauses that limit reads, updates
	 * and deletes to this platform's rows.
	 */
	String gamePlatform; // ゲームプラットフォーム
	/** XML取得URL **/
	private String XML_URL ="https://settings-main.example/appManagement/setting/AccountManagementSetting.xml";	//メインリポジトリ
	private String XML_URL_2 ="https://settings-mirror.example/setting/AccountManagementSetting.xml";				//ミラーリポジトリ
	private String XML_URL_3 ="https://settings-backup.example:8081/appManagement/setting/AccountManagementSetting.xml";	//予備リポジトリ

	/**
	 * Failed fetch attempts, shared by the retry threads: 1 switches to XML_URL_2, 2 to XML_URL_3,
	 * 3 sets a failure flag and stops.
	 */
	int retry = 0;
	/** XMLから取得した情報 **/
	public boolean isGetAccountManagementSetting;					//オンライン環境で取得しているときTRUE
	/**
	 * Set after the third failed attempt caused by a timeout, bad URL, parse error or other
	 * IOException.
	 */
	public boolean isIOException;									//IOExceptionが発生したときTrue
	/**
	 * Set after the third failed attempt caused by any other exception.
	 */
	public boolean isOtherException;								//Exceptionが発生したときTrue
	public String platform_name;									//プラットフォーム名
	public String platform_top_url;									//プラットフォームのトップページURL

	public String login_keyword;									//ログインページ識別キーワード
	public String use_confirm_msg;									//アカウント管理機能使用確認メッセージ
	/**
	 * Script prefixes to which a quoted credential literal and ";" are appended; they stay empty
	 * until the fetch thread fills them, so a login before then yields a script of the bare
	 * literals only.
	 */
	public String loginJavaScript_mail;								//メールアドレス設定JavaScript
	public String loginJavaScript_pass;								//パスワード設定JavaScript
	public String loginJavaScript_submit;							//ログインボタン押下JavaScript
	/** ログイン中アカウント管理 **/
	int accountCyclicCurrentNumber = 0;
	/**
	 * Restored from the row with LOGINSIGN '1' in the constructor, set by loginAfterProcess and
	 * cleared by logoffAfterProcess.
	 */
	String loginAccountName;										//ログイン中アカウント
	String mailAddress;												//メールアドレス
	/**
	 * Set true after a list tap or accountCyclicLogin; only the constructor sets it back to false
	 * in this class.
	 */
	boolean accountSelect;											//アカウント選択時true

	/** アカウント管理機能使用確認アラートダイアログ **/
	String platformName;										//表示用ゲームプラットフォーム名
	AlertDialog accountManagementUseConfirmAlertDialog;						//アカウント管理機能利用設定確認ダイアログ
	AlertDialog.Builder accountManagementUseConfirmAlertDialogBuilder;		//アカウント管理機能利用設定確認ダイアログ
	
	boolean defaultLogoff; 						//デフォルトログオフ設定タップ時true
	boolean isAccountCyclicLogoff; 				//連続稼動ログオフ設定タップ時true
	/** プログレスダイアログ **/
	ProgressDialog logOffProgressDialog;  		//ログオフ処理のプログレスダイアログ
	ProgressDialog logInProgressDialog;	  		//ログイン処理のプログレスダイアログ

	/* 選択ユーザ情報 */
	int keyNo;
	String accountName;								//選択中アカウント名
	String password;									//パスワード
	/**
	 * "1" excludes the account from cycling and marks it disabled in the list; "0" keeps it
	 * enabled.
	 */
	String unavailable;									//使用停止(0:使用する 1:使用しない）
	/**
	 * Checkbox state held until the registration dialog is confirmed, so cancelling leaves
	 * unavailable unchanged.
	 */
	String wUnavailable;							//使用停止ワーク
	String cookie;										//cookie
	/** ユーザ選択アラートダイアログ **/
	ListView accountSelectListView;
	/**
	 * Replaced with a fresh adapter after each database change; getAccountInf indexes into it, so
	 * it must reflect the current rows.
	 */
	AccountSelectBaseAdapter accountSelectBaseAdapter;		//ユーザ選択用
	AlertDialog accountSelectAlertDialog;					//ユーザ選択アラートダイアログ
	/** ユーザ選択確認アラートダイアログ **/
	AlertDialog.Builder accountSelectConfirmationAlertDialogBuilder;		//ユーザ選択確認アラートダイアログ
	AlertDialog accountSelectConfirmationAlertDialog;						//ユーザ選択確認アラートダイアログ
	AlertDialog accountDeleteConfirmAlertDialog;						//ユーザ削除確認アラートダイアログ
	/** ユーザ登録アラートダイアログ **/
	EditText editAccountName;										//アカウント名
	EditText editMailAddress;										//メールアドレス
	EditText editPassword;											//パスワード
	CheckBox unavailableCheckbox;									//アカウント巡回リスト使用設定チェックボックス
	/**
	 * Collects whether any of the three registration fields was empty.
	 */
	boolean inputError;												//入力エラー時のtrue（false：正常 true：エラー）	
	AlertDialog accountRegistrationAlertDialog;						//ユーザ登録アラートダイアログ

	/* 共有ファイル選択用 */
	ListView settingShareFileSelectListView;
	SettingShareFileSelectBaseAdapter settingShareFileSelectBaseAdapter;		//ユーザ共有ファイル選択用
	AlertDialog settingShareFileSelectAlertDialog;							//ユーザ共有ファイル選択アラートダイアログ
	/**
	 * 0 marks the placeholder row of the file list; real files are numbered from 1.
	 */
	int fileNo;														//共有ファイル番号
	/**
	 * Bare name of the chosen file, joined to the jp.asapps folder path by the import and delete
	 * handlers.
	 */
	String fileName;												//共有ファイル名
	/** ユーザ共有ファイル保存確認アラートダイアログ **/
	AlertDialog.Builder settingShareFileSaveConfirmAlertDialogBuilder;		//ユーザ共有ファイル＿確認アラートダイアログ
	AlertDialog settingShareFileSaveConfirmAlertDialog;						//	ユーザ共有ファイル選択確認アラートダイアログ
	/** ユーザ共有ファイル取り込み確認アラートダイアログ **/
	AlertDialog.Builder settingShareFileImportConfirmAlertDialogBuilder;		//ユーザ共有ファイル＿確認アラートダイアログ
	AlertDialog settingShareFileImportConfirmAlertDialog;						//	ユーザ共有ファイル選択確認アラートダイアログ
	/** ユーザ共有ファイル削除確認アラートダイアログ **/
	AlertDialog.Builder settingShareFileDeleteConfirmAlertDialogBuilder;		//ユーザ共有ファイル削除確認アラートダイアログ
	AlertDialog settingShareFileDeleteConfirmAlertDialog;						//	ユーザ共有ファイル削除認アラートダイアログ

	/**
	 * Set by SettingShareFileSelectBaseAdapter when the storage root exists but cannot be written.
	 */
	boolean isNoSdCard;													//SDカードがセットされていなければtrue
	boolean isLoginError;												//ログインエラーならtrue
	/** データベース **/
	private DatabaseHelper dbhelper;
	/**
	 * Loop bound in getAccountInf and the test for the first key in the save handler; reloaded by
	 * getRegistrationAllNumber.
	 */
	int registrationAllNumber;						//登録数（全件数）
	/**
	 * Count of rows whose unavailable flag is not "1", reloaded by
	 * getRegistrationAvailabilityNumber.
	 */
	int registrationAvailabilityNumber;				//登録数（有効数）
	/** ディスプレイサイズ **/
	private int displayWidth;
	private int displayHeight;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public AccountManagement(Context context,String gamePlatform) {

		//コンテキストの取得
		this.context = context;
		//プラットフォームの取得
		this.gamePlatform = gamePlatform;

		//端末の画面サイズ
		Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// For example a 1080-pixel-wide display gives text fields 1026 pixels wide.
		displayWidth = display.getWidth();   // 幅(pixel)を取得
		displayHeight = display.getHeight(); // 高さ(pixel)を取得
		/** データベース操作オープン **/
		dbhelper = new DatabaseHelper(this.context);			
		/** XMLフラグ初期化 **/
		isGetAccountManagementSetting = false;
		// All three flags start false; the fetch thread started at the end of the constructor
		// changes them.
		isIOException = false;
		isOtherException = false;
		/** XMLから取得した各種情報 **/
		platform_name = "";
		// Empty until the settings XML is parsed.
		platform_top_url = "";
		login_keyword = "";
		use_confirm_msg = "";
		loginJavaScript_mail = "";
		loginJavaScript_pass = "";
		loginJavaScript_submit = "";
		/** アカウント管理初期化 **/
		loginAccountName = "";										//ログイン中アカウント初期化
		mailAddress = "";											//ログイン中アカウント初期化
		accountSelect = false;										//アカウント選択フラグ初期化
		// Main.scriptRun and Main.isManualLogin are static state shared with Main; they are
		// cleared here so a new instance starts with no script pending and in automatic login
		// mode.
		Main.scriptRun = false;										//スクリプト起動フラグ初期化
		defaultLogoff = true; 										//初期値はデフォルトログオフ
		isAccountCyclicLogoff = false; 								//連続稼動ログオフかのtrue/falseを設定（true:連続稼動ログオフ、false：デフォルトログオフ）
		Main.isManualLogin = false;									//通常ログインモード

		/** プラットフォーム名取得 **/
		if(this.gamePlatform.equals(PLATFORM_NAME_MOBAGE)){
			platformName = "mobage";								//プラットフォーム名
		}else if(this.gamePlatform.equals(PLATFORM_NAME_MIXI)){
			platformName = "mixi";									//プラットフォーム名
		}else if(this.gamePlatform.equals(PLATFORM_NAME_DGAME)){
			platformName = "dゲーム";								//プラットフォーム名
		}else if(this.gamePlatform.equals(PLATFORM_NAME_GREE)){
			platformName = "GREE";									//プラットフォーム名
		}else{
			platformName = "裏虎";									//プラットフォーム名（どこのプラットフォームかわからないとき）
		}
		/** 全件数取得 **/
		getRegistrationAllNumber(gamePlatform);
		/** 有効件数取得 **/
		getRegistrationAvailabilityNumber(gamePlatform);
		// Restores the logged-in account from the row marked LOGINSIGN '1'; if several rows carry
		// the mark, the first one returned wins, and with none both strings stay empty.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		try {
			final Cursor cursor = db.rawQuery("select ACCOUNTNAME, MAILADDRESS from ACCOUNTMANAGEMENT where LOGINSIGN = '1' and PRELIMINARYSTRING1 = '" + gamePlatform + "';", null);
			// getString is reached only after getCount confirms a row, since moveToFirst on an
			// empty cursor leaves no readable position.
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				loginAccountName = cursor.getString(0);
				mailAddress = cursor.getString(1);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();

		/**************************************************/
		/* アカウント管理機能使用確認アラートダイアログ作成 **/
		/**************************************************/
		accountManagementUseConfirmAlertDialogBuilder = new AlertDialog.Builder(this.context);
		// Built but shown by no handler in this class; its Yes button opens the account selection
		// dialog.
		accountManagementUseConfirmAlertDialogBuilder.setTitle("アカウント管理機能を使用しますか？");
		accountManagementUseConfirmAlertDialogBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					accountSelectAlertDialog.show();			//ユーザ選択画面（アカウント管理機能を使用）
				}
		});
		// Cancel has no body, so the dialog just closes.
		accountManagementUseConfirmAlertDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
			}
		});

		/********************************/
		/* ログオフプログレスダイアログ **/
		/********************************/
		logOffProgressDialog = new ProgressDialog(this.context);
		logOffProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		logOffProgressDialog.setMessage("ログオフしています。\n暫くお待ち下さい...");
		logOffProgressDialog.setCancelable(true);

		/*******************************/
		/* ログインプログレスダイアログ **/
		/*******************************/
		logInProgressDialog = new ProgressDialog(this.context);
		logInProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		logInProgressDialog.setMessage("ログインしています。\n暫くお待ち下さい...");
		logInProgressDialog.setCancelable(true);

		/* ユーザ選択アラートダイアログ */
		AlertDialog.Builder accountSelectDialogBuilder = new AlertDialog.Builder(this.context);
		// The description text gets id 21 so the list view can be placed below it with a
		// RelativeLayout BELOW rule.
		accountSelectDialogBuilder.setTitle(platformName + "アカウントの選択");
		RelativeLayout accountSelectLayout = new RelativeLayout(this.context);
		TextView accountSelectDescription = new TextView(this.context);
		accountSelectDescription.setText("■ログインする" + platformName + "アカウントを選択してください。\n"
				+ "※登録内容を「変更」「削除」する場合はアカウント名を「長押し」してください。\n"
				+ "※対象のアカウントを一時的に無効にする場合「変更」を行ってください。");
		accountSelectDescription.setTextColor(Color.WHITE);
		accountSelectDescription.setTextSize(12);
		accountSelectDescription.setId(21);
		RelativeLayout.LayoutParams accountSelectDescriptionParams = new RelativeLayout.LayoutParams(WC,WC);
		accountSelectDescriptionParams.setMargins(10, 0, 0, 10);	//左,上,右,下
		accountSelectLayout.addView(accountSelectDescription,accountSelectDescriptionParams);
		accountSelectListView = new ListView(this.context);
		accountSelectBaseAdapter = new AccountSelectBaseAdapter(this.context);
		accountSelectListView.setAdapter(accountSelectBaseAdapter);
		// Tapping an account starts a login: it copies the row into the working fields, refreshes
		// both counts and, unless Main.isLogin reports an active session, builds and runs the
		// login script.
		accountSelectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//各要素の取得
				Account account = (Account) accountSelectBaseAdapter.getItem(position);
				// All fields are copied before the keyNo test, so tapping the placeholder row also
				// replaces them with its hint texts and empty strings.
				keyNo = account.getKeyNo();
				accountName = account.getName();
				mailAddress = account.getMailAdd();
				password = account.getPassword();
				unavailable = account.getUnavailable();
				cookie = account.getCookie();

				// keyNo 0 is the placeholder row that AccountSelectBaseAdapter adds when the
				// platform has no accounts.
				if(keyNo == 0){
					//未登録表示の行は何もしない
				}else{
					//全件数更新
					getRegistrationAllNumber(gamePlatform);
					//有効件数更新
					getRegistrationAvailabilityNumber(gamePlatform);
					//ログイン中チェック
					if(Main.isLogin){
						//通知
						Toast.makeText(context, "ログオフ中です。\n暫くお待ち下さい...", Toast.LENGTH_LONG).show();	
					}else{
						//プログレスダイアログを表示
						logInProgressDialog.show();

						/** ほかプラットフォーム共通JavaScript **/
					    Main.loginJavaScript = "javascript:";
					    // Each credential goes through jsString; for example an address a'b
					    // becomes 'a\'b' after the mail prefix, so a quote in the value cannot end
					    // the literal.
					    Main.loginJavaScript += loginJavaScript_mail + jsString(mailAddress) + ";";
					    Main.loginJavaScript += loginJavaScript_pass + jsString(password) + ";";
					    //mobage・mixiは画像の数値を入力し、ログインボタンをユーザがタップする
						if (gamePlatform.equals(PLATFORM_NAME_MOBAGE) || gamePlatform.equals(PLATFORM_NAME_MIXI)) {
						    //プログレスダイアログを非表示
							logInProgressDialog.dismiss();
						    //手動ログインモード
						    Main.isManualLogin = true;	
							//通知
							Toast.makeText(context, "画像の数値を入力してログインしてください。", Toast.LENGTH_LONG).show();	
						//dゲーム以外の時、JavaScriptにログインボタンタップを設定
					    } else {
					        // The DGAME key is also left for the user to submit; manual mode is
					        // set so Main shows its footer.
					        if (gamePlatform.equals(PLATFORM_NAME_DGAME)) {
			       			    //プログレスダイアログを非表示
								logInProgressDialog.dismiss();
					        	//手動ログインモード（フッター表示のため）
					        	Main.isManualLogin = true;		
								//通知
								Toast.makeText(context, "「ログイン」ボタンを押下してログインしてください。", Toast.LENGTH_LONG).show();	
					        } else {
						    	// Every other platform appends the submit snippet, so the script
						    	// fills and sends the form in one run.
						    	Main.loginJavaScript += loginJavaScript_submit;
					        }
					    }
						//ログイン実行
				   		accountSelect = true;			//ユーザ選択完了
				   		Main.scriptRun = true;			//JavaScript起動
				   		Main.scriptRun();				//JavaScript実行
				
				       accountSelectAlertDialog.dismiss();	    //アラートダイアログを非表示
					}
				}
			}
		});

		//ユーザ選択リスト長押し時の処理
		accountSelectListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            // Long press opens the Change/Delete choice for the account; the checkbox is set here
            // from the stored flag because the Change button only refills the three text fields.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	//各要素の取得
            	Account account = (Account) accountSelectBaseAdapter.getItem(position);
				keyNo = account.getKeyNo();
				accountName = account.getName();
				mailAddress = account.getMailAdd();
				password = account.getPassword();
				unavailable = account.getUnavailable();
				// wUnavailable starts equal to the stored flag so confirming without touching the
				// checkbox keeps it.
				wUnavailable = unavailable;
				// The placeholder row has an empty flag, which falls to the unchecked branch.
				if(unavailable.equals("1")){
					//使用停止設定
					unavailableCheckbox.setChecked(true);
				}else{
					//使用停止していない
					unavailableCheckbox.setChecked(false);
				}
				cookie = account.getCookie();

				if(keyNo == 0){
					//未登録表示の行は何もしない
				}else{
					// The shared builder gets this account's name as message and a new dialog is
					// created each time, so the text always matches the row pressed.
					accountSelectConfirmationAlertDialogBuilder.setMessage(accountName + "さんのアカウント");
					accountSelectConfirmationAlertDialog = accountSelectConfirmationAlertDialogBuilder.create();
					accountSelectConfirmationAlertDialog.show();
					accountSelectAlertDialog.dismiss();	    //アラートダイアログを非表示
				}
                return false;
            }
        });

		accountSelectListView.setId(22);
		RelativeLayout.LayoutParams accountSelectListParams = new RelativeLayout.LayoutParams(WC,WC);
		// Places the list below the description (id 21) with no margins.
		accountSelectListParams.addRule(RelativeLayout.BELOW, 21);
		accountSelectListParams.setMargins(0, 0, 0, 0);	//左,上,右,下
		accountSelectLayout.addView(accountSelectListView ,accountSelectListParams);
		accountSelectDialogBuilder.setView(accountSelectLayout);
		// New registration clears the working fields and sets keyNo 0, which the save handler
		// reads as an insert.
		accountSelectDialogBuilder.setPositiveButton("新規登録",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					keyNo = 0;
					accountName = "";
					mailAddress = "";
					password = "";
					// New accounts start enabled, so the checkbox is unchecked.
					unavailable = "0";
					wUnavailable = unavailable;

					editAccountName.setText(accountName);
					editMailAddress.setText(mailAddress);
					editPassword.setText(password);
					if(unavailable.equals("1")){
						//使用停止設定
						unavailableCheckbox.setChecked(true);
					}else{
						//使用停止していない
						unavailableCheckbox.setChecked(false);
					}
					cookie = "";
					
					accountRegistrationAlertDialog.show();
				}
		});
		// Opens the shared-file dialog for saving or importing account data.
		accountSelectDialogBuilder.setNeutralButton("共有",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingShareFileSelectAlertDialog.show();		//設定情報取込用
				}
		});
		// Re-shows the selection dialog after the button closes it, so the list stays on screen.
		accountSelectDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountSelectAlertDialog.show();
			}
		});
		accountSelectAlertDialog = accountSelectDialogBuilder.create();

		/********************************************/
		/* ユーザ確認ユーザ選択アラートダイアログ **/
		/********************************************/
		accountSelectConfirmationAlertDialogBuilder = new AlertDialog.Builder(this.context);
		// Message is filled per account by the long-press handler before each dialog is created.
		accountSelectConfirmationAlertDialogBuilder.setTitle("選択してください");
		accountSelectConfirmationAlertDialogBuilder.setPositiveButton("変更",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Refills the form from the working fields; keyNo keeps the account's key so
					// the save handler updates instead of inserting.
					editAccountName.setText(accountName);
					editMailAddress.setText(mailAddress);
					editPassword.setText(password);
					// Resets the pending checkbox value to the stored flag before the form opens.
					wUnavailable = unavailable;
					accountRegistrationAlertDialog.show();
			}
		});
		accountSelectConfirmationAlertDialogBuilder.setNeutralButton("削除",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountDeleteConfirmAlertDialog.show();
			}
		});
		// Returns to the account list without changes.
		accountSelectConfirmationAlertDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountSelectAlertDialog.show();
			}
		});

		/****************************************/
		/* ユーザ削除確認アラートダイアログ **/
		/****************************************/
		AlertDialog.Builder accountDeleteConfirmDialogBuilder = new AlertDialog.Builder(this.context);
		accountDeleteConfirmDialogBuilder.setTitle("削除してもよろしいですか？");
		accountDeleteConfirmDialogBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Deletes the one row matching keyNo and this platform inside a transaction;
					// on failure the exception is logged and endTransaction rolls back.
					SQLiteDatabase db = dbhelper.getReadableDatabase();
					db.beginTransaction();
					try{
						db.delete(dbhelper.ACCOUNTMANAGEMENT, dbhelper.KEYNUMBER + " = " + keyNo + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
						db.setTransactionSuccessful();
					}catch(Exception e){
						Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
					}finally{
						db.endTransaction();
						db.close();
					}

					//アカウント選択リストの全件数更新
					accountSelectBaseAdapter = new AccountSelectBaseAdapter(context);	//ユーザ選択用
					accountSelectListView.setAdapter(accountSelectBaseAdapter);
					accountSelectAlertDialog.show();			//ユーザ選択画面
				}
		});
		accountDeleteConfirmDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountSelectAlertDialog.show();
			}
		});
		accountDeleteConfirmAlertDialog = accountDeleteConfirmDialogBuilder.create();

		/*******************************/
		/* ユーザ登録アラートダイアログ **/
		/*******************************/
		AlertDialog.Builder accountRegistrationDialogBuilder = new AlertDialog.Builder(this.context);
		// Form fields are stacked by giving each view an id (1 to 7) and placing the next one
		// BELOW the previous id.
		accountRegistrationDialogBuilder.setTitle(platformName + "アカウントの登録・変更");
		RelativeLayout accountRegistrationLayout = new RelativeLayout(this.context);

		TextView accountNameLabel = new TextView(this.context);
		accountNameLabel.setText("■アカウント名");
		accountNameLabel.setTextColor(Color.WHITE);
		accountNameLabel.setId(1);
		RelativeLayout.LayoutParams accountNameLabelParams = new RelativeLayout.LayoutParams(WC,WC);
		accountNameLabelParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(accountNameLabel, accountNameLabelParams);

		editAccountName = new EditText(this.context);
		editAccountName.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		editAccountName.setWidth((int)(displayWidth*0.95));   // 幅設定
		editAccountName.setId(2);
		editAccountName.setText(accountName);
		RelativeLayout.LayoutParams editAccountNameParams = new RelativeLayout.LayoutParams(WC,WC);
		editAccountNameParams.addRule(RelativeLayout.BELOW, 1);
		editAccountNameParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(editAccountName, editAccountNameParams);

		TextView mailAddressLabel = new TextView(this.context);
		// For the DGAME key only the label changes; the value is still stored in MAILADDRESS.
		if(gamePlatform.equals(PLATFORM_NAME_DGAME)){
			mailAddressLabel.setText("■docomo ID");		//docomo IDのみフォーム名変更
		}else{
			mailAddressLabel.setText("■メールアドレス");
		}
		mailAddressLabel.setTextColor(Color.WHITE);
		mailAddressLabel.setId(3);
		RelativeLayout.LayoutParams mailAddressLabelParams = new RelativeLayout.LayoutParams(WC,WC);
		mailAddressLabelParams.addRule(RelativeLayout.BELOW, 2);
		mailAddressLabelParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(mailAddressLabel, mailAddressLabelParams);

		editMailAddress = new EditText(this.context);
		editMailAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editMailAddress.setWidth((int)(displayWidth*0.95));   // 幅設定
		editMailAddress.setId(4);
		editMailAddress.setText(mailAddress);
		RelativeLayout.LayoutParams editMailAddressParams = new RelativeLayout.LayoutParams(WC,WC);
		editMailAddressParams.addRule(RelativeLayout.BELOW, 3);
		editMailAddressParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(editMailAddress, editMailAddressParams);

		TextView passwordLabel = new TextView(this.context);
		passwordLabel.setText("■パスワード");
		passwordLabel.setTextColor(Color.WHITE);
		passwordLabel.setId(5);
		RelativeLayout.LayoutParams passwordLabelParams = new RelativeLayout.LayoutParams(WC,WC);
		passwordLabelParams.addRule(RelativeLayout.BELOW, 4);
		passwordLabelParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(passwordLabel, passwordLabelParams);

		editPassword = new EditText(this.context);
		// Password variation masks the typed characters.
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editPassword.setWidth((int)(displayWidth*0.95));   // 幅設定
		editPassword.setId(6);
		editPassword.setText(password);
		RelativeLayout.LayoutParams editPasswordParams = new RelativeLayout.LayoutParams(WC,WC);
		editPasswordParams.addRule(RelativeLayout.BELOW, 5);
		editPasswordParams.setMargins(10, 0, 0, 0);	//左,上,右,下
		accountRegistrationLayout.addView(editPassword, editPasswordParams);

		unavailableCheckbox = new CheckBox(this.context);
		unavailableCheckbox.setId(7);
		unavailableCheckbox.setText("アカウント巡回を一時的に無効");
		// Only the pending value wUnavailable changes here; unavailable is updated when the form
		// is confirmed.
		unavailableCheckbox.setOnClickListener(new View.OnClickListener() {

			// チェックボックスがクリックされた時に呼ばれる
			@Override
			public void onClick(View v) {

				// CheckBox チェック時の処理
				if( ((CheckBox)v).isChecked() ) {
					//使用停止ワーク
					wUnavailable = "1";
				// CheckBox = OFF
				} else {
					wUnavailable = "0";
				}
			}
		});
		RelativeLayout.LayoutParams unavailableCheckboxParams = new RelativeLayout.LayoutParams(WC,WC);
		unavailableCheckboxParams.addRule(RelativeLayout.BELOW, 6);
		unavailableCheckboxParams.setMargins(10, 0, 0, 10);	//左,上,右,下
		accountRegistrationLayout.addView(unavailableCheckbox, unavailableCheckboxParams);
		// The form sits in a ScrollView so it can scroll when taller than the dialog.
		ScrollView accountRegistrationScrollView = new ScrollView(this.context);
		accountRegistrationScrollView.addView(accountRegistrationLayout);
		accountRegistrationDialogBuilder.setView(accountRegistrationScrollView);
		// Validates, picks a key, writes the row in one transaction, reports the outcome and
		// reopens the refreshed account list.
		accountRegistrationDialogBuilder.setPositiveButton("決定",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//エラーフラグ初期化
					inputError = false;
					//新アカウント名の取得
					String nAccountName = editAccountName.getText().toString();
					if(nAccountName != null){
						if(nAccountName.length() == 0){
							inputError = true;			//エラー	
							//通知
							Toast.makeText(context, "アカウント名は必ず入力してください。", Toast.LENGTH_LONG).show();	
						}
					}
					//新メールアドレスの取得
					String nMailAddress = editMailAddress.getText().toString();
					if(nMailAddress != null){
						if(nMailAddress.length() == 0){
							inputError = true;			//エラー	
							//通知
							Toast.makeText(context, "メールアドレスは必ず入力してください。", Toast.LENGTH_LONG).show();	
						}
					}
					//新パスワードの取得
					String nPassword = editPassword.getText().toString();
					if(nPassword != null){
						if(nPassword.length() == 0){
							inputError = true;			//エラー	
							//通知
							Toast.makeText(context, "パスワードは必ず入力してください。", Toast.LENGTH_LONG).show();	
						}
					}

					// Nothing is stored and the list is not reopened while any field is empty.
					if(!inputError){

						accountName = nAccountName;
						mailAddress = nMailAddress;
						password = nPassword;
						unavailable = wUnavailable;
						
						//データベース接続
						SQLiteDatabase db = dbhelper.getReadableDatabase();
						// Key choice: an edit reuses keyNo; a new account gets 1 when the platform
						// has none, else the platform's highest key plus one, so keys 1, 2 and 5
						// lead to 6.
						try {
							int wKey = 0;
							if(keyNo == 0){
								if(registrationAllNumber == 0){
									//初アカウント
									wKey = 1;
								}
								else{
									try {
										// max() always yields one row, so getInt(0) is read
										// without a count check.
										final Cursor cursor = db.rawQuery("select max(" + dbhelper.KEYNUMBER + ") from " + dbhelper.ACCOUNTMANAGEMENT + " where " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
										cursor.moveToFirst();
										wKey = cursor.getInt(0) + 1;
										cursor.close();
									} catch (SQLException e) {
										Log.e("ERROR", "xxx SQLException:" + e.toString());
									}
								}
							}else{
								wKey = keyNo;
							}
							// Milliseconds since the epoch, stored as the update time.
							Long tsLong = System.currentTimeMillis();

							// Skeleton row with 21 values in table column order: key, three empty
							// texts, login sign '0', time 0, platform, unavailable '0', three
							// empty texts and ten numeric zeros; the update below then fills the
							// real fields.
							String insertSql = "insert into " + dbhelper.ACCOUNTMANAGEMENT + " values (" +
									wKey + ", '', '', '', '0', 0, '" + gamePlatform + "', '0', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
							// Adds one to the cached count whether a row is inserted or updated;
							// getRegistrationAllNumber reloads the exact figure.
							registrationAllNumber++;
							ContentValues values = new ContentValues();
							values.put(dbhelper.ACCOUNTNAME, accountName);
							values.put(dbhelper.MAILADDRESS, mailAddress);
							values.put(dbhelper.PASSWORD, password);
							values.put(dbhelper.PRELIMINARYSTRING2, unavailable);
							values.put(dbhelper.PRELIMINARYSTRING3, "");
							values.put(dbhelper.UPDATETIME,tsLong);		//更新時間
							boolean isStored = false;
							db.beginTransaction();
							try{
								// Insert and update share one transaction, so a new account is
								// either stored complete or not at all.
								if(keyNo == 0){
									db.execSQL(insertSql);
								}
								// Matches on key and platform, so the same key number may exist
								// for other platforms.
								db.update(dbhelper.ACCOUNTMANAGEMENT, values, dbhelper.KEYNUMBER + " = " + wKey + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
								db.setTransactionSuccessful();
								isStored = true;
							}catch(Exception e){
								Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
							}finally{
								db.endTransaction();
							}
							// isStored is true only after setTransactionSuccessful, which picks
							// the failure toast over the insert or change toast.
							if(!isStored){
								//通知
								Toast.makeText(context, "登録できませんでした。", Toast.LENGTH_LONG).show();
							}else if(keyNo == 0){
								//通知
								Toast.makeText(context, "アカウントを登録しました。", Toast.LENGTH_LONG).show();
							}else{
								//通知
								Toast.makeText(context, "登録内容を変更しました。", Toast.LENGTH_LONG).show();	
							}
						} catch (SQLException e) {
							Log.e("ERROR", "xxx SQLException:" + e.toString());
						}
						// The adapter is rebuilt after closing the database so the list shows the
						// saved row.
						db.close();

						//アカウント選択リストの全件数更新
						accountSelectBaseAdapter = new AccountSelectBaseAdapter(context);	//ユーザ選択用
						accountSelectListView.setAdapter(accountSelectBaseAdapter);
						accountSelectAlertDialog.show();			//ユーザ選択画面
					}
				}
		});
		// Cancel discards the form; unavailable keeps its stored value.
		accountRegistrationDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountSelectAlertDialog.show();
			}
		});
		accountRegistrationAlertDialog = accountRegistrationDialogBuilder.create();

		/***********************************************/
		/* ユーザ共有ファイル選択アラートダイアログ **/
		/***********************************************/
		AlertDialog.Builder settingShareFileSelectDialogBuilder = new AlertDialog.Builder(this.context);
		// The description text (id 31) sits above the file list (id 32) in the same way as the
		// account dialog.
		settingShareFileSelectDialogBuilder.setTitle("アカウント情報の共有");
		RelativeLayout settingShareFileSelectLayout = new RelativeLayout(this.context);
		TextView settingShareFileDescription = new TextView(this.context);
		settingShareFileDescription.setText("■保存したアカウント情報は他のアプリと共有できます。\n"
				+ "※ファイル名を選択してデータを取り込みます。\n"
				+ "※ファイル名「長押し」でデータを削除します。\n"
				+ "※データはmmt/sdcard/jp.asappsに暗号化せず保存されます。データの取り扱いにご注意ください。"
		);
		settingShareFileDescription.setTextColor(Color.WHITE);
		settingShareFileDescription.setTextSize(12);
		settingShareFileDescription.setId(31);
		RelativeLayout.LayoutParams settingShareFileDescriptionParams = new RelativeLayout.LayoutParams(WC,WC);
		settingShareFileDescriptionParams.setMargins(10, 0, 0, 10);	//左,上,右,下
		settingShareFileSelectLayout.addView(settingShareFileDescription,settingShareFileDescriptionParams);
		settingShareFileSelectListView = new ListView(this.context);
		settingShareFileSelectBaseAdapter = new SettingShareFileSelectBaseAdapter(this.context);
		settingShareFileSelectListView.setAdapter(settingShareFileSelectBaseAdapter);
		settingShareFileSelectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//各要素の取得
				SettingShareFile settingShareFile = (SettingShareFile) settingShareFileSelectBaseAdapter.getItem(position);
				// Rows with fileNo 0 are the no-storage or no-files placeholders and do nothing.
				fileNo = settingShareFile.getFileNo();
				fileName = settingShareFile.getFileName();

				if(fileNo == 0){
					//ファイルなし表示の行は何もしない
				}else{
					// The shared builder is given the chosen name before a new confirm dialog is
					// created.
					settingShareFileImportConfirmAlertDialogBuilder.setMessage("現在のアカウント情報を削除後、「" + fileName + "」からアカウント情報を取り込みます。よろしいですか？");
					settingShareFileImportConfirmAlertDialog = settingShareFileImportConfirmAlertDialogBuilder.create();
					settingShareFileImportConfirmAlertDialog.show();
					settingShareFileSelectAlertDialog.dismiss();	    //アラートダイアログを非表示
				}
			}
		});
		// Long press on a file asks to delete it; the placeholder rows are ignored.
		settingShareFileSelectListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	//各要素の取得
            	SettingShareFile settingShareFile = (SettingShareFile) settingShareFileSelectBaseAdapter.getItem(position);
            	fileNo = settingShareFile.getFileNo();
				fileName = settingShareFile.getFileName();

				if(fileNo == 0){
					//ファイルなし表示の行は何もしない
				}else{
					settingShareFileDeleteConfirmAlertDialogBuilder.setMessage("「" + fileName + "」を削除します。よろしいですか？");
					settingShareFileDeleteConfirmAlertDialog = settingShareFileDeleteConfirmAlertDialogBuilder.create();
					settingShareFileDeleteConfirmAlertDialog.show();
					settingShareFileSelectAlertDialog.dismiss();	    //アラートダイアログを非表示
				}
                return false;
            }
        });
		settingShareFileSelectListView.setId(32);
		RelativeLayout.LayoutParams settingShareFileSelectListParams = new RelativeLayout.LayoutParams(WC,WC);
		settingShareFileSelectListParams.addRule(RelativeLayout.BELOW, 31);
		settingShareFileSelectListParams.setMargins(0, 0, 0, 0);	//左,上,右,下
		settingShareFileSelectLayout.addView(settingShareFileSelectListView ,settingShareFileSelectListParams);
		settingShareFileSelectDialogBuilder.setView(settingShareFileSelectLayout);
		// Save asks for confirmation before writing the table to a new file.
		settingShareFileSelectDialogBuilder.setPositiveButton("保存",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingShareFileSaveConfirmAlertDialogBuilder.setMessage("アカウント情報を保存します。\nよろしいですか？");
					settingShareFileSaveConfirmAlertDialog = settingShareFileSaveConfirmAlertDialogBuilder.create();
					settingShareFileSaveConfirmAlertDialog.show();
					settingShareFileSelectAlertDialog.dismiss();			//	ユーザ共有ファイル選択アラートを非表示
				}
		});
		settingShareFileSelectDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accountSelectAlertDialog.show();
			}
		});
		settingShareFileSelectAlertDialog = settingShareFileSelectDialogBuilder.create();

		/******************************************************/
		/* ユーザ共有ファイル保存確認アラートダイアログ **/
		/******************************************************/
		settingShareFileSaveConfirmAlertDialogBuilder = new AlertDialog.Builder(this.context);
		settingShareFileSaveConfirmAlertDialogBuilder.setTitle("確認");
		settingShareFileSaveConfirmAlertDialogBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				// Reads every row of the table, for all platforms, and writes one comma-separated
				// line of 21 fields per row, in column order, to a time-named .txt file in the
				// jp.asapps folder, then reopens the refreshed file list.
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					//データベース接続
					SQLiteDatabase db = dbhelper.getReadableDatabase();
					//アカウント情報取得
					try {

						//ACCOUNTMANAGEMENTテーブル参照
						final Cursor cursor = db.rawQuery("select "
								+ dbhelper.KEYNUMBER + "," + dbhelper.ACCOUNTNAME + ","
								+ dbhelper.MAILADDRESS + "," + dbhelper.PASSWORD + ","
								+ dbhelper.LOGINSIGN + "," + dbhelper.UPDATETIME + ","
								+ dbhelper.PRELIMINARYSTRING1 + ","
								+ dbhelper.PRELIMINARYSTRING2 + ","
								+ dbhelper.PRELIMINARYSTRING3 + ","
								+ dbhelper.PRELIMINARYSTRING4 + ","
								+ dbhelper.PRELIMINARYSTRING5 + ","
								+ dbhelper.PRELIMINARYINT1 + "," 
								+ dbhelper.PRELIMINARYINT2 + ","
								+ dbhelper.PRELIMINARYINT3 + ","
								+ dbhelper.PRELIMINARYINT4 + ","
								+ dbhelper.PRELIMINARYINT5 + ","
								+ dbhelper.PRELIMINARYREAL1 + ","
								+ dbhelper.PRELIMINARYREAL2 + ","
								+ dbhelper.PRELIMINARYREAL3 + ","
								+ dbhelper.PRELIMINARYREAL4 + ","
								+ dbhelper.PRELIMINARYREAL5
								+ " from " + dbhelper.ACCOUNTMANAGEMENT + ";", null);
						// With no rows a toast is shown and no file is created; otherwise the loop
						// runs getCount times, stepping the cursor after each line.
						cursor.moveToFirst();
						if(cursor.getCount() == 0){
							Toast.makeText(context, "アカウントが未登録です。\n保存できません。", Toast.LENGTH_LONG).show();
						}else{
							//取得データ格納用
							String getRecString;

							//ファイル名用の日時
							Date date = new Date();
							//日時フォーマット
							SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd_HHmmss");

							//パス・フォルダの取得
							String sdcardPath = "";
							try {
								// If the canonical path cannot be read, sdcardPath stays empty and
								// the file path starts at File.separator alone.
								sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator + "jp.asapps";
							} catch (IOException e) {
								Log.e("ERROR", "xxx IOException:" + e.toString());
							}

							//フォルダが存在しなければ、作る。
							File folder = new File(sdcardPath);
							// mkdir creates only the last folder level and its result is not
							// checked.
							if (!folder.exists()){
								folder.mkdir();
							}

							// ファイル名作成
							String filePath = sdcardPath + File.separator + simpleDateFormat2.format(date) + ".txt";
							Log.d("保存", "xxx filePath=" + filePath);

							//ファイルを開く
							PrintWriter outListPrintWriter = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));

							//ファイルに書き込み（1レコード1行のカンマ区切り）
							for(int fI = 0;fI <= cursor.getCount() - 1;fI++){
								// Columns 0, 5 and 11 to 15 are read as ints and 16 to 20 as
								// floats; float fields are written in the form 0.0, which
								// Double.valueOf reads back on import.
								getRecString = cursor.getInt(0) + ",";
								getRecString = getRecString + cursor.getString(1) + ",";
								getRecString = getRecString + cursor.getString(2) + ",";
								getRecString = getRecString + cursor.getString(3) + ",";
								getRecString = getRecString + cursor.getString(4) + ",";
								getRecString = getRecString + cursor.getInt(5) + ",";
								getRecString = getRecString + cursor.getString(6) + ",";
								getRecString = getRecString + cursor.getString(7) + ",";
								getRecString = getRecString + cursor.getString(8) + ",";
								getRecString = getRecString + cursor.getString(9) + ",";
								getRecString = getRecString + cursor.getString(10) + ",";
								getRecString = getRecString + cursor.getInt(11) + ",";
								getRecString = getRecString + cursor.getInt(12) + ",";
								getRecString = getRecString + cursor.getInt(13) + ",";
								getRecString = getRecString + cursor.getInt(14) + ",";
								getRecString = getRecString + cursor.getInt(15) + ",";
								getRecString = getRecString + cursor.getFloat(16) + ",";
								getRecString = getRecString + cursor.getFloat(17) + ",";
								getRecString = getRecString + cursor.getFloat(18) + ",";
								getRecString = getRecString + cursor.getFloat(19) + ",";
								getRecString = getRecString + cursor.getFloat(20);
								//ファイル書き込み
								outListPrintWriter.println(getRecString);
								Log.d("保存", "xxx keyNumber=" + cursor.getInt(0));

								//次の行を読み込み
								cursor.moveToNext();
							}
							//書き込みを確定
							outListPrintWriter.flush();
							//ファイルを閉じる
							outListPrintWriter.close();
							//通知
							Toast.makeText(context, cursor.getCount() + "件保存しました。\nファイル名：" + simpleDateFormat2.format(date) + ".txt", Toast.LENGTH_LONG).show();	
						}
						cursor.close();
					} catch (SQLException e) {
						Log.e("ERROR", "xxx SQLException:" + e.toString());
					} catch (IOException e) {
						Log.e("ERROR", "xxx IOException:" + e.toString());
					}
					db.close();

					//共有ファイル一覧更新
					settingShareFileSelectBaseAdapter = new SettingShareFileSelectBaseAdapter(context);
					settingShareFileSelectListView.setAdapter(settingShareFileSelectBaseAdapter);
					settingShareFileSelectAlertDialog.show();			//データ取込選択アラートを表示
				}
			}
		);
		settingShareFileSaveConfirmAlertDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingShareFileSelectAlertDialog.show();			//	ユーザ共有ファイル選択アラートを表示
			}
		});
		settingShareFileSaveConfirmAlertDialog = settingShareFileSaveConfirmAlertDialogBuilder.create();

		/******************************************************/
		/* 共有ファイル取り込み確認アラートダイアログ **/
		/******************************************************/
		settingShareFileImportConfirmAlertDialogBuilder = new AlertDialog.Builder(this.context);
		// Message is set by the file-tap handler before the dialog is created.
		settingShareFileImportConfirmAlertDialogBuilder.setTitle("確認");
		settingShareFileImportConfirmAlertDialogBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				// Replaces the whole table with the chosen file's contents: every existing row, of
				// all platforms, is deleted and each line is inserted in one transaction, which
				// commits only when the whole file is read without error.
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					//パス・フォルダの取得
					String sdcardPath = "";
					try {
						sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator + "jp.asapps";
					} catch (IOException e) {
						Log.e("ERROR", "xxx IOException:" + e.toString());
					}

					//ファイルを開く
					String filePath = sdcardPath + File.separator + fileName;
					FileReader outListFileReader = null;
					try {
						// A missing file is logged and the handler returns before the database is
						// opened, leaving all rows untouched.
						outListFileReader = new FileReader(filePath);
					} catch (FileNotFoundException e) {
						Log.e("ERROR", "xxx FileNotFoundException:" + e.toString());
						return;
					}
					//ファイルポインタ取得
					BufferedReader br = new BufferedReader(outListFileReader);
					//SQL編集
					String insertSql = "insert into " + dbhelper.ACCOUNTMANAGEMENT + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

					//データベース接続
					SQLiteDatabase db = dbhelper.getReadableDatabase();

					//既存データを全件削除
					db.beginTransaction();
					// An empty where clause makes SQLiteDatabase.delete remove all rows; it runs
					// inside the open transaction so a later failure restores them.
					try{
						db.delete(dbhelper.ACCOUNTMANAGEMENT, "", null);
					}catch(Exception e){
						Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
					}
					int inCount = 0;
					//取得データ格納用
					String getRecString;
					String strArray[];
					Object bindArgs[];

					// The reader is closed when this block ends, whether the loop finishes or
					// throws.
					try (br) {
						//ファイルを読み込み
						while ((getRecString = br.readLine()) != null) {
							// split drops only trailing empty strings; since each line ends with
							// numeric fields, empty text fields in the middle keep their positions
							// and a line still yields 21 parts.
							strArray = getRecString.split(",");
							//SQL編集
							bindArgs = new Object[] {
								Long.valueOf(strArray[0].trim()),		//"keyNumber
								strArray[1],							//"accountName
								strArray[2],							//"mailAddress
								strArray[3],							//"password
								strArray[4],							//"loginSign
								Long.valueOf(strArray[5].trim()),		//"updateTime
								strArray[6],							//"preliminaryString1(platform)
								strArray[7],							//"preliminaryString2(unavailable)
								strArray[8],							//"preliminaryString3(cookie)
								strArray[9],							//"preliminaryString4
								strArray[10],							//"preliminaryString5
								Long.valueOf(strArray[11].trim()),		//"preliminaryInt1(completionSign)
								Long.valueOf(strArray[12].trim()),		//"preliminaryInt2
								Long.valueOf(strArray[13].trim()),		//"preliminaryInt3
								Long.valueOf(strArray[14].trim()),		//"preliminaryInt4
								Long.valueOf(strArray[15].trim()),		//"preliminaryInt5
								Double.valueOf(strArray[16].trim()),	//"preliminaryReal1
								Double.valueOf(strArray[17].trim()),	//"preliminaryReal2
								Double.valueOf(strArray[18].trim()),	//"preliminaryReal3
								Double.valueOf(strArray[19].trim()),	//"preliminaryReal4
								Double.valueOf(strArray[20].trim())		//"preliminaryReal5
							};

							// Bound arguments carry the values, so quotes in names or passwords
							// need no escaping here.
							db.execSQL(insertSql, bindArgs);
							inCount++;
						}
						//全行を登録できたときだけ確定（失敗時は削除も取り消す）
						db.setTransactionSuccessful();

						//通知
						Toast.makeText(context,inCount + "件のデータを登録しました。", Toast.LENGTH_LONG).show();
					} catch (SQLException e) {
						// Any of these failures skips setTransactionSuccessful, so endTransaction
						// below rolls back both the inserts so far and the delete.
						Log.e("ERROR", "xxx SQLException:" + e.toString());
					} catch (NumberFormatException e) {
						Log.e("ERROR", "xxx NumberFormatException:" + e.toString());
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e("ERROR", "xxx ArrayIndexOutOfBoundsException:" + e.toString());
					} catch (IOException e) {
						Log.e("ERROR", "xxx IOException:" + e.toString());
					}
					// Commits when the whole file was read, otherwise rolls back; runs on every
					// path after the delete.
					db.endTransaction();
					db.close();

					//アカウント選択リストの全件数更新
					accountSelectBaseAdapter = new AccountSelectBaseAdapter(context);	//ユーザ選択用
					accountSelectListView.setAdapter(accountSelectBaseAdapter);
					accountSelectAlertDialog.show();			//ユーザ選択画面

				}
		});
		settingShareFileImportConfirmAlertDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Returns to the file list without importing.
					settingShareFileSelectAlertDialog.show();
			}
		});
		settingShareFileImportConfirmAlertDialog = settingShareFileImportConfirmAlertDialogBuilder.create();

		/*******************************************************/
		/* 共有ファイル削除確認アラートダイアログ **/
		/*******************************************************/
		settingShareFileDeleteConfirmAlertDialogBuilder = new AlertDialog.Builder(this.context);
		settingShareFileDeleteConfirmAlertDialogBuilder.setTitle("確認");
		settingShareFileDeleteConfirmAlertDialogBuilder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				// Deletes the chosen file from the jp.asapps folder if present and relists the
				// folder.
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					//パス・フォルダの取得
					String sdcardPath = "";
					try {
						sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator + "jp.asapps";
					} catch (IOException e) {
						Log.e("ERROR", "xxx IOException:" + e.toString());
					}

					String filePath = sdcardPath + File.separator + fileName;
					File file = new File(filePath);
					// The result of delete is not checked; the refreshed list shows whether the
					// file is gone.
					if (file.exists()) {
						file.delete();
					}

					//共有ファイル一覧更新
					settingShareFileSelectBaseAdapter = new SettingShareFileSelectBaseAdapter(context);
					settingShareFileSelectListView.setAdapter(settingShareFileSelectBaseAdapter);
					settingShareFileSelectAlertDialog.show();			//データ取込選択アラートを表示
				}
			}
		);
		settingShareFileDeleteConfirmAlertDialogBuilder.setNegativeButton("キャンセル",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingShareFileSelectAlertDialog.show();			//	ユーザ共有ファイル選択アラートを表示
			}
		});
		// After the last dialog is created the settings fetch starts on a new thread, so the
		// constructor returns before the XML fields are filled.
		settingShareFileDeleteConfirmAlertDialog = settingShareFileDeleteConfirmAlertDialogBuilder.create();
		//XMLの取得
		new Thread(xmlPullParserRunnable).start();
	}

	/******************/
	/* 補助プログラム　 */
	/******************/	
	
	/**
	 * ユーザ登録数取得
	 */
	public void getRegistrationAllNumber(String platform){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//ユーザ情報取得
		try {
			//ACCOUNTMANAGEMENTテーブル参照
			final Cursor cursor = db.rawQuery("select count(*) from " + dbhelper.ACCOUNTMANAGEMENT + " where " + dbhelper.PRELIMINARYSTRING1 + " = '" + platform + "';", null);
			// count(*) always returns one row, so getInt(0) yields 0 for a platform with no
			// accounts; on SQLException the field keeps its previous value.
			cursor.moveToFirst();
			registrationAllNumber = cursor.getInt(0);
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}
	
	/**
	 * 有効ユーザ数取得
	 */
	public void getRegistrationAvailabilityNumber(String platform){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//ユーザ情報取得
		try {
			//ACCOUNTMANAGEMENTテーブル参照
			final Cursor cursor = db.rawQuery("select count(*) from " + dbhelper.ACCOUNTMANAGEMENT + " where " + dbhelper.PRELIMINARYSTRING1 + " = '" + platform + "' and case when nullif(" + dbhelper.PRELIMINARYSTRING2 + ",'0') = '1' then '1' else '0' end = '0';", null);
			// The CASE maps '1' to '1' and everything else, including '0', '' and NULL, to '0',
			// and only '0' rows are counted; for flags '0', '1' and NULL the result is 2.
			cursor.moveToFirst();
			registrationAvailabilityNumber = cursor.getInt(0);
			Log.d("getRegistrationAvailabilityNumber", "xxx registrationAvailabilityNumber:" + registrationAvailabilityNumber);
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}

	/**
	 * ログイン処理
	 */
	public void accountCyclicLogin(int nextIndex){

		//ユーザ名取得
		getAccountInf(nextIndex);

		//JavaScriptをログインユーザの情報に変更
		Main.loginJavaScript = "javascript:";
		// getAccountInf must run first so mailAddress and password belong to the account at
		// nextIndex; the script is built the same way as for a list tap.
		Main.loginJavaScript += loginJavaScript_mail + jsString(mailAddress) + ";";
		Main.loginJavaScript += loginJavaScript_pass + jsString(password) + ";";
		// Only the MOBAGE and MIXI keys skip the submit step here; unlike a list tap, DGAME gets
		// the submit snippet and the spinner.
		if (!gamePlatform.equals(PLATFORM_NAME_MOBAGE) && !gamePlatform.equals(PLATFORM_NAME_MIXI)){
			Main.loginJavaScript += loginJavaScript_submit;
			//プログレスダイアログを表示
			logInProgressDialog.show();
		}
		//次回ログイン用
   		accountSelect = true;			//ユーザ選択完了
   		// Same hand-off order as a list tap: the flag is set before Main.scriptRun() is called.
   		Main.scriptRun = true;			//JavaScript起動
   		Main.scriptRun();				//JavaScript実行

	}

	/**
	 * 値をJavaScriptの文字列リテラル（'...'）にする。javascript: URLは%を解釈するため%もエスケープ
	 */
	private static String jsString(String value) {
		// Backslashes are escaped first so the backslashes added for quotes are not doubled; for
		// example it's becomes 'it\'s' and 50% becomes '50\x25'. The value must not be null.
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
				.replace("\n", "\\n").replace("\r", "\\r") + "'";
	}

	/**
	 * ユーザ名取得
	 */
	public void getAccountInf(int nextIndex){

		//アカウント巡回したログイン情報を取得
		int wI = 0;
		// Walks adapter positions 0 to registrationAllNumber-1, counting enabled rows, and keeps
		// the position of the one whose 0-based enabled index equals nextIndex; for flags 0, 1, 0,
		// 0 and nextIndex 2 it picks position 3. If nextIndex is beyond the enabled count,
		// position 0 is used. registrationAllNumber must not exceed the adapter's item count.
		int aI = 0;
		for(int i=0;i<registrationAllNumber; i++){
			if(((Account) accountSelectBaseAdapter.getItem(i)).getUnavailable().equals("0")){
				if(aI == nextIndex){
					wI = i;
				}
				aI++;
			}
			Log.d("getAccountInf", "xxx i=" + i + " availabilityIdx=" + aI + " allIdx=" + wI + " nextIdx=" + nextIndex);
		}

		//各要素の取得
		Account account = (Account) accountSelectBaseAdapter.getItem(wI);
		// unavailable is not copied; cookie is cleared and then loaded from the table because the
		// adapter row may hold an older value.
		keyNo = account.getKeyNo();
		accountName = account.getName();
		mailAddress = account.getMailAdd();
		password = account.getPassword();
		cookie = "";

		//cookie取得
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//ユーザ情報取得
		try {
			//ACCOUNTMANAGEMENTテーブル参照
			final Cursor cursor = db.rawQuery("select " + dbhelper.PRELIMINARYSTRING3 + " from " + dbhelper.ACCOUNTMANAGEMENT + " where " + dbhelper.KEYNUMBER + " = " + keyNo + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
			// The row is matched on key and platform; with no match the cookie stays empty.
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				cookie = cursor.getString(0);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();

	}

	/**
	 * cookies保存
	 */
	public void updCookies(String cookieString){

		// Writes the cookie text into PRELIMINARYSTRING3 of the row named by the current keyNo, so
		// a selection or getAccountInf must have set keyNo first.
		Log.d("updCookies", "xxx updCookies keyNo=" + keyNo);
		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//アカウント情報更新
		try {
			ContentValues values = new ContentValues();
			values.put(dbhelper.PRELIMINARYSTRING3,cookieString);			//cookies
			db.beginTransaction();
			try{
				db.update(dbhelper.ACCOUNTMANAGEMENT, values, dbhelper.KEYNUMBER + " = " + keyNo + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	
	}

	/**
	 * 連続稼働完了フラグをON
	 */
	public void updCompletionSign(){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//アカウント情報更新
		try {
			ContentValues values = new ContentValues();
			// Marks only the current keyNo row of this platform as finished for the cycling run.
			values.put(dbhelper.PRELIMINARYINT1, "1");		//連続稼働完了フラグ
			db.beginTransaction();
			try {
				db.update(dbhelper.ACCOUNTMANAGEMENT, values, dbhelper.KEYNUMBER + " = " + keyNo + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}

	/**
	 * 連続稼働完了フラグ解除
	 */
	public void clearCompletionSign(){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		//アカウント情報更新
		try {
			ContentValues values = new ContentValues();
			values.put(dbhelper.PRELIMINARYINT1, "0");		//連続稼働完了フラグ
			db.beginTransaction();
			try {
				// A null where clause clears the flag on every row of every platform.
				db.update(dbhelper.ACCOUNTMANAGEMENT, values, null, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("saveSuspended", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}

	/**
	 * ユーザ情報取得
	 */
	public void getAccountInformation(){

		// Rebuilds the adapter from the table so a later getAccountInf sees current rows and
		// flags.
		accountSelectBaseAdapter = new AccountSelectBaseAdapter(context);	//ユーザ選択用

	}

	/**
	 * ログオフ完了時処理
	 */
	public void logoffAfterProcess(){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		try {
			//すべてのログインフラグをリセット
			ContentValues values = new ContentValues();
			// Clears the login mark on all rows of this platform and blanks loginAccountName;
			// mailAddress and the other working fields keep their values.
			values.put(dbhelper.LOGINSIGN, "0");
			db.beginTransaction();
			try{
				//全てのデータをリセット
				db.update(dbhelper.ACCOUNTMANAGEMENT, values, dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("saveSuspended", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
			//非表示項目をクリア
			loginAccountName = "";										//ログイン中アカウント
		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}

	/**
	 * ログイン完了時処理
	 */
	public void loginAfterProcess(){

		//データベース接続
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		try {
			//すべてのログインフラグをリセット
			ContentValues values = new ContentValues();
			// Two separate transactions: the first clears the mark on all platform rows, the
			// second sets it on the keyNo row, so if the second fails no row of the platform stays
			// marked.
			values.put(dbhelper.LOGINSIGN, "0");
			db.beginTransaction();
			try{
				//全てのデータをリセット
				db.update(dbhelper.ACCOUNTMANAGEMENT, values, dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("ERROR", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
			//ログイン中フラグを設定
			ContentValues values2 = new ContentValues();
			values2.put(dbhelper.LOGINSIGN, "1");
			db.beginTransaction();
			try{
				db.update(dbhelper.ACCOUNTMANAGEMENT, values2, dbhelper.KEYNUMBER + " = " + keyNo + " and " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "';", null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.e("saveSuspended", "xxx Exception" + e.getMessage().toString());
			}finally{
				db.endTransaction();
			}
			// loginAccountName takes the working accountName, which must belong to keyNo.
			loginAccountName = accountName;										//ログイン中アカウント設定

		} catch (SQLException e) {
			Log.e("ERROR", "xxx SQLException:" + e.toString());
		}
		db.close();
	}

	/******************/
	/* サブクラス定義 */
	/******************/	
	
	private class SettingShareFile {
		/**
		 * fileNo 0 is the placeholder; real files get their 1-based position in the sorted list.
		 */
		private int fileNo;
		private String fileName;

		public SettingShareFile (int fileNo , String fileName ) {
			this.fileNo = fileNo ;
			this.fileName = fileName ;
		}
		public int getFileNo(){
			return this.fileNo;
		}
		public String getFileName(){
			return this.fileName;
		}
	}
	//ListView表示
	private class SettingShareFileSelectBaseAdapter extends BaseAdapter {
		private Context context;
		private List<SettingShareFile> list = null;
		/**
		 * Builds the file list from the jp.asapps folder, oldest file first, adding one
		 * placeholder row when storage is not writable or the folder holds no files.
		 */
		public SettingShareFileSelectBaseAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<SettingShareFile>();

			//SDカードがセットされているチェック
			File rootFile = Environment.getExternalStorageDirectory();
			// If the storage root exists but cannot be written, only the insert-storage
			// placeholder is listed; if the root does not exist the flag stays false and listing
			// continues.
			isNoSdCard = false;
			if (rootFile.exists()){    
				if (rootFile.canWrite()) {
					//書き込み可能な場合はディレクトリの作成
					new File(rootFile.getAbsolutePath() + File.separator + "jp.asapps").mkdir();
				} else {
					//SDカードがない
					isNoSdCard = true;
					this.list.add(new SettingShareFile(0, "SDカードをセットしてください..."));
				}
			}

			if(!isNoSdCard){
				//パス・フォルダの取得
				String sdcardPath = "";
				try {
					sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator + "jp.asapps";
				} catch (IOException e) {
					Log.e("ERROR", "xxx IOException:" + e.toString());
				}
				File dir = new File(sdcardPath);
				// listFiles returns null when the folder is missing or unreadable, which is
				// treated as an empty folder.
				File files[] = dir.listFiles();
				if(files == null){
					//フォルダがない
					files = new File[0];
				}
				if(files.length > 0){
					// Ascending lastModified, so the oldest file comes first and the newest last.
					Arrays.sort(files, new LastModifiedComparator());
				}
				String wFileName[];
				//配列を宣言
				wFileName = new String[files.length + 1];

				for(int i=0; i < files.length; i++){
					//ファイル名（フルパスなし）
					wFileName[i] = files[i].getName();
				}
				if(files.length == 0){
					this.list.add(new SettingShareFile(0, "アカウント情報ファイルがありません..."));
				}else{
					for(int i=0; i <= files.length - 1; i++){
						Log.d("SettingShareFile", "xxx" + wFileName[i]);
						// Numbering from i + 1 keeps 0 reserved for the placeholder rows.
						this.list.add(new SettingShareFile(i + 1, wFileName[i]));
					}
				}
			}
		}
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingShareFile settingShareFile = (SettingShareFile) this.getItem(position); // リストの要素を得る

			SettingShareFileViewHolder holder;

			// A new row view and holder are built only when no recycled view is passed; recycled
			// views get their text view back from the tag.
			if (convertView == null) {
				LinearLayout lLayout = new LinearLayout(context);
				convertView = lLayout;
				lLayout.setOrientation(LinearLayout.VERTICAL);
				lLayout.setPadding(10, 10, 0, 10);
				holder = new SettingShareFileViewHolder();
				holder.tvFileName = new TextView(context);
				lLayout.addView(holder.tvFileName);
				convertView.setTag(holder);
			} else {
				holder = (SettingShareFileViewHolder) convertView.getTag();
			}

			holder.tvFileName.setTextSize(15);
			holder.tvFileName.setTextColor(Color.YELLOW);
			holder.tvFileName.setText(settingShareFile.getFileName());

			return convertView;
		}
	}
	/** ListView表示 **/
	private static class SettingShareFileViewHolder {
		TextView tvFileName;
	}
	/**
	 * Orders files by modification time, oldest first; Arrays.sort uses only compare, and the
	 * two-argument equals is an extra method not part of the Comparator contract.
	 */
	class LastModifiedComparator implements Comparator {

	    public int compare(Object o1, Object o2) {
	        File file1 = (File) o1;
	        File file2 = (File) o2;
	        // Equal times compare as 0, and since Arrays.sort is stable for objects those files
	        // keep the order listFiles gave.
	        return new Long(file1.lastModified())
	        .compareTo(new Long(file2.lastModified()));
	    }
	    public boolean equals(Object o1, Object o2) {
	        File file1 = (File) o1;
	        File file2 = (File) o2;
	        return file1.lastModified() == file2.lastModified();
	    }
	} 

	private class AccountSelectBaseAdapter extends BaseAdapter {
		private Context context;
		private List<Account> list = null;
		/**
		 * Loads this platform's accounts ordered by key into Account rows, adding a placeholder
		 * with key 0 when there are none.
		 */
		public AccountSelectBaseAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<Account>();

			/* データベース接続 */
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			//全アカウント取得

				try {
					// 参照するカラム名を指定する
					final Cursor cursor = db.rawQuery("select " + dbhelper.KEYNUMBER + "," + dbhelper.ACCOUNTNAME + "," + dbhelper.MAILADDRESS + "," + dbhelper.PASSWORD + ","
							+ "case when nullif(" + dbhelper.PRELIMINARYSTRING2 + ",'0') = '1' then '1' else '0' end,"
							+ dbhelper.PRELIMINARYSTRING3 + " from " + dbhelper.ACCOUNTMANAGEMENT + " where " + dbhelper.PRELIMINARYSTRING1 + " = '" + gamePlatform + "' order by " + dbhelper.KEYNUMBER + " asc" + ";", null);
					cursor.moveToFirst();
					if(cursor.getCount() == 0){
						this.list.add(new Account(0,platformName + "アカウントが未登録です。", "「新規登録」でアカウントを登録して下さい。","","",""));
					}
					else{
						// Reads getCount rows, stepping the cursor after each one.
						for(int i=0; i <= cursor.getCount() - 1; i++){
							Log.d("Account", "xxx" + cursor.getInt(0) + "-" + cursor.getString(1) + "-" + cursor.getString(2) + "-" + cursor.getString(4));
							// Columns map in select order: key, name, mail, password, normalised
							// unavailable flag, cookie.
							this.list.add(new Account(cursor.getInt(0),cursor.getString(1),cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLException e) {
					Log.e("ERROR", "xxx SQLException:" + e.toString());
				}
			db.close();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Account account = (Account) this.getItem(position); // リストの要素を得る

			AccountSelectViewHolder holder;

			// Row views are reused through the holder stored in the view's tag.
			if (convertView == null) {
				LinearLayout lLayout = new LinearLayout(context);
				convertView = lLayout;
				lLayout.setOrientation(LinearLayout.VERTICAL);
				lLayout.setPadding(10, 10, 0, 10);
				holder = new AccountSelectViewHolder();
				holder.tvName = new TextView(context);
				holder.tvMailAddress = new TextView(context);
				lLayout.addView(holder.tvName);
				lLayout.addView(holder.tvMailAddress);
				convertView.setTag(holder);
			} else {
				holder = (AccountSelectViewHolder) convertView.getTag();
			}

			holder.tvName.setTextSize(15);
			// Disabled accounts are drawn red with a prefix; enabled ones and the placeholder are
			// drawn yellow.
			if(account.getUnavailable().equals("1")){
				holder.tvName.setTextColor(Color.RED);
				holder.tvName.setText("(無効) " + account.getName());
			}
			else
			{
				holder.tvName.setTextColor(Color.YELLOW);
				holder.tvName.setText(account.getName());
			}
			holder.tvMailAddress.setText("  ( " + account.getMailAdd()+ " )");
			holder.tvMailAddress.setTextSize(12);

			return convertView;
		}
	}
	/**
	 * Holds one list row; the click handlers copy its values into the outer class's working
	 * fields.
	 */
	private class Account {
		private int keyNo;
		private String name;
		private String mailAdd;
		private String password;
		private String unavailable;
		private String cookie;
		public Account(int keyNo,String name,String mailAdd,String password,String unavailable,String cookie) {
			this.keyNo = keyNo;
			this.name = name ;
			this.mailAdd = mailAdd;
			this.password = password;
			this.unavailable = unavailable;
			this.cookie = cookie;
		}
		public int getKeyNo(){
			return this.keyNo;
		}
		public String getName(){
			return this.name;
		}
		public String getMailAdd(){
			return this.mailAdd;
		}
		public String getPassword(){
			return this.password;
		}
		public String getUnavailable(){
			return this.unavailable;
		}
		public String getCookie(){
			return this.cookie;
		}
	}
	private static class AccountSelectViewHolder {
		TextView tvName;
		TextView tvMailAddress;
	}

	/*******************/
	/* スレッド定義    */
	/*******************/

	/** XMLからの情報取得(基本情報) **/
	private Runnable xmlPullParserRunnable = new Runnable() {
		// Downloads the settings XML from XML_URL and scans for the item whose platform_name
		// equals gamePlatform, copying its child texts into the public fields; any exception
		// increments retry and, for the first two failures, restarts this runnable on a new thread
		// with the next URL.
		public void run() {

			try {
				//XmlPullParserのインスタンスを作成
				XmlPullParser xmlPullParser = Xml.newPullParser();
				//URLから取得する
				URL url = new URL(XML_URL);
				//接続先のファイルの情報を取得
				URLConnection con = url.openConnection();
				//タイムアウト設定、5秒
				con.setConnectTimeout(5000);
				// Connect and read each have a 5-second limit; exceeding either raises
				// SocketTimeoutException and moves to the next URL.
				con.setReadTimeout(5000);
				//接続先のファイルに対してストリームを読み込む
				InputStream in = con.getInputStream();
				// A null encoding lets the parser take the encoding from the document.
				xmlPullParser.setInput(in, null);

				/** 読み込み開始 **/
				//XML
				//<item>
				//	<platform_name>xxx</platform_name>
				//	(中略)
				//</item>
				int eventType;
			    // Outer loop scans events until END_DOCUMENT, entering the inner loop at each item
			    // start tag.
			    while (true) {
			        eventType = xmlPullParser.next();
			        if (eventType == XmlPullParser.END_DOCUMENT) {
			            break;
			        }
			        //XMLの読み込み
			        if(eventType == XmlPullParser.START_TAG) {
			        	//itemタグの読み込み
			            if(TAG_item.equals(xmlPullParser.getName())) {
			            	//検索タグ内の情報からゲームプラットフォーム取り出し
				            while (true) {
				            	//次の行の取得
				            	eventType = xmlPullParser.next();

								//プラットホーム名の読み込み
				            	if(eventType == XmlPullParser.START_TAG && TAG_platform_name.equals(xmlPullParser.getName())) {
				            		// A platform_name that differs from gamePlatform ends the
				            		// inner loop, so the rest of that item is skipped;
				            		// platform_name must be the first child of an item, because
				            		// children before it are stored even for another platform.
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
						            	//このプラットフォームの情報か確認
				            			if(xmlPullParser.getText().equals(gamePlatform)){
				            				//条件一致
				            				platform_name = xmlPullParser.getText();
				            				//次のループへ（次の各項目変数を読み取りに行く）
				            			}
				            			else{
				            				//条件が一致しなければ、次のtagの先頭へ移動（while文を抜ける）
									            break;
				            			}
					            	}
				            	}
				            	
				            	//</item>がくるまでループ（この間の要素に自分のものがなければ次のitemを読みに行く）
						        if (eventType==XmlPullParser.END_TAG && TAG_item.equals(xmlPullParser.getName())) {
						            // End of the item ends the inner loop and scanning goes on, so
						            // a later item with the same platform overwrites the fields.
						            break;
						        }

				            	//プラットホーム名の読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_platform_name.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			platform_name = xmlPullParser.getText();
					            	}
				            	}

								//TOPページURLの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_platform_top_url.equals(xmlPullParser.getName())) {
				            		// Each block advances one event and stores the text only when
				            		// TEXT follows directly; an empty element leaves the field
				            		// unchanged.
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			platform_top_url = xmlPullParser.getText();
					            	}
				            	}

								//ログインページ識別キーワードの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_login_keyword.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			login_keyword = xmlPullParser.getText();
					            	}
				            	}

								//アカウント管理機能使用確認メッセージの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_use_confirm_msg.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			use_confirm_msg = xmlPullParser.getText();
					            	}
				            	}

								//メールアドレス設定JavaScriptの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_loginJavaScript_mail.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			loginJavaScript_mail = xmlPullParser.getText();
					            	}
				            	}

								//パスワード設定JavaScriptの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_loginJavaScript_pass.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			loginJavaScript_pass = xmlPullParser.getText();
					            	}
				            	}

								//ログインボタン押下JavaScriptの読み込み
								if(eventType == XmlPullParser.START_TAG && TAG_loginJavaScript_submit.equals(xmlPullParser.getName())) {
				            		eventType = xmlPullParser.next();
				            		if(eventType == XmlPullParser.TEXT) {
				            			// The submit snippet doubles as the completion signal, so
				            			// an item without it leaves isGetAccountManagementSetting
				            			// false even if the other fields were read.
				            			loginJavaScript_submit = xmlPullParser.getText();
										//情報取得完了
										isGetAccountManagementSetting = true;
					            	}
				            	}
				            }
						}
			        }
			    }
			    // Reached only when the document parses; if no item matches, no field changes, no
			    // flag is set and no retry happens.
			    in.close();

			} catch (SocketTimeoutException ioe) {
       			// Trace for three timeouts: retry 1 starts a thread on XML_URL_2, retry 2 on
       			// XML_URL_3, and retry 3 sets isIOException with no further thread.
       			Log.d("Main", "xxx AccountManagement SocketTimeoutException retry=" + retry + " XML_URL=" + XML_URL);
				retry++;
            	if (retry == 3){
                	//3回ともだめな場合
					isIOException = true;			//リトライも含めIOExceptionの処理を行う
            	}
            	else if(retry == 1){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_2;
    				new Thread(xmlPullParserRunnable).start();
            	}
            	else if(retry == 2){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_3;
    				new Thread(xmlPullParserRunnable).start();
            	}		
		    } catch (MalformedURLException muRle) {
	   			// A bad URL follows the same three-step retry and sets isIOException on the third
	   			// failure.
	   			Log.d("Main", "xxx AccountManagement MalformedURLException retry=" + retry + " XML_URL=" + XML_URL);
		        //リトライ処理
				retry++;
            	if (retry == 3){
                	//3回ともだめな場合
					isIOException = true;			//リトライも含めIOExceptionの処理を行う
            	}
            	else if(retry == 1){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_2;
    				new Thread(xmlPullParserRunnable).start();
            	}
            	else if(retry == 2){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_3;
    				new Thread(xmlPullParserRunnable).start();
            	}		
			} catch (XmlPullParserException xPPException) {
		        //リトライ処理
	   			Log.d("Main", "xxx AccountManagement XmlPullParserException retry=" + retry + " XML_URL=" + XML_URL);
				// Malformed XML also moves to the next URL; the third failure sets isIOException.
				retry++;
            	if (retry == 3){
                	//3回ともだめな場合
					isIOException = true;			//リトライも含めIOExceptionの処理を行う
            	}
            	else if(retry == 1){
    				XML_URL = XML_URL_2;
    				new Thread(xmlPullParserRunnable).start();
            	}
            	else if(retry == 2){
    				XML_URL = XML_URL_3;
    				new Thread(xmlPullParserRunnable).start();
            	}		
			} catch (IOException ioe) {
		        //リトライ処理
	   			Log.d("Main", "xxx AccountManagement IOException retry=" + retry + " XML_URL=" + XML_URL);
				// Other I/O failures follow the same sequence and flag.
				retry++;
            	if (retry == 3){
                	//3回ともだめな場合
					isIOException = true;			//リトライも含めIOExceptionの処理を行う
            	}
            	else if(retry == 1){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_2;
    				new Thread(xmlPullParserRunnable).start();
            	}
            	else if(retry == 2){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_3;
    				new Thread(xmlPullParserRunnable).start();
            	}		
			} catch (Exception e) {
		        //Exceptionが発生したときの処理を呼び出す
	   			Log.d("Main", "xxx AccountManagement Exception retry=" + retry + " XML_URL=" + XML_URL);
				// Any other exception uses the same retry counter but sets isOtherException on the
				// third failure.
				retry++;
            	if (retry == 3){
                	//3回ともだめな場合
					isOtherException = true;		//リトライも含めExceptionの処理を行う
            	}
            	else if(retry == 1){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_2;
    				new Thread(xmlPullParserRunnable).start();
            	}
            	else if(retry == 2){
                	//配信ミラーに保存しているアカウント管理設定を確認する
            		XML_URL = XML_URL_3;
    				new Thread(xmlPullParserRunnable).start();
            	}		
			}

		}
	};

}
