/*
 * Base for Flutter method-channel commands. A caller fills in the SDK api, method name, plugin,
 * channel result, context, token, options and arguments through the setters, then calls execute.
 * The base execute is a guard: for a method name not on the whitelist, with no push options set
 * and a result present, it replies with code -1 and an "init first" note, then returns an
 * Exception. In every other case it returns null. Subclasses call super.execute() first and act
 * only when it returns null.
 */
package com.selmelin.live_push.command;

import android.content.Context;

import com.selmelin.live_push.LivePushPlugin;
import com.selmelin.live_push.model.LivePushOptions;
import com.selmelin.live_push.model.LivePushToken;
import com.selmelin.push.sdk.api.ApushApi;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类
 */
public abstract class AbstractLivePushMethod implements ILivePushCommand {
    private ApushApi api;
    private String method;
    private LivePushPlugin plugin;
    private MethodChannel.Result result;
    private Context context;
    private LivePushToken pushToken;
    private LivePushOptions pushOptions;
    private Object arguments;


    /**
     * Methods allowed to run before push options exist; the lookup is an exact, case-sensitive
     * equals match, and a null method name never matches.
     */
    private static final List<String> whiteMethod = Arrays.asList(
            "init",
            "destroy",
            "disconnect",
            "fetchAsyncAlias",
            "fetchSyncAlias",
            "fetchAsyncCategoryList",
            "fetchSyncCategoryList",
            "fetchMessageCategoryList",
            "fetchMessageList",
            "fetchUnclickMessageList",
            "fetchAsyncIgnoreCategorys",
            "fetchSyncIgnoreCategorys",
            "didReceiveRemoteMessage"
    );

    public LivePushPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(LivePushPlugin plugin) {
        this.plugin = plugin;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ApushApi getApi() {
        return api;
    }

    public void setApi(ApushApi api) {
        this.api = api;
    }

    @Override
    public Object execute() {
        if(!whiteMethod.contains(method)) {
            // When result is null the guard does not stop anything and returns null, even with no
            // options set.
            if (pushOptions == null) {
                if(result != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", -1);
                    resultMap.put("note", "请先执行init方法");
                    result.success(resultMap);
                    // The Exception is returned, not thrown, as a signal to the subclass that a
                    // reply was already sent.
                    return new Exception("请先执行init方法");
                }
            }
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MethodChannel.Result getResult() {
        return result;
    }

    public void setResult(MethodChannel.Result result) {
        this.result = result;
    }

    public LivePushToken getPushToken() {
        return pushToken;
    }

    public void setPushToken(LivePushToken pushToken) {
        this.pushToken = pushToken;
    }

    public LivePushOptions getPushOptions() {
        return pushOptions;
    }

    public void setPushOptions(LivePushOptions pushOptions) {
        this.pushOptions = pushOptions;
    }

    public Object getArguments() {
        return arguments;
    }

    public void setArguments(Object arguments) {
        this.arguments = arguments;
    }

}
