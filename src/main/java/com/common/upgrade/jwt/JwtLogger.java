/*
 * Wraps LogUtil so that every method logs only while the static enabled flag is set; the format
 * variants first build the message with the default locale.
 */
package com.common.upgrade.jwt;

import com.common.upgrade.util.LogUtil;

import java.util.Locale;

public class JwtLogger {
	/**
	 * Public and mutable, so clearing it anywhere silences every method here.
	 */
	public static boolean enabled = true;

	public static void info(String tag, String msg) {
		if (enabled) {
			LogUtil.getInstance().info(tag, msg);
		}
	}

	public static void infoFormat(String tag, String msgFormat, Object... msgParams) {
		if (enabled) {
			String msg = String.format(Locale.getDefault(), msgFormat, msgParams);
			LogUtil.getInstance().info(tag, msg);
		}
	}

	public static void debug(String tag, String msgFormat, Object... msgParams) {
		if (enabled) {
			// With one String argument this resolves to the two-argument overload below, not back
			// into this varargs method.
			debug(tag, String.format(Locale.getDefault(), msgFormat, msgParams));
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			LogUtil.getInstance().error(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			LogUtil.getInstance().error(tag, msg);
		}
	}
}
