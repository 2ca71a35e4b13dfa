/*
 * Exercises the period list and the period editor against the stored periods and diary records.
 * Periods are laid down with recordPeriod. The editor opens either empty or with a menstrual_date
 * extra naming an existing start, dates are chosen with the picker helper, and results are read
 * back from the period and diary managers. As these assertions read the diary marks, 2 is a start
 * day, 3 an end day, 4 a one-day period, and 1 is what a cleared mark holds.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The period list and the period editor. */
@RunWith(RobolectricTestRunner.class)
public class PeriodsTest {
	/**
	 * Day-precision pattern, used both for the editor's menstrual_date extra and to compare stored
	 * dates without their time of day.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * With a null start the editor opens for a new period. Otherwise the extra names the stored
	 * period to edit.
	 */
	private MenstrualManagerActivity editor(Calendar start) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenstrualManagerActivity.class);
		if (start != null) {
			intent.putExtra("menstrual_date", format.format(start.getTime()));
		}
		return Robolectric.buildActivity(MenstrualManagerActivity.class, intent).setup().get();
	}

	private String endOf(Calendar start) {
		return format.format(periods().getByStartDate(start.getTime()).getEnd());
	}

	@Test
	public void listsPeriodsNewestFirstWithCycleAndDays() {
		setCycle(28, 5);
		// The newer period was entered at an earlier time of day than the older one.
		Calendar evening = day(-40);
		evening.set(Calendar.HOUR_OF_DAY, 20);
		recordPeriod(evening, 5);
		Calendar morning = day(-10);
		morning.set(Calendar.HOUR_OF_DAY, 8);
		recordPeriod(morning, 4);
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.tongji_list);
		ListAdapter adapter = view.getAdapter();
		assertEquals(2, adapter.getCount());
		View newest = adapter.getView(0, null, view);
		View older = adapter.getView(1, null, view);
		// Row 0 is the newest start. Its cycle is the configured 28 because no later start exists,
		// while the older row's 30 is the gap from day -40 to day -10.
		assertEquals(format.format(day(-10).getTime()), text(newest, R.id.record_time));
		assertEquals("28", text(newest, R.id.record_cycle));
		assertEquals("4", text(newest, R.id.mens_days));
		assertEquals(format.format(day(-40).getTime()), text(older, R.id.record_time));
		assertEquals("30", text(older, R.id.record_cycle));
		assertEquals("5", text(older, R.id.mens_days));
		// Tapping a row opens the editor with that row's start date as the extra.
		newest.performClick();
		assertEquals(format.format(day(-10).getTime()),
				started(list, MenstrualManagerActivity.class).getStringExtra("menstrual_date"));
	}

	@Test
	public void savesANewPeriodWithItsDiaryMarks() {
		recordPeriod(day(-40), 5);
		// The start day's diary keeps its toggles, weight and note.
		RecordDiary kept = mark(day(-12), 1);
		kept.setTao(1);
		kept.setWeight(55.0);
		kept.setContent("头晕");
		diaries().save(kept);
		MenstrualManagerActivity page = editor(null);
		// An editor opened for a new period hides the delete button.
		assertEquals(View.GONE, page.findViewById(R.id.del).getVisibility());
		page.findViewById(R.id.startTime).performClick();
		// Only a start is picked. The end saved at day -8 shows the editor filled in a five-day
		// period, start plus four days.
		pick(day(-12));
		page.findViewById(R.id.save).performClick();
		assertEquals(format.format(day(-8).getTime()), endOf(day(-12)));
		// The existing diary gets the start mark 2 but keeps its toggle, weight and note.
		RecordDiary start = diaries().findRecordByDate(day(-12));
		assertEquals(2, start.getMenstrual());
		assertEquals(1, start.getTao());
		assertEquals(55.0, start.getWeight(), 0);
		assertEquals("头晕", start.getContent());
		// There are four records: the start and end of the period at day -40 and of the new one.
		// The days in between get no diary.
		assertEquals(4, diaries().getRecords().size());
		assertEquals(3, diaries().findRecordByDate(day(-8)).getMenstrual());
		assertTrue(page.isFinishing());
	}

	@Test
	public void editingTheEndMovesItAndItsMark() {
		recordPeriod(day(-20), 5);
		MenstrualManagerActivity page = editor(day(-20));
		// Moving the end from day -16 to day -14 clears the old end's mark to 1 and marks the new
		// end 3. The store still holds one period rather than gaining another.
		page.findViewById(R.id.endTime).performClick();
		pick(day(-14));
		page.findViewById(R.id.save).performClick();
		assertEquals(format.format(day(-14).getTime()), endOf(day(-20)));
		assertEquals(1, diaries().findRecordByDate(day(-16)).getMenstrual());
		assertEquals(3, diaries().findRecordByDate(day(-14)).getMenstrual());
		assertEquals(1, periods().getCount());
	}

	@Test
	public void editingToOneDayMarksThatDay() {
		// The editor tells a one-day period by the equal instants of two calendars taken in turn,
		// so the edit is made again, at most twice, when the clock ticked between them.
		MenstrualPeriod saved = null;
		for (int tries = 0; tries < 3 && (saved == null || !saved.getStart().equals(saved.getEnd())); tries++) {
			periods().deleteAll();
			diaries().deleteAll();
			recordPeriod(day(-40), 5);
			MenstrualManagerActivity page = editor(day(-40));
			page.findViewById(R.id.startTime).performClick();
			pick(day(-38));
			page.findViewById(R.id.endTime).performClick();
			pick(day(-38));
			page.findViewById(R.id.save).performClick();
			saved = periods().getByStartDate(day(-38).getTime());
		}
		assertEquals(saved.getStart(), saved.getEnd());
		// The old start and end, days -40 and -36, are cleared to 1, and day -38 gets the one-day
		// mark 4. No other diary is created.
		assertEquals(1, diaries().findRecordByDate(day(-40)).getMenstrual());
		assertEquals(1, diaries().findRecordByDate(day(-36)).getMenstrual());
		assertEquals(4, diaries().findRecordByDate(day(-38)).getMenstrual());
		assertEquals(3, diaries().getRecords().size());
	}

	@Test
	public void refusesANewPeriodOnARecordedStart() {
		recordPeriod(day(-20), 5);
		MenstrualManagerActivity page = editor(null);
		page.findViewById(R.id.startTime).performClick();
		pick(day(-20));
		page.findViewById(R.id.save).performClick();
		// A start already in the store is refused with a toast. Nothing is saved and the editor
		// stays open.
		assertEquals("此开始日期已有记录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, periods().getCount());
		assertFalse(page.isFinishing());
	}

	@Test
	public void deletingTheLastPeriodOpensTheAddScreen() {
		recordPeriod(day(-20), 5);
		// The static instances list is emptied so that list activities left by earlier tests don't
		// linger. The list built next is the one the delete must finish.
		RecordListActivity.instances.clear();
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		MenstrualManagerActivity page = editor(day(-20));
		page.findViewById(R.id.del).performClick();
		// Confirming the delete removes the only period and clears its start mark to 1. It also
		// opens the add screen and finishes both the editor and the list.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, periods().getCount());
		assertEquals(1, diaries().findRecordByDate(day(-20)).getMenstrual());
		started(page, AddMenstrualRecordActivity.class);
		assertTrue(list.isFinishing());
		assertTrue(page.isFinishing());
	}
}
