/*
 * Fixed banner sizes. fromValue maps an exact width and height back to a constant by linear
 * search: 300, 250 gives W300H250, and 320, 100 gives null.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * バナー広告のサイズ(dip).
 */
public enum GNAdSize {
	W320H50(320, 50), W468H60(468, 60), W728H90(728, 90), W300H250(300, 250), W160H600(160, 600);

	private final int width;
	private final int height;

	GNAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 幅と高さからサイズを取得する.
	 * 
	 * @return 該当するサイズ(なければnull)
	 */
	public static GNAdSize fromValue(int width, int height) {
		for (GNAdSize size : values()) {
			if (size.width == width && size.height == height) {
				return size;
			}
		}
		return null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
