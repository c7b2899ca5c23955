/*
 * Builds SQLite files by hand in the layout of older schema versions, sets their version, and then
 * opens them through DatabaseHelper so that its upgrade runs. Every case must end at version 8
 * with APPCONTRALL rows named 1 to 5, 37 columns, the FRIENDLEVELCHECK table and the accounts that
 * were there before. Rows that were in the old file keep their 'hello' value, and rows the upgrade
 * adds do not have it.
 */
package jp.melledor.tantorarepair;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stored database of an older version is brought to version 8 and keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The 22 columns APPCONTRALL had before version 8, with one changed value. */
    private static String oldRow(String name) {
        // 22 values in column order. The 'hello' in the second column is the marker the checks
        // look for.
        return "insert into APPCONTRALL values ('" + name + "', 'hello', '', 0, '0', 0, 300, '0', '2', '', '', '', 0, 5, 0, 1, 0, 0, 0, 0, 0, 0)";
    }

    /** Makes a database of the given version with rows 1 to lastRow, and one account from version 3. */
    private SQLiteDatabase stored(int version, int lastRow, boolean friendLevelCheck) {
        // Uses the same path DatabaseHelper opens, so its upgrade applies to this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        db.execSQL("create table APPCONTRALL (PLATFORMNAME TEXT, COMMENTSTOFRIENDS TEXT, COMMENTSTONOTFRIENDS TEXT, SEARCHLV INTEGER,"
                + " ADDCLICKS TEXT, ADDCLICKCOUNT INTEGER, ADDCLICKPOINT INTEGER, PRELIMINARYSTRING1 TEXT, PRELIMINARYSTRING2 TEXT,"
                + " PRELIMINARYSTRING3 TEXT, PRELIMINARYSTRING4 TEXT, PRELIMINARYSTRING5 TEXT, PRELIMINARYINT1 INTEGER,"
                + " PRELIMINARYINT2 INTEGER, PRELIMINARYINT3 INTEGER, PRELIMINARYINT4 INTEGER, PRELIMINARYINT5 INTEGER,"
                + " PRELIMINARYREAL1 REAL, PRELIMINARYREAL2 REAL, PRELIMINARYREAL3 REAL, PRELIMINARYREAL4 REAL, PRELIMINARYREAL5 REAL)");
        for (int row = 1; row <= lastRow; row++) {
            db.execSQL(oldRow(Integer.toString(row)));
        }
        // ACCOUNTMANAGEMENT exists only from version 3. A version 2 file has no accounts, and
        // after the upgrade the table exists but is empty.
        if (version >= 3) {
            db.execSQL("create table ACCOUNTMANAGEMENT (KEYNUMBER INTEGER, ACCOUNTNAME TEXT, MAILADDRESS TEXT, PASSWORD TEXT, LOGINSIGN TEXT,"
                    + " UPDATETIME INTEGER, PRELIMINARYSTRING1 TEXT, PRELIMINARYSTRING2 TEXT, PRELIMINARYSTRING3 TEXT, PRELIMINARYSTRING4 TEXT,"
                    + " PRELIMINARYSTRING5 TEXT, PRELIMINARYINT1 INTEGER, PRELIMINARYINT2 INTEGER, PRELIMINARYINT3 INTEGER, PRELIMINARYINT4 INTEGER,"
                    + " PRELIMINARYINT5 INTEGER, PRELIMINARYREAL1 REAL, PRELIMINARYREAL2 REAL, PRELIMINARYREAL3 REAL, PRELIMINARYREAL4 REAL,"
                    + " PRELIMINARYREAL5 REAL, PRIMARY KEY (KEYNUMBER, PRELIMINARYSTRING1))");
            db.execSQL("insert into ACCOUNTMANAGEMENT values (1, 'taro', 'taro@mail.example', 'pw', '0', 0, 'tantora', '0', '', '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
        }
        if (friendLevelCheck) {
            db.execSQL("create table FRIENDLEVELCHECK (PLATFORM TEXT)");
        }
        // SQLiteOpenHelper compares this stored version with 8 to decide how to upgrade. The
        // returned handle is already closed.
        db.setVersion(version);
        db.close();
        return db;
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<String>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** Opens through DatabaseHelper and checks the version 8 schema and the kept values. */
    private void assertUpgraded(List<String> changedRows, String... accounts) {
        // Opening a readable database through the helper is what runs the upgrade.
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), column(db, "select PLATFORMNAME from APPCONTRALL order by PLATFORMNAME"));
        assertEquals(changedRows, column(db, "select PLATFORMNAME from APPCONTRALL where COMMENTSTOFRIENDS = 'hello' order by PLATFORMNAME"));
        try (Cursor cursor = db.rawQuery("select * from APPCONTRALL", null)) {
            // 37 columns is the 22 old ones plus 15 added by the upgrade.
            assertEquals(37, cursor.getColumnCount());
        }
        assertEquals(Arrays.asList(accounts), column(db, "select ACCOUNTNAME from ACCOUNTMANAGEMENT"));
        assertEquals(Arrays.asList("FRIENDLEVELCHECK"), column(db, "select name from sqlite_master where name = 'FRIENDLEVELCHECK'"));
        db.close();
    }

    @Test
    public void version7GetsTheNewColumns() {
        // Version 7 already has five rows and the table, so only the columns are added and every
        // row keeps 'hello'.
        stored(7, 5, true);
        assertUpgraded(Arrays.asList("1", "2", "3", "4", "5"), "taro");
    }

    @Test
    public void version6GetsRow5() {
        // Version 6 with four rows gains row 5, which lacks the marker.
        stored(6, 4, true);
        assertUpgraded(Arrays.asList("1", "2", "3", "4"), "taro");
    }

    @Test
    public void version5GetsFriendLevelCheckAndRow5() {
        stored(5, 4, false);
        assertUpgraded(Arrays.asList("1", "2", "3", "4"), "taro");
    }

    @Test
    public void version4GetsRows4And5AndFriendLevelCheck() {
        // Version 4 with three rows gains rows 4 and 5 as well as the missing table.
        stored(4, 3, false);
        assertUpgraded(Arrays.asList("1", "2", "3"), "taro");
    }

    @Test
    public void version3And2CopyTheirRowTo1To3() {
        // The database is deleted at the start of each pass, so the version 2 file does not
        // inherit the version 3 account.
        for (int version = 3; version >= 2; version--) {
            context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
            stored(version, 0, false);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // The single old row is named 'old'. After the upgrade only rows 1 to 3 carry its
            // 'hello', and 'old' is no longer among the names.
            db.execSQL(oldRow("old"));
            db.close();
            assertUpgraded(Arrays.asList("1", "2", "3"), version == 3 ? new String[] { "taro" } : new String[0]);
        }
    }
}
