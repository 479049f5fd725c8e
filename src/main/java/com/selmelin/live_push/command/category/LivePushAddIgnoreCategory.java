/*
 * Adds one category to the ignore list after checking the argument. It replies code -1 for an
 * invalid category and code 1 once the request is sent.
 */
package com.selmelin.live_push.command.category;

import android.text.TextUtils;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

/**
 * 接收忽略栏目
 */
public class LivePushAddIgnoreCategory extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            Object category = getArguments();
            // A null argument, or one whose string form is empty, is rejected; any other object is
            // passed on through toString, so 12 becomes "12".
            if(category == null || TextUtils.isEmpty(category.toString())) {
                getResult().success(new LivePushResponse(-1, "category无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    api.setIgnoreCategory(category.toString());
                    getResult().success(new LivePushResponse(1, "添加要忽略的栏目发送成功").toMap());
                }
            }
        }
        return null;
    }

}
