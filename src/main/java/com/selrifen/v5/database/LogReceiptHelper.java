/*
 * Keeps receipts whose confirmation did not reach the server in one SQLite table so they can be
 * sent again. createLogReceipt writes a row and getLogReceipt reads one back by its signature. The
 * database is opened lazily by getWritableDatabase or getReadableDatabase, which run onCreate on
 * first use. A change of DATABASE_VERSION drops and recreates the table.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite store of receipts that failed to be confirmed, looked up by their signature.
 */
public class LogReceiptHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "log_receipt.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log_receipt";
    /**
     * The order of these columns sets the cursor indexes 0 to 4 read in getLogReceipt, and those
     * match the order of the LogReceipt constructor's arguments.
     */
    private static final String[] COLUMNS = {"response", "state", "target", "signature", "time"};

    public LogReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, response TEXT,"
                + " state TEXT, target TEXT, signature TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored receipt is lost before onCreate builds the
        // empty one.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long createLogReceipt(LogReceipt receipt) {
        ContentValues values = new ContentValues();
        values.put("response", receipt.getResponse());
        values.put("state", receipt.getState());
        values.put("target", receipt.getTarget());
        values.put("signature", receipt.getSignature());
        values.put("time", receipt.getTime());
        // insert returns the new row id, or -1 when the insert fails; the table has no unique
        // column, so the same signature can be stored more than once.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The receipt stored with this signature, or one with empty fields when there is none. */
    public LogReceipt getLogReceipt(String signature) {
        if (signature != null) {
            // The "1" limit keeps only the first matching row when several share a signature, and
            // try-with-resources closes the cursor on every path.
            try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "signature = ?",
                    new String[]{signature}, null, null, null, "1")) {
                if (cursor.moveToFirst()) {
                    return new LogReceipt(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4));
                }
            }
        }
        // A null signature and a signature with no row both end here, so callers get empty strings
        // and never null.
        return new LogReceipt("", "", "", "", "");
    }
}
