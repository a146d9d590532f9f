// Stand-in for Umeng's update SDK (UmengUpdateAgent), which no registry serves: it only logs the call.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	/** context may be null, as the task list hands in getParent(). */
	public static void update(Context context) {
		Log.i("Umeng", "update");
	}
}
