/*
 * Registers the client id and push tokens with the server by publishing to "system/setting". It
 * keeps a local prefs cache of channel/token entries, each with a registerSuccess flag.
 * registerToken and registerClientId check that cache first; on a hit they skip the request and
 * only send a "register" reply with isRegistered true. Token registration is published only once
 * the mqtt client id is cached as registered, and is otherwise queued in UndoRequestQueue. Client
 * id registration publishes directly. cacheChannelToken keeps at most one entry per channel.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.device.DeviceInfo;
import com.selmelin.push.sdk.model.request.RegisterVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RegisterManager
{
    private static RegisterManager instance = new RegisterManager();

    private RegisterManager()
    {
    }

    public static RegisterManager getInstance()
    {
        return instance;
    }

    /**
     * 上报 Token 至服务器
     */
    public void registerToken(String token, boolean isThirdToken, String channel)
    {
        try
        {
            // 检测该 token 是否已经注册过
            if (isChannelRegistered(channel, token)) {
                // A hit needs the channel and token to match and registerSuccess to be true; a
                // cached failure still sends the request.
                String _logMsg = "Token已注册-渠道:" + channel + "|Token:" + token;
                JSONObject replyData = new JSONObject();
                replyData.put("tokenChannel", channel);
                replyData.put("isRegistered", true);
                // The reply key follows isThirdToken, matching the field set on the request below.
                if (isThirdToken) replyData.put("thirdToken", token);
                else replyData.put("token", token);
                PushEventSender.sendReply(replyData, "register", _logMsg);
                return;
            }

            // 构建上报数据
            RegisterVO registerVO = new RegisterVO(APushClient.appKey, APushClient.clientId);
            registerVO.setTokenChannel(channel);

            // 按类型设置 Token 或第三方 Token
            if (isThirdToken) registerVO.setThirdToken(token);
            else registerVO.setToken(token);

            // 统一处理注册请求的逻辑
            JSONObject requestPacket = UndoRequestQueue.buildRequest("register", registerVO);

            // 判断服务器是否已注册
            if (APushClient.isConnected() && isMqttRegistered()) {
                // Both a live connection and a cached mqtt registration are needed; otherwise the
                // packet is wrapped with its topic and queued for later.
                APushClient.connection.publish("system/setting", requestPacket);
            } else {
                UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", requestPacket));
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * 注册设备
     *
     * @param appKey   公司 code AppKey
     * @param clientId ClientId
     */
    public void registerClientId(String appKey, String clientId)
    {
        try {
            // 构建上报数据
            RegisterVO registerVO = new RegisterVO(appKey, clientId);
            // 注册时上报设备品牌信息
            registerVO.setBrand(DeviceInfo.getBrand());
            // Device brand, model and system version go only on the client id registration, not on
            // token registration.
            registerVO.setSysModel(DeviceInfo.getModel());
            registerVO.setSysVersion(DeviceInfo.getSystemVersion());

            // Uses channel "mqtt" keyed by the client id, the same pair isMqttRegistered checks.
            registerVO.setTokenChannel("mqtt");
            // 赋值Token
            if (!TextUtils.isEmpty(APushClient.pushToken))
                registerVO.setToken(APushClient.pushToken);

            // For the mqtt channel, the third token field carries APushClient.thirdToken.
            if (!TextUtils.isEmpty(APushClient.thirdToken))
                registerVO.setThirdToken(APushClient.thirdToken);


            // 判断服务器是否已注册
            if(isChannelRegistered("mqtt", clientId))
            {
                String oldVersion = APushClient.prefs.getString("sdk_version");
                // Compares the stored sdk_version with a fixed string; a missing stored value also
                // differs and triggers the update.
                if(!"1.9.1".equals(oldVersion))
                {
                    // SDK 版本不同时上报一次更新
                        JSONObject requestPacket = UndoRequestQueue.buildRequest("update", registerVO);
                        // Published directly without queuing, ahead of the "already registered"
                        // reply.
                        APushClient.connection.publish("system/setting", requestPacket);
                }

                String _logMsg = "ClientId已注册:" + clientId;
                JSONObject replyData = new JSONObject();
                replyData.put("mqttClientId", clientId);
                replyData.put("tokenChannel", "mqtt");
                replyData.put("isRegistered", true);
                PushEventSender.sendReply(replyData, "register", _logMsg);
                return;
            }

            // 统一处理注册请求的逻辑
            JSONObject requestPacket = UndoRequestQueue.buildRequest("register", registerVO);

            // 直接发布不在检查
            APushClient.connection.publish("system/setting", requestPacket);

        } catch (Exception exception) {
            // Any failure, including an absent connection, is logged and the method returns
            // normally.
            Logger.logException(exception);
        }
    }

    /**
     * 判断服务器是否已注册
     */
    public boolean isMqttRegistered()
    {
        // True once the cache holds a successful "mqtt" entry for the current client id.
        return isChannelRegistered("mqtt", APushClient.clientId);
    }

    /**
     * 判断该 token 是否已经注册过
     */
    public boolean isChannelRegistered(String channel, String token)
    {
        List<JSONObject> _tokens = loadChannelTokens();
        if(_tokens.size() > 0)
        {
            for(JSONObject _cell : _tokens)
            {
                String _channel = _cell.getString("channel");
                String _token = _cell.getString("token");
                boolean _registerSuccess = _cell.getBooleanValue("registerSuccess");
                // The first matching entry wins; an empty cache returns false.
                if(_channel.equals(channel) && _token.equals(token) && _registerSuccess)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent callers do their read, modify and write of the whole set one
     * after another.
     */
    public synchronized void cacheChannelToken(String channel, String token, boolean isThirdToken, boolean registerSuccess)
    {
        // An empty channel or token is ignored, so every stored entry has both.
        if(TextUtils.isEmpty(channel) || TextUtils.isEmpty(token))
        {
            return;
        }
        Set<String> _list = APushClient.prefs.getStringSet("channel_token_cache");
        Set<String> tokenList = null;
        if (_list != null)
        {
            // Edits a copy and writes the whole set back afterwards.
            tokenList = new HashSet<>(_list);
        }
        else
        {
            tokenList = new HashSet<>();
        }
        JSONObject jo = buildChannelTokenJson(channel, token, isThirdToken, registerSuccess);

        // 同一渠道只保留一条记录
        Iterator<String> it = tokenList.iterator();
        // Removes the existing entry for this channel. Re-caching channel "mqtt" with a new token
        // replaces the old entry instead of adding a second one.
        while (it.hasNext())
        {
            if (JSONObject.parseObject(it.next()).getString("channel").equals(channel))
            {
                it.remove();
                break;
            }
        }
        tokenList.add(jo.toJSONString());
        APushClient.prefs.putStringSet("channel_token_cache", tokenList);
    }

    /**
     * The four fields here are the shape that isChannelRegistered and the per-channel removal read
     * back.
     */
    public JSONObject buildChannelTokenJson(String channel, String token, boolean isThirdToken, boolean registerSuccess)
    {
        JSONObject jo = new JSONObject();
        jo.put("channel", channel);
        jo.put("token", token);
        jo.put("isThirdToken", isThirdToken);
        jo.put("registerSuccess", registerSuccess);
        return jo;
    }

    /**
     * A missing or empty set gives an empty list. Order follows set iteration, not insertion
     * order.
     */
    public List<JSONObject> loadChannelTokens()
    {
        List<JSONObject> _tokens = new ArrayList<>();
        Set<String> _list = APushClient.prefs.getStringSet("channel_token_cache");
        if (_list != null && _list.size() > 0)
        {
            for (String _item : _list)
            {
                JSONObject _jo = JSONObject.parseObject(_item);
                _tokens.add(_jo);
            }
        }
        return _tokens;
    }
}
