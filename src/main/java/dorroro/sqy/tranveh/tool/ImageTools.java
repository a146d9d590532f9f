package dorroro.sqy.tranveh.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片工具 */
public class ImageTools {

	/** Decodes image bytes; null when there are none. */
	public static Bitmap getBitmapFromByte(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
