/*
 * Holds the ad-type strings that OpenXad.Start returns, plus a writable AD_TYPE slot.
 */
package com.brirovia.adlibs.openxadSilentCamera;

/**
 * 定数クラス。
 * 各クラスから参照されることを想定。
 *
 */
public class ConstOpenX {
    // 広告タイプ
    public static String AD_TYPE = "";
    public static final String AD_TYPE_JP = "AD_TYPE_JP";
    public static final String AD_TYPE_WORLD = "AD_TYPE_WORLD";
}
