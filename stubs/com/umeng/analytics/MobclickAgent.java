// Stand-in for Umeng's analytics SDK (MobclickAgent), which no registry serves: it only logs the calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("Umeng", "onResume " + context.getClass().getSimpleName());
	}

	public static void onEventBegin(Context context, String event) {
		Log.i("Umeng", "onEventBegin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		Log.i("Umeng", "onEventEnd " + event);
	}
}
