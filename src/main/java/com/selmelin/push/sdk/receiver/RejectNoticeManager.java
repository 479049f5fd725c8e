/*
 * Manages the reject-notice status. The current value is read from the local event store under
 * type "rejectNotice", name "notice". A change is sent as a "notice" request on "system/setting",
 * published when connected and mqtt-registered and queued in UndoRequestQueue otherwise. Asking
 * for the status already stored sends only a "notice" reply and no request.
 */
package com.selmelin.push.sdk.receiver;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushRejectNoticeStatus;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.model.request.NoticeVO;

public class RejectNoticeManager
{
    private static RejectNoticeManager instance;

    private RejectNoticeManager()
    {
    }

    public static RejectNoticeManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RejectNoticeManager.class)
            {
                if (instance == null)
                {
                    instance = new RejectNoticeManager();
                }
            }
        }
        return instance;
    }

    public void setRejectNoticeStatus(String appKey, String clientId, APushRejectNoticeStatus status)
    {
        try
        {
            // 检查是否已经设置过
            APushRejectNoticeStatus currentStatus = getRejectNoticeStatus();
            // Nothing stored gives null here, so the first call always sends a request. A null
            // status throws and is logged by the catch below.
            if (currentStatus != null && currentStatus.getValue().equals(status.getValue()))
            {
                JSONObject replyData = new JSONObject();
                replyData.put("allowed", status.getValue());
                replyData.put("isSetting", true);
                PushEventSender.sendReply(replyData, "notice", "接收通知状态已设置");
                return;
            }

            // 构建免打扰
            NoticeVO settingVO = new NoticeVO(appKey, clientId);
            settingVO.setAllowed(status.getValue());

            // 统一处理免打扰请求的逻辑
            JSONObject requestPacket = UndoRequestQueue.buildRequest("notice", settingVO);
            if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered())
            {
                APushClient.connection.publish("system/setting", requestPacket);
            }
            else
            {
                UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", requestPacket));
            }
        }
        catch (Exception exception)
        {
            Logger.logException(exception);
        }
    }

    /**
     * Falls back to Normal when no event is stored. getRejectNoticeStatus returns null instead,
     * which setRejectNoticeStatus needs to tell "never set" from "set to normal".
     */
    public APushRejectNoticeStatus getRejectNoticeStatusOrDefault()
    {
        APushRejectNoticeStatus _status = null;
        APushEvent _e = new APushEvent.Builder()
                .eventType("rejectNotice")
                .eventName("notice")
                .build();
        APushEvent _event = EventManager.getInstance().queryEvent(_e);
        if (_event == null)
            _status = APushRejectNoticeStatus.APushRejectNoticeStatusNormal;
        else _status = APushRejectNoticeStatus.getStatusByValue(_event.getPropValue());
        return _status;
    }


    public APushRejectNoticeStatus getRejectNoticeStatus()
    {
        APushRejectNoticeStatus _status = null;
        APushEvent.Builder _builder = new APushEvent.Builder();
        _builder.eventType("rejectNotice").eventName("notice");

        APushEvent _event = _builder.build();
        _event = EventManager.getInstance().queryEvent(_event);
        // Null here means no status has been stored yet.
        if (_event == null) _status = null;
        else _status = APushRejectNoticeStatus.getStatusByValue(_event.getPropValue());
        return _status;
    }
}
