package com.selmelin.push.sdk.api;

import java.util.List;

/**
 * 消息类别异步响应回调
 */
public interface APushMessageCategoryCallback {
    /**
     * 成功接口
     *
     * @param messCates 消息类别列表
     */
    public void onSuccess(List<APushMessageCategory> messCates);

    /**
     * 失败接口
     *
     * @param err 失败异常
     */
    public void onFailure(Throwable err);
}
