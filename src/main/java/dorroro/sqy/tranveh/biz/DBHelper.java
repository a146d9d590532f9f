package dorroro.sqy.tranveh.biz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The one SQLite database, named contact, that all managers share. It keeps a rollback journal,
 * so the file alone holds every committed row when FileManager copies it, and the managers close
 * it after each call.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String[] TABLES = {
			"task(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, name TEXT, type TEXT, content TEXT,"
					+ " localtion TEXT, eventdate TEXT, custom TEXT, image BLOB, flag INTEGER)",
			"contact(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, birthday TEXT, groupid INTEGER DEFAULT 0)",
			"tel(id INTEGER PRIMARY KEY AUTOINCREMENT, contactid INTEGER, number TEXT)",
			"email(id INTEGER PRIMARY KEY AUTOINCREMENT, contactid INTEGER, address TEXT)",
			"goods(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, retaxt TEXT)",
			"groups(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)" };

	public DBHelper(Context context) {
		super(context, "contact", null, 1);
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs a query and returns each row's columns as strings, "" for NULL. */
	public List<String[]> rows(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		List<String[]> rows = new ArrayList<String[]>();
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = c.isNull(i) ? "" : c.getString(i);
			rows.add(row);
		}
		c.close();
		close();
		return rows;
	}
}
