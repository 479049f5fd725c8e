/*
 * Keeps a capped local log table and pages through it by time. saveLog is synchronized on the
 * instance. Once 200 rows exist, it wipes the table and resets its id counter inside a transaction
 * before inserting, so the wipe and the new row commit together. queryLogs returns entries older
 * than a timestamp, oldest first. Both methods pair getDatabase with DatabaseHelper.release in
 * finally and log failures locally only.
 */
package com.selmelin.push.sdk.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushLogger;

import java.util.ArrayList;
import java.util.List;

public class LoggerDao {

    public synchronized long saveLog(String content) {
        long result = -1;
        SQLiteDatabase db = null;
        boolean needBeginTransaction = false;
        Cursor cursor = null;
        try {
            db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) AS loggerCount FROM ApexPushLogger", null);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("loggerCount"));
            }
            // Reaching 200 wipes the whole table rather than trimming it, leaving one row after
            // this insert.
            if (count >= 200) {
                needBeginTransaction = true;
                db.beginTransaction();
                db.delete("ApexPushLogger", null, null);
                // Resetting the table's SQLITE_SEQUENCE entry makes AUTOINCREMENT ids start again
                // from 1.
                db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=? WHERE NAME = ?", new String[]{"0", "ApexPushLogger"});
            }
            ContentValues values = new ContentValues();
            values.put("content", content);
            values.put("logTime", System.currentTimeMillis());
            result = db.insertWithOnConflict("ApexPushLogger", null, values, SQLiteDatabase.CONFLICT_NONE);
            //设置事务提交标记
            if (needBeginTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Commits only if setTransactionSuccessful ran; otherwise the wipe rolls back and the
            // old logs remain.
            if (needBeginTransaction) {
                db.endTransaction();
            }
            DatabaseHelper.release();
        }
        return result;
    }

    public List<APushLogger> queryLogs(long timestamp, int pageIndex, int pageSize) {
        Cursor cursor = null;
        List<APushLogger> loggers = new ArrayList<>();
        try {
            // Selects rows strictly earlier than timestamp, by logTime ascending; pageIndex counts
            // from 1, so page 2 of size 50 skips 50 rows.
            cursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM ApexPushLogger WHERE logTime < ? ORDER BY logTime LIMIT ? OFFSET ?",
                    new String[]{String.valueOf(timestamp), String.valueOf(pageSize), String.valueOf((pageIndex - 1) * pageSize)});
            while (cursor.moveToNext()) {
                String logContent = cursor.getString(cursor.getColumnIndex("content"));
                long time = cursor.getLong(cursor.getColumnIndex("logTime"));
                loggers.add(new APushLogger(logContent, time));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.release();
        }
        return loggers;
    }


}
