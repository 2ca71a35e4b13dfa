/*
 * Background reminder service that HomeActivity starts. onCreate posts a Runnable that reruns
 * itself every delay milliseconds on a Handler, and each tick calls remind. remind projects the
 * next period from the latest stored start and cycle_days, read from the "setting" preferences
 * (default 30). On the first tick at or after 12:00, and only while "warn_yes" in "passwordInfo"
 * is true (its default), it may post a notification and stop the service. before_noon carries the
 * clock state from one tick to the next.
 */
package com.garderel.lijia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;

import java.util.Calendar;

public class LocalService extends Service {
	/**
	 * Every reminder uses this one ID, so a later notify replaces the notification shown before
	 * it.
	 */
	public static final int NOTIFY_ID = 1222;
	private NotificationManager manager;
	Handler handler = new Handler();
	private final IBinder mBinder = new LocalBinder();
	DatabaseProxy proxy = DatabaseProxy.readableDatabaseProxy;
	MenstrualManager menstrual_manager = new MenstrualManager(proxy);
	private int cycle_days;
	private int menstrual_days;
	/**
	 * Tick interval in milliseconds.
	 */
	private int delay = 1000;
	private SharedPreferences sp;
	private SharedPreferences setting_sp;
	/**
	 * Hands bound in-process clients the running service instance.
	 */
	public class LocalBinder extends Binder {
		LocalService getService() {
			return LocalService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("passwordInfo", MODE_PRIVATE);
		// The Handler runs on the thread that created the service, so the first tick comes after
		// onCreate returns and the settings below are read first.
		handler.postDelayed(mTasks, delay);
		setting_sp = getSharedPreferences("setting", MODE_PRIVATE);
		cycle_days = setting_sp.getInt("cycle_days", 30);
		menstrual_days = setting_sp.getInt("menstrual_days", 5);
	}
		
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		// Ends the ticks, which otherwise go on after the service stops itself.
		handler.removeCallbacks(mTasks);
		super.onDestroy();
	}
	int time;
	/**
	 * Whether the clock read before 12:00 at the previous tick, or when the service was created.
	 */
	private boolean before_noon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
	
	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			remind();
			handler.postDelayed(mTasks, delay);
		}
	};
	
	public synchronized void remind() {
		manager = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification and its PendingIntent are built on every tick, but they are used only
		// when a reminder condition holds.
		Notification notification = new Notification(R.drawable.icon, 
				"通知", System.currentTimeMillis());
		
		Intent intent = new Intent(this, NotificationActivity.class);  
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, 
				0, 
				intent, 
				0);
		MenstrualPeriod period = menstrual_manager.getLatest();//得到最新输入的月经周期
		Calendar start_time = Calendar.getInstance();
		if(period!=null){
			start_time.setTime(period.getStart());			
			Calendar today_t = Calendar.getInstance();
			Calendar pailuan_time = Calendar.getInstance();
			Calendar next_start_time = Calendar.getInstance();
			// Counted from the latest start's own year and day, at today's time of day, so that the
			// milliseconds between these calendars divided by a day are whole days.
			next_start_time.setTime(today_t.getTime());
			next_start_time.set(Calendar.YEAR, start_time.get(Calendar.YEAR));
			next_start_time.set(Calendar.DAY_OF_YEAR,
			start_time.get(Calendar.DAY_OF_YEAR)+cycle_days);//下次月经日期
			long day = 24*60*60*1000L;
			// Moved on a cycle at a time until it is not before today.
			while((today_t.getTimeInMillis()-next_start_time.getTimeInMillis())/day>0){
				next_start_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)+cycle_days);
			}
			pailuan_time.setTime(next_start_time.getTime());
			// Ovulation here is estimated 14 days before the next start.
			pailuan_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)-14);//预计排卵日期
			int h = today_t.getTime().getHours();
			int m = today_t.getTime().getMinutes();
			if(sp.getBoolean("warn_yes", true)){
				// Fires on the first tick from 12:00:00 on, even when the one-second ticks have
				// drifted past that exact second.
				if(h==12&&m==0&&before_noon){
					// Exactly three whole days before the next start. The equality branch matches
					// on the start date itself, because both calendars share today's time of day.
					if((next_start_time.getTimeInMillis()-today_t.getTimeInMillis())/day==3){
						notification.setLatestEventInfo(this, 
								"例假管理记录", "3天后月经就开始了，亲要注意哦~", contentIntent);
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						manager.notify(NOTIFY_ID, notification);
						LocalService.this.stopSelf();
					}else if(next_start_time.getTimeInMillis()==today_t.getTimeInMillis()){
						notification.setLatestEventInfo(this, 
								"例假管理记录", "今天月经开始了么？记得更新记录哦~", contentIntent);
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						manager.notify(NOTIFY_ID, notification);
						LocalService.this.stopSelf();
					}
					// If this cycle's ovulation has passed, the estimate moves to the next cycle:
					// next start plus cycle_days minus 14.
					if(pailuan_time.getTimeInMillis()<today_t.getTimeInMillis()){
						pailuan_time.setTime(next_start_time.getTime());
						pailuan_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)+cycle_days-14);//预计排卵日期
					}
					//判断排卵期时要发出通知
					if((pailuan_time.getTimeInMillis()-today_t.getTimeInMillis())/day==7){
						notification.setLatestEventInfo(this, 
								"例假管理记录", "您已经进入排卵期了，亲要注意哦~", contentIntent);
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						manager.notify(NOTIFY_ID, notification);
						LocalService.this.stopSelf();
					}
				}
			}
			// Updated only when a period exists, so the noon crossing is detected against the
			// previous tick's hour.
			before_noon = h < 12;
		}
	}
	

}
