/*
 * Keeps the query text for the local push message store as string constants. Every user-facing
 * query applies one visibility rule: a row of ApexPushMessage counts when its userid is among the
 * current user ids or its broadcastFlag is 1. Ids and categories go in through the textual
 * @{userId} and @{categories} markers, paging values through ? parameters.
 */
package com.selmelin.push.sdk.database;

/**
 * 消息数据库使用的SQL语句
 */

public class MessageSql {
    /**
     * Equals the number of @{userId} markers in sessionSummarySql, one in each of its four
     * subqueries; the other queries carry one marker each.
     */
    public static int userIdPlaceholderCount = 4;
    /**
     * Not a ? bind parameter: it sits inside IN ( ), so it must be replaced in the string by a
     * comma-separated list of ids before the query runs.
     */
    public static String userIdPlaceholder = "@{userId}";
    /**
     * Returns one row per visible messageType with its latest message, unread count (ackRead = 0)
     * and total count. Under SQLite the bare columns beside max(messageTime) come from the row
     * holding that maximum. IFNULL turns a missing unread match into 0: three visible messages,
     * all acknowledged, give totalNum 3 and unreadCount 0. The unread subquery parenthesizes the
     * OR so ackRead = 0 applies to both branches.
     */
    public static String sessionSummarySql = "SELECT " +
            " IFNULL(unread.number,0) unreadCount , IFNULL(totalCount.number,0) totalNum ,  session.messageType as category, " +
            " lastMessage.categoryName as categoryName, " +
            "  lastMessage.messageId, " +
            "  lastMessage.userid, " +
            "  lastMessage.title, " +
            "  lastMessage.content, " +
            "  lastMessage.extContent, " +
            "  lastMessage.messageTime, " +
            "  IFNULL(lastMessage.broadcastFlag,0) broadcastFlag, " +
            "  IFNULL(lastMessage.readDetail,0) readDetail, " +
            "  IFNULL(lastMessage.ackRead,0) ackRead, " +
            "  IFNULL(lastMessage.ack,0), " +
            "  lastMessage.seqId " +
            "  FROM ( " +
            "  SELECT messageType FROM ApexPushMessage " +
            "    WHERE userid IN( " + MessageSql.userIdPlaceholder + " ) OR broadcastFlag =  1 " +
            "   GROUP BY messageType " +
            " ) session " +
            " LEFT JOIN ( " +
            "   SELECT max(messageTime) as messageTime, " +
            "       broadcastFlag, " +
            "       categoryName, " +
            "       messageId, " +
            "       userid, " +
            "       messageType, " +
            "       ackRead, " +
            "       title, " +
            "       extContent, " +
            "       seqId, " +
            "       readDetail, " +
            "       content, " +
            "       ack " +
            "    FROM ApexPushMessage " +
            "    WHERE userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            " OR " +
            "  broadcastFlag = 1 " +
            "  GROUP BY messageType " +
            " ) lastMessage " +
            " ON session.messageType = lastMessage.messageType " +
            " LEFT JOIN ( " +
            "   SELECT count(1) as number,messageType " +
            "   FROM ApexPushMessage " +
            "    WHERE ackRead = 0 " +
            "    AND ( userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            " OR " +
            "  broadcastFlag = 1 ) " +
            "   GROUP BY messageType " +
            " ) unread " +
            " ON session.messageType = unread.messageType " +
            " LEFT JOIN ( " +
            "  SELECT count(1) as number,messageType " +
            "  FROM ApexPushMessage " +
            "   WHERE  userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            " OR " +
            "  broadcastFlag =  1 " +
            " GROUP BY messageType " +
            " ) totalCount " +
            " ON session.messageType = totalCount.messageType ";

    /**
     * UNION drops duplicate rows, so a broadcast message also addressed to the user appears once.
     * The first ? is the limit and the second the offset: limit 10, offset 20 returns the 21st to
     * 30th newest messages.
     */
    public static String messagesByCategorySql = "SELECT e.* " +
            "  FROM ( " +
            "           SELECT a.* " +
            "             FROM ApexPushMessage a " +
            "            WHERE a.userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            "           UNION " +
            "           SELECT b.* " +
            "             FROM ApexPushMessage b " +
            "            WHERE b.broadcastFlag = 1 " +
            "      ) e " +
            " WHERE messageType IN ( @{categories} ) " +
            " ORDER BY messageTime DESC LIMIT ? OFFSET ? ";

    /**
     * Unread here means readDetail = 0, unlike the summary's unreadCount, which counts ackRead =
     * 0.
     */
    public static String unreadMessagesSql = "SELECT e.* " +
            "  FROM ( " +
            "           SELECT a.* " +
            "             FROM ApexPushMessage a " +
            "            WHERE a.userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            "           UNION " +
            "           SELECT b.* " +
            "             FROM ApexPushMessage b " +
            "            WHERE b.broadcastFlag = 1 " +
            "      ) e " +
            " WHERE readDetail =  0 ORDER BY messageTime DESC LIMIT ? OFFSET ? ";

    public static String dictCountSql = "SELECT COUNT(*) AS dictCount FROM ApexPushDataDictionary";

    /**
     * Filters on messageId alone, without the user or broadcast rule the other queries apply.
     */
    public static String messageByIdSql = "SELECT * FROM ApexPushMessage WHERE messageId = ? ";

    /**
     * Lists ids in the given categories still at ackRead = 0, under the same visibility union.
     */
    public static String unackedMessageIdsSql = "SELECT e.messageId " +
            "  FROM ( " +
            "           SELECT a.* " +
            "             FROM ApexPushMessage a " +
            "            WHERE a.userid IN ( " + MessageSql.userIdPlaceholder + " ) " +
            "           UNION " +
            "           SELECT b.* " +
            "             FROM ApexPushMessage b " +
            "            WHERE b.broadcastFlag = 1 " +
            "      ) e " +
            " WHERE messageType IN ( @{categories} ) " +
            " AND ackRead = 0";

    public static String clientIdSql = "SELECT clientID FROM ApexPushClientID";

}
