/*
 * Static helpers that log, show short toasts, and hand a phone number or email addresses to other
 * apps through intents.
 */
package dorroro.sqy.tranveh.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import dorroro.sqy.tranveh.model.Email;

/** 常用工具 */
public class CommonUtil {

	/** Logs "className: msg" under tag at level 'v', 'd', 'i', 'w' or 'e'. */
	public static void Log(String tag, String className, String msg, char level) {
		String text = className + ": " + msg;
		switch (level) {
		case 'v':
			Log.v(tag, text);
			break;
		case 'd':
			Log.d(tag, text);
			break;
		case 'w':
			Log.w(tag, text);
			break;
		case 'e':
			Log.e(tag, text);
			break;
		// Any level other than 'v', 'd', 'w' or 'e', including 'i', logs at info.
		default:
			Log.i(tag, text);
		}
	}

	public static void Toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 拨号
	public static void dial(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	// 发邮件，emails为null时打开空白邮件
	public static void sendEmail(Context context, List<Email> emails) {
		// A null list gives a zero-length array, so the mail app opens with no recipients and no
		// null is dereferenced.
		String[] addresses = new String[emails == null ? 0 : emails.size()];
		for (int i = 0; i < addresses.length; i++)
			addresses[i] = emails.get(i).getAddress();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		context.startActivity(intent);
	}
}
