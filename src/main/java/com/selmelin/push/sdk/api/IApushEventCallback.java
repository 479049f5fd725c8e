/*
 * Declares the one callback method that receives events as Intents, along with a params key name
 * and the string codes that label each event kind.
 */
package com.selmelin.push.sdk.api;

import android.content.Intent;

public interface IApushEventCallback {

    public static String CALLBACK_PARAMS_KEY = "APUSH_CALLBACK";

    /**
     * Interface fields are implicitly final, so none of these codes can be reassigned. Most are
     * the decimal strings "0" to "21", but HistoryMessage, ClearBadge and RejectNotice are words,
     * so Integer.parseInt throws on those three.
     */
    public static String ConnectError = "1";
    public static String ConnectClosed = "2";
    public static String Connected = "3";
    public static String ReceiveMessage = "4";
    public static String ReceiveRemoteMessage = "5";
    public static String SubscribeTopic = "6";
    public static String Alias = "7";
    public static String Tags = "8";
    public static String RegisterDevice = "9";
    public static String ReduceBadge = "10";
    public static String OtherError = "11";
    public static String ReceiveToken = "12";
    public static String ReceiveThirdToken = "13";
    public static String UnRegisterDevice = "14";
    public static String DeleteAlias = "15";
    public static String DeleteTags = "16";

    public static String IgnoreCategoryAdd = "17";
    public static String IgnoreCategoryRemove = "18";

    public static String RegisterToken = "19";

    public static String ReceiveReissueMessage = "20";
    public static String ReadDetail = "21";
    public static String Connecting = "0";

    public static String HistoryMessage = "HistoryMessage";

    public static String ClearBadge = "clearBadge";
    public static String RejectNotice = "RejectNotice";

    public void onReceive(Intent eventIntent);

}
