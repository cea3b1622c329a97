/*
 * Checked exception carrying a message and the underlying cause; GNBanner.fromJson throws it for
 * JSON errors.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * SSPの応答を扱えない場合の例外.
 */
public class GNAPIException extends Exception {

	public GNAPIException(String message, Throwable cause) {
		super(message, cause);
	}
}
