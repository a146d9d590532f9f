/*
 * Lists the regular files at the external storage root and returns the path of the picked file in
 * extra path with result code 1. The paths and the list's names are filled together so they line
 * up by index.
 */
package dorroro.sqy.tranveh.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the files at the external storage root; a pick returns its path (extra path) with result code 1. */
public class ExcelFileSelectActivity extends ListActivity {
	/**
	 * The index in paths matches the adapter position of the file's name.
	 */
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		// listFiles returns null when the directory cannot be read, and that is treated as an
		// empty folder.
		for (File file : files == null ? new File[0] : files) {
			// Directories are left out, so only files can be picked.
			if (file.isFile()) {
				paths.add(file.getPath());
				names.add(file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(1, new Intent().putExtra("path", paths.get(position)));
		finish();
	}
}
