/*
 * Calls DatabaseProxy.init with the application object when the app is created.
 */
package com.garderel.lijia;

import android.app.Application;

import com.garderel.lijia.dao.DatabaseProxy;

public class Niceday extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseProxy.init(this);
	}

}
