/*
 * Tracks whether the app has any started activity and treats the moves between zero and one as
 * foreground and background transitions. Entering the foreground clears
 * APushClient.appInBackground, may reconnect, registers a connectivity receiver, and can rebuild
 * lost preferences. Leaving the foreground unregisters that receiver, sets the background flag and
 * may disconnect. A per-class map makes sure a stop is only counted for a class whose start was
 * counted.
 */
package com.selmelin.push.sdk.callback;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.receiver.NetworkChangeReceiver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks{

	// 监听器注册广播监听网络链接变化
	private NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
	/**
	 * The number of counted starts not yet matched by a counted stop. A value above zero means the
	 * app is in the foreground.
	 */
	private AtomicInteger activityCount = new AtomicInteger(0);
	/**
	 * Keyed by activity class name, so two live instances of one class share one entry whose value
	 * is their count.
	 */
	private ConcurrentHashMap<String, Integer> startedActivities = new ConcurrentHashMap<String, Integer>();

	/**
	 * 注册网络状态监听
	 */
	public void registerConnectivityReceiver(Activity activity) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered on the Application, not the Activity, so the receiver outlives the activity
		// that triggered it. The matching unregister happens when the count returns to zero.
		activity.getApplication().registerReceiver(connectivityReceiver, filter);
	}
	
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			if(activity != null){
                // Counts the started instances of each class so every matching stop is counted. A
                // stop for an unrecorded class leaves the count unchanged.
                String name = activity.getClass().getName();
                // Example: the first start of a class stores 1, and a second start of the same
                // class makes it 2.
                startedActivities.put(name, startedActivities.containsKey(name) ? startedActivities.get(name) + 1 : 1);
			}
			// activityCount 从无到有,程序进入前台，建立连接，注册网络监听
			if (activityCount.incrementAndGet() == 1) {
				// Runs only on the first start after the count was zero. It connects if a
				// disconnect asked for it and registers the receiver once per such transition.
				APushClient.appInBackground = false;
				// Reconnects only when the flag is set.
				if(APushClient.reconnectOnForeground){
					Logger.log("activity监听进行连接");
					APushClient.connectIfNeeded();
				}
				// 监听器注册广播监听
				registerConnectivityReceiver(activity);

				// 更新SharedPreferencesHelper中的spf
				if (APushClient.prefs != null && APushClient.prefs.getSharedPreferences() == null) {
					// Rebuilds the preferences object from the Application context when the helper
					// exists but its SharedPreferences reference was lost.
					APushClient.prefs.reBuildSpf(activity.getApplication());
					Logger.log("SharedPreferencesHelper->SharedPreferences is Null");
				}
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so they do not escape the lifecycle callback.
			Logger.logException(e);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			if(activity != null) {
				// A stop for a class with no recorded start is ignored, which keeps activityCount
				// from going below its counted starts.
				if(startedActivities.containsKey(activity.getClass().getName())) {
					// activityCount 从有到无,程序进入后台，停止监听
					if (activityCount.decrementAndGet() == 0) {

						// 取消监听器注册的广播
						activity.getApplication().unregisterReceiver(connectivityReceiver);
						APushClient.appInBackground = true;

						// 进后台
						if (APushClient.options != null && APushClient.options.getAutoCloseConnection()) {
							// Disconnects only when options are loaded and auto-close is enabled.
							// Otherwise the connection stays up in the background.
							APushClient.disconnect();
						}
					}
					// 结束移除
					Integer started = startedActivities.remove(activity.getClass().getName());
					if (started != null && started > 1) {
						// Example: a count of 2 becomes 1, and a count of 1 is removed so that a
						// later stop of that class is ignored.
						startedActivities.put(activity.getClass().getName(), started - 1);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}
	
	@Override
	public void onActivityPaused(Activity activity) {
		
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}
	
}
