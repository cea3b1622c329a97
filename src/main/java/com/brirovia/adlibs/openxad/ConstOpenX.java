/*
 * Ad type keys and the current selection, a mutable string starting empty.
 */
package com.brirovia.adlibs.openxad;

public class ConstOpenX {
	public final static String AD_TYPE_JP = "AD_TYPE_JP";
	public final static String AD_TYPE_WORLD = "AD_TYPE_WORLD";
	public static String AD_TYPE = "";
}
