/*
 * Keeps per-device earphone settings in an SQLite file through one shared helper: the side each
 * address is assigned to, a volume per address, and four trim values per address. Callers normally
 * get the helper from getInstance and then call the insert, get and delete methods, each of which
 * opens the writable database itself. Every data column is TEXT, so integers written through
 * ContentValues come back as strings and are parsed on read. Assigning an address to a side also
 * reaches into the application object: it deletes the address's row for the other side and drops
 * it from that side's in-memory map.
 */
package android.ear.ble.com.until;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.ear.ble.bleandroidframework.BtLog;

import com.pelbebex.orange.timbre.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade, which is empty, so tables created by onCreate are not
     * rebuilt on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "alarm.db";
    private static final String TABLE_NAME = "record";  //耳机位置
    private static final String VOLUME_TABLE = "volumetable"; //音量大小
    private static final String TRIM = "trim"; //微调值
    /**
     * VALUE1 to VALUE4 are both the trim column names and the keys of the map getTrimValue
     * returns; insertTrimValue maps position 0 to VALUE1 through position 3 to VALUE4.
     */
    public static final String VALUE1 = "value1"; //微调值
    public static final String VALUE2 = "value2"; //微调值
    public static final String VALUE3 = "value3"; //微调值
    public static final String VALUE4 = "value4"; //微调值


    private static final String BLUE_MAC = "mac";
    private static final String BLUE_POSITION = "position";
    private static final String BLUE_VOLUME = "volume";

    /**
     * volatile together with the class lock in getInstance ensures a single shared helper is
     * created even when several threads ask at once.
     */
    private static volatile BlueDatabase dbManager = null;

    private Context m_context = null;

    /**
     * The constructor is public, so getInstance is not the only way to build one; the context kept
     * here is used later by deleteRecordData to reach the application object.
     */
    public BlueDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        m_context = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same helper whatever
     * context they pass.
     */
    public static BlueDatabase getInstance(Context context) {
        synchronized (BlueDatabase.class) {
            if (dbManager == null) {
                dbManager = new BlueDatabase(context);
            }
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("MusicDatabase\n");
        // IF NOT EXISTS lets each statement run without error when the table is already there;
        // because the value columns are TEXT, SQLite stores the ints put by the insert methods as
        // text.
        String sql = "CREATE TABLE IF NOT EXISTS record" + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BLUE_MAC + " TEXT, " + BLUE_POSITION
                + " TEXT" + ");";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS volumetable" + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BLUE_MAC + " TEXT, " + BLUE_VOLUME
                + " TEXT" + ");";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS trim" + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BLUE_MAC + " TEXT, " + VALUE1 + " TEXT," + VALUE2 + " TEXT," + VALUE3 + " TEXT,"
                + VALUE4 + " TEXT"
                + ");";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Removes every row from all three tables; the tables themselves remain.
     */
    public void clearData() {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = " delete from " + TABLE_NAME + ";";
        sqldb.execSQL(sql);
        sql = " delete from " + VOLUME_TABLE + ";";
        sqldb.execSQL(sql);
        sql = " delete from " + TRIM + ";";
        sqldb.execSQL(sql);
    }


    /**
     * The record and volume cursors are closed at once; only the trim cursor is returned open,
     * positioned before its first row, and the caller must close it.
     */
    public Cursor select() {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + ";";
        Cursor cursor = sqldb.rawQuery(sql, null);
        cursor.close();
        sql = "SELECT * FROM " + VOLUME_TABLE + ";";
        cursor = sqldb.rawQuery(sql, null);
        cursor.close();

        sql = "SELECT * FROM " + TRIM + ";";
        cursor = sqldb.rawQuery(sql, null);

        return cursor;
    }

    /**
     * 保存耳机地址及其位置
     */

    public void insertRecordData(String address, int position) {
        // Deletes this address from the other side first, outside the transaction below, so an
        // address is recorded on one side only; a row on the same side is kept, so saving the same
        // side twice leaves two rows and getRecordData lists the address twice.
        this.deleteRecordData(address, position);
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(BLUE_MAC, address);
        // The int lands in a TEXT column, so 0 is stored as "0", the form deleteRecordData matches
        // and getRecordData parses.
        cv.put(BLUE_POSITION, position);
        sqldb.insert(TABLE_NAME, null, cv);
        sqldb.setTransactionSuccessful();
        sqldb.endTransaction();
    }

    /**
     * 保存耳机地址对应的音量
     */

    public void insertVolumeData(String address, int volume) {
        // Deleting every row for the address before inserting keeps one volume row per address, so
        // getVolumeData reads back exactly this value.
        this.deleteVolumeDevice(address);
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(BLUE_MAC, address);
        cv.put(BLUE_VOLUME, volume);
        sqldb.insert(VOLUME_TABLE, null, cv);
        sqldb.setTransactionSuccessful();
        sqldb.endTransaction();
    }

    /**
     * Sets one of four trim slots for an address. An existing address is updated in every matching
     * row, leaving its other three values as they were; a new address gets a fresh row whose other
     * slots hold -1, e.g. ("A", 5, 2) on a new address stores -1, -1, 5, -1.
     */
    public void insertTrimValue(String address, int trim, int position) {
        boolean exit = this.isfoundDevice(address);
        if (exit) {
            SQLiteDatabase sqldb = this.getWritableDatabase();
            String sql = null;
            if (position == 0) {
                // trim is an int, so the quoted literal only ever holds digits and an optional
                // minus sign; the address goes in as a bound argument.
                sql = " update " + TRIM + " set " + VALUE1 + " ='" + trim + "' where " + BLUE_MAC + " = ? ;";

            } else if (position == 1) {
                sql = " update " + TRIM + " set " + VALUE2 + " ='" + trim + "' where " + BLUE_MAC + " = ? ;";
            } else if (position == 2) {
                sql = " update " + TRIM + " set " + VALUE3 + " ='" + trim + "' where " + BLUE_MAC + " = ? ;";
            } else if (position == 3) {
                sql = " update " + TRIM + " set " + VALUE4 + " ='" + trim + "' where " + BLUE_MAC + " = ? ;";
            }
            // A position outside 0 to 3 leaves sql null, so an existing address is left unchanged.
            if (sql != null && sql.length() > 0) {
                sqldb.execSQL(sql, new Object[]{address});
            }
        } else {
            SQLiteDatabase sqldb = this.getWritableDatabase();
            sqldb.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(VALUE1, -1);
            cv.put(VALUE2, -1);
            cv.put(VALUE3, -1);
            cv.put(VALUE4, -1);
            // For a position outside 0 to 3 none of these branches runs, so the row is inserted
            // with no address and all four values -1.
            if (position == 0) {
                cv.put(BLUE_MAC, address);
                cv.put(VALUE1, trim);
            } else if (position == 1) {
                cv.put(BLUE_MAC, address);
                cv.put(VALUE2, trim);
            } else if (position == 2) {
                cv.put(BLUE_MAC, address);
                cv.put(VALUE3, trim);
            } else if (position == 3) {
                cv.put(BLUE_MAC, address);
                cv.put(VALUE4, trim);
            }
            sqldb.insert(TRIM, null, cv);
            sqldb.setTransactionSuccessful();
            sqldb.endTransaction();
        }
    }

    /**
     * Looks only in the trim table; an address with a side or volume row but no trim row still
     * counts as not found.
     */
    public boolean isfoundDevice(String address) {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TRIM + "  WHERE " + BLUE_MAC + "=?;";
        Cursor cursor = sqldb.rawQuery(sql, new String[]{address});
        if (cursor.getCount() != 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns text values keyed by the column names, with the mac key holding the address passed
     * in; when several rows match, the last one read wins. An unknown address yields "-1" for all
     * four slots, the same value insertTrimValue writes for slots never set.
     */
    public Map<String, String> getTrimValue(String address) {
        Map<String, String> data = new HashMap<String, String>();
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TRIM + "  WHERE " + BLUE_MAC + "=?;";
        BtLog.LogOut(sql);
        Cursor cursor = sqldb.rawQuery(sql, new String[]{address});
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                data.put(BLUE_MAC, address);
                data.put(VALUE1, cursor.getString(cursor.getColumnIndex(VALUE1)));
                data.put(VALUE2, cursor.getString(cursor.getColumnIndex(VALUE2)));
                data.put(VALUE3, cursor.getString(cursor.getColumnIndex(VALUE3)));
                data.put(VALUE4, cursor.getString(cursor.getColumnIndex(VALUE4)));
            }
            cursor.close();
        } else {
            cursor.close();
            data.put(BLUE_MAC, address);
            data.put(VALUE1, "-1");
            data.put(VALUE2, "-1");
            data.put(VALUE3, "-1");
            data.put(VALUE4, "-1");
        }
        return data;
    }

    /**
     * Removes every volume row for the address; an address with no row is not an error.
     */
    public void deleteVolumeDevice(String address) {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = "DELETE FROM " + VOLUME_TABLE + " WHERE  " + BLUE_MAC + "=? ;";
        BtLog.LogOut(sql);
        if (sql != null) sqldb.execSQL(sql, new Object[]{address});
    }


    /**
     * Returns -1 when no row matches; otherwise parses the stored text, taking the last row read
     * if there are several.
     */
    public int getVolumeData(String address) {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        int volume = -1;
        String sql = "SELECT * FROM " + VOLUME_TABLE + "  WHERE " + BLUE_MAC + "=?;";
        BtLog.LogOut(sql);
        Cursor cursor = sqldb.rawQuery(sql, new String[]{address});
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                volume = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BLUE_VOLUME)));
            }
            cursor.close();
        } else {
            cursor.close();
            return -1;
        }
        return volume;
    }

    /**
     * Channel 0 builds position '1' from channel + 1 and channel 1 uses '0', so each call deletes
     * the address's row for the opposite side and drops it from that side's map; any other channel
     * leaves sql null, logs null and deletes nothing.
     */
    public void deleteRecordData(String address, int channel) {
        // The application object behind m_context must be MyApplication, or this cast throws
        // ClassCastException before anything is deleted.
        MyApplication applicationContext = (MyApplication) m_context.getApplicationContext();
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = null;
        // removes the address from the opposite side
        if (channel == 0) {
            sql = "DELETE FROM " + TABLE_NAME + " WHERE  " + BLUE_MAC + "=?"
                    + " AND position='" + (channel + 1) + "' ;";
            if (applicationContext.m_rightMacMap.containsKey(address)) applicationContext.m_rightMacMap.remove(address);
        } else if (channel == 1) {
            sql = "DELETE FROM " + TABLE_NAME + " WHERE  " + BLUE_MAC + "=?"
                    + " AND position='0" + "' ;";
            if (applicationContext.m_leftMacMap.containsKey(address)) applicationContext.m_leftMacMap.remove(address);
        }
        BtLog.LogOut(sql);
        if (sql != null) sqldb.execSQL(sql, new Object[]{address});
    }


    /**
     * Returns the addresses recorded for the given side in table order. An empty table returns
     * null, while a table whose rows all belong to other sides returns an empty list, so callers
     * must handle both.
     */
    public List<String> getRecordData(int channel) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + ";";
        Cursor cursor = sqldb.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String address = cursor.getString(cursor.getColumnIndex(BLUE_MAC));
                // Positions are stored as text and parsed back before comparing; e.g. channel 1
                // collects the rows whose position is "1".
                int temp = Integer.parseInt(cursor.getString(cursor.getColumnIndex(BLUE_POSITION)));
                if (temp == channel) {
                    list.add(address);
                }
            }
            cursor.close();
        } else {
            cursor.close();
            return null;
        }

        return list;
    }


}
