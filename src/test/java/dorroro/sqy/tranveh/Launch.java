/*
 * Robolectric test that, when given -Ddb, copies that file over the contact database before
 * anything opens it. It then starts every launcher activity of the package and waits for the main
 * looper to go idle. For each one it prints the visible text views of the window as an indented
 * tree and draws the window into target/NAME.png.
 */
package dorroro.sqy.tranveh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by hand (see README): opens each MAIN/LAUNCHER activity of the manifest as a
 * phone's launcher would, prints what it shows and saves target/NAME.png. -Ddb=FILE starts the app
 * on that database file (one that 全部数据导出 wrote, say).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The copy must happen before any activity opens the database, so the app reads that
		// file's rows.
		if (System.getProperty("db") != null) {
			File db = context.getDatabasePath("contact");
			// The databases directory may not exist yet in a fresh Robolectric app, and Files.copy
			// would fail without it.
			db.getParentFile().mkdirs();
			Files.copy(new File(System.getProperty("db")).toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup drives the activity through create, start and resume so its views are laid
			// out.
			Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(context, type.getName())).setup().get();
			// Running the work posted to the main thread makes the printed tree and the picture
			// show what that work changed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getTitle() + " (" + type.getName() + ")");
			View decor = activity.getWindow().getDecorView();
			print(decor, "");
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream fails if target
			// is missing.
			File png = new File("target", type.getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   saved " + png.getAbsolutePath());
		}
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text views are printed only when they hold text or have a hint, so empty labels add
			// no lines.
			if (text.length() > 0 || text.getHint() != null)
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
						+ (text.getHint() == null ? "" : "  [hint: " + text.getHint() + "]"));
		}
		// Children get one more indent step only under a view with an id, so layouts without ids
		// do not deepen the tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), view.getId() == View.NO_ID ? indent : indent + "  ");
	}
}
