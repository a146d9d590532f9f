/*
 * Loads the task to edit by the id in extra contactId, or starts a new one named after extra
 * contactname, and fills the edit fields from it. On save it checks the date, copies the fields
 * back into the task, and records the ids of the contacts named in the name field in custom. It
 * then inserts or updates through EventManager and finishes.
 */
package dorroro.sqy.tranveh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import dorroro.sqy.tranveh.R;
import dorroro.sqy.tranveh.biz.ContactManager;
import dorroro.sqy.tranveh.biz.EventManager;
import dorroro.sqy.tranveh.model.Contact;
import dorroro.sqy.tranveh.model.Taskevent;
import dorroro.sqy.tranveh.tool.CommonUtil;

/**
 * 新建或编辑事项. Extra contactId carries the id of the task to edit, contactname the contact names
 * a new task starts with. Saving links the contacts named in the name field by id and returns.
 */
public class NewEventActivity extends Activity {
	private EventManager taskMgr;
	private Taskevent task;
	private EditText edtTitle, edtDate, edtType, edtContent, edtLocaltion, edtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event);
		taskMgr = new EventManager(this);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtDate = (EditText) findViewById(R.id.edtDate);
		edtType = (EditText) findViewById(R.id.edtType);
		edtContent = (EditText) findViewById(R.id.edtContent);
		edtLocaltion = (EditText) findViewById(R.id.edtLocaltion);
		edtName = (EditText) findViewById(R.id.edtName);

		// A missing contactId extra defaults to 0, which matches no row, so a new Taskevent is
		// started.
		task = taskMgr.getTaskById(getIntent().getIntExtra("contactId", 0));
		if (task == null) {
			task = new Taskevent();
			String contactname = getIntent().getStringExtra("contactname");
			task.setName(contactname == null ? "" : contactname);
		}
		edtTitle.setText(task.getTitle());
		edtDate.setText(task.getEventdate());
		edtType.setText(task.getType());
		edtContent.setText(task.getContent());
		edtLocaltion.setText(task.getLocaltion());
		edtName.setText(task.getName());

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String date = edtDate.getText().toString().trim();
		// An empty date is allowed. parse reads from the start of the string, accepts trailing
		// text and is lenient about field ranges, so only the overall shape is checked.
		if (date.length() > 0) {
			try {
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
			} catch (ParseException e) {
				CommonUtil.Toast(this, "日期格式为 yyyy-MM-dd HH:mm");
				return;
			}
		}
		task.setTitle(edtTitle.getText().toString());
		// The trimmed date is stored, not the raw field text.
		task.setEventdate(date);
		task.setType(edtType.getText().toString());
		task.setContent(edtContent.getText().toString());
		task.setLocaltion(edtLocaltion.getText().toString());
		task.setName(edtName.getText().toString());

		// 关联联系人: custom holds the ids of the contacts whose names the name field lists
		StringBuilder custom = new StringBuilder();
		List<Contact> contacts = new ContactManager(this).getAllContacts();
		// Names are split on ASCII or full-width commas and whitespace, and every contact whose
		// name matches a piece adds its id. For example, "张三，李四" with contacts 3 named 张三 and 7
		// named 李四 gives "3,7". Two contacts with the same name both get added.
		for (String name : task.getName().split("[,，\\s]+"))
			for (Contact contact : contacts)
				if (contact.getName().equals(name))
					custom.append(custom.length() == 0 ? "" : ",").append(contact.getId());
		task.setCustom(custom.toString());

		// id 0 means the task has never been saved, so it is inserted; otherwise the existing row
		// is overwritten.
		if (task.getId() == 0)
			taskMgr.addTask(task);
		else
			taskMgr.modifyContact(task);
		finish();
	}
}
