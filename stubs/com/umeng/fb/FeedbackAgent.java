// Stand-in for Umeng's feedback SDK (FeedbackAgent), which no registry serves: it only logs the call.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i("Umeng", "startFeedbackActivity");
	}
}
