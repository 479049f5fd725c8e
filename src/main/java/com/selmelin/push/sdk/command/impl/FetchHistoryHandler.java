/*
 * Pulls message history from the server for the current client in two requests. The first request
 * carries every locally stored alias, and the second carries an empty alias list. A response
 * counts as successful when it has HTTP 200 and a positive code. Each successful response goes to
 * the MessageHandler that HandlerFactory returns for "fetchHistory". If that factory returns null,
 * no request is posted at all.
 */
package com.selmelin.push.sdk.command.impl;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.dispatch.HandlerFactory;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.request.FetchHistoryVO;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchHistoryHandler implements CommandHandler {

    @Override
    public String handle(int id, String method, JSONObject data) throws Exception {
        // Each alias becomes a two-key map of aliasType and aliasValue. For example, two stored
        // aliases produce a list of two maps.
        List<APushAlias>  aliases = AliasService.getInstance().getAliases();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (APushAlias alias : aliases) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("aliasType", alias.getAliasType());
            map.put("aliasValue", alias.getAlias());
            list.add(map);
        }

        FetchHistoryVO vo = new FetchHistoryVO(APushClient.appKey, APushClient.clientId);
        vo.setRequestId(IdGenerator.nextId());
        vo.setAlias(list);

        // The handler is looked up before any network call, so a null handler skips both fetches
        // entirely.
        MessageHandler messageHandler = HandlerFactory.createHandler("fetchHistory");
        if (messageHandler != null) {
            HttpResponse response = ApiClient.getInstance().postEvent("fetchHistory", vo);
            JSONObject respObject = null;
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    respObject = JSONObject.parseObject(response.getBody());
                    // A response is dropped silently in any of these cases: the response is null,
                    // the status is not 200, the body parses to null, or the code is 0 or
                    // negative.
                    if (respObject != null && respObject.getIntValue("code") > 0) {
                        messageHandler.handle(respObject);
                    }
                }
            }

            // 不带别名再拉取一次
            FetchHistoryVO noAliasVo = new FetchHistoryVO(APushClient.appKey, APushClient.clientId);
            // The second request gets its own request id. It runs whether or not the first one
            // succeeded, so each response is handled on its own and both can reach the message
            // handler.
            noAliasVo.setRequestId(IdGenerator.nextId());
            noAliasVo.setAlias(new ArrayList<Map<String, String>>());
            response = ApiClient.getInstance().postEvent("fetchHistory", noAliasVo);
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    respObject = JSONObject.parseObject(response.getBody());
                    if (respObject != null && respObject.getIntValue("code") > 0) {
                        messageHandler.handle(respObject);
                    }
                }
            }
        }

        // The command name is returned whatever the outcome of the two requests.
        return "fetchHistory";
    }
}
