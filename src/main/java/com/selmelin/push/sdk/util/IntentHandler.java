package com.selmelin.push.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;

/**
 * 进程、清单 meta-data 与通知点击 Intent 的处理
 */
public class IntentHandler {

    /**
     * The name of the process this code runs in, or "" when it can't be found.
     */
    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * True when the manifest's application meta-data holds key as boolean true.
     */
    public static boolean isMetaDataEnabled(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(key, false);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * MiPush registers from the main process only.
     */
    public static boolean shouldInitMiPush(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    public static boolean isJPushEnabled(Context context) {
        return isMetaDataEnabled(context, "JPUSH_ENABLED");
    }

    public static boolean isGetuiEnabled(Context context) {
        return isMetaDataEnabled(context, "GETUI_ENABLED");
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Hands the notification that opened an activity to the SDK as an offline message. The
     * message {title, content, extras} is the intent extra named key, or the extras themselves
     * when key is empty; an intent without extras is no notification and is left alone.
     */
    public static void handleIntent(Context context, Intent intent, String key) {
        try {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null) {
                return;
            }
            JSONObject message = new JSONObject();
            if (TextUtils.isEmpty(key)) {
                for (String name : bundle.keySet()) {
                    message.put(name, bundle.get(name));
                }
            } else {
                message = JSON.parseObject(bundle.getString(key));
            }
            JSONObject extras = message == null ? null : message.getJSONObject("extras");
            if (extras != null) {
                PushEventSender.sendOfflineMessage(message.getString("title"), message.getString("content"), extras);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
