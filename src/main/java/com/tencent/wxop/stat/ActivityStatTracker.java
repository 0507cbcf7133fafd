/*
 * Times how long each page stays in the foreground. trackResume stamps elapsed realtime under the
 * activity's class name, and trackPause takes that stamp out and logs the difference in
 * milliseconds.
 */
package com.tencent.wxop.stat;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录页面的进入／退出时间，退出时报告页面停留的时长。
 */
public class ActivityStatTracker {

	private static final String LOG_TAG = "wxop.stat";
	private static final Map<String, Long> resumeTimes = new HashMap<String, Long>();

	public static void trackResume(Activity activity) {
		resumeTimes.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static void trackPause(Activity activity) {
		String page = activity.getClass().getName();
		// Removing the entry means that a pause with no matching resume, or a second pause, logs
		// nothing.
		Long resumed = resumeTimes.remove(page);
		if (resumed != null) {
			long duration = SystemClock.elapsedRealtime() - resumed;
			Log.i(LOG_TAG, "page " + page + " stayed " + duration + " ms");
		}
	}
}
