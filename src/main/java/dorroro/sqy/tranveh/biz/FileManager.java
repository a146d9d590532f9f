package dorroro.sqy.tranveh.biz;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** 数据文件的导出与导入; each operation returns 1 when the copy succeeds, 0 when it fails. */
public class FileManager {
	private Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	/** "backup" copies the database dbName to contatct.db at the external storage root; any other operation copies it back. */
	public int dbFileOperation2(String operation, String dbName) {
		File db = context.getDatabasePath(dbName);
		File backup = new File(Environment.getExternalStorageDirectory(), "contatct.db");
		return "backup".equals(operation) ? copy(db, backup) : copy(backup, db);
	}

	/** Copies the file at path over the contact database. */
	public int dbFileOperation3(String path) {
		return copy(new File(path), context.getDatabasePath("contact"));
	}

	private int copy(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
