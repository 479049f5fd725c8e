/*
 * Handles Xiaomi push SDK callbacks. Arrival is only logged. A click launches the app's launcher
 * activity, then forwards the title, the description and the parsed "extras" JSON to
 * PushEventSender. A registration result either reports the token or records an error in
 * TokenErrorCollector. Pass-through messages and command results are ignored.
 */
package com.selmelin.push.sdk.channel.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.receiver.TokenErrorCollector;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiMessageReceiver extends PushMessageReceiver {

	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
		try {
			Logger.log("小米SDK回调onNotificationMessageArrived======");
		}catch(Exception e) {
			Logger.logException(e);
		}
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage msg) {
		try {
			Logger.log("小米SDK回调onNotificationMessageClicked======");
			// NEW_TASK is needed because the activity is started from the Context handed to this
			// callback rather than from an Activity.
			Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(appIntent);
			// The "extras" value in the message's extra map is parsed after the app has already
			// been launched, so a failure from here on is only logged and no offline event is
			// sent.
			JSONObject jsonObject = JSONObject.parseObject(msg.getExtra().get("extras"));
			PushEventSender.sendOfflineMessage(msg.getTitle(), msg.getDescription(),jsonObject);
		}catch(Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage msg) {

	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage msg) {
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage msg) {
		String command = msg.getCommand();
		long resultCode = msg.getResultCode();
		// Only a successful "register" command carries a token; every other combination is treated
		// as a failure.
		if (resultCode == 0L && "register".equals(command)) {
			List<String> arguments = msg.getCommandArguments();
			// The token is the first command argument, or null when the list is null or empty.
			String _token = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
			PushEventSender.sendToken("", _token);
		} else {
			// Records the reason and the numeric result code for this failed or non-register
			// result.
			TokenErrorCollector.getInstance().addError("获取小米渠道token失败:" + msg.getReason(), String.valueOf(resultCode), "");
			Logger.log("小米sdk注册token结果:" + resultCode + ",command=" + command);
		}
	}

	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		super.onRequirePermissions(context, permissions);
	}
	
}
