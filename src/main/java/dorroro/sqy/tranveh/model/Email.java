package dorroro.sqy.tranveh.model;

/** 邮箱: two Emails are equal when their addresses are. */
public class Email {
	private String address;

	public Email(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Email && address.equals(((Email) o).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}
}
