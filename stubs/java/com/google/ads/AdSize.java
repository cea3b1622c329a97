// Stand-in for the Google AdMob mediation API (an ad service that can't be had here):
// the sizes a mediation host asks a custom event for, in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The largest candidate that fits inside this size, else null. */
	public AdSize findBestSize(AdSize... candidates) {
		AdSize best = null;
		for (AdSize c : candidates) {
			if (c.width <= width && c.height <= height
					&& (best == null || c.width * c.height > best.width * best.height)) {
				best = c;
			}
		}
		return best;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
