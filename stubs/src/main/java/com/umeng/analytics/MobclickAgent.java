/*
 * Stand-in for Umeng's analytics agent, an outside service that no package registry serves.
 * It keeps only the calls the app makes and reports nothing: the app runs without analytics.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
