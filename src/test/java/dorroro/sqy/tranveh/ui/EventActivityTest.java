package dorroro.sqy.tranveh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorroro.sqy.tranveh.R;
import dorroro.sqy.tranveh.biz.EventManager;
import dorroro.sqy.tranveh.model.Taskevent;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
	private Context context = RuntimeEnvironment.getApplication();
	private EventManager taskMgr = new EventManager(context);

	/** Days from today at HH:mm, as the task list stores dates. */
	static String date(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
	}

	private Taskevent task(String title, String eventdate, String name, String content) {
		Taskevent task = new Taskevent();
		task.setTitle(title);
		task.setEventdate(eventdate);
		task.setName(name);
		task.setContent(content);
		task.setId((int) taskMgr.addTask(task));
		return task;
	}

	private EventActivity open(Intent intent) {
		return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
	}

	private static List<String> titles(EventActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.Lsv_contacts)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Taskevent) adapter.getItem(i)).getTitle());
		return titles;
	}

	private static int background(EventActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.Lsv_contacts);
		View view = list.getAdapter().getView(row, null, list);
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsOpenTasksByDateWithTheirBackgrounds() {
		task("next week", date(7, "09:00"), "Ann", "");
		task("yesterday", date(-1, "09:00"), "Bob", "");
		task("today", date(0, "23:59"), "Bob", "");
		Taskevent done = task("done", date(0, "08:00"), "Bob", "");
		done.setFlag(2);
		taskMgr.modifyContact(done);

		EventActivity activity = open(new Intent());
		assertEquals(Arrays.asList("yesterday", "today", "next week"), titles(activity));
		assertEquals(R.drawable.amsc_tag_action, background(activity, 0));
		assertEquals(R.drawable.amsc_tag_accepted, background(activity, 1));
		assertEquals(R.drawable.amsc_tag_home, background(activity, 2));
		assertTrue(((EditText) activity.findViewById(R.id.edtFindContact)).getHint().toString().endsWith("共3件"));

		assertEquals(Arrays.asList("yesterday", "today"), titles(open(new Intent().putExtra("contactname", "Bob"))));
	}
}
