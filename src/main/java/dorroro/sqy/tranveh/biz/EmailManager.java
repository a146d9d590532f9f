/*
 * Loads a contact's email addresses in row-id order and wraps each one in an Email; a contact with
 * no rows gives an empty list.
 */
package dorroro.sqy.tranveh.biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dorroro.sqy.tranveh.model.Email;

/** 邮箱管理 */
public class EmailManager {
	private DBHelper helper;

	public EmailManager(Context context) {
		helper = new DBHelper(context);
	}

	public List<Email> getEmailsByContactId(int contactId) {
		List<Email> emails = new ArrayList<Email>();
		for (String[] row : helper.rows("SELECT address FROM email WHERE contactid = ? ORDER BY id",
				String.valueOf(contactId)))
			emails.add(new Email(row[0]));
		return emails;
	}
}
