package dorroro.sqy.tranveh.biz;

import android.content.Context;

/** SIM 卡与系统联系人管理: the task list only constructs it. */
public class SimAndSysContactManager {
	public SimAndSysContactManager(Context context) {
	}
}
