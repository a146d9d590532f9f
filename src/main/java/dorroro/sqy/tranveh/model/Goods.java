package dorroro.sqy.tranveh.model;

/** 物品: title is its name, retaxt its phone number. */
public class Goods {
	private String title = "";
	private String retaxt = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRetaxt() {
		return retaxt;
	}

	public void setRetaxt(String retaxt) {
		this.retaxt = retaxt;
	}
}
