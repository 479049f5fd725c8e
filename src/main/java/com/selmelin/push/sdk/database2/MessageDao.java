/*
 * Stores and queries push messages in the ApexPushMessage SQLite table. saveMessages merges each
 * incoming JSON message with any stored row of the same message id, then writes all of them in one
 * transaction. The category and paging queries take their user filter from
 * AliasService.buildAliasSqlParam: its placeholder text is spliced into a MessageSql template or a
 * built where clause, and its ids are placed in the argument array in the same order as their
 * markers. Each method that reaches the database gets it from DatabaseHelper.getDatabase and calls
 * DatabaseHelper.release in a finally block. Exceptions are logged locally and remotely, and the
 * method then returns a default value (false, -1, 0, null or an empty collection) instead of
 * throwing.
 */
package com.selmelin.push.sdk.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushMessage;
import com.selmelin.push.sdk.api.APushMessageCategory;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.database.MessageSql;
import com.selmelin.push.sdk.model.AliasSqlParam;
import com.selmelin.push.sdk.model.MessageLogger;
import com.selmelin.push.sdk.receiver.AliasService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 消息数据访问对象
 */
public class MessageDao {
	/**
	 * A single permit, so saveMessages calls on the same instance run one after another, and the
	 * lookup pass of one save never interleaves with another save's inserts. No other method here
	 * acquires it, so reads, updates and deletes can run while a save is in progress.
	 */
	private Semaphore dbLock = new Semaphore(1);

	/**
	 * 保存消息数据
	 * @param jsonArray
	 * @return
	 */
	public boolean saveMessages(JSONArray jsonArray) {
		// Works in two passes over jsonArray. The first puts merged values into each element's
		// JSON object, and the second reads them back and writes every element inside one
		// transaction. The value returned is the outcome of the last insert only; it is false
		// after any exception or when the database is unavailable.
		boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
        	// Taken inside the try so that the finally block releases it on every path, including
        	// the early return below.
        	dbLock.acquireUninterruptibly();
            db = DatabaseHelper.getDatabase();
            // With no database the method returns false, and finally still releases both the
            // helper and the lock.
            if (db == null) {
        		Log.i("APUSH", "insertMessage dataBase is null,sdk not init");
                Logger.log("insertMessage dataBase is null,sdk not init");
        		return result;
        	}
        	// This pass only reads and runs before any transaction is open.
        	for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject messageJson = jsonArray.getJSONObject(i);
				String userId = messageJson.getString("userId");
				Integer ackRead = messageJson.getInteger("ackRead");
				Integer readDetail = messageJson.getInteger("readDetail");
				Integer ack = messageJson.getInteger("ack");
				// 根据消息Id 查询消息并设置需要更新的属性值
				String messageId = messageJson.getString("messageId");
				// Elements without a messageId skip the lookup, so their missing flags stay absent
				// and the second pass's getIntValue reads them as 0.
				if (!TextUtils.isEmpty(messageId)) {
					cursor = db.rawQuery(MessageSql.messageByIdSql, new String[] {messageId});
					// Existing row: any field the incoming JSON leaves out keeps its stored value.
					// Example: incoming {messageId m1, ack 1} over a stored row with userid u7,
					// ackRead 1 and readDetail 0 becomes userId u7, ackRead 1, readDetail 0, ack
					// 1.
					if (cursor.moveToNext()) {
						String oldUserId = cursor.getString(cursor.getColumnIndex("userid"));
						int oldAckRead = cursor.getInt(cursor.getColumnIndex("ackRead"));
						int oldReadDetail = cursor.getInt(cursor.getColumnIndex("readDetail"));
						int oldAck = cursor.getInt(cursor.getColumnIndex("ack"));
						// A non-empty incoming userId always wins. An empty one falls back to the
						// stored id, or becomes an empty string when both are empty.
						if (TextUtils.isEmpty(userId) && !TextUtils.isEmpty(oldUserId)) {
							messageJson.put("userId", oldUserId);
						} else if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(oldUserId)) {
							messageJson.put("userId", "");
						}
						if (ackRead == null) {
							messageJson.put("ackRead", oldAckRead);
						}
						if (readDetail == null) {
							messageJson.put("readDetail", oldReadDetail);
						}
						if (ack == null) {
							messageJson.put("ack", oldAck);
						}
					} else {
						// No stored row: any flag the JSON leaves out starts at 0.
						if (ackRead == null) {
							messageJson.put("ackRead", 0);
						}
						if (readDetail == null) {
							messageJson.put("readDetail", 0);
						}
						if (ack == null) {
							messageJson.put("ack", 0);
						}
					}
					// 关闭cursor
					if (cursor != null) {
						cursor.close();
					}
				}
			}
            // The transaction starts only after all lookups, so every insert commits or rolls back
            // together. An exception during the lookup pass happens before this point and leaves
            // nothing written.
            db.beginTransaction();
            for (int i = 0; i < jsonArray.size(); i++) {
            	JSONObject obj = jsonArray.getJSONObject(i);
                String title = obj.getString("title");
                String content = obj.getString("content");
                JSONObject extras = obj.getJSONObject("extras");
                // getIntValue turns a missing value into 0. This matters only for elements the
                // first pass skipped.
                int ackRead = obj.getIntValue("ackRead");
                int readDetail = obj.getIntValue("readDetail");
                int ack = obj.getIntValue("ack");
                String extContent = "";
                if(extras != null) {
                    extContent = extras.toJSONString();
                }
                String seqId = obj.getString("seqId");
                String messageId = obj.getString("messageId");
                String messageType = obj.getString("category");
                long pushTime = obj.getLongValue("pushTime");
                String userid = obj.getString("userId");
                // An empty or missing userId marks the row as a broadcast (flag 1) and stores
                // userid as an empty string. markCategoriesRead and deleteByCategories match such
                // rows through broadcastFlag = 1, whatever the alias ids are.
                int broadcastFlag = 0;
                if (TextUtils.isEmpty(userid)) {
                	broadcastFlag = 1;
                }
                if (broadcastFlag == 1) {
                	userid = "";
                }
                // JSON keys and column names differ in places: category is stored as messageType
                // and pushTime as messageTime.
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("content", content);
                values.put("extContent", extContent);
                values.put("seqId", seqId);
                values.put("messageId", messageId);
                values.put("messageType", messageType);
                values.put("messageTime", pushTime);
                values.put("userid", userid);
                values.put("broadcastFlag", broadcastFlag);
                values.put("ackRead", ackRead);
                values.put("readDetail", readDetail);
                values.put("ack", ack);
                // CONFLICT_REPLACE deletes any existing row that violates a uniqueness constraint
                // and inserts this one, so a resend overwrites instead of failing. insert returns
                // the new row id, or -1 on failure. result is overwritten for each element, so
                // only the last element decides it.
                long insert = db.insertWithOnConflict("ApexPushMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                result = insert > 0;
            }
            // Without this call, endTransaction in finally rolls every insert back, which is what
            // happens after an exception.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
            result = false;
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
            // inTransaction covers the case where the failure or early return came before
            // beginTransaction.
            if(db != null && db.inTransaction()) {
                db.endTransaction();
            }
            DatabaseHelper.release();
            dbLock.release();
        }

        return result;
	}

	/**
	 * 分页获取消息列表
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<APushMessage> pageMessages(int page, int pageSize) {
		// Pages are 1-based: the offset is (page - 1) * pageSize. The alias ids fill the first
		// arguments to match the placeholder substituted into the template, followed by limit and
		// offset. With ids [u1, u2], page 3 and pageSize 20 the args are [u1, u2, 20, 40]. Returns
		// an empty list on failure.
		List<APushMessage> messageList = new ArrayList<>();
        Cursor cursor = null;
        try {
        	// The returned object supplies both the marker text spliced into the SQL and the ids
        	// bound to those markers, so their counts must agree.
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	String placeholder = aliasSqlParam.getPlaceholder();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();

        	String args[] = new String[aliasUserIdLen + 2];
        	for (int i = 0; i < aliasUserIdLen; i++) {
				args[i] = aliasUserIds.get(i);
			}
			String sql = MessageSql.unreadMessagesSql.replace(MessageSql.userIdPlaceholder, placeholder);
        	args[aliasUserIdLen + 0] = String.valueOf(pageSize);
        	args[aliasUserIdLen + 1] = String.valueOf((page - 1) * pageSize);
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
            	APushMessage message = cursorToMessage(cursor);
                messageList.add(message);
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
        return messageList;
	}

	/**
	 * 分页获取消息日志列表
	 * @param maxPushTime
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<MessageLogger> pageLoggers(long maxPushTime, int page, int pageSize) {
		// Reads stored rows strictly older than maxPushTime, newest first, with no alias filter.
		// Because the comparison is strict, passing findMaxPushTime's result leaves out the rows
		// at exactly that time. Example: page 2 with pageSize 50 binds LIMIT 50 OFFSET 50. Returns
		// an empty list on failure.
		List<MessageLogger> messageList = new ArrayList<MessageLogger>();
        Cursor cursor = null;
        try {
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery("SELECT * FROM ApexPushMessage WHERE messageTime < ? ORDER BY messageTime DESC LIMIT ? OFFSET ? ", new String[] {String.valueOf(maxPushTime), String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)});
            while (cursor.moveToNext()) {
            	MessageLogger message = new MessageLogger();
            	message.setPkid(cursor.getInt(cursor.getColumnIndex("pkid")));
            	message.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
            	message.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
            	message.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
            	message.setExtContent(cursor.getString(cursor.getColumnIndex("extContent")));
            	message.setMessageTime(cursor.getLong(cursor.getColumnIndex("messageTime")));
            	message.setAckRead(cursor.getInt(cursor.getColumnIndex("ackRead")));
            	message.setReadDetail(cursor.getInt(cursor.getColumnIndex("readDetail")));
            	message.setBroadcastFlag(cursor.getInt(cursor.getColumnIndex("broadcastFlag")));
            	message.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
                messageList.add(message);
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
        return messageList;
	}

	/**
	 * 获取最大的消息时间
	 * @return
	 */
	public long findMaxPushTime() {
        Cursor cursor = null;
        // Stays 0 when the query throws.
        long maxPushTime = 0;
        try {
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            // max() is an aggregate, so the query yields a single row.
            cursor = db.rawQuery("select max(messageTime) as maxPushTime from ApexPushMessage", new String[] {});
            if (cursor.moveToNext()) {
            	maxPushTime = cursor.getLong(cursor.getColumnIndex("maxPushTime"));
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
        return maxPushTime;
	}

	/**
	 * 根据消息ID获取消息
	 * @param messageId
	 * @return
	 */
	public APushMessage findMessage(String messageId) {
        Cursor cursor = null;
        // Stays null when no row matches the id or when the query throws.
        APushMessage message = null;
        try {
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(MessageSql.messageByIdSql, new String[] {messageId});
            if (cursor.moveToNext()) {
            	message = cursorToMessage(cursor);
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
        return message;
	}

	/**
	 * 更新消息的ack值
	 * @param messageId
	 * @param ack
	 * @return
	 */
	public int updateAck(String messageId, Integer ack) {
		// Returns the number of rows whose messageId matches, or -1 when the update throws. There
		// is no condition on the current ack, so rewriting the same value still counts the row.
		int updateCount = -1;
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("ack", ack);
            StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageId = ?");
            updateCount = DatabaseHelper.getDatabase().updateWithOnConflict("ApexPushMessage", updateValues, conditioning.toString(), new String[]{messageId}, SQLiteDatabase.CONFLICT_NONE);
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return updateCount;
	}

	/**
	 * 查询会话总概要
	 * @return
	 */
	public List<APushMessageCategory> listCategories() {
        Cursor cursor = null;
        // Empty list on failure.
        List<APushMessageCategory> categories = new ArrayList<>();
        try {
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	String placeholder = aliasSqlParam.getPlaceholder();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();
			String sql = MessageSql.sessionSummarySql.replace(MessageSql.userIdPlaceholder, placeholder);
        	// The alias ids are repeated userIdPlaceholderCount times in the same order, so
        	// sessionSummarySql must contain that many copies of the user id placeholder. With
        	// userIdPlaceholderCount 2 and ids [a, b] the args are [a, b, a, b].
        	String args[] = new String[MessageSql.userIdPlaceholderCount * aliasUserIdLen];
        	for (int i = 0; i < MessageSql.userIdPlaceholderCount; i++) {
        		for (int j = 0; j < aliasUserIdLen; j++) {
        			args[i * aliasUserIdLen + j] = aliasUserIds.get(j);
        		}
			}
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
            	// Each result row is one category summary plus the columns of its latest message.
            	// seqId is copied here, but id and readDetail are not, unlike cursorToMessage.
            	APushMessageCategory category = new APushMessageCategory();
            	category.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            	category.setTotalCount(cursor.getInt(cursor.getColumnIndex("totalNum")));
            	category.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadCount")));
            	APushMessage message = new APushMessage();
            	message.setSeqId(cursor.getString(cursor.getColumnIndex("seqId")));
            	message.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
            	message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            	message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            	message.setExtras(cursor.getString(cursor.getColumnIndex("extContent")));
            	message.setPushTime(cursor.getLong(cursor.getColumnIndex("messageTime")));
            	message.setReadStatus(cursor.getInt(cursor.getColumnIndex("ackRead")));
            	category.setLatestMessage(message);
                categories.add(category);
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
        return categories;
	}

	/**
	 * 根据渠道分页获取消息列表
	 * @param categories
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<APushMessage> pageMessagesByCategories(String[] categories, int page, int pageSize) {
		// Pages the same way as pageMessages, with the category markers placed between the alias
		// ids and the paging values. Example: ids [u1], categories [a, b], page 1 and pageSize 10
		// give @{categories} = ?,? and args [u1, a, b, 10, 0]. Returns an empty list on failure.
		List<APushMessage> messageList = new ArrayList<APushMessage>();
        Cursor cursor = null;
        try {
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	String placeholder = aliasSqlParam.getPlaceholder();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();

        	// A null categories array throws here, and the method then returns an empty list.
        	String args[] = new String[aliasUserIdLen + categories.length + 2];
			String sql = MessageSql.messagesByCategorySql.replace(MessageSql.userIdPlaceholder, placeholder);
        	for (int i = 0; i < aliasUserIdLen; i++) {
				args[i] = aliasUserIds.get(i);
			}
        	StringBuilder placeholderBuilder = new StringBuilder();
        	for (int i = 0; i < categories.length; i++) {
        		placeholderBuilder.append("?");
        		placeholderBuilder.append(",");
        		args[aliasUserIdLen + i] = categories[i];
			}
        	// Only a non-empty builder ends in a comma to strip. An empty categories array
        	// substitutes an empty string for @{categories}.
        	if (placeholderBuilder.length() > 0) {
        		placeholderBuilder.deleteCharAt(placeholderBuilder.length() - 1);
        	}
        	sql = sql.replace("@{categories}", placeholderBuilder);
        	args[categories.length + aliasUserIdLen + 0] = String.valueOf(pageSize);
        	args[categories.length + aliasUserIdLen + 1] = String.valueOf((page - 1) * pageSize);

        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
            	APushMessage message = cursorToMessage(cursor);
                messageList.add(message);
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
        return messageList;
	}

	/**
	 * 根据渠道查询消息ID
	 * @param categories
	 * @return
	 */
	public String[] findMessageIdsByCategories(String[] categories) {
		// Uses the same argument layout as pageMessagesByCategories without the paging values:
		// alias ids, then categories. Returns the messageId column of each matching row, or an
		// empty array on failure.
		List<String> messageIds = new ArrayList<>();
        Cursor cursor = null;
        try {
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();
			String sql = MessageSql.unackedMessageIdsSql.replace(MessageSql.userIdPlaceholder, aliasSqlParam.getPlaceholder());
        	String args[] = new String[aliasUserIds.size() + categories.length];
        	for (int i = 0; i < aliasUserIds.size(); i++) {
				args[i] = aliasUserIds.get(i);
			}
        	StringBuilder placeholderBuilder = new StringBuilder();
        	for (int i = 0; i < categories.length; i++) {
        		placeholderBuilder.append("?");
        		placeholderBuilder.append(",");
        		args[aliasUserIdLen + i] = categories[i];
			}
        	if (placeholderBuilder.length() > 0) {
        		placeholderBuilder.deleteCharAt(placeholderBuilder.length() - 1);
        	}
        	sql = sql.replace("@{categories}", placeholderBuilder);
        	SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
            	String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
            	messageIds.add(messageId);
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
        return messageIds.toArray(new String[messageIds.size()]);
	}

	/**
	 * 根据渠道标记会话已读
	 * @param categories
	 * @return
	 */
	public int markCategoriesRead(String[] categories) {
		// Sets ackRead to 1 on unread rows of the given categories that belong to one of the alias
		// ids or are broadcasts. Returns the number of rows changed: 0 if all were already read,
		// and -1 for null or empty categories or an exception.
		int result = -1;
		if (categories == null || categories.length == 0) {
			return result;
		}
	    try {
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();
        	// Categories come first in args because their markers come first in the where clause;
        	// the alias ids fill the rest.
        	String args[] = new String[categories.length + aliasUserIdLen];
        	ContentValues updateValues = new ContentValues();
            updateValues.put("ackRead", 1);
        	StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageType IN ( ");
        	for (int i = 0; i < categories.length; i++) {
        		conditioning.append("?,");
        		args[i] = categories[i];
			}
        	if (conditioning.length() > 0) {
        		conditioning.deleteCharAt(conditioning.length() - 1);
        	}
        	conditioning.append(")");
        	// For two categories the clause becomes messageType IN ( ?,?)AND ( userid IN (alias
        	// markers ) or broadcastFlag = 1 ) AND  ackRead = 0. The parentheses keep the OR from
        	// bypassing the category test.
        	conditioning.append("AND ( userid IN ("+ aliasSqlParam.getPlaceholder() + " ) or broadcastFlag = " + 1 + " )");
        	conditioning.append(" AND ");
            // Limiting the update to ackRead = 0 makes the returned count cover only rows that
            // were actually unread.
            conditioning.append(" ackRead = ").append(0);
            for (int i = 0; i < aliasUserIdLen; i++) {
				args[categories.length + i] = aliasUserIds.get(i);
			}
            result = DatabaseHelper.getDatabase().updateWithOnConflict("ApexPushMessage", updateValues, conditioning.toString(), args, SQLiteDatabase.CONFLICT_NONE);
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return result;
	}

	/**
	 * 根据消息ID标记消息已读
	 * @param messageIds
	 * @return
	 */
	public boolean markMessagesRead(String[] messageIds) {
		// Sets ackRead to 1 for the given ids, with no alias filter. Returns true only if at least
		// one of them was still unread. It returns false for already-read messages, for null or
		// empty input and on exceptions.
		if (messageIds == null || messageIds.length == 0) {
			return false;
		}
		boolean result = false;
	    try {
        	String args[] = new String[messageIds.length];
        	ContentValues updateValues = new ContentValues();
            updateValues.put("ackRead", 1);
        	StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageId IN ( ");
        	for (int i = 0; i < messageIds.length; i++) {
        		conditioning.append("?,");
        		args[i] = messageIds[i];
			}
        	if (conditioning.length() > 0) {
        		conditioning.deleteCharAt(conditioning.length() - 1);
        	}
        	conditioning.append(" ) ");
        	conditioning.append(" AND ");
            conditioning.append(" ackRead = ").append(0);
            int updateCount = DatabaseHelper.getDatabase().update("ApexPushMessage", updateValues, conditioning.toString(), args);
            result = updateCount > 0;
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return result;
	}

	/**
	 * 根据消息ID标记读详情
	 * @param messageId
	 * @return
	 */
	public int markDetailRead(String messageId) {
		// Sets readDetail to 1 for one message. Returns the number of rows changed: 0 when the
		// message is missing or already marked, and -1 when the update throws.
		int updateCount = -1;
	    try {
        	ContentValues updateValues = new ContentValues();
            updateValues.put("readDetail", 1);
        	StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageId = ?").append(" AND ").append("readDetail = ").append(0);
            updateCount = DatabaseHelper.getDatabase().updateWithOnConflict("ApexPushMessage", updateValues, conditioning.toString(), new String[]{messageId}, SQLiteDatabase.CONFLICT_NONE);
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return updateCount;
	}

	/**
	 * 删除消息数据
	 * @param messageIds
	 * @return
	 */
	public boolean deleteMessages(String[] messageIds) {
		// Deletes the rows with the given ids, regardless of alias or category. Returns true when
		// at least one row was removed. It returns false for null or empty input, for no match or
		// on an exception.
		if (messageIds == null || messageIds.length == 0) {
			return false;
		}
		boolean result = false;
        try {
        	StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageId IN ( ");
			// The loop only emits one marker per id; messageIds itself serves as the argument
			// array.
			for (String messageId : messageIds) {
				conditioning.append("?,");
			}
        	if (conditioning.length() > 0) {
        		conditioning.deleteCharAt(conditioning.length() - 1);
        	}
        	conditioning.append(")");
            int deleted = DatabaseHelper.getDatabase().delete("ApexPushMessage", conditioning.toString(), messageIds);
            result = deleted > 0;
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return result;
	}

	/**
	 * 删除消息渠道的消息数据
	 * @param categories
	 * @return
	 */
	public int deleteByCategories(String[] categories) {
		// Deletes rows of the given categories that belong to an alias id or are broadcasts. The
		// where clause and argument order match markCategoriesRead, minus the ackRead test.
		// Returns the deleted count, or -1 for null or empty categories or an exception.
		if (categories == null || categories.length == 0) {
			return -1;
		}
		int result = -1;
        try {
        	AliasSqlParam aliasSqlParam = AliasService.getInstance().buildAliasSqlParam();
        	List<String> aliasUserIds = aliasSqlParam.getArgsList();
        	int aliasUserIdLen = aliasUserIds.size();
        	String args[] = new String[categories.length + aliasUserIdLen];
        	StringBuilder conditioning = new StringBuilder();
			conditioning.append("messageType IN ( ");
        	for (int i = 0; i < categories.length; i++) {
        		conditioning.append("?,");
        		args[i] = categories[i];
			}
        	if (conditioning.length() > 0) {
        		conditioning.deleteCharAt(conditioning.length() - 1);
        	}
        	conditioning.append(")");
        	conditioning.append("AND ( userid IN ("+ aliasSqlParam.getPlaceholder() + " ) or broadcastFlag = " + 1 + " )");
            for (int i = 0; i < aliasUserIdLen; i++) {
				args[categories.length + i] = aliasUserIds.get(i);
			}
            result = DatabaseHelper.getDatabase().delete("ApexPushMessage", conditioning.toString(), args);
        } catch (Exception e) {
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            DatabaseHelper.release();
        }
        return result;
	}

	/**
	 * Maps one cursor row to an APushMessage, with pkid becoming id and ackRead the read status;
	 * seqId is not set. The query must select pkid, messageId, title, content, extContent,
	 * messageTime, ackRead and readDetail, since getColumnIndex returns -1 for a column it lacks.
	 */
	private APushMessage cursorToMessage(Cursor cursor) {
		APushMessage message = new APushMessage();
    	message.setId(cursor.getInt(cursor.getColumnIndex("pkid")));
    	message.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
    	message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    	message.setContent(cursor.getString(cursor.getColumnIndex("content")));
    	message.setExtras(cursor.getString(cursor.getColumnIndex("extContent")));
    	message.setPushTime(cursor.getLong(cursor.getColumnIndex("messageTime")));
    	message.setReadStatus(cursor.getInt(cursor.getColumnIndex("ackRead")));
    	message.setReadDetail(cursor.getInt(cursor.getColumnIndex("readDetail")));
		return message;
	}
}
