/*
 * Opened from a notification: when StartActivity.isStart is false it starts StartActivity, then it
 * cancels notification LocalService.NOTIFY_ID and finishes without showing anything.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通知 监听类。
 */
public class NotificationActivity extends Activity {
	private NotificationManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		if(!StartActivity.isStart){
			Intent intent = new Intent(this,StartActivity.class); 
			 startActivity(intent);
		}
		manager.cancel(LocalService.NOTIFY_ID);
		finish();
	}
}
