/*
 * Handles a bind-alias call. Once the base init guard passes, the channel arguments are turned
 * into a LivePushFlutterAlias by a JSON round trip. Alias type and value are checked, then the SDK
 * is asked to bind them. The reply has code 1 once the request is passed on, or -1 with a note
 * naming the empty field.
 */
package com.selmelin.live_push.command.alias;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushFlutterAlias;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送别名绑定消息
 */
public class LivePushBindAlias extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        ApushApi api;
        // the base class has already replied when it reports an error
        if (super.execute() == null) {
            // The reply starts as a failure and is overwritten only on success, so a missing api
            // or unparseable arguments get -1 with the generic note.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", -1);
            resultMap.put("note", "绑定别名消息发送失败");
            if (null != (api = getApi())) {
                // Serializing the channel arguments and parsing them back maps their keys onto the
                // typed alias model.
                LivePushFlutterAlias flutterAlias = JSON.parseObject(JSON.toJSONString(getArguments()), LivePushFlutterAlias.class);

                if (null != flutterAlias) {
                    if (TextUtils.isEmpty(flutterAlias.getAliasType())) {
                        resultMap.put("note", "别名类型(aliasType)为空");
                    } else if (TextUtils.isEmpty(flutterAlias.getAlias())) {
                        resultMap.put("note", "别名值(alias)为空");
                    } else {
                        // Code 1 is reported as soon as bindAlias returns; nothing from the SDK is
                        // checked.
                        api.bindAlias(flutterAlias.getAliasType(), flutterAlias.getAlias());
                        resultMap.put("code", 1);
                        resultMap.put("note", "绑定别名消息发送成功");
                    }
                }
            }
            getResult().success(resultMap);
        }
        return null;
    }
}
