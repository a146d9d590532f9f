package orz.petpest.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import orz.petpest.entiry.Cur;

/**
 * 汇率表, its own database: each currency's type code, name ("美元 - USD") and rate in CNY per unit, "0" while not known.
 * Each call opens the database and closes it again.
 */
public class Ratedao extends SQLiteOpenHelper {
	private static final String[][] SEED = { { "CNY", "人民币 - CNY", "1" }, { "USD", "美元 - USD", "0" },
			{ "EUR", "欧元 - EUR", "0" }, { "JPY", "日元 - JPY", "0" }, { "HKD", "港币 - HKD", "0" },
			{ "GBP", "英镑 - GBP", "0" } };

	public Ratedao(Context context) {
		super(context, "rate", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE rate(type TEXT, name TEXT, rate TEXT)");
		for (String[] row : SEED)
			db.execSQL("INSERT INTO rate(type, name, rate) VALUES (?, ?, ?)", row);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<String> findbyALL() {
		ArrayList<String> names = new ArrayList<String>();
		for (Cur cur : findbylist())
			names.add(cur.getCurname());
		return names;
	}

	public Cur[] findbylist() {
		Cursor c = getReadableDatabase().rawQuery("SELECT type, name, rate FROM rate ORDER BY rowid", null);
		Cur[] curs = new Cur[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			curs[i] = new Cur();
			curs[i].setType(c.getString(0));
			curs[i].setCurname(c.getString(1));
			curs[i].setRate(c.getString(2));
		}
		c.close();
		close();
		return curs;
	}

	/** The rate of the currency with that name, "0" when there is none. */
	public String findbyname(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT rate FROM rate WHERE name = ?", new String[] { name });
		String rate = c.moveToFirst() ? c.getString(0) : "0";
		c.close();
		close();
		return rate;
	}

	/** Stores cur's rate for the currency named by its curname. */
	public void Update(Cur cur) {
		getWritableDatabase().execSQL("UPDATE rate SET rate = ? WHERE name = ?",
				new String[] { cur.getRate(), cur.getCurname() });
		close();
	}
}
