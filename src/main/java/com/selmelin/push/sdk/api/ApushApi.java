package com.selmelin.push.sdk.api;

import android.app.Activity;
import android.app.Application;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 与`apush`交互的核心类
 */

public class ApushApi {

    /**
     * Created lazily by getInstance() and set back to null by destory(), so a later getInstance()
     * builds a new object.
     */
    private static ApushApi instance = null;

    private ApushApi() {
    }

    /**
     * Both null checks are needed: the outer one skips the lock once the instance exists, and the
     * inner one stops two threads that both passed the outer check from each creating an instance.
     */
    public static ApushApi getInstance() {
        if (instance == null) {
            synchronized (ApushApi.class) {
                if (instance == null) {
                    instance = new ApushApi();
                }
            }
        }
        return instance;
    }

    /**
     * Static and separate from the singleton, so logging can be switched before getInstance() or
     * initialisation.
     */
    public static void setDebug(boolean debug){
        Logger.setDebugEnabled(debug);
    }

    /**
     * 标记用户已阅读信息
     *
     * @param messageId 阅读到的信息
     * @return 是否操作成功
     */
    public boolean ackReadMessage(String messageId) {
        // Wraps the id in a one-element array and returns the same result as the array overload.
        return this.ackReadMessage(new String[]{messageId});
    }

    /**
     * 标记某一分类下的用户消息为已阅读
     *
     * @param categorys 分类
     * @return 标记为已读的消息数
     */
    public int ackReadMessageByCategorys(String[] categorys) {
        return APushClient.ackMessagesByCategories(categorys);
    }

    /**
     * 绑定别名
     *
     * @param aliasType    别名类型
     * @param aliasContent 别名值
     */
    public void bindAlias(String aliasType, String aliasContent) {
        APushClient.bindAlias(aliasType, aliasContent);
    }

    /**
     * 清除缓存数据
     */
    public void cleanCache() {
        // Clears only the preferences. Stored messages and dictionaries stay; cleanData() also
        // clears the database.
        APushClient.prefs.clear();
    }

    /**
     * 清除`APush`相关的所有数据
     */
    public void cleanData() {
        // Preferences are cleared first, then every database table through DatabaseHelper.
        APushClient.prefs.clear();
        DatabaseHelper.clearAll();
    }

    /**
     * 清除Badge
     */
    public void clearBadge() {
        APushClient.clearBadge();
    }

    /**
     * 删除指定的消息
     *
     * @param messageId 需要删除的消息Id
     * @return 是否成功删除
     */
    public boolean deleteMessage(String messageId) {
        return this.deleteMessage(new String[]{ messageId });
    }

    /**
     * 删除指定消息分类下的消息
     *
     * @param categorys 消息分类
     * @return 已经删除消息数
     */
    public int deleteMessageByCategorys(String[] categorys) {
        return APushClient.removeMessagesByCategories(categorys);
    }

    /**
     * 释放`APush`资源并重置单例
     */
    public void destory() {
        // Shuts down the client before dropping the singleton. Callers still holding the old
        // object keep working, because every method here delegates to static APushClient members.
        APushClient.shutdown();
        instance = null;
    }

    /**
     * 获取绑定的别名（异步）
     *
     * @param callback 结果回调
     */
    public void fetchAliasAync(APushAyncCallback<APushAlias> callback) {
        APushClient.getAliasAsync(callback);
    }

    /**
     * 获取绑定的别名（同步）
     *
     * @param timeout 超时时间
     * @return 查询结果
     */
    public APushSyncResult<APushAlias> fetchAliasSync(long timeout) {
        return APushClient.getAliasSync(timeout);
    }

    /**
     * 查询字典列表
     *
     * @param dictTypes 字典类型编码
     * @return 查询到的字典集合
     */
    public List<APushDict> fetchDictListByType(String[] dictTypes) {
        // Uses a fixed timeout of 30 in whatever unit getDictSync expects. Use
        // fetchDictListByTypeSync to choose another.
        APushSyncResult<APushDict> result = this.fetchDictListByTypeSync(dictTypes, 30L);
        // Only a code above zero counts as success. Zero or a negative code is treated as a
        // failure.
        if (result.getCode() > 0) {
            return result.getRecords();
        }
        // On failure the note is logged and a new empty list is returned instead of null, so
        // callers can iterate the result directly.
        Logger.log("同步查询字典失败：" + result.getNote());
        return new ArrayList<>();
    }

    /**
     * 查询字典列表（异步）
     *
     * @param type     字典类型编码
     * @param callback 查询结果回调
     */
    public void fetchDictListByTypeAync(String[] type, APushAyncCallback<APushDict> callback) {
        APushClient.getDictAsync(type, callback);
    }

    /**
     * 查询字典列表（同步）
     *
     * @param type    字典类型编码
     * @param timeout 超时时间
     * @return 结果封装
     */
    public APushSyncResult<APushDict> fetchDictListByTypeSync(String[] type, long timeout) {
        return APushClient.getDictSync(type, timeout);
    }

    /**
     * 查询可忽略系统推送的消息分类（异步）
     *
     * @param callback 结果回调
     */
    public void fetchIgnoreCategoryAync(APushAyncCallback<String> callback) {
        APushClient.getIgnoreCategoryAsync(callback);
    }

    /**
     * 查询可忽略系统推送的消息分类（同步）
     *
     * @param timeout 超时时间
     * @return 结果
     */
    public APushSyncResult<String> fetchIgnoreCategorySync(long timeout) {
        return APushClient.getIgnoreCategorySync(timeout);
    }

    /**
     * 查询`APush`本地保存的消息分类
     *
     * @return 消息分类
     */
    public List<APushMessageCategory> fetchMessageCategoryList() {
        return APushClient.getMessageCategories();
    }

    /**
     * 获取指定分类下的消息
     *
     * @param category 分类
     * @param offset   起始记录数
     * @param limit    获取的消息数
     * @return 消息列表
     */
    public List<APushMessage> fetchMessageListByMessageCategory(String category, int offset, int limit) {
        // A single category becomes a one-element array, so offset and limit apply exactly as in
        // the array version.
        return this.fetchMessageListByMessageCategoryArray(new String[]{ category }, offset, limit);
    }

    /**
     * 获取指定分类下的消息
     *
     * @param categories 分类数组
     * @param offset     起始记录数
     * @param limit      查询的最大消息数
     * @return 消息列表
     */
    public List<APushMessage> fetchMessageListByMessageCategoryArray(String[] categories, int offset, int limit) {
        return APushClient.getMessages(categories, offset, limit);
    }

    /**
     * 查询未读消息
     *
     * @param offset   起始记录数
     * @param pageSize 每页大小
     * @return 满足条件的未读消息
     */
    public List<APushMessage> fetchUnclickMessageList(int offset, int pageSize) {
        return APushClient.getMessagesPage(offset, pageSize);
    }

    /**
     * MQTT专用，查询当前应用的唯一ID
     *
     * @return 应用在MQTT服务端的唯一ID
     */
    public String getMqttClientId() {
        // Reads the static field directly with no lookup or initialisation.
        return APushClient.clientId;
    }

    /**
     * 初始化方法，需要在`Application`中配置
     *
     * @param application `Application`实例对象
     */
    public void initOnApplication(Application application) {
        // Same as calling the two-argument form with APP_ID_DEFAULT.
        this.initOnApplication(application, APP_ID_DEFAULT);
    }

    /**
     * App id used when initOnApplication is called without one.
     */
    private static final String APP_ID_DEFAULT = "default";


    public void initOnApplication(Application application, String appId) {
        APushClient.initialize(application, appId);
    }

    /**
     * 在首个`Activity`中初始化
     *
     */

    public void initOnFirstActivity(Activity activity) {
        APushClient.initActivity(activity);
    }

    /**
     * 关闭`MQTT`长链接
     */
    public void mqttCloseConnect() {
        APushClient.disconnect();
    }

    /**
     * 建立`MQTT`长链接(前提是已经设置`MQTT`参数)
     */
    public void mqttConnection() {
        APushClient.connectIfNeeded();
    }

    /**
     * 指示`MQTT`连接状态（前提是已经设置`MQTT`参数）
     *
     * @return 是否连接成功
     */
    public boolean mqttIsConnected() {
        return APushClient.isConnected();
    }

    /**
     * 阅读消息详情
     *
     * @param messageId 消息Id
     */
    public void readDetail(String messageId) {
        APushClient.reportReadDetail(messageId);
    }

    /**
     * 减少`Badge`
     *
     * @param badge 减少的`Badge`数
     */
    public void reduceBadge(int badge) {
        APushClient.reduceBadge(badge);
    }

    /**
     * 注册消息、连接等事件回调
     *
     * @param callback 回调接口
     */
    public void registerPushCallback(IApushEventCallback callback) {
        APushClient.registerEventCallback(callback);
    }

    /**
     * 屏蔽通知
     *
     * @param status 设置的状态
     */
    public void rejectNotice(APushRejectNoticeStatus status) {
        APushClient.setRejectNoticeStatus(status);
    }

    /**
     * 查询通知屏蔽状态
     *
     * @return 当前通知屏蔽状态
     */
    public APushRejectNoticeStatus rejectNoticeStatus() {
        return APushClient.getRejectNoticeStatus();
    }

    /**
     * 标记用户已阅读的信息，支持同时标记多条信息
     *
     * @param messageIds 消息ID
     * @return 是否标记成功
     */
    public boolean ackReadMessage(String[] messageIds) {
        return APushClient.ackMessages(messageIds);
    }

    /**
     * 删除指定消息
     *
     * @param messageIds 消息Id
     * @return 是否删除成功
     */
    public boolean deleteMessage(String[] messageIds) {
        return APushClient.removeMessages(messageIds);
    }

    /**
     * 取消对指定消息分类的通知屏蔽
     *
     * @param category 消息分类
     */
    public void removeIgnoreCategory(String category) {
        APushClient.removeIgnoreCategory(category);
    }

    /**
     * 设置通知屏蔽的消息分类
     *
     * @param category 屏蔽的消息分类
     */
    public void setIgnoreCategory(String category) {
        APushClient.addIgnoreCategory(category);
    }

    /**
     * 设置`MQTT`服务
     *
     * @param mqttOptions `MQTT`配置选项
     */
    public String setMqttServerOption(APushOptions mqttOptions) { return this.setServerOption(mqttOptions,null); }

    /**
     * 手动设置Server，请谨慎使用
     *
     * @param mqttOptions MQTT配置项
     * @param httpOptions HTTP配置项
     */

    public String setServerOption(APushOptions mqttOptions, APushHttpOption httpOptions) {
        // A null httpOptions skips HTTP configuration. The HTTP settings are applied before the
        // MQTT configuration runs.
        if (httpOptions != null) {
            APushClient.configureHttp(httpOptions);
        }
        // Returns whatever configureMqtt reports.
        return APushClient.configureMqtt(mqttOptions);
    }


    /**
     * 取消别名绑定
     *
     * @param aliasType    别名类型
     * @param aliasContent 别名
     */
    public void unBindAlias(String aliasType, String aliasContent) {
        APushClient.removeAlias(aliasType, aliasContent);
    }

    /**
     * 在不需要的时候清除监听
     */
    public void unRegisterPushCallback() {
        APushClient.clearEventCallback();
    }

    /**
     * 用于在MQTT中建立长连接
     *
     * @param options MQTT中的配置
     */
    public void mqttConnection(APushOptions options) {
        // Same configuration call as setMqttServerOption, but its return value is discarded here.
        APushClient.configureMqtt(options);
    }
}
