/*
 * Defines the app's SQLite file apdata.db at schema version 8 and its three tables: APPCONTRALL,
 * with 37 columns and seed rows named '1' to '5' in PLATFORMNAME, then ACCOUNTMANAGEMENT and
 * FRIENDLEVELCHECK. Other classes in the package can build queries from the table and column name
 * constants. The CREATE and seed INSERT statements are built from those same constants.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade for a file stored at a lower
 * version, each inside one transaction. onCreate builds the version 8 layout directly, and
 * onUpgrade brings an older file to that same layout by running version steps, some of which call
 * onUpgrade again.
 */
package jp.melledor.tantorarepair;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The helper holds no open database itself; SQLiteOpenHelper opens and caches the connection when
 * first asked for it, and close() releases it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The file lives in the app's database directory; a different name would open a new empty file
	 * and run onCreate there.
	 */
	static final String DATABASE_NAME = "apdata.db";
	/**
	 * Kept in the file's user_version. When the stored value is lower, onUpgrade receives it as
	 * oldVersion and this number as newVersion, so a schema change reaches existing files only if
	 * this number is raised and onUpgrade gains a branch for the version it replaces.
	 */
	static final int DATABASE_VERSION = 8;

	/**
	 * The table has no primary key, so nothing in the schema stops two rows with the same
	 * PLATFORMNAME; only the seed inserts and the upgrade copies decide which names exist.
	 */
	static final String TABLE_APPCONTRALL = "APPCONTRALL";
	static final String COL0_APPCONTRALL = "PLATFORMNAME";
	static final String COL1_APPCONTRALL = "COMMENTSTOFRIENDS";
	static final String COL2_APPCONTRALL = "COMMENTSTONOTFRIENDS";
	static final String COL3_APPCONTRALL = "SEARCHLV";
	static final String COL4_APPCONTRALL = "ADDCLICKS";
	static final String COL5_APPCONTRALL = "ADDCLICKCOUNT";
	static final String COL6_APPCONTRALL = "ADDCLICKPOINT";
	static final String COL7_APPCONTRALL = "PRELIMINARYSTRING1";
	/**
	 * COL22 to COL36 are the 15 columns the version 7 step of onUpgrade adds; every migration and
	 * every seed row fills them with '' or 0.
	 */
	static final String COL8_APPCONTRALL = "PRELIMINARYSTRING2";
	static final String COL9_APPCONTRALL = "PRELIMINARYSTRING3";
	static final String COL10_APPCONTRALL = "PRELIMINARYSTRING4";
	static final String COL11_APPCONTRALL = "PRELIMINARYSTRING5";
	static final String COL12_APPCONTRALL = "PRELIMINARYINT1";
	static final String COL13_APPCONTRALL = "PRELIMINARYINT2";
	static final String COL14_APPCONTRALL = "PRELIMINARYINT3";
	static final String COL15_APPCONTRALL = "PRELIMINARYINT4";
	static final String COL16_APPCONTRALL = "PRELIMINARYINT5";
	static final String COL17_APPCONTRALL = "PRELIMINARYREAL1";
	static final String COL18_APPCONTRALL = "PRELIMINARYREAL2";
	static final String COL19_APPCONTRALL = "PRELIMINARYREAL3";
	static final String COL20_APPCONTRALL = "PRELIMINARYREAL4";
	static final String COL21_APPCONTRALL = "PRELIMINARYREAL5";
	static final String COL22_APPCONTRALL = "PRELIMINARYSTRING6";//追加
	static final String COL23_APPCONTRALL = "PRELIMINARYSTRING7";//追加
	static final String COL24_APPCONTRALL = "PRELIMINARYSTRING8";//追加
	static final String COL25_APPCONTRALL = "PRELIMINARYSTRING9";//追加
	static final String COL26_APPCONTRALL = "PRELIMINARYSTRING10";//追加
	static final String COL27_APPCONTRALL = "PRELIMINARYINT6";//追加
	static final String COL28_APPCONTRALL = "PRELIMINARYINT7";//追加
	static final String COL29_APPCONTRALL = "PRELIMINARYINT8";//追加
	static final String COL30_APPCONTRALL = "PRELIMINARYINT9";//追加
	static final String COL31_APPCONTRALL = "PRELIMINARYINT10";//追加
	static final String COL32_APPCONTRALL = "PRELIMINARYREAL6";//追加
	static final String COL33_APPCONTRALL = "PRELIMINARYREAL7";//追加
	static final String COL34_APPCONTRALL = "PRELIMINARYREAL8";//追加
	static final String COL35_APPCONTRALL = "PRELIMINARYREAL9";//追加
	static final String COL36_APPCONTRALL = "PRELIMINARYREAL10";//追加

	/**
	 * The order of columns here fixes the position of each value in the seed inserts below and in
	 * the insert ... select copies in onUpgrade, none of which name target columns. Adding,
	 * removing or reordering a column means changing every one of those value lists to keep 37
	 * values in the same order.
	 */
	private final String TABLE_APPCONTRALL_CREATE_SQL =
			"create table " + TABLE_APPCONTRALL + " ("
			+ COL0_APPCONTRALL + " TEXT,"
			+ COL1_APPCONTRALL + " TEXT,"
			+ COL2_APPCONTRALL + " TEXT,"
			+ COL3_APPCONTRALL + " INTEGER,"
			+ COL4_APPCONTRALL + " TEXT,"
			+ COL5_APPCONTRALL + " INTEGER,"
			+ COL6_APPCONTRALL + " INTEGER,"
			+ COL7_APPCONTRALL + " TEXT,"
			+ COL8_APPCONTRALL + " TEXT,"
			+ COL9_APPCONTRALL + " TEXT,"
			+ COL10_APPCONTRALL + " TEXT,"
			+ COL11_APPCONTRALL + " TEXT,"
			+ COL12_APPCONTRALL + " INTEGER,"
			+ COL13_APPCONTRALL + " INTEGER,"
			+ COL14_APPCONTRALL + " INTEGER,"
			+ COL15_APPCONTRALL + " INTEGER,"
			+ COL16_APPCONTRALL + " INTEGER,"
			+ COL17_APPCONTRALL + " REAL,"
			+ COL18_APPCONTRALL + " REAL,"
			+ COL19_APPCONTRALL + " REAL,"
			+ COL20_APPCONTRALL + " REAL,"
			+ COL21_APPCONTRALL + " REAL,"
			+ COL22_APPCONTRALL + " TEXT,"//追加
			+ COL23_APPCONTRALL + " TEXT,"//追加
			+ COL24_APPCONTRALL + " TEXT,"//追加
			+ COL25_APPCONTRALL + " TEXT,"//追加
			+ COL26_APPCONTRALL + " TEXT,"//追加
			+ COL27_APPCONTRALL + " INTEGER,"//追加
			+ COL28_APPCONTRALL + " INTEGER,"//追加
			+ COL29_APPCONTRALL + " INTEGER,"//追加
			+ COL30_APPCONTRALL + " INTEGER,"//追加
			+ COL31_APPCONTRALL + " INTEGER,"//追加
			+ COL32_APPCONTRALL + " REAL,"//追加
			+ COL33_APPCONTRALL + " REAL,"//追加
			+ COL34_APPCONTRALL + " REAL,"//追加
			+ COL35_APPCONTRALL + " REAL,"//追加
			+ COL36_APPCONTRALL + " REAL"//追加
			+ ")";

	/**
	 * Seed row '1' gives 37 values by position: the 22 original columns, then '' for the five
	 * added text columns and 0 for the ten added numeric ones. Rows '3' to '5' repeat these values
	 * apart from the name.
	 */
	private final String TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_1 =
			"insert into " + TABLE_APPCONTRALL
			+ " values ('1','', '', 0, '0', 0, 300, '0', '2', '', '', '', 0, 5, 0, 1, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";

	/**
	 * Row '2' differs from the other seeds only in PRELIMINARYSTRING4, '1' rather than '', and
	 * PRELIMINARYINT1, 1 rather than 0.
	 */
	private final String TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_2 =
			"insert into " + TABLE_APPCONTRALL
			+ " values ('2','', '', 0, '0', 0, 300, '0', '2', '', '1', '', 1, 5, 0, 1, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
	private final String TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_3 =
			"insert into " + TABLE_APPCONTRALL
			+ " values ('3','', '', 0, '0', 0, 300, '0', '2', '', '', '', 0, 5, 0, 1, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
	/**
	 * Inserted by onCreate and by the version 3 and 4 steps of onUpgrade.
	 */
	private final String TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_4 =
			"insert into " + TABLE_APPCONTRALL
			+ " values ('4','', '', 0, '0', 0, 300, '0', '2', '', '', '', 0, 5, 0, 1, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
	/**
	 * Inserted by onCreate and by the version 3, 4, 5 and 6 steps, the one statement all four of
	 * those steps share.
	 */
	private final String TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5 =
			"insert into " + TABLE_APPCONTRALL
			+ " values ('5','', '', 0, '0', 0, 300, '0', '2', '', '', '', 0, 5, 0, 1, 0, 0, 0, 0, 0, 0, '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";

	/**
	 * onUpgrade creates this table only in the version 2 step and never alters it afterwards.
	 */
	static final String TABLE_ACCOUNTMANAGEMENT = "ACCOUNTMANAGEMENT";
	static final String COL1_ACCOUNTMANAGEMENT = "KEYNUMBER";
	static final String COL2_ACCOUNTMANAGEMENT = "ACCOUNTNAME";
	static final String COL3_ACCOUNTMANAGEMENT = "MAILADDRESS";
	static final String COL4_ACCOUNTMANAGEMENT = "PASSWORD";
	static final String COL5_ACCOUNTMANAGEMENT = "LOGINSIGN";
	static final String COL6_ACCOUNTMANAGEMENT = "UPDATETIME";
	static final String COL7_ACCOUNTMANAGEMENT = "PRELIMINARYSTRING1";
	static final String COL8_ACCOUNTMANAGEMENT = "PRELIMINARYSTRING2";
	static final String COL9_ACCOUNTMANAGEMENT = "PRELIMINARYSTRING3";
	static final String COL10_ACCOUNTMANAGEMENT = "PRELIMINARYSTRING4";
	static final String COL11_ACCOUNTMANAGEMENT = "PRELIMINARYSTRING5";
	static final String COL12_ACCOUNTMANAGEMENT = "PRELIMINARYINT1";
	static final String COL13_ACCOUNTMANAGEMENT = "PRELIMINARYINT2";
	static final String COL14_ACCOUNTMANAGEMENT = "PRELIMINARYINT3";
	static final String COL15_ACCOUNTMANAGEMENT = "PRELIMINARYINT4";
	static final String COL16_ACCOUNTMANAGEMENT = "PRELIMINARYINT5";
	static final String COL17_ACCOUNTMANAGEMENT = "PRELIMINARYREAL1";
	static final String COL18_ACCOUNTMANAGEMENT = "PRELIMINARYREAL2";
	static final String COL19_ACCOUNTMANAGEMENT = "PRELIMINARYREAL3";
	static final String COL20_ACCOUNTMANAGEMENT = "PRELIMINARYREAL4";
	static final String COL21_ACCOUNTMANAGEMENT = "PRELIMINARYREAL5";
	// The names AccountManagement reads the table and its columns by.
	static final String ACCOUNTMANAGEMENT = TABLE_ACCOUNTMANAGEMENT;
	/**
	 * Each alias holds the same string as its COLn constant, so either can be used in a query. The
	 * PRELIMINARY names are also column names in the other two tables, so a query joining tables
	 * needs to qualify them with the table name.
	 */
	static final String KEYNUMBER = COL1_ACCOUNTMANAGEMENT;
	static final String ACCOUNTNAME = COL2_ACCOUNTMANAGEMENT;
	static final String MAILADDRESS = COL3_ACCOUNTMANAGEMENT;
	static final String PASSWORD = COL4_ACCOUNTMANAGEMENT;
	static final String LOGINSIGN = COL5_ACCOUNTMANAGEMENT;
	static final String UPDATETIME = COL6_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYSTRING1 = COL7_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYSTRING2 = COL8_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYSTRING3 = COL9_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYSTRING4 = COL10_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYSTRING5 = COL11_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYINT1 = COL12_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYINT2 = COL13_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYINT3 = COL14_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYINT4 = COL15_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYINT5 = COL16_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYREAL1 = COL17_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYREAL2 = COL18_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYREAL3 = COL19_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYREAL4 = COL20_ACCOUNTMANAGEMENT;
	static final String PRELIMINARYREAL5 = COL21_ACCOUNTMANAGEMENT;

	/**
	 * Rows are keyed on KEYNUMBER together with PRELIMINARYSTRING1, and inserting a pair already
	 * present fails with a constraint error. This is not an INTEGER PRIMARY KEY in a rowid table,
	 * so SQLite accepts NULL in either key column, and rows with NULL there never collide.
	 */
	private final String TABLE_ACCOUNTMANAGEMENT_CREATE_SQL =
			"create table " + TABLE_ACCOUNTMANAGEMENT + " ("
			+ COL1_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL2_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL3_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL4_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL5_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL6_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL7_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL8_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL9_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL10_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL11_ACCOUNTMANAGEMENT + " TEXT,"
			+ COL12_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL13_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL14_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL15_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL16_ACCOUNTMANAGEMENT + " INTEGER,"
			+ COL17_ACCOUNTMANAGEMENT + " REAL,"
			+ COL18_ACCOUNTMANAGEMENT + " REAL,"
			+ COL19_ACCOUNTMANAGEMENT + " REAL,"
			+ COL20_ACCOUNTMANAGEMENT + " REAL,"
			+ COL21_ACCOUNTMANAGEMENT + " REAL,"
			+ "PRIMARY KEY ("
			+ COL1_ACCOUNTMANAGEMENT + ", "
			+ COL7_ACCOUNTMANAGEMENT
			+ "));";

	/**
	 * Created by onCreate and by the version 3, 4 and 5 steps of onUpgrade; no step changes it
	 * after that.
	 */
	static final String TABLE_FRIENDLEVELCHECK = "FRIENDLEVELCHECK";
	static final String COL1_FRIENDLEVELCHECK = "PLATFORM";
	static final String COL2_FRIENDLEVELCHECK = "OTHERID";
	static final String COL3_FRIENDLEVELCHECK = "PCP_URL";
	static final String COL4_FRIENDLEVELCHECK = "USERNAME";
	static final String COL5_FRIENDLEVELCHECK = "CHECKDATE";
	static final String COL6_FRIENDLEVELCHECK = "LV";
	static final String COL7_FRIENDLEVELCHECK = "CHECKDATE_WORK";
	static final String COL8_FRIENDLEVELCHECK = "LV_WORK";
	static final String COL9_FRIENDLEVELCHECK = "PRELIMINARYSTRING1";
	static final String COL10_FRIENDLEVELCHECK = "PRELIMINARYSTRING2";
	static final String COL11_FRIENDLEVELCHECK = "PRELIMINARYSTRING3";
	static final String COL12_FRIENDLEVELCHECK = "PRELIMINARYSTRING4";
	static final String COL13_FRIENDLEVELCHECK = "PRELIMINARYSTRING5";
	static final String COL14_FRIENDLEVELCHECK = "PRELIMINARYINT1";
	static final String COL15_FRIENDLEVELCHECK = "PRELIMINARYINT2";
	static final String COL16_FRIENDLEVELCHECK = "PRELIMINARYINT3";
	static final String COL17_FRIENDLEVELCHECK = "PRELIMINARYINT4";
	static final String COL18_FRIENDLEVELCHECK = "PRELIMINARYINT5";
	static final String COL19_FRIENDLEVELCHECK = "PRELIMINARYREAL1";
	static final String COL20_FRIENDLEVELCHECK = "PRELIMINARYREAL2";
	static final String COL21_FRIENDLEVELCHECK = "PRELIMINARYREAL3";
	static final String COL22_FRIENDLEVELCHECK = "PRELIMINARYREAL4";
	static final String COL23_FRIENDLEVELCHECK = "PRELIMINARYREAL5";

	/**
	 * One row per PLATFORM, OTHERID and PRELIMINARYSTRING1 triple, and a repeated triple is
	 * rejected. As with ACCOUNTMANAGEMENT, NULL in a key column does not count as a duplicate.
	 */
	private final String TABLE_FRIENDLEVELCHECK_CREATE_SQL =
			"create table " + TABLE_FRIENDLEVELCHECK + " ("
			+ COL1_FRIENDLEVELCHECK + " TEXT,"
			+ COL2_FRIENDLEVELCHECK + " TEXT,"
			+ COL3_FRIENDLEVELCHECK + " TEXT,"
			+ COL4_FRIENDLEVELCHECK + " TEXT,"
			+ COL5_FRIENDLEVELCHECK + " REAL,"
			+ COL6_FRIENDLEVELCHECK + " INTEGER,"
			+ COL7_FRIENDLEVELCHECK + " REAL,"
			+ COL8_FRIENDLEVELCHECK + " INTEGER,"
			+ COL9_FRIENDLEVELCHECK + " TEXT,"
			+ COL10_FRIENDLEVELCHECK + " TEXT,"
			+ COL11_FRIENDLEVELCHECK + " TEXT,"
			+ COL12_FRIENDLEVELCHECK + " TEXT,"
			+ COL13_FRIENDLEVELCHECK + " TEXT,"
			+ COL14_FRIENDLEVELCHECK + " INTEGER,"
			+ COL15_FRIENDLEVELCHECK + " INTEGER,"
			+ COL16_FRIENDLEVELCHECK + " INTEGER,"
			+ COL17_FRIENDLEVELCHECK + " INTEGER,"
			+ COL18_FRIENDLEVELCHECK + " INTEGER,"
			+ COL19_FRIENDLEVELCHECK + " REAL,"
			+ COL20_FRIENDLEVELCHECK + " REAL,"
			+ COL21_FRIENDLEVELCHECK + " REAL,"
			+ COL22_FRIENDLEVELCHECK + " REAL,"
			+ COL23_FRIENDLEVELCHECK + " REAL,"
			+ "PRIMARY KEY ("
			+ COL1_FRIENDLEVELCHECK + ", "
			+ COL2_FRIENDLEVELCHECK + ", "
			+ COL9_FRIENDLEVELCHECK
			+ "));";

	/**
	 * The context given to the constructor, kept for the helper's lifetime alongside the one
	 * handed to SQLiteOpenHelper.
	 */
	Context con;

	/**
	 * Nothing is opened here: the file is opened, created or upgraded on the first
	 * getReadableDatabase or getWritableDatabase call. The null factory means queries return the
	 * default cursor type.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.con = context;
	}

	/**
	 * Runs once, for a file with no stored version. If any statement throws, the transaction is
	 * rolled back, nothing is kept, and the next open tries again. Because this builds the version
	 * 8 layout directly, a change to a create statement or seed row also has to be carried through
	 * onUpgrade for existing files.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The table has to exist before the five positional seed inserts below write rows '1' to
		// '5'.
		db.execSQL(TABLE_APPCONTRALL_CREATE_SQL);
		db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_1);
		db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_2);
		db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_3);
		db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_4);
		db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5);


		db.execSQL(TABLE_ACCOUNTMANAGEMENT_CREATE_SQL);

		db.execSQL(TABLE_FRIENDLEVELCHECK_CREATE_SQL);

	}

	/**
	 * Receives the stored version as oldVersion and DATABASE_VERSION as newVersion. newVersion is
	 * passed along to the recursive calls but never read. The recursive calls use a fixed
	 * oldVersion of 3 or 7, and neither of those steps recurses again, so the recursion goes at
	 * most one level deep.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// One branch runs, picked by oldVersion. Versions 4 to 6 first take the version 7 step, so
		// that their inserts below find the 37-column table, and version 2 goes on to the version 3
		// step; an oldVersion outside 2 to 7 changes nothing. SQLiteOpenHelper runs this inside a
		// transaction, so a failing statement rolls every step back and leaves the stored version
		// unchanged.
		if (oldVersion >= 4 && oldVersion <= 6) {
			// For example, oldVersion 4 runs the version 7 rebuild here, and then the version 4
			// branch below adds row '4', FRIENDLEVELCHECK and row '5'.
			onUpgrade(db, 7, newVersion);
		}
		// This check is not joined to the one above by else, so after the version 7 step returns,
		// the chain still picks the branch for the original oldVersion.
		if (oldVersion == 2) {

			// A plain create without IF NOT EXISTS: if the table is already there, the statement
			// throws and the whole upgrade rolls back.
			db.execSQL(TABLE_ACCOUNTMANAGEMENT_CREATE_SQL);

			// The version 3 step rebuilds APPCONTRALL and creates FRIENDLEVELCHECK.
			onUpgrade(db, 3, newVersion);

		} else if (oldVersion == 3) {

			// The rename frees the name so the 37-column create below can reuse it, while the old
			// rows stay readable in APPCONTRALL_WORK until the drop at the end of this branch. If
			// an APPCONTRALL_WORK table already exists, this rename fails.
			db.execSQL("ALTER TABLE " + TABLE_APPCONTRALL + " RENAME TO " + TABLE_APPCONTRALL + "_WORK;");

			db.execSQL(TABLE_APPCONTRALL_CREATE_SQL);

			// Every row of the old table is copied in under PLATFORMNAME '1', whatever name it
			// had. The other 21 columns are taken by name, in create order, and the 15 new ones get
			// the same fixed values as in the version 7 step.
			db.execSQL("insert into " + TABLE_APPCONTRALL
					+ " select '1',"
					+ COL1_APPCONTRALL + " ,"
					+ COL2_APPCONTRALL + " ,"
					+ COL3_APPCONTRALL + " ,"
					+ COL4_APPCONTRALL + " ,"
					+ COL5_APPCONTRALL + " ,"
					+ COL6_APPCONTRALL + " ,"
					+ COL7_APPCONTRALL + " ,"
					+ COL8_APPCONTRALL + " ,"
					+ COL9_APPCONTRALL + " ,"
					+ COL10_APPCONTRALL + " ,"
					+ COL11_APPCONTRALL + " ,"
					+ COL12_APPCONTRALL + " ,"
					+ COL13_APPCONTRALL + " ,"
					+ COL14_APPCONTRALL + " ,"
					+ COL15_APPCONTRALL + " ,"
					+ COL16_APPCONTRALL + " ,"
					+ COL17_APPCONTRALL + " ,"
					+ COL18_APPCONTRALL + " ,"
					+ COL19_APPCONTRALL + " ,"
					+ COL20_APPCONTRALL + " ,"
					+ COL21_APPCONTRALL
					+ ", '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0"
					+ " from " + TABLE_APPCONTRALL + "_WORK;");

			// Rows '2' and '3' are copied from the rows just written under '1', so they get the
			// migrated settings, not the onCreate seeds for those names; this copy has to follow
			// the one from APPCONTRALL_WORK. With n old rows, '1', '2' and '3' each end up with n
			// rows.
			db.execSQL("insert into " + TABLE_APPCONTRALL
					+ " select '2',"
					+ COL1_APPCONTRALL + " ,"
					+ COL2_APPCONTRALL + " ,"
					+ COL3_APPCONTRALL + " ,"
					+ COL4_APPCONTRALL + " ,"
					+ COL5_APPCONTRALL + " ,"
					+ COL6_APPCONTRALL + " ,"
					+ COL7_APPCONTRALL + " ,"
					+ COL8_APPCONTRALL + " ,"
					+ COL9_APPCONTRALL + " ,"
					+ COL10_APPCONTRALL + " ,"
					+ COL11_APPCONTRALL + " ,"
					+ COL12_APPCONTRALL + " ,"
					+ COL13_APPCONTRALL + " ,"
					+ COL14_APPCONTRALL + " ,"
					+ COL15_APPCONTRALL + " ,"
					+ COL16_APPCONTRALL + " ,"
					+ COL17_APPCONTRALL + " ,"
					+ COL18_APPCONTRALL + " ,"
					+ COL19_APPCONTRALL + " ,"
					+ COL20_APPCONTRALL + " ,"
					+ COL21_APPCONTRALL
					+ ", '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0"
					+ " from " + TABLE_APPCONTRALL
					+ " where " + COL0_APPCONTRALL + " = '1';");

			// This reads the '1' rows again, not the '2' rows, so it writes the same values under
			// '3'.
			db.execSQL("insert into " + TABLE_APPCONTRALL
					+ " select '3',"
					+ COL1_APPCONTRALL + " ,"
					+ COL2_APPCONTRALL + " ,"
					+ COL3_APPCONTRALL + " ,"
					+ COL4_APPCONTRALL + " ,"
					+ COL5_APPCONTRALL + " ,"
					+ COL6_APPCONTRALL + " ,"
					+ COL7_APPCONTRALL + " ,"
					+ COL8_APPCONTRALL + " ,"
					+ COL9_APPCONTRALL + " ,"
					+ COL10_APPCONTRALL + " ,"
					+ COL11_APPCONTRALL + " ,"
					+ COL12_APPCONTRALL + " ,"
					+ COL13_APPCONTRALL + " ,"
					+ COL14_APPCONTRALL + " ,"
					+ COL15_APPCONTRALL + " ,"
					+ COL16_APPCONTRALL + " ,"
					+ COL17_APPCONTRALL + " ,"
					+ COL18_APPCONTRALL + " ,"
					+ COL19_APPCONTRALL + " ,"
					+ COL20_APPCONTRALL + " ,"
					+ COL21_APPCONTRALL
					+ ", '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0"
					+ " from " + TABLE_APPCONTRALL
					+ " where " + COL0_APPCONTRALL + " = '1';");

			// Rows '4' and '5' take the seed values. With one old row, the table now holds five
			// rows, '1' to '5'.
			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_4);

			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5);

			// Version 3 files get FRIENDLEVELCHECK here, and version 2 files get it through the
			// recursive call.
			db.execSQL(TABLE_FRIENDLEVELCHECK_CREATE_SQL);

			// The drop comes only after all three copies have read from the old table.
			db.execSQL("DROP TABLE " + TABLE_APPCONTRALL + "_WORK;");


		} else if (oldVersion == 4) {

			// Version 4 files gain row '4', FRIENDLEVELCHECK and row '5'. These statements touch
			// different tables or rows, so their order among themselves has no effect.
			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_4);

			db.execSQL(TABLE_FRIENDLEVELCHECK_CREATE_SQL);

			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5);

		} else if (oldVersion == 5) {

			// The same as the version 4 step without row '4': FRIENDLEVELCHECK and row '5'.
			db.execSQL(TABLE_FRIENDLEVELCHECK_CREATE_SQL);

			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5);

		} else if (oldVersion == 6) {

			// Version 6 files gain only row '5'.
			db.execSQL(TABLE_APPCONTRALL_DEFAULT_SETTING_SQL_5);

		} else if (oldVersion == 7) {

			// The same rename, create, copy and drop sequence as the version 3 step, except that
			// PLATFORMNAME is copied as it is, so every old row keeps its name and no row is added
			// or removed.
			db.execSQL("ALTER TABLE " + TABLE_APPCONTRALL + " RENAME TO " + TABLE_APPCONTRALL + "_WORK;");

			db.execSQL(TABLE_APPCONTRALL_CREATE_SQL);

			//新カラム全てデフォルト値にセットで作り直し

			db.execSQL("insert into " + TABLE_APPCONTRALL
					+ " select "
					+ COL0_APPCONTRALL + " ,"
					+ COL1_APPCONTRALL + " ,"
					+ COL2_APPCONTRALL + " ,"
					+ COL3_APPCONTRALL + " ,"
					+ COL4_APPCONTRALL + " ,"
					+ COL5_APPCONTRALL + " ,"
					+ COL6_APPCONTRALL + " ,"
					+ COL7_APPCONTRALL + " ,"
					+ COL8_APPCONTRALL + " ,"
					+ COL9_APPCONTRALL + " ,"
					+ COL10_APPCONTRALL + " ,"
					+ COL11_APPCONTRALL + " ,"
					+ COL12_APPCONTRALL + " ,"
					+ COL13_APPCONTRALL + " ,"
					+ COL14_APPCONTRALL + " ,"
					+ COL15_APPCONTRALL + " ,"
					+ COL16_APPCONTRALL + " ,"
					+ COL17_APPCONTRALL + " ,"
					+ COL18_APPCONTRALL + " ,"
					+ COL19_APPCONTRALL + " ,"
					+ COL20_APPCONTRALL + " ,"
					+ COL21_APPCONTRALL
					+ ", '', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 "//新カラムベタ値
					+ " from " + TABLE_APPCONTRALL + "_WORK;");

			// Dropping the old table last keeps its rows until the select above has read them; a
			// failure before this point rolls back to the original table name.
			db.execSQL("DROP TABLE " + TABLE_APPCONTRALL + "_WORK;");

		}

	}

}
