/*
 * Handles an unbind-alias call in the same way as binding. Once the init guard passes, the
 * arguments are mapped onto LivePushFlutterAlias through JSON. Both alias type and value must be
 * non-empty before unBindAlias is called. The reply is code 1 once the request is passed on,
 * otherwise -1 with a note naming the empty field.
 */
package com.selmelin.live_push.command.alias;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushFlutterAlias;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;
import java.util.Map;

public class LivePushUnBindAlias extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        ApushApi api;
        // the base class has already replied when it reports an error
        if (super.execute() == null) {
            // The failure reply is the default; missing api or unparseable arguments keep it.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", -1);
            resultMap.put("note", "解绑别名消息发送失败");
            if (null != (api = getApi())) {
                LivePushFlutterAlias flutterAlias = JSON.parseObject(JSON.toJSONString(getArguments()), LivePushFlutterAlias.class);

                if (null != flutterAlias) {
                    if (TextUtils.isEmpty(flutterAlias.getAliasType())) {
                        resultMap.put("note", "别名类型(aliasType)为空");
                    } else if (TextUtils.isEmpty(flutterAlias.getAlias())) {
                        resultMap.put("note", "别名值(alias)为空");
                    } else {
                        // Success is reported as soon as unBindAlias returns; no SDK outcome is
                        // checked.
                        api.unBindAlias(flutterAlias.getAliasType(), flutterAlias.getAlias());
                        resultMap.put("code", 1);
                        resultMap.put("note", "解绑别名消息发送成功");
                    }
                }
            }
            getResult().success(resultMap);
        }
        return null;
    }
}
