/*
 * Holds one contact row. The string fields default to "" so they are not null before they are set,
 * and groupId defaults to 0, the no-group value.
 */
package dorroro.sqy.tranveh.model;

/** 联系人: birthday is "yyyy-MM-dd" or empty, groupId 0 means no group. */
public class Contact {
	private int id;
	private String name = "";
	private String birthday = "";
	private int groupId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
