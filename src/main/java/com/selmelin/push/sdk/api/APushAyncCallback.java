package com.selmelin.push.sdk.api;

import java.util.List;

/**
 *数据异步请求结果回调接口
 */
public interface APushAyncCallback<T> {
    /**
     * 请求失败
     *
     * @param e 失败异常信息
     */
    public abstract void onFailure(Throwable e);

    /**
     * 请求成功
     *
     * @param code        成功码
     * @param note        提示
     * @param dataItems 数据
     */
    public abstract void onSuccess(int code, String note, List<T> dataItems);

}
