/*
 * Keeps pending orders in one SQLite table keyed by order id, through a lazily created singleton.
 * Each call opens the database with a fresh SQLiteOpenHelper, does one write and closes it again,
 * so no connection is held between calls. Both write methods are synchronized on the instance, so
 * their open-write-close sequences never overlap.
 */
package com.eltator.gamesdk.sql.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.sql.dao.Order;

/**
 * The orders whose payment has started and not yet ended, kept in a SQLite table on the device.
 */
public class OrderDbUtils {
    private static final String DB_NAME = "eltator_order.db";
    private static final String TABLE = "pay_order";
    private static OrderDbUtils instance;

    /**
     * Double-checked creation: the class lock is taken only while instance is still null.
     */
    public static OrderDbUtils getDefault() {
        if (instance == null) {
            synchronized (OrderDbUtils.class) {
                if (instance == null) {
                    instance = new OrderDbUtils();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase open(Context context) {
        // Version 1 with an empty onUpgrade, so onCreate runs only when the database file does not
        // exist yet. The application context keeps the helper from holding on to an Activity.
        return new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, pay_params TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Saves the order, replacing one with the same id.
     */
    public synchronized void saveOrderInfo(Context context, Order order) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues values = new ContentValues();
            values.put("order_id", order.getOrderId());
            values.put("pay_params", order.getPayParams());
            // CONFLICT_REPLACE makes a second save with the same order_id overwrite that row's
            // pay_params instead of failing on the primary key.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // Closed in finally so a failed insert still releases the database.
            db.close();
        }
    }

    public synchronized void deleteOrder(Context context, String orderId) {
        SQLiteDatabase db = open(context);
        try {
            // Deleting an id that is not stored changes no rows and is not an error.
            db.delete(TABLE, "order_id = ?", new String[]{orderId});
        } finally {
            db.close();
        }
    }
}
