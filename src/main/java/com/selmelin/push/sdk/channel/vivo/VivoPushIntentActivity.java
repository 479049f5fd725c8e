/*
 * Activity opened by a vivo notification click; in onCreate it passes its own launching Intent and
 * an empty string to IntentHandler.handleIntent.
 */
package com.selmelin.push.sdk.channel.vivo;

import android.app.Activity;
import android.os.Bundle;

import com.selmelin.push.sdk.util.IntentHandler;

/**
 * 接收 vivo 通知点击的 Intent，并交由 IntentHandler 处理
 */
public class VivoPushIntentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentHandler.handleIntent(this, this.getIntent(), "");
	}

}
