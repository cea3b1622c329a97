package com.brirovia.adlibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/** Draws a view on a canvas that keeps the bitmap it was given. */
public final class Drawn {
	public static Bitmap by(View view) {
		// An array because the anonymous Canvas can only capture final locals; the last bitmap
		// drawn through this overload wins, and it is null when none was drawn.
		final Bitmap[] drawn = new Bitmap[1];
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				drawn[0] = bitmap;
			}
		});
		return drawn[0];
	}
}
