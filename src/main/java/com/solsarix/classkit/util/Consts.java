/*
 * Log tag shared by BitmapUtils' error and info messages.
 */
package com.solsarix.classkit.util;

public interface Consts {
	public static final String LOG_TAG = "android-classkit";
}
