/*
 * Drives the app's entry screens: the start screen with and without a stored password, the tab
 * host and its tab indicators, and the back-key exit dialog. Each test first sets up state through
 * the shared TestSupport helpers, such as stored preferences or a recorded period. It then builds
 * an activity and checks which activity that screen starts, or whether it is finishing. The static
 * StartActivity.isStart flag outlives a single test, so every test that reads it sets it first.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Launch, the tabs and exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Stores the password the start screen checks against in the passwordInfo preferences. commit
	 * writes it at once, before any activity is built.
	 */
	private void storePassword(String password) {
		prefs("passwordInfo").edit().putString("password", password).commit();
	}

	@Test
	public void startsOnTheTabsWithoutAPassword() {
		// The flag is static and another test may have left it true, so it is cleared to prove
		// that launching sets it.
		StartActivity.isStart = false;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(StartActivity.isStart);
		assertTrue(start.isFinishing());
		// With no password stored, the start screen goes straight to the tab host and finishes.
		// With no period recorded, the tab host then opens the add-period screen, and the two
		// follow calls walk that chain.
		NicedayActivity tabs = follow(start, NicedayActivity.class);
		AddMenstrualRecordActivity add = follow(tabs, AddMenstrualRecordActivity.class);
		System.out.println("StartActivity -> NicedayActivity -> " + add.getClass().getSimpleName());
	}

	@Test
	public void asksForTheStoredPasswordAndLetsInOnlyOnAMatch() {
		storePassword("1234");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		EditText entry = (EditText) start.findViewById(R.id.password);
		// Each setText runs the screen's input check, so no button is pressed. A wrong four-digit
		// entry shows the error toast, empties the field and starts nothing.
		entry.setText("1243");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", entry.getText().toString());
		assertNull(shadowOf(start).getNextStartedActivity());
		// Three digits only set the third indicator image to the password drawable.
		entry.setText("123");
		assertEquals(R.drawable.password, resourceOf(((ImageView) start.findViewById(R.id.password3)).getDrawable()));
		// The matching entry opens the tab host and finishes the start screen.
		entry.setText("1234");
		started(start, NicedayActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void opensTheAddScreenWithNoPeriodElseFiveTabsWhoseFocusFollows() {
		// With no period stored, the tab host forwards to the add-period screen and finishes
		// itself.
		NicedayActivity empty = Robolectric.buildActivity(NicedayActivity.class).setup().get();
		started(empty, AddMenstrualRecordActivity.class);
		assertTrue(empty.isFinishing());

		// Once a period exists, each of the five tags must map, in order, to its screen class
		// through the content intent of its spec.
		recordPeriod(day(-3), 5);
		NicedayActivity tabs = Robolectric.buildActivity(NicedayActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		String[] tags = { "home", "myday", "record", "boyorgirl", "set" };
		Class<?>[] screens = { HomeActivity.class, MydayActivity.class, RecordListActivity.class,
				PregnancyPlanActivity.class, SetActivity.class };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		}
		View record = shadowOf(shadowOf(host).getSpecByTag("record")).getIndicatorAsView().findViewById(R.id.record);
		View home = shadowOf(shadowOf(host).getSpecByTag("home")).getIndicatorAsView().findViewById(R.id.home);
		assertEquals(R.drawable.home_focus, resourceOf(home.getBackground()));
		// Robolectric's TabHost keeps the indicators out of the TabWidget; a real one holds one per tab.
		TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
		for (int i = 0; i < tags.length; i++) {
			widget.addView(new View(tabs));
		}
		// Index 2 is the record tab, so selecting it gives record its focus drawable and returns
		// home to its plain one. Going back to 0 reverses both.
		host.setCurrentTab(2);
		assertEquals(R.drawable.record_focus, resourceOf(record.getBackground()));
		assertEquals(R.drawable.home, resourceOf(home.getBackground()));
		host.setCurrentTab(0);
		assertEquals(R.drawable.record, resourceOf(record.getBackground()));
		assertEquals(R.drawable.home_focus, resourceOf(home.getBackground()));
	}

	@Test
	public void backKeyAsksAndYesLeavesTheApp() {
		recordPeriod(day(-3), 5);
		// Set to true so that the positive button's effect, clearing it, can be seen.
		StartActivity.isStart = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The back key shows the exit dialog. The negative button closes it and leaves both the
		// flag and the activity as they were.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(StartActivity.isStart);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the positive button clears the static start flag and finishes the home screen.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(StartActivity.isStart);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backKeyOnTheOtherScreensWaitsForTheDialog() {
		recordPeriod(day(-3), 5);
		// Each screen is built fresh and goes through the same back-then-confirm sequence. The
		// class name is the assertion message, so a failure names its screen.
		for (Class<? extends Activity> cls : Arrays.asList(MydayActivity.class, RecordListActivity.class,
				PregnancyPlanActivity.class, SetActivity.class, AddMenstrualRecordActivity.class,
				ConstellationBabyActivity.class)) {
			Activity screen = Robolectric.buildActivity(cls).setup().get();
			// A full down-and-up pair is sent so the screen sees a complete back press. The screen
			// must stay open until the dialog's positive button is pressed.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(cls.getSimpleName(), screen.isFinishing());
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(cls.getSimpleName(), screen.isFinishing());
		}
	}
}
