package dorroro.sqy.tranveh.biz;

import android.content.Context;

/** 即时通讯管理: the task list only constructs it. */
public class IMManager {
	public IMManager(Context context) {
	}
}
