/*
 * Touch methods an ad reacts to; only a tap is defined.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * 広告のタッチ方法.
 */
public enum GNTouchType {
	TAP
}
