package dorroro.sqy.tranveh.biz;

import android.content.Context;

/** 短信管理: the task list only constructs it. */
public class MsgManager {
	public MsgManager(Context context) {
	}
}
