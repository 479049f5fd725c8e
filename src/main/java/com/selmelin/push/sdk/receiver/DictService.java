/*
 * Serves dictionary entries by type from a local table and fills that table from the server on
 * demand. Reads go to DictionaryDao. When a lookup finds nothing, fetchSettings posts a
 * "fetchSetting" event through ApiClient, a successful reply is handed to
 * SettingManager.updateSettings, and the table is queried again. getDictSync waits for that round
 * trip on a latch up to a timeout. getDictAsync answers through the caller's callback once the
 * reply or failure arrives.
 */
package com.selmelin.push.sdk.receiver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.database2.DictionaryDao;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.util.http.HttpCallback;
import com.selmelin.push.sdk.util.http.HttpResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 字典服务，支持查询
 */
public class DictService extends SettingStore {

    //单例模式
    private static DictService instance = new DictService();
    //字典
    private DictionaryDao dictStore;

    private DictService() {
        dictStore = new DictionaryDao();
    }

    /**
     * 单例模式
     */
    public static DictService getInstance() {
        return instance;
    }

    /**
     * 根据字典类型查询字典列表
     */
    public List<APushDict> getDicts(String[] types) {
        return dictStore.queryDictionaries(types);
    }

    /**
     * 查询字典数据
     * 同步
     */
    public APushSyncResult<APushDict> getDictSync(String[] types, final long timeout) {
        APushSyncResult<APushDict> result = new APushSyncResult<>();

        try {
            //1、先查数据库
            List<APushDict> list = this.getDicts(types);
            int count = list.size();
            // Only an empty local result triggers a fetch; if any row is stored, the local data is
            // returned without contacting the server.
            if (count == 0) {//无数据，则获取配置信息，自动保存，再查询一次
                final CountDownLatch latch = new CountDownLatch(1);
                //异步
                fetchSettings(new HttpCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure only releases the latch; the method then re-reads the table
                        // anyway.
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            int statusCode = response.getStatusCode();
                            if (statusCode == 200) {
                                String responseText = response.getBody();
                                // A body that parses to null makes getIntValue throw. The catch
                                // logs it, and the latch is still released below.
                                JSONObject responseJson = JSONObject.parseObject(responseText);
                                int code = responseJson.getIntValue("code");
                                if (code > 0) {//成功
                                    // A positive code counts as success, and the reply is passed
                                    // to SettingManager. The re-query below sees whatever that
                                    // call stored.
                                    SettingManager.getInstance().updateSettings(responseJson, false);
                                }
                            }
                        } catch (Exception ex) {
                            String msg = "字典同步查询异常：" + ex.getMessage();
                            RemoteLogger.log(msg);
                            Logger.logException(ex);
                        }

                        // Counted down outside the try, so every outcome of the reply releases the
                        // waiting thread.
                        latch.countDown();
                    }
                });

                // The await result is ignored. After timeout seconds the table is read again even
                // if the reply has not been processed, and a reply processed later only helps
                // later calls.
                latch.await(timeout, TimeUnit.SECONDS);//等待配置信息保存

                list = this.getDicts(types);//从数据库中查最新的字典数据
            }

            //2、返回结果
            result.setCode(list.size() > 0 ? 1 : -1);
            // Code and note depend only on whether rows exist: 1 with an empty note, or -1 with
            // "暂无数据". A timed-out fetch and a server with no entries therefore look the same.
            result.setNote(list.size() > 0 ? "" : "暂无数据");
            result.setRecords(list);
        } catch (Exception ex) {
            Logger.logException(ex);
            result.setCode(-1);
            result.setNote("请求异常:" + ex.getMessage());
        }

        return result;
    }

    /**
     * 查询字典
     * 异步
     * 1、先查数据库，直接返回
     * 2、无数据则获取配置信息，再取数据
     */
    public void getDictAsync(final String[] types, final APushAyncCallback<APushDict> callback) {

        try {
            //1、先查数据库
            final List<APushDict> list = this.getDicts(types);
            int count = list.size();
            // No thread waits here: the method returns at once, and the callback runs when the
            // HTTP reply or failure is delivered. It runs synchronously on this thread when
            // httpOption is null.
            if (count == 0) {//无数据，则获取配置信息，自动保存，再查询一次
                //无数据，则做异步请求
                fetchSettings(new HttpCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        String msg = "字典数据查询异常：" + e.getMessage();
                        RemoteLogger.log(msg);
                        Logger.logException(e);
                        //回调
                        if (callback != null) {
                            // A transport failure is reported through onSuccess with code -1 and
                            // the still-empty list, not through onFailure.
                            callback.onSuccess(-1, "暂无数据", list);
                        }
                    }
                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            int statusCode = response.getStatusCode();
                            if (statusCode == 200) {
                                String responseText = response.getBody();
                                JSONObject responseJson = JSONObject.parseObject(responseText);
                                int code = responseJson.getIntValue("code");
                                if (code > 0) {//成功
                                    SettingManager.getInstance().updateSettings(responseJson, false);
                                }
                                // This list shadows the outer empty one and reflects the table
                                // after any update. The table is re-read even when the reply code
                                // was not positive.
                                List<APushDict> list = DictService.this.getDicts(types);//从数据库中查最新的字典数据
                                int rowCount = list.size();
                                int status = rowCount > 0 ? 1 : -1;
                                String note = rowCount > 0 ? "" : "暂无数据";
                                //回调
                                if (callback != null) {
                                    callback.onSuccess(status, note, list);
                                }
                            } else {
                                //回调
                                if (callback != null) {
                                    // A non-200 status gives code -1 with the empty list from the
                                    // first lookup.
                                    callback.onSuccess(-1, "暂无数据", list);
                                }
                            }
                        } catch (Exception ex) {
                            String msg = "字典数据查询异常：" + ex.getMessage();
                            RemoteLogger.log(msg);
                            Logger.logException(ex);
                            //回调
                            if (callback != null) {
                                callback.onSuccess(-1, "暂无数据", list);
                            }
                        }
                    }
                });
            } else {//直接返回
                if (callback != null) {
                    // Stored rows are returned right away with code 1, without any server call.
                    callback.onSuccess(1, "", list);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                // Only exceptions thrown before the reply arrives reach onFailure, such as from
                // the first query or from starting the request.
                callback.onFailure(e);
            }
            Logger.logException(e);
        }
    }

    /**
     * 分页查询字典
     */
    public List<APushDict> getDictPage(int page, int size, String[] types) {
        return dictStore.queryDictionaryPage(page, size, types);
    }

    /**
     * 获取字典总数量
     */
    public int countDicts(String[] types) {
        return dictStore.countDictionaries(types);
    }

    /**
     * 保存字典到表中
     */
    public boolean saveDicts(JSONArray dictArray) {
        return dictStore.replaceDictionaries(dictArray);
    }

    /**
     * 触发获取配置信息
     *
     * @param callback 回调
     */
    private void fetchSettings(HttpCallback callback) throws IOException {
        BaseVO baseVO = new BaseVO(APushClient.appKey, APushClient.clientId);
        // Each fetch gets a fresh request ID. The app key and client ID come from APushClient, not
        // from the caller.
        baseVO.setRequestId(IdGenerator.generate());

        ApiClient.getInstance().postEventAsync("fetchSetting", baseVO, callback);
    }
}
