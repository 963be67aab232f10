/*
 * Keeps the game's local orders in one SQLite table, pay_order, reached through a single helper
 * per process; its one query lists the orders whose status is failure, so they can be matched
 * against purchases that were never consumed.
 */
package com.pdragon.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local order database. The game records each order in pay_order by its order number, with
 * the status of its payment; "failure" marks one whose payment is recorded as failed.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        super(context, "pay_order.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot each create a helper; the application context is kept
     * rather than the caller's, so the singleton never holds an activity, and later callers'
     * contexts are ignored.
     */
    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_num is the primary key, so a second row with the same order number is refused;
        // SQLiteDatabase.insert then returns -1 instead of throwing.
        db.execSQL("CREATE TABLE pay_order (order_num TEXT PRIMARY KEY, status TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every order with status exactly "failure", in no defined order since the query has
     * no ORDER BY; with no such rows the list is empty, never null.
     */
    public List<PayData> queryFailureAllOrderUseToRestoreServer() {
        List<PayData> orders = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("pay_order", new String[]{"order_num"},
                "status = ?", new String[]{"failure"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PayData payData = new PayData();
                payData.orderNum = cursor.getString(0);
                orders.add(payData);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return orders;
    }
}
