/*
 * Robolectric tests drive the settings screens through clicks and typed text, then check stored
 * preferences, the database through TestSupport, toasts, started screens and notifications. The
 * password tests share firstEntry, which switches the password on and follows each hand-over
 * screen. The reminder tests shift the default time zone so the clock reads near noon, store a
 * period, create LocalService and advance the main looper one second so its tick runs. The default
 * zone is process-wide, so restoreZone puts it back after every test.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Settings, the password, the cycle settings and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the zone from before that test
	 * shifted it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private SlipButton slip(SetActivity set, int id) {
		return (SlipButton) set.findViewById(id);
	}

	/**
	 * Setting the text is the only input; no submit button is pressed, and firstEntry checks that
	 * the screen finishes after it.
	 */
	private void type(android.app.Activity activity, String text) {
		((EditText) activity.findViewById(R.id.password)).setText(text);
	}

	@Test
	public void reminderSwitchStoresItsState() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		SlipButton warn = slip(set, R.id.warn_yes);
		assertTrue(warn.isNowChoose());
		warn.performClick();
		// The read's default is the opposite of the expected value, so the assert passes only if
		// the click actually wrote false.
		assertFalse(prefs("passwordInfo").getBoolean("warn_yes", true));
		warn.performClick();
		assertTrue(prefs("passwordInfo").getBoolean("warn_yes", false));
	}

	@Test
	public void clearingAllRecordsEmptiesBothTablesAndOpensTheAddScreen() {
		recordPeriod(day(-40), 5);
		recordPeriod(day(-10), 5);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.clear).performClick();
		// The positive button confirms the clear, and press idles the looper so the posted work
		// runs before the counts are read.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, periods().getCount());
		assertTrue(diaries().getRecords().isEmpty());
		started(set, AddMenstrualRecordActivity.class);
		assertTrue(set.isFinishing());
	}

	/** Switches the password on and types the first entry. */
	private PasswordSetAgainActivity firstEntry(String password) {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		slip(set, R.id.password_yes).performClick();
		PasswordSetActivity first = follow(set, PasswordSetActivity.class);
		type(first, password);
		assertTrue(first.isFinishing());
		return follow(first, PasswordSetAgainActivity.class);
	}

	@Test
	public void twoEqualEntriesStoreThePasswordThatTheStartAsksFor() {
		PasswordSetAgainActivity again = firstEntry("2468");
		type(again, "2468");
		assertEquals("2468", prefs("passwordInfo").getString("password", null));
		assertTrue(again.isFinishing());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(start.findViewById(R.id.password));
		// The start screen shows its password field and starts nothing, so entry stops there.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void differentEntriesStoreNothingAndStartOver() {
		PasswordSetAgainActivity again = firstEntry("2468");
		type(again, "2469");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(prefs("passwordInfo").getString("password", null));
		started(again, PasswordSetActivity.class);
	}

	@Test
	public void switchingThePasswordOffClearsItAndKeepsTheReminderOff() {
		// The reminder is stored off first, so the test can tell that switching the password off
		// does not turn it back on.
		prefs("passwordInfo").edit().putString("password", "2468").putBoolean("warn_yes", false).commit();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		SlipButton password = slip(set, R.id.password_yes);
		assertTrue(password.isNowChoose());
		password.performClick();
		assertNull(prefs("passwordInfo").getString("password", null));
		assertFalse(prefs("passwordInfo").getBoolean("warn_yes", true));
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void cycleSettingsSaveAValidCycleAndRefuseOneNotLongerThanThePeriod() {
		SetCycleActivity cycle = Robolectric.buildActivity(SetCycleActivity.class).setup().get();
		assertEquals("30", ((EditText) cycle.findViewById(R.id.cycle)).getText().toString());
		((EditText) cycle.findViewById(R.id.cycle)).setText("32");
		((EditText) cycle.findViewById(R.id.menstruation_days)).setText("6");
		cycle.findViewById(R.id.save).performClick();
		assertEquals(32, setting().getInt("cycle_days", 0));
		assertEquals(6, setting().getInt("menstrual_days", 0));
		assertTrue(cycle.isFinishing());

		SetCycleActivity again = Robolectric.buildActivity(SetCycleActivity.class).setup().get();
		((EditText) again.findViewById(R.id.cycle)).setText("20");
		((EditText) again.findViewById(R.id.menstruation_days)).setText("20");
		again.findViewById(R.id.save).performClick();
		assertEquals("周期天数不能少于经期天数的哦！！", ShadowToast.getTextOfLatestToast());
		// Still 32 from the first save, so the refused values were never written.
		assertEquals(32, setting().getInt("cycle_days", 0));
		assertFalse(again.isFinishing());
	}

	/** Moves the default time zone so that the clock reads 12:00:00 plus the given milliseconds now. */
	private void noonNow(long plus) {
		long day = 24L * 60 * 60 * 1000;
		// Local time is UTC plus the offset, and now % day is milliseconds since UTC midnight. For
		// example, at UTC 09:00 with plus -500, the offset is 43,200,000 - 500 - 32,400,000 =
		// 10,799,500, and the clock reads 11:59:59.5. The offset can be negative, and it stays
		// within one day, so it fits an int.
		int offset = (int) (day / 2 + plus - System.currentTimeMillis() % day);
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Creates the reminder service just before noon, with a period that started the given days ago. */
	private ServiceController<LocalService> serviceBeforeNoon(int startedDaysAgo) {
		// Half a second before noon, so the tick one second later crosses noon.
		noonNow(-500);
		// Stored at noon, so that setting the clock again just before the tick keeps its day.
		Calendar start = day(-startedDaysAgo);
		// day() runs after noonNow, so the start is counted back from the shifted clock's date.
		start.set(Calendar.HOUR_OF_DAY, 12);
		recordPeriod(start, 5);
		return Robolectric.buildService(LocalService.class).create();
	}

	/** Runs the one-second tick with the clock at noon plus the given milliseconds. */
	private void tickAtNoon(long plus) {
		noonNow(plus);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void assertThreeDaysNotice() {
		assertEquals(1, shadowOf(notifications()).size());
		Notification notice = shadowOf(notifications()).getNotification(LocalService.NOTIFY_ID);
		assertEquals("3天后月经就开始了，亲要注意哦~", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void remindsThreeDaysBeforeTheNextPeriodAtNoon() {
		// With the cycle screen's default of 30 days, a start 27 days ago puts the next period 3
		// days away.
		serviceBeforeNoon(27);
		tickAtNoon(0);
		assertThreeDaysNotice();
	}

	@Test
	public void remindsOnATickThatDriftedPastNoon() {
		serviceBeforeNoon(27);
		// The tick lands 1.3 seconds past noon and still reminds.
		tickAtNoon(1300);
		assertThreeDaysNotice();
	}

	@Test
	public void remindsOfTheComingPeriodWhenTheLatestStartedCyclesAgo() {
		// 57 is 30 plus 27, so the next predicted period is again 3 days away.
		serviceBeforeNoon(57);
		tickAtNoon(0);
		assertThreeDaysNotice();
	}

	@Test
	public void remindsNothingWithTheReminderOff() {
		prefs("passwordInfo").edit().putBoolean("warn_yes", false).commit();
		serviceBeforeNoon(27);
		tickAtNoon(0);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void remindsNothingOnceTheServiceIsDestroyed() {
		// Destroyed before the tick, so no reminder may be posted when the looper advances.
		serviceBeforeNoon(27).destroy();
		tickAtNoon(0);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void noticeCancelsItselfAndRestartsTheApp() {
		// A notice is posted first, so the test can see the screen cancel it.
		notifications().notify(LocalService.NOTIFY_ID, new Notification());
		// The flag is static and outlives each test, so it is set here before the screen is built.
		StartActivity.isStart = false;
		NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		assertEquals(0, shadowOf(notifications()).size());
		started(notice, StartActivity.class);
		assertTrue(notice.isFinishing());
	}
}
