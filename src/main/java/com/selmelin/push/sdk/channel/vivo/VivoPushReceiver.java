/*
 * Receives vivo push callbacks. Registration IDs are ignored. On a notification click, the message
 * params map becomes a JSON object. If that object has an APushExtras entry, the entry is used
 * instead. The result goes to PushEventSender.sendOfflineMessage with the title and content.
 */
package com.selmelin.push.sdk.channel.vivo;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
	
	@Override
	public void onReceiveRegId(Context context, String regId) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
		try {
			if (null != msg) {
				Map<String, String> params = msg.getParams();
				JSONObject extras = null;
				try {
					// The String-to-String map is serialized and parsed again so it can be queried
					// as a JSONObject.
					extras = JSONObject.parseObject(JSONObject.toJSONString(params));
					if (null != extras && extras.containsKey("APushExtras")) {
						extras = extras.getJSONObject("APushExtras");
					}
					Logger.log("" + extras.toJSONString());
				} catch (Exception e) {
					// Any failure while converting or logging replaces extras with a fixed
					// two-entry object, so sendOfflineMessage below still runs.
					extras = new JSONObject();
					extras.put("", false);
					extras.put("seqId", "");
				}
				PushEventSender.sendOfflineMessage(msg.getTitle(), msg.getContent(), extras);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
