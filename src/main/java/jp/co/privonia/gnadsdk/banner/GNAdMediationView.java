/*
 * Banner view whose measurement keeps an exact size given by its parent and otherwise uses the ad
 * size scaled by screen density.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;

public class GNAdMediationView extends GNAdView {
	
	public GNAdMediationView(Context context, GNAdSize adSize,
			GNTouchType touchType) throws IllegalArgumentException {
		super(context, adSize, touchType);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measurement runs first, and its result is then replaced by the
		// setMeasuredDimension call below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 実際の画面のピクセル密度を取得.
		final float DIP = getResources().getDisplayMetrics().density;

		// 要求された幅・高さを取得.
		final int HEIGHT_MODE = MeasureSpec.getMode(heightMeasureSpec);
		// Example: an AT_MOST or UNSPECIFIED spec with a 320x50 ad at density 2.0 measures
		// 640x100, while an EXACTLY spec keeps the parent's size.
		final int WIDTH_MODE = MeasureSpec.getMode(widthMeasureSpec);
		final int HEIGHT_SIZE = MeasureSpec.getSize(heightMeasureSpec);
		final int WIDTH_SIZE = MeasureSpec.getSize(widthMeasureSpec);

		// 高さの計算.
		final int height = HEIGHT_MODE == MeasureSpec.EXACTLY ? HEIGHT_SIZE
				: (int) (adSize.getHeight() * DIP);

		// 幅の計算.
		final int width = WIDTH_MODE == MeasureSpec.EXACTLY ? WIDTH_SIZE
				: (int) (adSize.getWidth() * DIP);

		// 寸法をセット.
		setMeasuredDimension(width, height);
	}
}
