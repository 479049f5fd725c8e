/*
 * Removes one category from the ignore list. It rejects a null or empty argument with code -1 and
 * replies code 1 once the removal is sent.
 */
package com.selmelin.live_push.command.category;

import android.text.TextUtils;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

/**
 * 移除忽略栏目
 */
public class LivePushRemoveIgnoreCategory extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            Object category = getArguments();
            // Any non-null argument is used by its toString form, so only an empty string form
            // counts as invalid.
            if(category == null || TextUtils.isEmpty(category.toString())) {
                getResult().success(new LivePushResponse(-1, "category无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    api.removeIgnoreCategory(category.toString());
                    getResult().success(new LivePushResponse(1, "移除忽略的栏目发送成功").toMap());
                }
            }
        }
        return null;
    }

}
