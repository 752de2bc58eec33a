package com.samsung.android.wms.service.notification.NS.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.samsung.android.wms.service.notification.NotificationController;

import java.io.ByteArrayOutputStream;

/**
 * Turns app icons into the thumbnail bytes stored with a notification and into the text form put
 * in the alert broadcast.
 */
public class ConvertUtil {

	public static Bitmap convertDrawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** PNG bytes of the bitmap scaled to the band's icon size. */
	public static byte[] convertResizeBitmapToByte(Bitmap bitmap) {
		int size = NotificationController.moreNotiIconSize;
		return convertBitmapToByte(Bitmap.createScaledBitmap(bitmap, size, size, true));
	}

	/** PNG bytes of the bitmap as it is. */
	public static byte[] convertBitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Base64 text of the bytes; null for null. */
	public static String byteArraytoString(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
