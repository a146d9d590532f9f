/*
 * Drives the task-list screen EventActivity under Robolectric against the app's SQLite database.
 * Each test seeds tasks through EventManager and contact, tel, email or goods rows through raw
 * inserts. It then opens the screen with an Intent, clicks its views, and checks the adapter's
 * titles, row backgrounds, dialogs and started intents. All helpers share one application Context,
 * so the screen, the EventManager field and every DBHelper insert see the same data. Dates are
 * built relative to today, so ordering and background choices hold on any day the tests run. Work
 * the screen leaves to other threads (export, restore, alarm setup) is waited on with await, which
 * idles the main looper between polls.
 */
package dorroro.sqy.tranveh.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import dorroro.sqy.tranveh.R;
import dorroro.sqy.tranveh.biz.DBHelper;
import dorroro.sqy.tranveh.biz.EventManager;
import dorroro.sqy.tranveh.model.Taskevent;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
	/**
	 * Robolectric's application for the current test; taskMgr and each DBHelper opened by insert
	 * use it, so rows seeded here are the ones the screen loads.
	 */
	private Context context = RuntimeEnvironment.getApplication();
	private EventManager taskMgr = new EventManager(context);

	/** Days from today at HH:mm, as the task list stores dates. */
	static String date(int days, String time) {
		// Adding to DAY_OF_MONTH rolls over month and year ends, so date(-1, ...) on the first of
		// a month gives the last day of the previous month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// With an empty time the result ends in a space; characters 4 to 10 of it are the "-MM-dd"
		// part, which the birthday test splices after a year.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
	}

	private Taskevent task(String title, String eventdate, String name, String content) {
		Taskevent task = new Taskevent();
		task.setTitle(title);
		task.setEventdate(eventdate);
		task.setName(name);
		task.setContent(content);
		// The task is stored first, then given the id addTask returned, so the returned object
		// carries its row id for later modifyContact calls and id checks.
		task.setId((int) taskMgr.addTask(task));
		return task;
	}

	private EventActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume to visible, so the list is
		// filled before the caller reads it.
		return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
	}

	/** Inserts a row into the contact database, as this app has no screen for contacts, tels, e-mails or goods. */
	private int insert(String table, String... columnsAndValues) {
		// Arguments alternate column name and value, all as strings, e.g. insert("tel",
		// "contactid", "3", "number", "111"); an odd count throws on the last name.
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		// A separate connection is opened per row and closed right after, so none stays open
		// across a test.
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; tests use it as
		// contactid in tel and email rows and inside a task's custom field.
		int id = (int) db.insert(table, null, values);
		db.close();
		return id;
	}

	/** Runs the main looper until done says so, for work that a screen hands to a thread. */
	public static void await(Callable<Boolean> done) throws Exception {
		// Polls at most 200 times with a 50 ms sleep, about ten seconds in all; idling the main
		// looper each round lets results posted back by background threads run.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checking once more after the loop makes a timeout fail the test instead of passing
		// silently.
		assertTrue(done.call());
	}

	private static View row(EventActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.Lsv_contacts);
		// A fresh view with a null convertView is built and bound for that position, independent
		// of what the ListView has laid out; tests click its children directly.
		return list.getAdapter().getView(row, null, list);
	}

	/**
	 * Setting the text alone is enough to refilter the list, as the search test shows.
	 */
	private static void type(EventActivity activity, String text) {
		((EditText) activity.findViewById(R.id.edtFindContact)).setText(text);
	}

	private static List<String> titles(EventActivity activity) {
		// Reads items from the adapter rather than the ListView's children, so every item counts
		// even when none are laid out; each item is cast to Taskevent.
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.Lsv_contacts)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Taskevent) adapter.getItem(i)).getTitle());
		return titles;
	}

	private static int background(EventActivity activity, int row) {
		// Gives the drawable resource id the background was created from, for comparison with
		// R.drawable ids; 0 means it came from no resource.
		return shadowOf(row(activity, row).getBackground()).getCreatedFromResId();
	}

	/**
	 * Three open tasks (a day overdue, due late today, a week ahead) and one marked done with flag
	 * 2; only the open ones are listed, sorted by date, each with its own background.
	 */
	@Test
	public void listShowsOpenTasksByDateWithTheirBackgrounds() {
		task("next week", date(7, "09:00"), "Ann", "");
		task("yesterday", date(-1, "09:00"), "Bob", "");
		task("today", date(0, "23:59"), "Bob", "");
		Taskevent done = task("done", date(0, "08:00"), "Bob", "");
		// Flag 2 is written back through modifyContact because task() already stored the row
		// before the flag changed.
		done.setFlag(2);
		taskMgr.modifyContact(done);

		EventActivity activity = open(new Intent());
		assertEquals(Arrays.asList("yesterday", "today", "next week"), titles(activity));
		assertEquals(R.drawable.amsc_tag_action, background(activity, 0));
		assertEquals(R.drawable.amsc_tag_accepted, background(activity, 1));
		assertEquals(R.drawable.amsc_tag_home, background(activity, 2));
		// The search hint ends with the count of listed tasks, 3 here, since the done task is not
		// counted.
		assertTrue(((EditText) activity.findViewById(R.id.edtFindContact)).getHint().toString().endsWith("共3件"));

		// The contactname extra keeps only tasks whose name is Bob, and Bob's done task stays
		// hidden.
		assertEquals(Arrays.asList("yesterday", "today"), titles(open(new Intent().putExtra("contactname", "Bob"))));
	}

	@Test
	public void finishDeleteAndFilter() {
		task("a", date(1, "09:00"), "", "");
		task("b", date(2, "09:00"), "", "");
		task("c", date(3, "09:00"), "", "");
		EventActivity activity = open(new Intent());
		// Finishing row 1 (task b) removes it from the open list at once, with no confirmation.
		row(activity, 1).findViewById(R.id.finsh).performClick();
		assertEquals(Arrays.asList("a", "c"), titles(activity));

		// Delete asks first: until the positive button is pressed, c stays listed.
		row(activity, 1).findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("a", "c"), titles(activity));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is checked only after idling the main looper that the dialog's click ran on.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a"), titles(activity));

		View down = activity.findViewById(R.id.imbDownContactevent);
		// Filter positions pair by index with a tool label and the titles expected: 0 the open
		// task a, 1 the finished b (deleted c is gone), 2 both.
		String[] labels = { "未完成", "已完成", "全部" };
		List<List<String>> lists = Arrays.asList(Arrays.asList("a"), Arrays.asList("b"), Arrays.asList("a", "b"));
		for (int pick = 0; pick <= 2; pick++) {
			// Opening the chooser turns the arrow to its down drawable; after a pick the popup
			// must close and the arrow's background loses its resource id.
			activity.findViewById(R.id.rlContactevent).performClick();
			assertEquals(R.drawable.spinner_down, shadowOf(down.getBackground()).getCreatedFromResId());
			ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lsvGroup);
			groups.performItemClick(null, pick, pick);
			assertEquals(labels[pick], ((TextView) activity.findViewById(R.id.txtContactToolevent)).getText().toString());
			assertEquals(lists.get(pick), titles(activity));
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			assertEquals(0, shadowOf(down.getBackground()).getCreatedFromResId());
		}
		ListView list = (ListView) activity.findViewById(R.id.Lsv_contacts);
		// After the last pick the list is a then b, so row 1 is the finished task b; binding open
		// task a into that view must show its finish button again.
		View reused = list.getAdapter().getView(0, row(activity, 1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.finsh).getVisibility());
	}

	/**
	 * Every word of the query must appear in a task's title, name or content, case ignored: "lunch
	 * bob" matches buy paper through its content and name, "zzz lunch" matches nothing.
	 */
	@Test
	public void searchMatchesEveryWordInAnyField() {
		task("lunch with team", date(1, "09:00"), "Ann", "");
		task("buy paper", date(2, "09:00"), "Bob", "after lunch");
		task("call", date(3, "09:00"), "Bob", "");
		EventActivity activity = open(new Intent());
		type(activity, "lunch");
		assertEquals(new HashSet<String>(Arrays.asList("lunch with team", "buy paper")), new HashSet<String>(titles(activity)));
		type(activity, "lunch bob");
		assertEquals(Arrays.asList("buy paper"), titles(activity));
		// An empty query lists all three tasks again.
		type(activity, "");
		assertEquals(3, titles(activity).size());
		type(activity, "zzz lunch");
		assertEquals(0, titles(activity).size());
	}

	@Test
	public void phoneAndSmsUseTheirOwnRowsTask() {
		// Cy's tel row has an empty number; the first task's custom field lists Cy then Ann,
		// comma-separated, and its call dialog shows only Ann[111].
		int ann = insert("contact", "name", "Ann");
		insert("tel", "contactid", String.valueOf(ann), "number", "111");
		int bob = insert("contact", "name", "Bob");
		insert("tel", "contactid", String.valueOf(bob), "number", "222");
		int cy = insert("contact", "name", "Cy");
		insert("tel", "contactid", String.valueOf(cy), "number", "");
		Taskevent first = task("Lunch with Ann", date(1, "09:00"), "", "");
		first.setCustom(cy + "," + ann);
		taskMgr.modifyContact(first);
		Taskevent second = task("Lunch", date(2, "09:00"), "", "hi");
		second.setCustom(String.valueOf(bob));
		taskMgr.modifyContact(second);

		EventActivity activity = open(new Intent());
		View annRow = row(activity, 0), bobRow = row(activity, 1);
		// Both rows are expanded before either button is pressed, so each dialog and SMS must use
		// its own row's task, not the last row expanded.
		annRow.findViewById(R.id.imgPhoto).performClick();
		bobRow.findViewById(R.id.imgPhoto).performClick();
		bobRow.findViewById(R.id.composer_button_photo).performClick();
		assertArrayEquals(new CharSequence[] { "Bob[222]" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		annRow.findViewById(R.id.composer_button_photo).performClick();
		assertArrayEquals(new CharSequence[] { "Ann[111]" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		bobRow.findViewById(R.id.composer_button_people).performClick();
		assertEquals("222", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
	}

	@Test
	public void newTaskIsSavedAndATappedRowOpensForEditing() {
		int ann = insert("contact", "name", "Ann");
		EventActivity activity = open(new Intent());
		// The new-task button starts the editor for a result; the editor is built from that same
		// intent so it sees the same extras.
		activity.findViewById(R.id.imbNewEvent).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		NewEventActivity editor = Robolectric.buildActivity(NewEventActivity.class, started.intent).setup().get();
		// Field values and the ids of the views that take them pair by index.
		String[] fields = { "Lunch", date(1, "12:00"), "meal", "talk", "Shop", "Ann" };
		int[] ids = { R.id.edtTitle, R.id.edtDate, R.id.edtType, R.id.edtContent, R.id.edtLocaltion, R.id.edtName };
		for (int i = 0; i < ids.length; i++)
			((EditText) editor.findViewById(ids[i])).setText(fields[i]);
		editor.findViewById(R.id.btnSave).performClick();
		assertTrue(editor.isFinishing());
		// Robolectric does not hand the editor's result to the list screen, so result code 0 is
		// delivered by hand.
		shadowOf(activity).receiveResult(started.intent, 0, null);
		assertEquals(Arrays.asList("Lunch"), titles(activity));
		Taskevent saved = taskMgr.getAllnowTasks().get(0);
		// Saving with name Ann matched the contact inserted above, so custom holds Ann's row id; a
		// new task gets flag 1.
		assertEquals(String.valueOf(ann), saved.getCustom());
		assertEquals(1, saved.getFlag());

		ListView list = (ListView) activity.findViewById(R.id.Lsv_contacts);
		// A row with a focusable child would keep the ListView from reporting item clicks on it.
		assertFalse(row(activity, 0).hasExplicitFocusable());
		list.performItemClick(row(activity, 0), 0, list.getAdapter().getItemId(0));
		started = shadowOf(activity).getNextStartedActivityForResult();
		// The edit intent carries the task id under contactId, and the editor then shows each
		// saved field unchanged.
		assertEquals(saved.getId(), started.intent.getIntExtra("contactId", 0));
		editor = Robolectric.buildActivity(NewEventActivity.class, started.intent).setup().get();
		for (int i = 0; i < ids.length; i++)
			assertEquals(fields[i], ((EditText) editor.findViewById(ids[i])).getText().toString());
		((EditText) editor.findViewById(R.id.edtTitle)).setText("Dinner");
		editor.findViewById(R.id.btnSave).performClick();
		shadowOf(activity).receiveResult(started.intent, 0, null);
		assertEquals(Arrays.asList("Dinner"), titles(activity));
	}

	/**
	 * The task's location names a goods row whose retaxt is 555, and its custom field is Ann's id
	 * with a trailing comma, which adds no extra entry.
	 */
	@Test
	public void photoShowsCallSmsAndMailForTheTasksContacts() {
		int ann = insert("contact", "name", "Ann");
		insert("tel", "contactid", String.valueOf(ann), "number", "123");
		insert("email", "contactid", String.valueOf(ann), "address", "ann@mail.example");
		insert("goods", "title", "Shop", "retaxt", "555");
		Taskevent task = task("Lunch", date(1, "12:00"), "Ann", "see you");
		task.setLocaltion("Shop");
		task.setCustom(ann + ",");
		taskMgr.modifyContact(task);
		task("Alone", date(2, "12:00"), "", "");

		EventActivity activity = open(new Intent());
		View row = row(activity, 0);
		View call = row.findViewById(R.id.composer_button_photo);
		// The photo toggles the row's action buttons: first click shows them, second hides them,
		// third shows them again for the checks below.
		row.findViewById(R.id.imgPhoto).performClick();
		assertEquals(View.VISIBLE, call.getVisibility());
		row.findViewById(R.id.imgPhoto).performClick();
		assertFalse(call.getVisibility() == View.VISIBLE);
		row.findViewById(R.id.imgPhoto).performClick();

		call.performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		// The location's number comes first, then each contact's; picking item 1 dials Ann's
		// number.
		assertArrayEquals(new CharSequence[] { "Shop[555]", "Ann[123]" }, shadowOf(numbers).getItems());
		shadowOf(numbers).clickOnItem(1);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());

		row.findViewById(R.id.composer_button_people).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The SMS intent joins the same numbers with semicolons and puts the task content in the
		// body.
		assertEquals("555;123", sms.getStringExtra("address"));
		assertEquals("see you", sms.getStringExtra("sms_body"));

		row.findViewById(R.id.composer_button_place).performClick();
		assertArrayEquals(new String[] { "ann@mail.example" },
				shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A task with no contacts still sends a mail intent, with an empty recipient array.
		View alone = row(activity, 1);
		alone.findViewById(R.id.imgPhoto).performClick();
		alone.findViewById(R.id.composer_button_place).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL).length);
	}

	@Test
	public void menuExportsAndImportsTheDatabaseGivesFeedbackAndQuits() throws Exception {
		task("kept", date(1, "09:00"), "", "");
		final EventActivity activity = open(new Intent());
		// The export writes contatct.db, spelled as here, to external storage; the wait ends once
		// the file has bytes and the progress dialog is gone.
		final File backup = new File(Environment.getExternalStorageDirectory(), "contatct.db");
		// Item 5 exports, 6 imports, 4 opens feedback and 3 quits, as the checks below show.
		shadowOf(activity).clickMenuItem(5);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return backup.length() > 0 && !ShadowAlertDialog.getLatestDialog().isShowing();
			}
		});
		// This task is added after the backup, so restoring must drop it.
		task("added later", date(2, "09:00"), "", "");

		shadowOf(activity).clickMenuItem(6);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		ExcelFileSelectActivity select = Robolectric.buildActivity(ExcelFileSelectActivity.class, picker.intent).setup().get();
		ListView files = select.getListView();
		assertEquals("contatct.db", files.getAdapter().getItem(0));
		files.performItemClick(null, 0, 0);
		// Choosing the file returns result code 1 and an intent, which the test hands back to the
		// list screen itself.
		assertEquals(1, shadowOf(select).getResultCode());
		shadowOf(activity).receiveResult(picker.intent, 1, shadowOf(select).getResultIntent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Restoring finishes the screen; a newly opened one lists only the task the backup held.
		assertEquals(Arrays.asList("kept"), titles(open(new Intent())));

		EventActivity other = open(new Intent());
		shadowOf(other).clickMenuItem(4);
		// The feedback agent only logs, so its call is looked for in the log under its tag.
		assertTrue(ShadowLog.getLogsForTag("Umeng").toString().contains("startFeedbackActivity"));
		shadowOf(other).clickMenuItem(3);
		assertTrue(other.isFinishing());
	}

	@Test
	public void birthdayTodaySetsOneAlarmADayThatNotifies() throws Exception {
		// Birthdays take year 1990 with today's or tomorrow's month and day, so only Ann's is
		// today.
		insert("contact", "name", "Ann", "birthday", "1990" + date(0, "").substring(4, 10));
		insert("contact", "name", "Bob", "birthday", "1990" + date(1, "").substring(4, 10));
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		open(new Intent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.getScheduledAlarms().size() == 1;
			}
		});
		// Opening the screen again must not add a second alarm; the fixed sleep gives any
		// background setup time to run first.
		open(new Intent());
		Thread.sleep(500);
		assertEquals(1, alarms.getScheduledAlarms().size());

		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// Exactly one manifest receiver handles the alarm's intent; calling AlamrReceiver directly
		// posts the notification naming Ann.
		assertEquals(1, context.getPackageManager().queryBroadcastReceivers(alarm, 0).size());
		new AlamrReceiver().onReceive(context, alarm);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("今天生日提醒", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
		assertEquals("Ann今天生日啦，快祝福她/他吧", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void publicCallsMoveRowsReloadAndListContacts() {
		String[] dates = { date(1, "09:00"), date(2, "09:00"), date(3, "09:00"), date(4, "09:00") };
		for (int i = 0; i < 4; i++)
			task("t" + i, dates[i], "", "");
		insert("contact", "name", "Ann");
		EventActivity activity = open(new Intent());
		// update(1, 3) moves t1 from position 1 to 3 and shifts t2 and t3 up, while dates stay
		// with their slots, so the fourth task now carries the fourth date.
		ListView list = (ListView) activity.findViewById(R.id.Lsv_contacts);
		((EventActivity.MyAdapter) list.getAdapter()).update(1, 3);
		assertEquals(Arrays.asList("t0", "t2", "t3", "t1"), titles(activity));
		assertEquals(dates[3], taskMgr.getAllnowTasks().get(3).getEventdate());

		// getContactsByGroupPosition returns the contact rows, here only Ann.
		assertEquals("Ann", activity.getContactsByGroupPosition().get(0).getName());
		// reload finishes the screen and starts a new EventActivity in its place.
		activity.reload();
		assertTrue(activity.isFinishing());
		assertEquals(EventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
