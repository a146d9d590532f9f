/*
 * Holds one task row. The string fields default to "" and are never null unless a setter is given
 * null. id stays 0 until the row is saved, which NewEventActivity uses to choose between insert
 * and update.
 */
package dorroro.sqy.tranveh.model;

/**
 * 事项: eventdate is "yyyy-MM-dd HH:mm", custom holds linked contact ids as "id,id", flag is 1
 * open, 2 finished and -1 deleted.
 */
public class Taskevent {
	private int id;
	private String title = "";
	private String name = "";
	private String type = "";
	private String content = "";
	private String localtion = "";
	private String eventdate = "";
	private String custom = "";
	/**
	 * Null means the task has no picture; ImageTools then decodes it to a null Bitmap.
	 */
	private byte[] image;
	/**
	 * Defaults to 1 so a new task counts as open.
	 */
	private int flag = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocaltion() {
		return localtion;
	}

	public void setLocaltion(String localtion) {
		this.localtion = localtion;
	}

	public String getEventdate() {
		return eventdate;
	}

	public void setEventdate(String eventdate) {
		this.eventdate = eventdate;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
