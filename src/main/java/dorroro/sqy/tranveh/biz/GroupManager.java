package dorroro.sqy.tranveh.biz;

import android.content.Context;

import java.util.List;

import dorroro.sqy.tranveh.model.Group;

/** 分组管理 */
public class GroupManager {
	private DBHelper helper;

	public GroupManager(Context context) {
		helper = new DBHelper(context);
	}

	/** The group with that name; one with id -1 when there is none. */
	public Group getGroupsByName(String name) {
		Group group = new Group();
		List<String[]> rows = helper.rows("SELECT id FROM groups WHERE name = ?", name);
		if (!rows.isEmpty())
			group.setGroupId(Integer.parseInt(rows.get(0)[0]));
		return group;
	}
}
