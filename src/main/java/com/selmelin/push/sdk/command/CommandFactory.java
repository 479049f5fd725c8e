/*
 * Maps a command method name to a new CommandHandler instance, so a caller can look up the handler
 * by name and then call its handle method. Every call builds a fresh handler, and nothing is
 * cached or shared between calls. A null, empty or unknown name yields null, so callers must check
 * for null before dispatching.
 */
package com.selmelin.push.sdk.command;

import android.text.TextUtils;

import com.selmelin.push.sdk.core.command.response.handler.AddIgnoreCategoryHandler;
import com.selmelin.push.sdk.core.command.response.handler.BindAliasHandler;
import com.selmelin.push.sdk.core.command.response.handler.ClearBadgeHandler;
import com.selmelin.push.sdk.core.command.response.handler.ConstantResultHandler;
import com.selmelin.push.sdk.core.command.response.handler.MarkMessageReadHandler;
import com.selmelin.push.sdk.core.command.response.handler.MarkMessagesReadHandler;
import com.selmelin.push.sdk.core.command.response.handler.RegisterTokenHandler;
import com.selmelin.push.sdk.core.command.response.handler.RejectNoticeHandler;
import com.selmelin.push.sdk.core.command.response.handler.RemoveIgnoreCategoryHandler;
import com.selmelin.push.sdk.core.command.response.handler.SetSdkVersionHandler;
import com.selmelin.push.sdk.core.command.response.handler.UnbindAliasHandler;
import com.selmelin.push.sdk.command.impl.CheckStatusHandler;
import com.selmelin.push.sdk.command.impl.FetchHistoryHandler;
import com.selmelin.push.sdk.command.impl.FetchSettingHandler;
import com.selmelin.push.sdk.command.impl.QueryIgnoreCategoryHandler;
import com.selmelin.push.sdk.command.impl.ReRegistrationHandler;
import com.selmelin.push.sdk.command.impl.ReportLogHandler;

public class CommandFactory {
	/**
	 * 增加命令，如果增加了一个命令，需要在该工厂方法中创建
	 * bindAlias 为绑定别名，unBindAlias 解绑别名
	 */
	public static CommandHandler createHandler(String method) {
		// Null and empty names are rejected before the switch, because switching on a null String
		// would throw a NullPointerException.
		if (TextUtils.isEmpty(method)) {
			return null;
		}

		// The case labels are exact, case-sensitive matches. For example, "unbindAlias" with a
		// lowercase b falls through to default and returns null, while "unBindAlias" returns an
		// UnbindAliasHandler.
		switch (method) {
			case "update":
				return new SetSdkVersionHandler();
			case "register":
				return new RegisterTokenHandler();
			case "bindAlias":
				return new BindAliasHandler();
			case "unBindAlias":
				return new UnbindAliasHandler();
			case "checkStatus":
				return new CheckStatusHandler();
			case "addIgnoreCategory":
				return new AddIgnoreCategoryHandler();
			case "delIgnoreCategory":
				return new RemoveIgnoreCategoryHandler();
			case "queryIgnoreCategory":
				return new QueryIgnoreCategoryHandler();
			case "notice":
				return new RejectNoticeHandler();
			case "readed":
				return new MarkMessagesReadHandler();
			case "reRegistration":
				return new ReRegistrationHandler();
			case "fetchSetting":
				return new FetchSettingHandler();
			case "clearBadge":
				return new ClearBadgeHandler();
			case "reduceBadge":
				return new ConstantResultHandler();
			case "fetchHistory":
				return new FetchHistoryHandler();
			case "reportLog":
				return new ReportLogHandler();
			case "readDetail":
				return new MarkMessageReadHandler();
			default:
				return null;
		}
	}
}
