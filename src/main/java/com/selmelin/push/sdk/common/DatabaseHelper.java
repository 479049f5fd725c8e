/*
 * Owns the SDK's single SQLite database, "apush" at schema version 6. It creates the message,
 * dictionary, client ID, event and log tables and migrates older schemas step by step. init must
 * run before getDatabase can return anything but null. After that, getDatabase lazily opens one
 * writable connection shared by all callers under a lock. clearAll empties three of the tables
 * through that connection.
 */
package com.selmelin.push.sdk.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;
	/**
	 * Cached connection shared by every caller; it is reopened only when null or closed.
	 */
	private static SQLiteDatabase database;
	/**
	 * Guards the check-and-open in getDatabase so concurrent callers do not each open their own
	 * connection.
	 */
	private static ReentrantLock lock = new ReentrantLock();

	private DatabaseHelper(Context context) {
		// Raising the version number makes existing installs run onUpgrade, so every schema change
		// needs a matching oldVersion block there.
		super(context, "apush", null, 6);
	}
	
	/**
	 * Only the first call's Context is kept; later calls do nothing.
	 */
	public synchronized static void init(Context context) {
		try {
			if (instance == null) {
				instance = new DatabaseHelper(context);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static SQLiteDatabase getDatabase() {
		try {
			lock.lock();
			if(database == null || !database.isOpen()) {
				if(null != instance) {
					// The first getWritableDatabase call runs onCreate or onUpgrade, so table
					// creation and migration happen here, inside the lock.
					database = instance.getWritableDatabase();
				}
			}
			return database;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			lock.unlock();
		}
		// Reached only after an exception; returns whatever connection was cached before, possibly
		// null.
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE ApexPushMessage (" +
					"pkid INTEGER PRIMARY KEY AUTOINCREMENT," +
					"broadcastFlag INTEGER ," +
					"categoryName TEXT," +
					"messageId TEXT," +
					"userid TEXT," +
					"messageType TEXT," +
					"ackRead INTEGER DEFAULT (0)," +
					"title TEXT," +
					"extContent TEXT," +
					"seqId TEXT," +
					"messageTime INTEGER ," +
					"readDetail INTEGER ," +
					"content TEXT," +
					"ack INTEGER(3))");
			// Rejects a second message row with the same messageId.
			db.execSQL("CREATE UNIQUE INDEX uq_msg_id ON ApexPushMessage(messageId)");
			db.execSQL("CREATE TABLE ApexPushDataDictionary (" +
					"pkid INTEGER PRIMARY KEY AUTOINCREMENT," +
					"dictId INTEGER," +
					"dictRemark TEXT," +
					"dictName TEXT," +
					"dictSort INTEGER," +
					"dictText TEXT," +
					"dictExtend TEXT," +
					"dictScope TEXT," +
					"dictType TEXT," +
					"dictValue TEXT)");
			// A dictionary entry is unique per (dictType, dictValue) pair.
			db.execSQL("CREATE UNIQUE INDEX uq_type_value ON ApexPushDataDictionary(dictType, dictValue)");
			db.execSQL("CREATE TABLE ApexPushClientID (clientID text)");
			db.execSQL("CREATE TABLE ApexPushEvent (" +
					" pkid INTEGER PRIMARY KEY AUTOINCREMENT," +
					" eventType TEXT," +
					" eventName TEXT," +
					" propKey   TEXT," +
					" propValue TEXT," +
					" propJson  TEXT," +
					" clientId  TEXT," +
					" status    TEXT)");
			db.execSQL("CREATE TABLE ApexPushLogger (" +
					" pkid INTEGER PRIMARY KEY AUTOINCREMENT," +
					" content TEXT," +
					" logTime INTEGER)");
		}catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Each block is cumulative and runs when the stored version is below its threshold.
			// For example, upgrading from 3 to 6 skips the first two blocks and runs the <4, <5
			// and <6 blocks in order.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE ApexPushMessage ADD COLUMN readDetail INTEGER ");
			}
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE ApexPushMessage ADD COLUMN ack INTEGER(3) ");
				// Messages stored before the ack column existed get ack = 1; SQLite column names
				// are case-insensitive, so ACK matches ack.
				db.execSQL("UPDATE ApexPushMessage SET ACK = ? ",new String[]{"1"});
			}
			if (oldVersion < 4) {
				db.execSQL("ALTER TABLE ApexPushEvent ADD COLUMN clientId TEXT ");
				// Existing events are backfilled with the static client ID, but only if one is set
				// at upgrade time.
				String clientId = APushClient.clientId;
				if (!TextUtils.isEmpty(clientId)) {
					db.execSQL("UPDATE ApexPushEvent SET clientId = ? ",new String[]{clientId});
				}
			}
			// 检查列是否存在，缺失时补齐
			if (oldVersion < 5) {
				Cursor cursor = null;
				boolean existAck = false;
				boolean existReadDetail = false;
				try {
					cursor = db.rawQuery(String.format("PRAGMA TABLE_INFO('%s')", "ApexPushMessage"), null);
					while (cursor != null && cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						if ("".equals(name)) {
							existAck = true;
						}
						if ("readDetail".equals(name)) {
							existReadDetail = true;
						}
					}
					if (!existReadDetail) {
						db.execSQL("ALTER TABLE ApexPushMessage ADD COLUMN readDetail INTEGER ");
					}
					if (!existAck) {
						db.execSQL("ALTER TABLE ApexPushMessage ADD COLUMN ack INTEGER(3) ");
						db.execSQL("UPDATE ApexPushMessage SET ACK = ? ",new String[]{"1"});
					}
					Logger.log("existReadDetail:" + existReadDetail);
					Logger.log("existAck:" + existAck);
				} finally {
					if (cursor != null && !cursor.isClosed()) cursor.close();
				}
				cursor = null;
				try {
					// Same check for ApexPushEvent.clientId, with the same backfill as the version
					// 4 step.
					cursor = db.rawQuery(String.format("PRAGMA TABLE_INFO('%s')", "ApexPushEvent"), null);
					boolean existClientId = false;
					while (cursor != null && cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						if ("clientId".equals(name)) {
							existClientId = true;
							break;
						}
					}
					if (!existClientId) {
						db.execSQL("ALTER TABLE ApexPushEvent ADD COLUMN clientId TEXT ");
						String clientId = APushClient.clientId;
						if (!TextUtils.isEmpty(clientId)) {
							db.execSQL("UPDATE ApexPushEvent SET clientId = ? ",new String[]{clientId});
						}
					}
					Logger.log("existClientId:" + existClientId);
				} finally {
					if (cursor != null && !cursor.isClosed()) cursor.close();
				}
			}
			// Fresh installs get this log table from onCreate; older installs get it here.
			if (oldVersion < 6) {
				db.execSQL("CREATE TABLE ApexPushLogger (" +
						" pkid INTEGER PRIMARY KEY AUTOINCREMENT," +
						" content TEXT," +
						" logTime INTEGER)");
			}
		} catch (Exception e) {
			// A failing statement stops the remaining steps of this upgrade; the exception is only
			// logged.
			Logger.logException(e);
		}
	}

	public static void release() {
	}
	
	/**
	 * Deletes the rows but keeps the schema; ApexPushClientID and ApexPushLogger are not cleared.
	 * Any exception, including from a null connection, is only logged.
	 */
	public static void clearAll() {
		try {
			getDatabase().delete("ApexPushMessage", null, null);
			getDatabase().delete("ApexPushDataDictionary", null, null);
			getDatabase().delete("ApexPushEvent", null, null);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
