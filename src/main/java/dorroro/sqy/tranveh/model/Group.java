package dorroro.sqy.tranveh.model;

/** 分组: groupId is -1 when no group has the name asked for. */
public class Group {
	private int groupId = -1;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
