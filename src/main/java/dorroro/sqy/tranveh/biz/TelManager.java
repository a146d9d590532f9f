/*
 * Returns a contact's phone numbers as plain strings in row-id order; a NULL number comes back as
 * "", and a contact with no rows gives an empty list.
 */
package dorroro.sqy.tranveh.biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** 电话管理 */
public class TelManager {
	private DBHelper helper;

	public TelManager(Context context) {
		helper = new DBHelper(context);
	}

	public List<String> getTelNumbersByContactId(int contactId) {
		List<String> numbers = new ArrayList<String>();
		for (String[] row : helper.rows("SELECT number FROM tel WHERE contactid = ? ORDER BY id",
				String.valueOf(contactId)))
			numbers.add(row[0]);
		return numbers;
	}
}
