package com.garderel.lijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: days relative to today, stored periods and the screens' hand-overs. */
final class TestSupport {

	private TestSupport() {
	}

	/** Today plus offset days, at midnight. */
	static Calendar day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return cal;
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static SharedPreferences setting() {
		return prefs("setting");
	}

	static void setCycle(int cycleDays, int menstrualDays) {
		setting().edit().putInt("cycle_days", cycleDays).putInt("menstrual_days", menstrualDays).commit();
	}

	static MenstrualManager periods() {
		return new MenstrualManager(DatabaseProxy.writableDatabaseProxy);
	}

	static RecordManager diaries() {
		return new RecordManager(DatabaseProxy.writableDatabaseProxy);
	}

	/** Stores a period of the given days from start with its start (2) and end (3) diary marks, as the app does. */
	static MenstrualPeriod recordPeriod(Calendar start, int days) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, days - 1);
		MenstrualPeriod period = new MenstrualPeriod(start.getTime(), end.getTime());
		periods().save(period);
		diaries().save(mark(start, 2));
		diaries().save(mark(end, 3));
		return periods().getByStartDate(start.getTime());
	}

	static RecordDiary mark(Calendar date, int menstrual) {
		RecordDiary diary = new RecordDiary();
		diary.setDate(date.getTime());
		diary.setMenstrual(menstrual);
		return diary;
	}

	/** The intent that from started last, checked to be for cls. */
	static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the screen that from started last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Picks a date in the date picker shown last and confirms it. */
	static void pick(Calendar date) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
