/*
 * Reads and writes the task table through its own DBHelper and closes the helper after every call,
 * so each operation opens the database afresh. Each lookup goes through query, which filters with
 * a WHERE clause built on one of the GROUPS filters and sorts by eventdate. addTask and
 * modifyContact both use values to map a Taskevent to columns. inintall adds missing tables to a
 * database that may have been swapped in by a file copy.
 */
package dorroro.sqy.tranveh.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import dorroro.sqy.tranveh.model.Taskevent;

/** 事项管理: tasks sorted by date; groupPosition 0 is unfinished, 1 finished, 2 all but deleted. */
public class EventManager {
	/**
	 * The index is the groupPosition: 0 keeps flag 1 (open), 1 keeps flag 2 (finished) and 2 keeps
	 * every flag except -1 (deleted).
	 */
	private static final String[] GROUPS = { "flag = 1", "flag = 2", "flag <> -1" };
	private DBHelper helper;

	public EventManager(Context context) {
		helper = new DBHelper(context);
	}

	public List<Taskevent> getAllnowTasks() {
		return query(GROUPS[0]);
	}

	public List<Taskevent> getAllfinshTasks() {
		return query(GROUPS[1]);
	}

	public List<Taskevent> getAllTasks() {
		return query(GROUPS[2]);
	}

	public List<Taskevent> getTasksBytitle(String title, int groupPosition) {
		return getTasksBy("title", title, groupPosition);
	}

	public List<Taskevent> getTasksByName(String name, int groupPosition) {
		return getTasksBy("name", name, groupPosition);
	}

	public List<Taskevent> getTasksBytype(String type, int groupPosition) {
		return getTasksBy("type", type, groupPosition);
	}

	public List<Taskevent> getTasksBycontent(String content, int groupPosition) {
		return getTasksBy("content", content, groupPosition);
	}

	public List<Taskevent> getTasksBylocaltion(String localtion, int groupPosition) {
		return getTasksBy("localtion", localtion, groupPosition);
	}

	public Taskevent getTaskById(int id) {
		// No row has id 0, because AUTOINCREMENT ids start at 1, so an unsaved id yields null
		// here.
		List<Taskevent> tasks = query("id = ?", String.valueOf(id));
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public long addTask(Taskevent task) {
		// insert returns the new row id, or -1 when the insert fails.
		long id = helper.getWritableDatabase().insert("task", null, values(task));
		helper.close();
		return id;
	}

	public void modifyContact(Taskevent task) {
		// values sets every column except id, so the row matched by id gets all of its fields
		// overwritten from task.
		helper.getWritableDatabase().update("task", values(task), "id = ?",
				new String[] { String.valueOf(task.getId()) });
		helper.close();
	}

	/** 初始化事项: makes sure the database, which may have been replaced, has its tables. */
	public void inintall() {
		// onCreate uses CREATE TABLE IF NOT EXISTS, so on an existing database this only creates
		// the tables that are missing and keeps the rows.
		helper.onCreate(helper.getWritableDatabase());
		helper.close();
	}

	private List<Taskevent> getTasksBy(String column, String word, int groupPosition) {
		// Positions above 2 are clamped to 2, but a negative one would index outside GROUPS. For
		// example, word "会" with position 5 gives "title LIKE ? AND flag <> -1" with argument
		// "%会%", which matches the text anywhere in the column.
		return query(column + " LIKE ? AND " + GROUPS[Math.min(groupPosition, 2)], "%" + word + "%");
	}

	private ContentValues values(Taskevent task) {
		ContentValues values = new ContentValues();
		values.put("title", task.getTitle());
		values.put("name", task.getName());
		values.put("type", task.getType());
		values.put("content", task.getContent());
		values.put("localtion", task.getLocaltion());
		values.put("eventdate", task.getEventdate());
		values.put("custom", task.getCustom());
		values.put("image", task.getImage());
		values.put("flag", task.getFlag());
		return values;
	}

	private List<Taskevent> query(String where, String... args) {
		// A null column list selects every column. Dates stored as "yyyy-MM-dd HH:mm" sort
		// chronologically as text, and empty dates sort first.
		Cursor c = helper.getReadableDatabase().query("task", null, where, args, null, null, "eventdate");
		List<Taskevent> tasks = new ArrayList<Taskevent>();
		while (c.moveToNext()) {
			Taskevent task = new Taskevent();
			task.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			task.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
			task.setName(c.getString(c.getColumnIndexOrThrow("name")));
			task.setType(c.getString(c.getColumnIndexOrThrow("type")));
			task.setContent(c.getString(c.getColumnIndexOrThrow("content")));
			task.setLocaltion(c.getString(c.getColumnIndexOrThrow("localtion")));
			task.setEventdate(c.getString(c.getColumnIndexOrThrow("eventdate")));
			task.setCustom(c.getString(c.getColumnIndexOrThrow("custom")));
			task.setImage(c.getBlob(c.getColumnIndexOrThrow("image")));
			task.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
			tasks.add(task);
		}
		c.close();
		helper.close();
		return tasks;
	}
}
