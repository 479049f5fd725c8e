/*
 * Reacts to connectivity broadcasts. When the active network is available and connected, it asks
 * APushClient to resume the push connection; otherwise it only logs locally. In both cases it
 * sends the connected flag to the remote log.
 */
package com.selmelin.push.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, so it counts as a failure.
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected())
            {
                Logger.log("检测到网络异常");
            }
            else
            {
                Logger.log("网络监听进行连接");
                APushClient.resumeConnection();
            }
            // Logs false when there is no active network.
            RemoteLogger.log("网络连接状态:" + (networkInfo != null && networkInfo.isConnected()));
        }
        catch (Exception exception)
        {
            // Exceptions from the lookup or the reconnect are logged and not rethrown out of
            // onReceive.
            Logger.logException(exception);
        }
    }
}
