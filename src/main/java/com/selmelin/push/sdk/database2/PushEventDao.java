/*
 * Reads, replaces and deletes rows of the ApexPushEvent SQLite table, and every statement filters
 * by the event's clientId. Each public method gets the database from DatabaseHelper.getDatabase()
 * and calls DatabaseHelper.release() in its finally block, whether the call worked or failed.
 * Caught exceptions go to Logger and RemoteLogger and become a default return (-1, null or an
 * empty list) instead of being thrown. The three query methods share appendConditions, which
 * filters only on the probe event's non-empty fields. replace and delete build their own fixed
 * filter instead.
 */
package com.selmelin.push.sdk.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.model.APushEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 数据库操作Dao类
 */
public class PushEventDao {

    /**
     * Single permit, so replace calls run one at a time. Only replace acquires it; the reads and
     * delete do not wait on it.
     */
    private Semaphore dbLock = new Semaphore(1);

    /**
     * 新增或修改 ApexPushEvent
     */
    public long replace(APushEvent event) {

        // Stays -1 unless both the insert and setTransactionSuccessful complete;
        // insertWithOnConflict can itself return -1 when the row is not inserted.
        long result = -1;
        SQLiteDatabase db = null;
        try {
            // The finally block releases this permit, so an exception anywhere later still frees
            // it for the next replace; the uninterruptible form keeps a thread interrupt from
            // cutting the wait short.
            dbLock.acquireUninterruptibly();

            // The delete filter always compares clientId, eventType and eventName, even when they
            // are null or empty, unlike appendConditions, which skips empty values. Example:
            // client c1, type t, name n, delByField propKey and propKey k give clientId = ? AND
            // eventType = ? AND eventName = ? AND propKey = ? with args [c1, t, n, k].
            String conditions = "clientId" + " = ?";
            List<String> objects = new ArrayList<>();
            objects.add(event.getClientId());

            conditions = conditions + " AND " + "eventType" + " = ?";
            objects.add(event.getEventType());

            conditions = conditions + " AND " + "eventName" + " = ?";
            objects.add(event.getEventName());

            /// 先进行删除
            if (!TextUtils.isEmpty(event.getDelByField())) {
                switch (event.getDelByField()) {
                    case "propKey":
                        conditions = conditions + " AND " + "propKey" + " = ?";
                        objects.add(event.getPropKey());
                        break;
                    case "propValue":
                        conditions = conditions + " AND " + "propValue" + " = ?";
                        objects.add(event.getPropValue());
                        break;
                }
            }
            db = DatabaseHelper.getDatabase();
            // The delete and the insert share one transaction, so if either throws, endTransaction
            // in finally rolls both back and the old rows stay.
            db.beginTransaction();
            db.delete("ApexPushEvent", conditions, objects.toArray(new String[]{}));
            /// 再进行新增
            long id;
            // pkid is left out of the values. CONFLICT_REPLACE means that if the new row breaks a
            // unique or primary key constraint, the clashing row is removed and the insert goes
            // ahead.
            ContentValues values = new ContentValues();
            values.put("eventType", event.getEventType());
            values.put("eventName", event.getEventName());
            values.put("propKey", event.getPropKey());
            values.put("propValue", event.getPropValue());
            values.put("propJson", event.getPropJson());
            values.put("status", event.getStatus());
            values.put("clientId", event.getClientId());
            id = db.insertWithOnConflict("ApexPushEvent", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // Marks the transaction for commit; without this call endTransaction would roll back
            // both the delete and the insert.
            db.setTransactionSuccessful();
            result = id;
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            // Skipped when the failure came before getDatabase returned a database.
            if (db != null) {
                db.endTransaction();
            }
            // Both the helper release and the permit release run on every path, the catch path
            // included.
            DatabaseHelper.release();
            dbLock.release();
        }
        return result;
    }


    /**
     * 查询APushEvent
     */
    public List<APushEvent> findAll(APushEvent event) {
        // Returns an empty list, not null, when nothing matches, when the database is missing, or
        // when the query throws.
        List<APushEvent> itemList = new ArrayList<>();
        Cursor cursor = null;

        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT * FROM ");
            sqlBuffer.append("ApexPushEvent");
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append("clientId");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");

            List<String> objects = new ArrayList<>();
            // appendConditions writes extra placeholders into sqlBuffer and their values into
            // objects in the same order.
            appendConditions(event, sqlBuffer, objects);

            // Bind order must match placeholder order: clientId first, then the values
            // appendConditions collected. Example: type t with empty name, propKey and propValue
            // gives WHERE clientId = ? AND eventType = ? with args [clientId, t].
            List<String> conditions = new ArrayList<>();
            conditions.add(event.getClientId());
            for (int i = 0; i < objects.size(); ++i) {
                conditions.add(objects.get(i));
            }

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // A null database is logged as the SDK not being initialised, and the method returns
            // the empty list instead of throwing.
            if (db != null) {
                cursor = db.rawQuery(sqlBuffer.toString(), conditions.toArray(new String[]{}));

                while (cursor.moveToNext()) {
                    // Columns are looked up by name. The rebuilt event gets pkid and the six data
                    // columns but no clientId, because that column is never read back.
                    long pkid = cursor.getInt(cursor.getColumnIndex("pkid"));
                    String eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                    String eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                    String propKey = cursor.getString(cursor.getColumnIndex("propKey"));
                    String propValue = cursor.getString(cursor.getColumnIndex("propValue"));
                    String propJson = cursor.getString(cursor.getColumnIndex("propJson"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    APushEvent item = new APushEvent.Builder().pkid(pkid).eventType(eventType).eventName(eventName)
                            .propKey(propKey).propValue(propValue).propJson(propJson)
                            .status(status).build();
                    itemList.add(item);
                }
            } else {
                Log.i("APUSH", "PushEventDao query dataBase is null,sdk not init");
                Logger.log("PushEventDao query dataBase is null,sdk not init");
            }
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.release();
        }
        return itemList;
    }

    /**
     * 查询APushEvent
     */
    public APushEvent findOne(APushEvent event) {
        // Stays null when no row matches or when any step throws.
        APushEvent item = null;
        Cursor cursor = null;

        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT * FROM ");
            sqlBuffer.append("ApexPushEvent");
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append("clientId");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");

            List<String> objects = new ArrayList<>();
            appendConditions(event, sqlBuffer, objects);

            List<String> conditions = new ArrayList<>();
            conditions.add(event.getClientId());
            for (int i = 0; i < objects.size(); ++i) {
                conditions.add(objects.get(i));
            }

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sqlBuffer.toString(), conditions.toArray(new String[]{}));

            // Only the first row returned is used. The SELECT has no ORDER BY, so when several
            // rows match, SQLite decides which one comes first.
            if (cursor.moveToNext()) {
                long pkid = cursor.getInt(cursor.getColumnIndex("pkid"));
                String eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                String eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                String propKey = cursor.getString(cursor.getColumnIndex("propKey"));
                String propValue = cursor.getString(cursor.getColumnIndex("propValue"));
                String propJson = cursor.getString(cursor.getColumnIndex("propJson"));
                String status = cursor.getString(cursor.getColumnIndex("status"));

                // Same column-to-builder mapping as findAll.
                item = new APushEvent.Builder().pkid(pkid).eventType(eventType).eventName(eventName)
                        .propKey(propKey).propValue(propValue).propJson(propJson)
                        .status(status).build();
            }
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.release();
        }
        return item;
    }

    /**
     * 删除Event
     */
    public long delete(APushEvent event) {
        // -1 means an exception was caught. Otherwise it holds the count of removed rows that
        // db.delete returns, which is 0 when nothing matched.
        long result = -1;

        try {
            // Same fixed filter as replace: clientId, eventType and eventName are always compared,
            // even when empty.
            String conditions = "clientId" + " = ?";
            List<String> objects = new ArrayList<>();
            objects.add(event.getClientId());

            conditions = conditions + " AND " + "eventType" + " = ?";
            objects.add(event.getEventType());

            conditions = conditions + " AND " + "eventName" + " = ?";
            objects.add(event.getEventName());

            // An unrecognised delByField adds no clause, so the delete covers every row with that
            // client, type and name.
            if (!TextUtils.isEmpty(event.getDelByField())) {
                // 按指定字段删除
                switch (event.getDelByField()) {
                    case "propKey":
                        conditions = conditions + " AND " + "propKey" + " = ?";
                        objects.add(event.getPropKey());
                        break;
                    case "propValue":
                        conditions = conditions + " AND " + "propValue" + " = ?";
                        objects.add(event.getPropValue());
                        break;
                }
            }

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            result = db.delete("ApexPushEvent", conditions, objects.toArray(new String[]{}));

        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return result;
    }


    /**
     * 分页查询APushEvent
     *
     * @param pageIndex 页数
     * @param pageSize  每页数量
     */
    public List<APushEvent> findPage(int pageIndex, int pageSize, APushEvent event) {
        List<APushEvent> itemList = new ArrayList<>();
        Cursor cursor = null;

        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT * FROM ");
            sqlBuffer.append("ApexPushEvent");
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append("clientId");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");

            List<String> objects = new ArrayList<>();
            appendConditions(event, sqlBuffer, objects);
            // Ordering by pkid ascending gives a fixed row order, so consecutive pages neither
            // repeat nor skip rows while the table is unchanged.
            sqlBuffer.append(" ORDER BY ");
            sqlBuffer.append("pkid");
            sqlBuffer.append(" ASC LIMIT ? OFFSET ?");

            // pageIndex counts from 1. Example: pageIndex 3 with pageSize 20 gives offset 40, so
            // the query skips 40 rows and returns rows 41 to 60.
            int offset = (pageIndex - 1) * pageSize;
            List<String> conditions = new ArrayList<>();
            conditions.add(event.getClientId());
            for (int i = 0; i < objects.size(); ++i) {
                conditions.add(objects.get(i));
            }
            // LIMIT and OFFSET values are bound last, after the filter values, because their
            // placeholders end the statement; like every other argument they are passed as
            // strings.
            conditions.add(String.valueOf(pageSize));
            conditions.add(String.valueOf(offset));

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sqlBuffer.toString(), conditions.toArray(new String[]{}));

            while (cursor.moveToNext()) {
                long pkid = cursor.getInt(cursor.getColumnIndex("pkid"));
                String eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                String eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                String propKey = cursor.getString(cursor.getColumnIndex("propKey"));
                String propValue = cursor.getString(cursor.getColumnIndex("propValue"));
                String propJson = cursor.getString(cursor.getColumnIndex("propJson"));
                String status = cursor.getString(cursor.getColumnIndex("status"));

                APushEvent item = new APushEvent.Builder().pkid(pkid).eventType(eventType).eventName(eventName)
                        .propKey(propKey).propValue(propValue).propJson(propJson)
                        .status(status).build();
                itemList.add(item);
            }

        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.release();
        }
        return itemList;
    }


    /**
     * 追加sql条件语句
     */
    private void appendConditions(APushEvent event, StringBuffer sqlBuffer, List<String> objects) {
        // Each non-empty field adds one AND column = ? clause and its value, in the fixed order
        // eventType, eventName, propKey, propValue. Null or empty fields add nothing, so a probe
        // event with only clientId set matches all of that client's rows.
        if (!TextUtils.isEmpty(event.getEventType())) {
            sqlBuffer.append(" AND ");
            sqlBuffer.append("eventType");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");
            objects.add(event.getEventType());
        }

        if (!TextUtils.isEmpty(event.getEventName())) {
            sqlBuffer.append(" AND ");
            sqlBuffer.append("eventName");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");
            objects.add(event.getEventName());
        }

        if (!TextUtils.isEmpty(event.getPropKey())) {
            sqlBuffer.append(" AND ");
            sqlBuffer.append("propKey");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");
            objects.add(event.getPropKey());
        }

        if (!TextUtils.isEmpty(event.getPropValue())) {
            sqlBuffer.append(" AND ");
            sqlBuffer.append("propValue");
            sqlBuffer.append(" = ");
            sqlBuffer.append("?");
            objects.add(event.getPropValue());
        }
    }
}
