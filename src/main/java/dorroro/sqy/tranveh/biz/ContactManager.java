/*
 * Reads contacts from the shared contact table through DBHelper.rows, which returns every column
 * as a string with "" for NULL. Each public lookup supplies a WHERE clause and its arguments, and
 * the private query turns each row into a Contact.
 */
package dorroro.sqy.tranveh.biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dorroro.sqy.tranveh.model.Contact;

/** 联系人管理 */
public class ContactManager {
	private DBHelper helper;

	public ContactManager(Context context) {
		helper = new DBHelper(context);
	}

	public List<Contact> getAllContacts() {
		return query("");
	}

	public List<Contact> getContactsByGroupId(int groupId) {
		return query(" WHERE groupid = ?", String.valueOf(groupId));
	}

	/** Returns null when no contact has the id. */
	public Contact getContactById(int id) {
		List<Contact> contacts = query(" WHERE id = ?", String.valueOf(id));
		// id is the table's primary key, so at most one row comes back.
		return contacts.isEmpty() ? null : contacts.get(0);
	}

	private List<Contact> query(String where, String... args) {
		List<Contact> contacts = new ArrayList<Contact>();
		for (String[] row : helper.rows("SELECT id, name, birthday, groupid FROM contact" + where, args)) {
			Contact contact = new Contact();
			contact.setId(Integer.parseInt(row[0]));
			contact.setName(row[1]);
			contact.setBirthday(row[2]);
			// A NULL groupid arrives as "" and maps to 0, the no-group value, so parseInt never
			// sees an empty string.
			contact.setGroupId(row[3].length() == 0 ? 0 : Integer.parseInt(row[3]));
			contacts.add(contact);
		}
		return contacts;
	}
}
