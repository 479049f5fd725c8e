/*
 * Rebuilds the client's server-side registration state in one batch message. Each stored channel
 * token becomes a register request, each stored alias becomes a bindAlias request, and each
 * locally ignored category becomes an addIgnoreCategory request. The three lists are wrapped
 * together with a request id, timestamp, app key and client id, then published once as a
 * batchOperation event on system/setting. Every inner request gets its own request id and unique
 * timestamp. Nothing is built or sent while the client is disconnected.
 */
package com.selmelin.push.sdk.command.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.TimeUtil;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.device.DeviceInfo;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.request.AliasVO;
import com.selmelin.push.sdk.model.request.IgnoreCategoryVO;
import com.selmelin.push.sdk.model.request.RegisterVO;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;
import com.selmelin.push.sdk.receiver.RegisterManager;
import com.selmelin.push.sdk.receiver.UndoRequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 重新注册：批量发送注册、别名和忽略类别请求
 */
public class ReRegistrationHandler implements CommandHandler {
    /**
     * Returns one addIgnoreCategory request per locally stored category. For example, categories a
     * and b give two requests with distinct ids. A null or empty category list gives an empty
     * list.
     */
    private List<JSONObject> buildIgnoreCategoryRequests() {
        List<JSONObject> requests = new ArrayList<JSONObject>();
        List<String> localIgnoreCategories = IgnoreCategoryManager.getInstance().getLocalIgnoreCategories();
        if (localIgnoreCategories != null && localIgnoreCategories.size() > 0) {
            for (String category : localIgnoreCategories) {
                IgnoreCategoryVO vo = new IgnoreCategoryVO(APushClient.appKey, APushClient.clientId);
                vo.setCategory(category);
                vo.setRequestId(IdGenerator.nextId());
                vo.setTimestamp(TimeUtil.uniqueTimestamp());
                JSONObject postMsg = UndoRequestQueue.buildRequest("addIgnoreCategory", vo);
                requests.add(postMsg);
            }
        }

        return requests;
    }

    /**
     * 创建重新注册请求包
     *
     */
    private List<JSONObject> buildRegisterRequests() {
        // An empty list, never null, is returned when there are no tokens, so the batch payload
        // always carries a register array.
        List<JSONObject> requests = new ArrayList<JSONObject>();

        List<JSONObject> tokenModels = RegisterManager.getInstance().loadChannelTokens();
        if (tokenModels == null || tokenModels.size() == 0) {
            return requests;
        }
        for (JSONObject tokenModel : tokenModels) {
            RegisterVO vo = new RegisterVO(APushClient.appKey, APushClient.clientId);

            String channel = tokenModel.getString("channel");
            // The channel decides which token fields are set. For "mqtt", the request carries
            // device brand, model and system version and no token. For other channels, the stored
            // token goes to thirdToken when isThirdToken is true and to token otherwise.
            // getBooleanValue yields false when the flag is missing, so such entries send a plain
            // token.
            if ("mqtt".equals(channel)) {
                vo.setBrand(DeviceInfo.getBrand());
                vo.setSysModel(DeviceInfo.getModel());
                vo.setSysVersion(DeviceInfo.getSystemVersion());
            } else if (tokenModel.getBooleanValue("isThirdToken")) {
                vo.setThirdToken(tokenModel.getString("token"));
            } else {
                vo.setToken(tokenModel.getString("token"));
            }

            vo.setRequestId(IdGenerator.nextId());
            vo.setTimestamp(TimeUtil.uniqueTimestamp());
            // tokenChannel is copied for every entry, so an entry with no channel sends a null
            // channel. A null channel also takes the non-mqtt token branch above.
            vo.setTokenChannel(channel);

            JSONObject request = UndoRequestQueue.buildRequest("register", vo);
            requests.add(request);
        }

        return requests;
    }

    @Override
    public String handle(int id, String method, JSONObject jsonObject) throws Exception {
        // This check runs first, so no request ids or timestamps are used up while disconnected.
        // The command name is still returned.
        if (!APushClient.isConnected()) {
            return "reRegistration";
        }
        List<JSONObject> requests = buildRegisterRequests();
        List<JSONObject> aliasRequests = buildAliasRequests();
        List<JSONObject> ignoreRequests = buildIgnoreCategoryRequests();
        // The register, alias and ignoreCategory keys always hold lists, which may be empty. For
        // example, a client with one token and nothing else sends one register entry and two empty
        // arrays.
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("register", requests);
        dataJSON.put("alias", aliasRequests);
        dataJSON.put("ignoreCategory", ignoreRequests);
        dataJSON.put("requestId", IdGenerator.nextId());
        dataJSON.put("timestamp", TimeUtil.uniqueTimestamp());
        dataJSON.put("appId", APushClient.appKey);
        dataJSON.put("mqttClientId", APushClient.clientId);
        JSONObject sendObject = new JSONObject();
        sendObject.put("content", dataJSON);
        sendObject.put("event", "batchOperation");
        // The whole batch goes out as a single publish, and any exception thrown by publish
        // propagates out of handle.
        APushClient.connection.publish("system/setting", sendObject);

        return "reRegistration";
    }
    /**
     * Builds one bindAlias request per stored alias. The client's current push token and third
     * token are attached to each one when they are non-empty. A null or empty alias list gives an
     * empty list.
     */
    private List<JSONObject> buildAliasRequests() {
        List<JSONObject> requests = new ArrayList<JSONObject>();
        List<APushAlias> aliases = AliasService.getInstance().getAliases();
        if (aliases == null || aliases.size() == 0) {
            return requests;
        }
        for (APushAlias aliasModel : aliases) {
            String aliasType = aliasModel.getAliasType();
            String aliasValue = aliasModel.getAlias();
            AliasVO vo = new AliasVO(APushClient.appKey, APushClient.clientId);
            vo.setAliasType(aliasType);
            vo.setAlias(aliasValue);
            vo.setRequestId(IdGenerator.nextId());
            vo.setTimestamp(TimeUtil.uniqueTimestamp());

            // The current push token and third token are attached only when non-empty.
            if (!TextUtils.isEmpty(APushClient.pushToken)) {
                vo.setToken(APushClient.pushToken);
            }
            if (!TextUtils.isEmpty(APushClient.thirdToken)) {
                vo.setThirdToken(APushClient.thirdToken);
            }

            JSONObject request = UndoRequestQueue.buildRequest("bindAlias", vo);
            requests.add(request);
        }

        return requests;
    }

}
