/*
 * Builds notification icons by drawing a resource icon, scaled to a fixed size and centered, over
 * a background image decoded from resources. Vector icons cannot be decoded as bitmaps, so
 * createNotificationIcon rasterizes them with drawableToBitmap after an optional tint; other icons
 * are decoded directly.
 */
package com.bravimex.weather.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.bravimex.weather.R;

public class BitmapUtils {

	/**
	 * The result has the background's size and config. The icon is stretched to exactly the
	 * notification_bitmap_width by notification_bitmap_height dimensions without keeping its
	 * aspect ratio. A color of -1 leaves a vector icon's own colors, while any other color is
	 * applied with SRC_IN, which keeps the icon's alpha shape and replaces its color.
	 */
	public static Bitmap createNotificationIcon(Context context, int currId, int id, int color) {
		Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		int width = bgBitmap.getWidth();
		int height = bgBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, bgBitmap.getConfig());
		Drawable iconDrawable = context.getResources().getDrawable(currId);

		Bitmap iconBitmap = null;
		if (iconDrawable instanceof VectorDrawable) {
			if (color != -1) {
				iconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			iconBitmap = drawableToBitmap(iconDrawable);
		} else {
			iconBitmap = BitmapFactory.decodeResource(context.getResources(), currId);
		}

		Paint paint = new Paint();
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bgBitmap, 0, 0, paint);

		Matrix matrix = new Matrix();
		int iconWidth = iconBitmap.getWidth();
		int iconHeight = iconBitmap.getHeight();
		int bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_width);
		int bitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_height);
		float scaleWidth = ((float)bitmapWidth) / iconWidth;
		float scaleHeight = ((float)bitmapHeight) / iconHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		// Example: a 96 px wide background and a 64 px target width give an offset of (96 - 64) /
		// 2 = 16. A target wider than the background would give a negative offset, so it is
		// clamped to 0 and the icon starts at the left or top edge.
		int curWidth = (width - bitmapWidth) / 2;
		curWidth = curWidth < 0 ? 0 : curWidth;
		int curHeight = (height - bitmapHeight) / 2;
		curHeight = curHeight < 0 ? 0 : curHeight;

		Bitmap scaleBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconWidth, iconHeight, matrix, true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawBitmap(scaleBitmap, curWidth, curHeight, paint);

		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses ARGB_8888 when the drawable reports any transparency, and the smaller RGB_565 only
		// when it is opaque. The bounds are set to the intrinsic size before drawing because a
		// drawable paints into its bounds. A drawable with no intrinsic size reports -1, which
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
						Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}
}
