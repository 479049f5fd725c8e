/*
 * Supplies a persistent device identifier. getDeviceId reads the stored client ID and, when none
 * exists, builds one from the prefix plus a generated ID and saves it. The method is synchronized,
 * so on this singleton two concurrent first calls cannot each generate and save a different ID.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.database2.ClientIdDao;
import com.selmelin.push.sdk.device.IdGenerator;

public class DeviceIdService extends SettingStore {

    //单例模式
    private static volatile DeviceIdService instance;
    //设备唯一id存储
    private ClientIdDao deviceStore;

    private DeviceIdService() {
        // Store for the client ID; this class reads and writes it only inside getDeviceId.
        deviceStore = new ClientIdDao();
    }

    /**
     * 单例模式
     */
    public static DeviceIdService getInstance() {
        if (instance == null) {
            synchronized (DeviceIdService.class) {
                if (instance == null) {
                    instance = new DeviceIdService();
                }
            }
        }

        return instance;
    }

    /**
     * 获取设备唯一ID
     * 数据库中没有时，以前缀+随机ID生成并保存
     * @param prefix ID前缀
     */
    public synchronized String getDeviceId(String prefix) {
        String clientId = "";
        try {
            clientId = deviceStore.getClientId();

            if (TextUtils.isEmpty(clientId)) {//数据库没有clientId信息，则生成UUID
                // prefix matters only when the ID is first generated. Later calls return the
                // stored ID whatever prefix is passed.
                clientId = prefix + IdGenerator.generate();

                // A negative save result means the ID was not stored. An empty string is returned
                // rather than an ID that the next call would not find.
                long result = deviceStore.saveClientId(clientId);
                if (result < 0) {//存储失败，则清空
                    clientId = "";
                }
            }

            // The ID is logged locally and remotely on every call, even when it is empty.
            String msg = "获取设备唯一ID途径：数据库-UUID|设备唯一ID：" + clientId;
            Logger.log(msg);
            RemoteLogger.log(msg);
        } catch (Exception e) {
            // On an exception, the ID read so far, or the empty starting value, is returned.
            Logger.logException(e);
        }

        return clientId;
    }
}
