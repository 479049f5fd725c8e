/*
 * Persists dictionary entries received as a fastjson array and reads them back as APushDict
 * objects: all at once, by page, or as a count, each optionally filtered to a set of types. Writes
 * run under a per-instance semaphore inside one transaction, while reads take no lock. Each method
 * pairs getDatabase with DatabaseHelper.release in finally. On exception it logs locally and
 * remotely, then returns what it has so far: false, a possibly partial or empty list, or zero.
 */
package com.selmelin.push.sdk.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.database.MessageSql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DictionaryDao {

    /**
     * Binary semaphore that lets only one replaceDictionaries run at a time on this instance.
     */
    private Semaphore lock = new Semaphore(1);

    /**
     * Replaces all stored dictionary entries with the given array in one transaction.
     */
    public boolean replaceDictionaries(JSONArray jsonArray) {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            lock.acquireUninterruptibly();
            db = DatabaseHelper.getDatabase();
            db.beginTransaction();
            // With an empty where clause Android adds no WHERE, so every row is deleted; because
            // this runs inside the transaction, the delete is undone if any later insert fails.
            db.delete("ApexPushDataDictionary", "", new String[]{});
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                // getIntValue gives 0 for a missing key and getString gives null, so absent JSON
                // fields are stored as 0 or NULL rather than causing a failure.
                values.put("dictId", object.getIntValue("id"));
                values.put("dictName", object.getString("name"));
                values.put("dictExtend", object.getString("dictExtend"));
                values.put("dictScope", object.getString("dictScope"));
                values.put("dictType", object.getString("type"));
                values.put("dictValue", object.getString("value"));
                values.put("dictText", object.getString("text"));
                values.put("dictRemark", object.getString("remark"));
                values.put("dictSort", object.getIntValue("sort"));
                // Replace on conflict means two entries clashing on a table constraint leave only
                // the later one.
                db.insertWithOnConflict("ApexPushDataDictionary", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Marks the delete and all inserts to commit together when endTransaction runs.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            if (db != null) {
                // If setTransactionSuccessful was not reached, endTransaction rolls back,
                // restoring the previous entries while result stays false.
                db.endTransaction();
            }
            DatabaseHelper.release();
            lock.release();
        }
        return result;
    }

    /**
     * Returns every entry, or only those whose dictType is in types when types is non-empty; a
     * null or empty array means no filter.
     */
    public List<APushDict> queryDictionaries(String[] types) {
        Cursor cursor = null;
        List<APushDict> result = new ArrayList<>();
        try {
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("SELECT * FROM ");
            sqlStringBuilder.append("ApexPushDataDictionary");
            if (types != null && types.length > 0) {
                sqlStringBuilder.append(" WHERE ").append("dictType").append(" IN (");
                for (int i = 0; i < types.length; i++) {
                    sqlStringBuilder.append("?").append(",");
                }
                // Removes the trailing comma: two types yield " IN (?,?" before the closing
                // parenthesis is appended.
                sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                sqlStringBuilder.append(")");
            }
            // Groups rows by type, then orders each group by its sort value ascending.
            sqlStringBuilder.append(" ORDER BY dictType,dictSort ASC");
            // types doubles as the bind arguments, one per placeholder in order.
            cursor = DatabaseHelper.getDatabase().rawQuery(sqlStringBuilder.toString(), types);
            while (cursor.moveToNext()) {
                APushDict dict = new APushDict();
                dict.setId(cursor.getInt(cursor.getColumnIndex("dictId")));
                dict.setName(cursor.getString(cursor.getColumnIndex("dictName")));
                dict.setDictExtend(cursor.getString(cursor.getColumnIndex("dictExtend")));
                dict.setDictScope(cursor.getString(cursor.getColumnIndex("dictScope")));
                dict.setType(cursor.getString(cursor.getColumnIndex("dictType")));
                dict.setValue(cursor.getString(cursor.getColumnIndex("dictValue")));
                dict.setText(cursor.getString(cursor.getColumnIndex("dictText")));
                dict.setRemark(cursor.getString(cursor.getColumnIndex("dictRemark")));
                dict.setSort(cursor.getInt(cursor.getColumnIndex("dictSort")));
                result.add(dict);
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
        return result;
    }

    /**
     * Returns one page of entries in pkid order, counting pages from 1, filtered by types the same
     * way as queryDictionaries.
     */
    public List<APushDict> queryDictionaryPage(int pageIndex, int pageSize, String[] types) {
        Cursor cursor = null;
        List<APushDict> dicts = new ArrayList<>();
        try {
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("SELECT * FROM ");
            sqlStringBuilder.append("ApexPushDataDictionary");
            if (types != null && types.length > 0) {
                sqlStringBuilder.append(" WHERE ").append("dictType").append(" IN (");
                for (int i = 0; i < types.length; i++) {
                    sqlStringBuilder.append("?").append(",");
                }
                sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                sqlStringBuilder.append(")");
            }
            sqlStringBuilder.append(" ORDER BY pkid ASC").append(" Limit ?").append(" OFFSET ?");
            // Extends a copy of types by two slots for the LIMIT and OFFSET values; for example,
            // types {a, b} gives four args, the last two being page size and offset.
            String[] args = Arrays.copyOf(types == null ? new String[0] : types, (types == null ? 0 : types.length) + 2);
            args[args.length - 2] = String.valueOf(pageSize);
            // pageIndex counts from 1: pageIndex 3 with pageSize 20 gives OFFSET 40, so rows 41 to
            // 60 are returned.
            args[args.length - 1] = String.valueOf((pageIndex - 1) * pageSize);
            cursor = DatabaseHelper.getDatabase().rawQuery(sqlStringBuilder.toString(), args);
            while (cursor.moveToNext()) {
                APushDict dict = new APushDict();
                dict.setId(cursor.getInt(cursor.getColumnIndex("dictId")));
                dict.setName(cursor.getString(cursor.getColumnIndex("dictName")));
                dict.setDictExtend(cursor.getString(cursor.getColumnIndex("dictExtend")));
                dict.setDictScope(cursor.getString(cursor.getColumnIndex("dictScope")));
                dict.setType(cursor.getString(cursor.getColumnIndex("dictType")));
                dict.setValue(cursor.getString(cursor.getColumnIndex("dictValue")));
                dict.setText(cursor.getString(cursor.getColumnIndex("dictText")));
                dict.setRemark(cursor.getString(cursor.getColumnIndex("dictRemark")));
                dict.setSort(cursor.getInt(cursor.getColumnIndex("dictSort")));
                dicts.add(dict);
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
        return dicts;
    }

    /**
     * Counts entries, with the same optional type filter as the list queries.
     */
    public int countDictionaries(String[] types) {
        Cursor cursor = null;
        int result = 0;
        try {
            // Starts from the shared count statement in MessageSql; its result column is read as
            // dictCount below.
            StringBuilder builder = new StringBuilder(MessageSql.dictCountSql);
            // Stays null when unfiltered, so the query runs with no bind arguments.
            String[] args = null;
            if (types != null && types.length > 0) {
                args = new String[types.length];
                builder.append(" WHERE ").append("dictType").append(" in ").append("(");
                for (int i = 0; i < types.length; i++) {
                    builder.append("?").append(",");
                    args[i] = types[i];
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append(")");
            }
            cursor = DatabaseHelper.getDatabase().rawQuery(builder.toString(), args);
            if (cursor.moveToNext()) {
                // Stays 0 when no row comes back or the query throws.
                result = cursor.getInt(cursor.getColumnIndex("dictCount"));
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
        return result;
    }


}
