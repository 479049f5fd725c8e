/*
 * Reads and stores the client identifier in a local SQLite table through DatabaseHelper. Each
 * method pairs getDatabase with DatabaseHelper.release in its finally block, even on failure.
 * Exceptions become local and remote log entries plus a default return value.
 */
package com.selmelin.push.sdk.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.database.MessageSql;

import java.util.concurrent.Semaphore;

public class ClientIdDao {


    /**
     * Serialises saveClientId calls on this instance; getClientId does not take it.
     */
    private Semaphore lock = new Semaphore(1);

    public String getClientId() {
        String result = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(MessageSql.clientIdSql,new String[]{});
            // Only the first row is read; if there is none, the empty default is returned.
            if (cursor.moveToNext()){
                result = cursor.getString(cursor.getColumnIndex("clientID"));
            }
        }catch (Exception e){
            Logger.logException(e);
            RemoteLogger.logException(e);
        }finally {
            if (cursor!=null){
                cursor.close();
            }
            DatabaseHelper.release();
        }
        return result;
    }

    public long saveClientId(String clientId) {
        long result = -1;
        try {
            lock.acquireUninterruptibly();
            ContentValues values = new ContentValues();
            values.put("clientID",clientId);
            // CONFLICT_REPLACE replaces a clashing row instead of failing; the new row id, or -1,
            // is returned.
            result = DatabaseHelper.getDatabase().insertWithOnConflict("ApexPushClientID", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception e){
            Logger.logException(e);
            RemoteLogger.logException(e);
        }finally {
            DatabaseHelper.release();
            lock.release();
        }
        return result;
    }
}
