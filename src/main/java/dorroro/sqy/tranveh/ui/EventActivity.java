/*
 * Shows the user's task events in a list, filtered by status (unfinished, finished or all) and,
 * when the launching intent carries a contact name, by that name. The shared taskevent list is
 * what MyAdapter reads, so every refresh, search or reorder replaces or edits that list and then
 * sets a new adapter or notifies the old one. The search box narrows the list word by word across
 * several task fields. Each row offers finish and delete actions and a fan of buttons that dial,
 * text or email the people linked to the task. The options menu exports or imports the database on
 * worker threads, and a background thread schedules birthday alarms when the screen is created.
 */
package dorroro.sqy.tranveh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dorroro.sqy.tranveh.R;
import dorroro.sqy.tranveh.biz.ContactManager;
import dorroro.sqy.tranveh.biz.EmailManager;
import dorroro.sqy.tranveh.biz.EventManager;
import dorroro.sqy.tranveh.biz.FileManager;
import dorroro.sqy.tranveh.biz.GoodsManager;
import dorroro.sqy.tranveh.biz.GroupManager;
import dorroro.sqy.tranveh.biz.IMManager;
import dorroro.sqy.tranveh.biz.MsgManager;
import dorroro.sqy.tranveh.biz.SimAndSysContactManager;
import dorroro.sqy.tranveh.biz.TelManager;
import dorroro.sqy.tranveh.model.Contact;
import dorroro.sqy.tranveh.model.Email;
import dorroro.sqy.tranveh.model.Goods;
import dorroro.sqy.tranveh.model.Taskevent;
import dorroro.sqy.tranveh.myview.MyPopupWindow;
import dorroro.sqy.tranveh.pushmun.ComposerButtonAnimation;
import dorroro.sqy.tranveh.pushmun.InOutAnimation;
import dorroro.sqy.tranveh.pushmun.InOutImageButton;
import dorroro.sqy.tranveh.tool.CommonUtil;
import dorroro.sqy.tranveh.tool.ImageTools;

public class EventActivity extends Activity {

	private static final int xOffset = 16;
	private static final int yOffset = -13;
	/**
	 * Request codes for startActivityForResult that onActivityResult matches; the import picker
	 * uses the literal code 15 instead of a constant.
	 */
	public static final int REQUEST_CONTACT_ITEM_CLICK = 1;
	public static final int REQUEST_NEW_CONTACT_CLICK = 2;
	public static final int REQUEST_GROUP_MGR_CLICK = 3;

	private Context context;
	private ListView lsvGroup, lsvContact;
	private RelativeLayout rlContactTool;
	private ImageButton imbDownContact;
	private TextView txtContactTool;
	private List<String> groupNames;
	private String[] mItems;
	private ContactManager contactMgr;
	private List<Contact> contacts;
	private GroupManager groupMgr;
	private EventManager taskMgr;
	private List<Taskevent> taskevent;
	private LayoutInflater inflater;
	private MyPopupWindow popupWindow;
	/**
	 * Index into mItems: 0 unfinished, 1 finished, 2 all; getTaskeventByGroupPosition maps it to a
	 * query, and the selector click sets it together with nowGroupPosition.
	 */
	private int groupPosition = 0;
	private int nowGroupPosition = 0;
	/**
	 * While true, row clicks do not open the editor and Back is swallowed; newtasks resets it to
	 * false.
	 */
	private boolean isContactMgr = false;
	private Map<Integer, Boolean> isChecked; // 记录checkbox是否被勾选
	private ImageButton imbNewContact;
	private EditText edtSearchContact;
	private TelManager telMgr;
	private EmailManager emailMgr;
	private IMManager imMgr;
	private MsgManager msgMgr;
	private int ckbCount = 0;
	/**
	 * The three phone strings are rebuilt by gatherphone each time a row's phone or SMS button is
	 * used, and init resets them.
	 */
	private String strphonenume = "";
	private String strphonenumelist = "";
	private String strphonenumenamelist = "";
	private Menu myMenu;
	private FileManager fileMgr;
	private ImageView imgview;
	private AlertDialog dialog, dialog2;
	private AlertDialog.Builder builder;
	private SimAndSysContactManager simAndSysContactMgr;
	private GoodsManager goodsMgr;
	/**
	 * Name passed by the launcher; when non-empty it limits loading to getTasksByName and is
	 * appended to every search as an extra word.
	 */
	private String contactname = "";

	/**
	 * Length in milliseconds of each composer button animation in the row fan.
	 */
	public static final int DURATION = 200;
	private int nowPosMenu;

	/**
	 * Restarts the screen with its own intent, suppressing the transition animation both on finish
	 * and on the new start.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		UmengUpdateAgent.update(getParent());
		fileMgr = new FileManager(this);
		contactname = getIntent().getStringExtra("contactname");
		// Normalised to empty so the length checks in init, refleshLsvEvents and the search
		// watcher work; init then reads it and binds the views the listeners below rely on.
		if (contactname == null)
			contactname = "";

		// 初始化
		init();

		registerForContextMenu(lsvContact);

		imgview = (ImageView) findViewById(R.id.imgLineevent02);

		// 设置rlContactTool的点击事件，显示事项筛选工具
		rlContactTool.setOnClickListener(new View.OnClickListener() {
			// check() must run first because it lazily creates lsvGroup, which refleshLsvGroup
			// fills; the item listener is set again on each open because lsvGroup may be new.
			@Override
			public void onClick(View v) {
				// 初始化PopupWindow
				check();
				// 刷新lsvGroup
				refleshLsvGroup();
				// 自定义样式
				imbDownContact.setBackgroundResource(R.drawable.spinner_down);
				// 显示位置
				popupWindow.showAsDropDown(
						findViewById(R.id.rlToolbarevent01), 80, -10);
				CommonUtil.Log("sqy", "MainActivity", "showAsDropDown", 'i');

				// 设置lsvGroup的点击事件
				lsvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Both positions take the same index, so the label and the status filter
						// stay in step before the rows are reloaded.
						nowGroupPosition = position;
						txtContactTool.setText(mItems[position]);
						groupPosition = position;
						refleshLsvEvents();
						popupWindow.dismiss();
					}
				});
			}
		});

		// 设置imgview的点击事件，新建事项
		imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newtasks();
			}
		});

		// 设置imbNewContact的点击事件，新建事项
		imbNewContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newtasks();
			}
		});

		// 设置lsvContact的点击事件
		lsvContact
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CommonUtil.Log("sqy", "ContactActivity",
								"lsvContact.setOnItemClickListener:id=" + id
										+ ",position=" + position, 'i');
						// The id is the task id from MyAdapter.getItemId, handed to
						// NewEventActivity under the key "contactId" for editing.
						int contactId = (int) id;
						// 判断是否正在处于联系人管理模式
						if (!isContactMgr) {
							Intent intent = new Intent(context,
									NewEventActivity.class);
							intent.putExtra("contactId", contactId);
							startActivityForResult(intent,
									REQUEST_CONTACT_ITEM_CLICK);
						}
					}
				});

		// 搜索框文字变化监听
		edtSearchContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing "pay" with contactname "Li" searches the words "pay" and "Li";
				// the first word collects matches from every field, and the second keeps only
				// those that also match "Li" somewhere.
				String str = s.toString();
				if (contactname.length() > 0)
					str = str + " " + contactname;
				// Tests the typed text, not str, so clearing the box reloads the normal list even
				// when a contact name is set.
				if (s.length() != 0) {
					// The list is emptied and shown empty before the queries rebuild it.
					taskevent.clear();
					MyAdapter adapter = new MyAdapter(context);
					lsvContact.setAdapter(adapter);
					String[] arrstr = str.split("\\s+");

					int find = 0;
					for (String strtemp : arrstr) {
						if (strtemp.length() == 0)
							continue;
						strtemp = strtemp.replace(" ", "");
						// First word: union of title, name, type, content and location matches,
						// with duplicates removed by id through listhb.
						if (find == 0) {

							if (taskevent == null)
								taskevent = taskMgr.getTasksBytitle(str,
										groupPosition);
							else
								taskevent = listhb(
										taskevent,
										taskMgr.getTasksBytitle(strtemp,
												groupPosition));

							// 自定义方法，taskevents必须等于接收list taskevents的地址
							taskevent = listhb(taskevent,
									taskMgr.getTasksByName(strtemp,
											groupPosition)); // 合并
							taskevent = listhb(taskevent,
									taskMgr.getTasksBytype(strtemp,
											groupPosition)); // 合并
							taskevent = listhb(taskevent,
									taskMgr.getTasksBycontent(strtemp,
											groupPosition)); // 合并
							taskevent = listhb(taskevent, taskMgr
									.getTasksBylocaltion(strtemp, groupPosition)); // 合并
							taskevent = listhb(taskevent,
									taskMgr.getTasksBytitle(strtemp,
											groupPosition)); // 合并
						} else {
							// Later words: each field's matches are kept only if their id is
							// already in taskevent, and the five results are then merged, so every
							// extra word can only narrow the list.
							List<Taskevent> taskevent1 = listjj(
									taskevent,
									taskMgr.getTasksBytitle(strtemp,
											groupPosition));
							List<Taskevent> taskevent2 = listjj(
									taskevent,
									taskMgr.getTasksByName(strtemp,
											groupPosition));
							List<Taskevent> taskevent3 = listjj(
									taskevent,
									taskMgr.getTasksBytype(strtemp,
											groupPosition));
							List<Taskevent> taskevent4 = listjj(taskevent,
									taskMgr.getTasksBycontent(strtemp,
											groupPosition));
							List<Taskevent> taskevent5 = listjj(taskevent,
									taskMgr.getTasksBylocaltion(strtemp,
											groupPosition));

							// 自定义方法，taskevents必须等于接收list taskevents的地址
							taskevent = listhb(taskevent1, taskevent2); // 合并
							taskevent = listhb(taskevent, taskevent3); // 合并
							taskevent = listhb(taskevent, taskevent4); // 合并
							taskevent = listhb(taskevent, taskevent5); // 合并
						}
						find++;
					}

					// A new adapter makes the list show the rebuilt taskevent.
					MyAdapter adapter2 = new MyAdapter(context);
					lsvContact.setAdapter(adapter2);

				} else {
					refleshLsvEvents();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		autoremind();

	}

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 3 to 6 are the keys onOptionsItemSelected switches on; the third argument
		// orders them as feedback, export, import, exit.
		menu.add(0, 3, 5, "退出").setIcon(android.R.drawable.ic_lock_power_off);

		menu.add(0, 4, 2, "用户反馈").setIcon(android.R.drawable.ic_menu_send);

		menu.add(0, 5, 3, "全部数据导出").setIcon(android.R.drawable.ic_menu_send);

		menu.add(0, 6, 4, "全部数据导入").setIcon(android.R.drawable.ic_menu_send);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Every branch returns false, including handled items.
		switch (item.getItemId()) {

		case 3: {
			finish();
			break;
		}

		case 4: {
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
			break;
		}

		case 5: {
			// Export shows a progress dialog, then a worker thread waits 600 ms, calls
			// dbFileOperation2 with "backup" and "contact", and posts to handler so the dialog is
			// dismissed on the UI thread.
			View view = LayoutInflater.from(context).inflate(
					R.layout.progress_dialog, null);
			TextView msgview = (TextView) view.findViewById(R.id.progress_msg);
			msgview.setText(" 导 出 到" + "/sdcard/contatct.db");
			dialog = new AlertDialog.Builder(context).setView(view).create();
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int flag = fileMgr.dbFileOperation2("backup", "contact");

					Message msg = new Message();
					msg.obj = flag;
					handler.sendMessage(msg);
				}
			}).start();

			break;
		}

		case 6: {
			// 导入excel文件
			final Intent intent = new Intent(context,
					ExcelFileSelectActivity.class);
			// The picker's answer comes back in onActivityResult under code 15, where a result
			// code of 1 starts the import.
			startActivityForResult(intent, 15);
			break;
		}

		default:
			break;
		}

		return false;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and worker threads can safely dismiss the dialog through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
		}

	};

	/**
	 * Used after import: closes the progress dialog and finishes this screen.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			finish();
		}

	};

	@SuppressLint("UseSparseArrays")
	public void autoremind() {
		// Runs on a worker thread and ends early when there are no contacts; contacts with an
		// empty birthday are skipped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 自动生日提醒
				ContactManager contmer = new ContactManager(context);
				List<Contact> liscont = contmer.getAllContacts();
				Date nowdate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");// 小写的mm表示的是分钟
				SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");// 小写的mm表示的是分钟

				if (liscont == null)
					return;
				for (Contact contact : liscont) {
					if (contact.getBirthday().length() == 0) {
						continue;
					}

					Date bridate = null;
					try {
						bridate = sdfd.parse(contact.getBirthday());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Birthday and today are both reduced to "MM-dd" and parsed back, which drops
					// the year; for example, "1990-05-12" and a current date of May 12 both become
					// the 05-12 instant and compare equal.
					String strbridate = sdf.format(bridate);
					try {
						bridate = sdf.parse(strbridate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String strnowdate = sdf.format(nowdate);
					Date nowdatemp = null;
					try {
						nowdatemp = sdf.parse(strnowdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String savedate = sdfd.format(nowdate);
					// One preferences file per contact name, keyed by today's "yyyy-MM-dd";
					// storing "1" marks that day's reminder as done so a second start on the same
					// day does not schedule it again.
					SharedPreferences sp = getSharedPreferences(
							contact.getName(), Context.MODE_PRIVATE);
					String stristip = sp.getString(savedate, "0");

					if (bridate.compareTo(nowdatemp) == 0 && stristip == "0") {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(savedate, "1");
						editor.commit();

						Calendar c = Calendar.getInstance();
						c.setTime(nowdate);

						Intent intent = new Intent(EventActivity.this,
								AlamrReceiver.class);

						// 用不同的Action，作为多个alamr的区分
						intent.setAction("dorroro.sqy.tranveh.bri.alarm"
								+ contact.getName());
						intent.putExtra("title", "今天生日提醒");
						intent.putExtra("cont", contact.getName()
								+ "今天生日啦，快祝福她/他吧");

						PendingIntent pi = PendingIntent.getBroadcast(
								EventActivity.this, 0, intent, 0);
						AlarmManager am = (AlarmManager) EventActivity.this
								.getSystemService(ALARM_SERVICE);
						// The alarm time is the current time, so the reminder is delivered right
						// away.
						am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
					}
				}
			}
		}).start();
	}

	@SuppressLint("UseSparseArrays")
	public void init() {
		strphonenume = "";
		strphonenumelist = "";
		strphonenumenamelist = "";
		context = this;
		taskMgr = new EventManager(context);
		contactMgr = new ContactManager(context);
		groupMgr = new GroupManager(context);
		telMgr = new TelManager(context);
		emailMgr = new EmailManager(context);
		imMgr = new IMManager(context);
		msgMgr = new MsgManager(context);
		contacts = new ArrayList<Contact>();
		taskevent = new ArrayList<Taskevent>();
		goodsMgr = new GoodsManager(context);

		initGroup();

		if (contactname.length() == 0)
			taskevent = getTaskeventByGroupPosition();
		else {
			taskevent = taskMgr.getTasksByName(contactname, groupPosition);
		}
		imbDownContact = (ImageButton) findViewById(R.id.imbDownContactevent);
		txtContactTool = (TextView) findViewById(R.id.txtContactToolevent);
		lsvContact = (ListView) findViewById(R.id.Lsv_contacts);
		rlContactTool = (RelativeLayout) findViewById(R.id.rlContactevent);

		edtSearchContact = (EditText) findViewById(R.id.edtFindContact);
		imbNewContact = (ImageButton) findViewById(R.id.imbNewEvent);
		isChecked = new HashMap<Integer, Boolean>();
		MyAdapter adapter = new MyAdapter(context);
		lsvContact.setAdapter(adapter);
		simAndSysContactMgr = new SimAndSysContactManager(context);
	}

	public void initGroup() {
		// 初始化组名列表
		groupNames = new ArrayList<String>();
		groupNames.add("未完成");
		groupNames.add("已完成");
		groupNames.add("全部");
		// 将list转换成字符串数组
		mItems = new String[groupNames.size()];
		// mItems mirrors groupNames as an array, indexed by groupPosition and nowGroupPosition.
		mItems = groupNames.toArray(mItems);
		CommonUtil.Log("sqy", "MainActivity", "groupNames.toArray()", 'i');
	}

	// 根据groupPosition获得相应的Contact列表
	public List<Contact> getContactsByGroupPosition() {
		// Position 0 gives all contacts, the last position gives group id 0, and any other
		// position looks up a group by its label; with the three fixed labels, position 2 is the
		// last one.
		int groupSize = groupNames.size();
		List<Contact> contacts;
		if (groupPosition == 0) {

			contacts = contactMgr.getAllContacts();
		} else if (groupPosition == groupSize - 1) {
			// 获得未分组联系人
			contacts = contactMgr.getContactsByGroupId(0);
		} else {
			CommonUtil.Log("sqy", "getContactsByGroupPosition",
					groupNames.get(groupPosition), 'i');
			contacts = contactMgr.getContactsByGroupId(groupMgr
					.getGroupsByName(groupNames.get(groupPosition)).getGroupId());
		}
		return contacts;
	}

	/**
	 * Maps 0 to unfinished, 1 to finished, and 2 or any other value to all tasks.
	 */
	public List<Taskevent> getTaskeventByGroupPosition() {
		List<Taskevent> rettask;
		switch (groupPosition) {
		case 0: {
			// 获得未完成事项
			rettask = taskMgr.getAllnowTasks();
			break;
		}

		case 1: {
			// 获得已完成事项
			rettask = taskMgr.getAllfinshTasks();
			break;
		}
		case 2: {
			// 获得全部事项
			rettask = taskMgr.getAllTasks();
			break;
		}
		default: {
			rettask = taskMgr.getAllTasks();
		}
		}
		return rettask;
	}

	/**
	 * 刷新事项列表
	 */
	public void refleshLsvEvents() {
		// Uses the same source as init, then shows a toast when nothing is found; a new adapter is
		// set each time instead of calling notifyDataSetChanged.
		if (contactname.length() == 0)
			taskevent = getTaskeventByGroupPosition();
		else {
			taskevent = taskMgr.getTasksByName(contactname, groupPosition);
		}
		if (taskevent.size() == 0)
			CommonUtil.Toast(context, "当前无事项");
		MyAdapter adapter = new MyAdapter(context);
		lsvContact.setAdapter(adapter);
	}

	/**
	 * 刷新分组列表
	 */
	public void refleshLsvGroup() {
		// 初始化组名列表
		initGroup();

		System.out.println("===>" + groupNames.size());
		System.out.println("===>" + groupPosition);
		System.out.println("===>" + nowGroupPosition);
		// 设置默认分组
		txtContactTool.setText(mItems[nowGroupPosition]);

		// 设置lsvGroup
		// 新建ArrayAdapter,并设置list_group作为其展示内容
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.vlist_group, mItems);
		lsvGroup.setAdapter(adapter);
	}

	/**
	 * Empty, so registering lsvContact in onCreate shows no context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * 处理返回结果并刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_GROUP_MGR_CLICK) {
			refleshLsvGroup();
			refleshLsvEvents();

			// Clearing the search text also fires the watcher, which with empty text calls
			// refleshLsvEvents itself.
			edtSearchContact.setText("");
		}

		// A result code of 0 is the value of Activity.RESULT_CANCELED; the non-short-circuit &
		// gives the same truth value as && here.
		if (requestCode == REQUEST_NEW_CONTACT_CLICK & resultCode == 0) {
			edtSearchContact.setText("");
			refleshLsvEvents();
		}

		if (requestCode == REQUEST_CONTACT_ITEM_CLICK & resultCode == 0) {
			edtSearchContact.setText("");
			refleshLsvEvents();
		}

		if (requestCode == 15 && resultCode == 1) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.progress_dialog, null);
			TextView msgview = (TextView) view.findViewById(R.id.progress_msg);
			msgview.setText(" 导 入 完成后将会重启系统 . . .");
			dialog = new AlertDialog.Builder(context).setView(view).create();
			dialog.show();
			// The picker returns the chosen file under the extra "path".
			final String excelPath = data.getStringExtra("path");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker waits 500 ms, runs dbFileOperation3 on the picked path, then
					// inintall, and finally posts to handler2, which closes the dialog and
					// finishes the screen.
					Looper.prepare();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 将excel导入数据库
					fileMgr.dbFileOperation3(excelPath);
					// 初始化事项
					taskMgr.inintall();

					Message msg = new Message();
					msg.obj = 5;
					handler2.sendMessage(msg);
				}
			}).start();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while isContactMgr is true; in every other case it keeps its default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isContactMgr) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 自定义的Adapter
	public class MyAdapter extends BaseAdapter {

		private boolean areButtonsShowing = true;
		private LayoutInflater inflater;
		private PopupWindow mPopupWindow;
		private View popView;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Example: for [t0,t1,t2,t3] with start 1 and down 3, t1 first takes t3's date and is
		 * saved, then the list becomes [t0,t2,t3,t1]; with start greater than down, items shift
		 * right instead.
		 */
		public void update(int start, int down) { // 控制List update方法
			// 将start处的事项移动到down处，并采用down处的日期
			taskevent.get(start).setEventdate(taskevent.get(down).getEventdate());
			taskMgr.modifyContact(taskevent.get(start));

			Taskevent tasktmp = taskevent.get(start);
			if (start < down) {
				for (int i = start; i < down; i++) {
					taskevent.set(i, taskevent.get(i + 1));
				}
				taskevent.set(down, tasktmp);
			}

			if (start > down) {
				for (int i = start; i > down; i--) {
					taskevent.set(i, taskevent.get(i - 1));
				}
				taskevent.set(down, tasktmp);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Called whenever the list asks for its size, so the search hint always shows the
			// current count.
			edtSearchContact.setHint("待办事件搜索 | 共" + taskevent.size() + "件");
			return taskevent.size();
		}

		@Override
		public Object getItem(int position) {
			return taskevent.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the task id, which onItemClick passes on to NewEventActivity.
			return taskevent.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vlist_eventsnew, null);
			}
			final View temp = convertView;
			ImageView imgPhoto = (ImageView) convertView
					.findViewById(R.id.imgPhoto);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			TextView txtevendate = (TextView) convertView
					.findViewById(R.id.txtevendate);
			TextView txtevencont = (TextView) convertView
					.findViewById(R.id.txtevencont);
			ImageButton imbfinsh = (ImageButton) convertView
					.findViewById(R.id.finsh);
			ImageButton imbdelete = (ImageButton) convertView
					.findViewById(R.id.delete);
			Date nowdate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 小写的mm表示的是分钟
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 小写的mm表示的是分钟
			final Taskevent task = taskevent.get(position);

			Date d = null;
			Date d2 = null;
			imgPhoto.setImageBitmap(ImageTools.getBitmapFromByte(task.getImage()));

			try {
				// An empty date, or one ending in the placeholder text, counts as now, which gives
				// the row the "today" background.
				if (task.getEventdate().length() == 0
						|| task.getEventdate().endsWith("执行日期")) {
					d = nowdate;
					d2 = nowdate;
				} else {
					// The date-only pattern parses just the leading "yyyy-MM-dd", giving that
					// day's midnight; the second pattern keeps the time.
					d = sdf.parse(task.getEventdate());
					d2 = sdf2.parse(task.getEventdate());

				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Past instants get the overdue background; otherwise today is cut to midnight and
			// compared with d. Example: an event at 18:00 today, viewed at 10:00, is not past and
			// its day matches, so it gets the accepted background.
			int flag = d2.compareTo(nowdate);
			if (flag == -1) {
				convertView
						.setBackgroundResource(R.drawable.amsc_tag_action);
			} else {
				String strnowdate = sdf.format(nowdate);
				try {
					nowdate = sdf.parse(strnowdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (d.compareTo(nowdate) == 0) {
					convertView
							.setBackgroundResource(R.drawable.amsc_tag_accepted);
				} else {
					convertView
							.setBackgroundResource(R.drawable.amsc_tag_home);
				}
			}

			txtTitle.setText(task.getTitle());
			txtevendate.setText(task.getEventdate());
			txtevencont.setText(task.getContent());

			// Finish and delete appear only on tasks whose flag is 1; finish sets the flag to 2
			// and delete sets it to -1, and both save through modifyContact and then reload.
			if (task.getFlag() != 1) {
				imbfinsh.setVisibility(View.GONE);
				imbdelete.setVisibility(View.GONE);
			} else {
				imbfinsh.setVisibility(View.VISIBLE);
				imbdelete.setVisibility(View.VISIBLE);
			}

			imbfinsh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Takes the row's task by its captured position and reloads the list right
					// after saving.
					Taskevent tasktmp = taskevent.get(position);
					tasktmp.setFlag(2);
					taskMgr.modifyContact(tasktmp);
					refleshLsvEvents();
				}
			});

			imbdelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("确定要删除该事项么？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// position is the row index captured when the view was bound, so
									// a refresh before confirming can point it at a different
									// task.
									Taskevent tasktmp = taskevent.get(position);
									tasktmp.setFlag(-1);
									taskMgr.modifyContact(tasktmp);
									refleshLsvEvents();
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});

			imgPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					InOutAnimation.Direction direction = InOutAnimation.Direction.IN;

					// The three composer buttons belong to this row's view, captured as temp, so
					// the animation and its actions act on the tapped row only.
					InOutImageButton composer_button_photo = (InOutImageButton) temp
							.findViewById(R.id.composer_button_photo);
					InOutImageButton composer_button_people = (InOutImageButton) temp
							.findViewById(R.id.composer_button_people);
					InOutImageButton composer_button_place = (InOutImageButton) temp
							.findViewById(R.id.composer_button_place);

					// txtshow保存按钮展开状态(1/-1)，每次点击取反
					TextView txtshow = (TextView) temp
							.findViewById(R.id.txtshow);
					// The hidden txtshow holds 1 or -1 and is negated on each tap; -1 animates the
					// buttons in and 1 animates them out.
					int state = Integer.valueOf(txtshow.getText().toString());
					state = state * -1;
					txtshow.setText(String.valueOf(state));

					if (state == -1)
						direction = InOutAnimation.Direction.IN;
					else
						direction = InOutAnimation.Direction.OUT;

					// All three buttons use the same 200 ms duration, a 100 ms start offset and an
					// anticipate curve with tension 2.0.
					ComposerButtonAnimation animation = new ComposerButtonAnimation(
							direction, DURATION,
							composer_button_photo);
					animation.setStartOffset(100);
					animation.setInterpolator(new AnticipateInterpolator(2.0f));
					composer_button_photo.startAnimation(animation);

					ComposerButtonAnimation animation2 = new ComposerButtonAnimation(
							direction, DURATION, composer_button_people);
					animation2.setStartOffset(100);
					animation2.setInterpolator(new AnticipateInterpolator(2.0f));
					composer_button_people.startAnimation(animation2);

					ComposerButtonAnimation animation3 = new ComposerButtonAnimation(
							direction, DURATION, composer_button_place);
					animation3.setStartOffset(100);
					animation3.setInterpolator(new AnticipateInterpolator(2.0f));
					composer_button_place.startAnimation(animation3);

					areButtonsShowing = !areButtonsShowing;

					// The listeners are attached again on every toggle and close over this row's
					// task.
					composer_button_photo
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gatherphone(task);

									// The trailing ";" left on the labels gives no extra item,
									// because split drops trailing empty strings, so labels and
									// numbers keep the same length and order.
									final String[] mItemsTel = strphonenumelist
											.split(";");
									final String[] mItemsTel2 = strphonenumenamelist
											.split(";");
									builder = new AlertDialog.Builder(context);
									builder.setTitle("请选择电话").setItems(
											mItemsTel2,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													CommonUtil.dial(context,
															mItemsTel[which]);

												}
											}).create().show();

								}
							});

					composer_button_people
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(
											"android.intent.action.VIEW");
									// The SMS goes to the numbers of this row's task, gathered as the
									// phone button gathers them.
									gatherphone(task);
									// Address is the ";"-joined number list gathered just above,
									// and the body is the task content.
									intent.putExtra("address", strphonenumelist);// 发送到号码
									intent.setType("vnd.android-dir/mms-sms");
									intent.putExtra("sms_body", task.getContent());// 短信内容
									EventActivity.this.startActivity(intent);

								}
							});

					composer_button_place
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// getCustom holds comma-separated contact ids; empty pieces
									// are skipped, and each contact's emails are merged in without
									// duplicates by listhbe.
									String[] arrname = task.getCustom().split(
											",");
									List<Email> emails = null;
									for (String strcontid : arrname) {
										if (strcontid.length() == 0)
											continue;
										List<Email> tempemails = emailMgr
												.getEmailsByContactId(Integer
														.valueOf(strcontid));
										emails = listhbe(emails, tempemails);
									}

									CommonUtil.sendEmail(context, emails);
								}
							});

				}
			});

			return convertView;
		}
	}

	/**
	 * Gathers the phone numbers of a task into strphonenumelist (";"-separated) and their
	 * "name[number]" labels into strphonenumenamelist: the goods named by its localtion, then the
	 * first number of each linked contact.
	 */
	private void gatherphone(Taskevent temptask) {
		strphonenume = "";
		strphonenumelist = "";
		strphonenumenamelist = "";

		String tempconid = temptask.getCustom();
		String strcon;
		// With an empty location, the fixed string "#$&" is used as the goods name to look up.
		if (temptask.getLocaltion().length() == 0)
			strcon = "#$&";
		else
			strcon = temptask.getLocaltion();
		List<Goods> tempgoodlist = goodsMgr
				.getGoodsByName(strcon);
		// Only the first goods match is used, so the lookup must return at least one item.
		Goods tempgood = tempgoodlist.get(0);
		String tempgoodtle = tempgood.getRetaxt();
		String tempgoodname = tempgood.getTitle();

		// Numbers and "name[number]" labels are appended in the same
		// order. The dialog relies on label i matching number i when
		// it dials mItemsTel[which].
		if(tempgoodtle.length() > 0){
			strphonenumelist = strphonenumelist
					+ tempgoodtle + ";";
			strphonenumenamelist = strphonenumenamelist
					+ tempgoodname +"["+ tempgoodtle +"]"+ ";";
		}
		
		if (tempconid.length() > 0) {
			String[] arrname = tempconid.split(",");
			for (String strcontid : arrname) {
				if (strcontid.length() == 0) {
					continue;
				}
				List<String> tels = telMgr
						.getTelNumbersByContactId(Integer
								.valueOf(strcontid));
				Contact tempcont = contactMgr
						.getContactById(Integer
								.valueOf(strcontid));
				// Contacts with no numbers are skipped, and only the first number of each contact
				// is used.
				if (tels.size() == 0)
					continue;
				strphonenume = tels.get(0);
				if (strphonenume.length() > 0) {
					strphonenumelist = strphonenumelist
							+ strphonenume + ";";
					strphonenumenamelist = strphonenumenamelist
							+ tempcont.getName()
							+ "["
							+ strphonenume
							+ "]" + ";";
				}
			}
		}
		// Only the number list loses its last ";". Example: goods "Depot" with number 111 and
		// contact "Li" with number 222 give "111;222" and "Depot[111];Li[222];".
		if (strphonenumelist.length() > 0)
			strphonenumelist = strphonenumelist
					.substring(
							0,
							strphonenumelist
									.length() - 1);
	}

	/**
	 * Appends the items of listB that listA does not already contain, using equals; when listA is
	 * null it creates one; listA is changed in place and returned.
	 */
	private List<Email> listhbe(List<Email> listA, List<Email> listB) {

		if (listA == null)
			listA = new ArrayList<Email>();
		for (Iterator<Email> it = listB.iterator(); it.hasNext();) {
			Email o = it.next();
			if (listA.contains(o))
				continue;
			listA.add(o);
		}

		return listA;
	}

	/**
	 * 初始化Popupwindow
	 */
	private void check() {
		// Builds the popup and lsvGroup once, the first time it is needed; the empty
		// BitmapDrawable background lets touches outside the popup close it.
		if (popupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_select,
					null);
			lsvGroup = (ListView) view.findViewById(R.id.lsvGroup);
			popupWindow = new MyPopupWindow(view, WindowManager
					.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, imbDownContact);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// 如果当前popWindow已显示，则关闭
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void newtasks() {
		Intent intent = new Intent(context, NewEventActivity.class);
		// The contact name goes along so the new task can be tied to the same contact; the result
		// comes back under REQUEST_NEW_CONTACT_CLICK.
		intent.putExtra("contactname", contactname);
		startActivityForResult(intent,
				REQUEST_NEW_CONTACT_CLICK);
		// 退出联系人管理模式
		isContactMgr = false;
		// myMenu may be null, so the menu items are only changed when it is set.
		if (myMenu != null) {
			myMenu.getItem(0).setTitle("批量管理");
			myMenu.getItem(1).setEnabled(false);
			myMenu.getItem(2).setEnabled(false);
			myMenu.getItem(3).setEnabled(false);
		}
	}

	/**
	 * Appends the items of listB whose id is not yet in listA, changing listA in place; example:
	 * ids [1,2] merged with [2,3] give [1,2,3]. When listA is empty, the first item of B is added
	 * and the id check then keeps it from being added twice.
	 */
	private List<Taskevent> listhb(List<Taskevent> listA, List<Taskevent> listB) {

		boolean isin = false;
		for (Iterator<Taskevent> it = listB.iterator(); it.hasNext();) {
			isin = true;
			Taskevent o = it.next();
			if (listA.size() == 0)
				listA.add(o);
			if (listA != null)
				for (Taskevent cont : listA) {
					if (cont.getId() == o.getId()) {
						isin = false;
					}
				}

			if (isin)
				listA.add(o);
		}

		return listA;

	}

	/**
	 * Keeps the items of listB whose id also appears in listA and returns them in a new list.
	 * Example: A ids [1,2,3] and B ids [2,4] give [2]; an empty listA gives an empty list.
	 */
	private List<Taskevent> listjj(List<Taskevent> listA, List<Taskevent> listB) {

		boolean isin = false;
		List<Taskevent> temp = new ArrayList<Taskevent>();
		for (Iterator<Taskevent> it = listB.iterator(); it.hasNext();) {
			isin = true;
			Taskevent o = it.next();
			if (listA != null)
				for (Taskevent cont : listA) {
					if (cont.getId() == o.getId()) {
						isin = false;
					}
				}

			// isin ends false when an id match was found, so !isin keeps the item from listB.
			if (!isin)
				temp.add(o);
		}

		return temp;

	}

	@Override
	protected void onResume() {
		// The begin and end calls use the same event id, so together they bracket the time this
		// screen is in the foreground.
		MobclickAgent.onEventBegin(this, "EventActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onEventEnd(this, "EventActivity");
		super.onPause();
	}
	
}
