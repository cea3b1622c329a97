/*
 * Wraps one banner's HTML; fromJson parses the response's banners array into the list the caller
 * passes in, reusing that list across calls.
 */
package jp.co.privonia.gnadsdk.banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSPから受け取ったバナー広告.
 * SSPの応答: {"banners":[{"html":"バナーのHTML"}, ...]}
 */
class GNBanner {

	private final String html;

	GNBanner(String html) {
		this.html = html;
	}

	String getHtml() {
		return html;
	}

	/**
	 * SSPの応答をバナーの一覧に変換する.
	 * 
	 * @param json
	 *            SSPの応答
	 * @param tags
	 *            結果を格納する一覧(前回の内容は消す)
	 * @return バナーの一覧(バナーがなければnull)
	 * @throws GNAPIException
	 *             応答を読めない場合
	 */
	static ArrayList<GNBanner> fromJson(String json, ArrayList<GNBanner> tags) throws GNAPIException {
		// Cleared first, so the list holds nothing from an earlier response.
		tags.clear();
		try {
			JSONArray banners = new JSONObject(json).getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				tags.add(new GNBanner(banners.getJSONObject(i).getString("html")));
			}
		} catch (JSONException e) {
			// A missing banners key or html field also ends up here, since getJSONArray and
			// getString throw JSONException.
			throw new GNAPIException("Invalid banner data.", e);
		}
		return tags.isEmpty() ? null : tags;
	}
}
