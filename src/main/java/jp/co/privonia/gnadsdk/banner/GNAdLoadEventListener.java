/*
 * Package-private; gets either the loaded banner list or a bare failure notice.
 */
package jp.co.privonia.gnadsdk.banner;

import java.util.ArrayList;

/**
 * GNAdLoaderの読み込み結果を受け取るリスナー.
 */
interface GNAdLoadEventListener {

	void loadFinished(ArrayList<GNBanner> banners);

	void loadFailed();
}
