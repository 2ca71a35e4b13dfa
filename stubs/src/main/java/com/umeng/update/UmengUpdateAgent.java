/*
 * Stand-in for Umeng's update agent, an outside service that no package registry serves.
 * It keeps only the calls the app makes and never finds an update: the installed app stays as it is.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
