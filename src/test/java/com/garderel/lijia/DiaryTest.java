/*
 * Robolectric tests that drive the calendar (MydayActivity), the day diary
 * (AddRecordDiaryActivity) and the note editor by clicking their views. After each action they
 * check the stored periods and diary rows through the TestSupport helpers. diary builds a day's
 * page the way the calendar opens it, endOf reads a period's end as a yyyy-MM-dd string, and cell
 * finds a day's calendar cell. In these tests the second argument of setCycle and recordPeriod is
 * a period length that counts both the start and end days.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The calendar, the day diary, its note, and the rules the diary's save rests on. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	/**
	 * The exact toast shown when an end is saved while no period is open.
	 */
	private static final String no_start = "您还没有添加经期开始日期,不能添加经期结束日期！";
	/**
	 * Ends are compared as day strings, so the time of day stored with a date does not matter.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/** The diary of one day, opened as the calendar opens it. */
	private ActivityController<AddRecordDiaryActivity> diary(Calendar day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecordDiaryActivity.class);
		// Slot 0 is the day of the month, slot 2 the month counted from 1 and slot 3 the year; the
		// calendar test checks slots 0 and 2.
		intent.putExtra("day_color", new String[] { "" + day.get(Calendar.DAY_OF_MONTH), "ss",
				"" + (day.get(Calendar.MONTH) + 1), "" + day.get(Calendar.YEAR) });
		// setup runs the activity through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(AddRecordDiaryActivity.class, intent).setup();
	}

	private String endOf(Calendar start) {
		// The period is looked up by its exact start date.
		return format.format(periods().getByStartDate(start.getTime()).getEnd());
	}

	/** The calendar cell of a day of the shown month. */
	private View cell(GridView grid, Calendar day) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String item = (String) adapter.getItem(i);
			// Returns the first adapter item whose text begins with the day number followed by
			// "-".
			if (item.startsWith(day.get(Calendar.DAY_OF_MONTH) + "-")) {
				return adapter.getView(i, null, grid);
			}
		}
		throw new AssertionError("no cell for " + day.getTime());
	}

	@Test
	public void calendarColoursThePeriodTurnsMonthsAndOpensADay() {
		setCycle(28, 5);
		Calendar start = day(-10);
		recordPeriod(start, 5);
		MydayActivity myday = Robolectric.buildActivity(MydayActivity.class).setup().get();
		// When the period began in the previous month, the calendar is turned back first so its
		// start cell is shown.
		if (start.get(Calendar.MONTH) != day(0).get(Calendar.MONTH)) {
			myday.findViewById(R.id.prevMonth).performClick();
		}
		TextView title = (TextView) myday.findViewById(R.id.currentMonth);
		assertEquals(start.get(Calendar.YEAR) + "年" + (start.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		GridView grid = (GridView) myday.findViewById(R.id.calendar);
		View startCell = cell(grid, start);
		View button = startCell.findViewById(R.id.calendar_day_gridcell);
		// The start day of a recorded period gets the rili_3 background and a visible record sign.
		assertEquals(R.drawable.rili_3, resourceOf(button.getBackground()));
		assertEquals(View.VISIBLE, startCell.findViewById(R.id.record_sign).getVisibility());
		button.performClick();
		// Tapping the cell starts the diary with the day_color extra of that day.
		String[] dayColor = (String[]) started(myday, AddRecordDiaryActivity.class).getSerializableExtra("day_color");
		assertEquals("" + start.get(Calendar.DAY_OF_MONTH), dayColor[0]);
		assertEquals("" + (start.get(Calendar.MONTH) + 1), dayColor[2]);

		// From the start's month, one or two forward taps reach the month after the current one.
		myday.findViewById(R.id.nextMonth).performClick();
		if (start.get(Calendar.MONTH) != day(0).get(Calendar.MONTH)) {
			myday.findViewById(R.id.nextMonth).performClick();
		}
		Calendar next = day(0);
		// Setting day 1 before adding a month always gives the first of next month, a day still to
		// come.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		cell(grid, next).findViewById(R.id.calendar_day_gridcell).performClick();
		// A future day refuses to open and only shows this toast.
		assertEquals("日期未到，还不能添加记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calendarWithoutAPeriodSendsToTheAddScreen() {
		MydayActivity myday = Robolectric.buildActivity(MydayActivity.class).setup().get();
		// With no period recorded, the calendar sends the user to the add screen and finishes
		// itself.
		started(myday, AddMenstrualRecordActivity.class);
		assertTrue(myday.isFinishing());
	}

	@Test
	public void startOnADayWithoutRecordCreatesAPeriodOfTheSetLength() {
		setCycle(28, 6);
		// This period runs from day -40 to day -36, so day -5 has no record.
		recordPeriod(day(-40), 5);
		AddRecordDiaryActivity page = diary(day(-5)).get();
		// The delete button stays hidden when the day has no stored row.
		assertEquals(View.GONE, page.findViewById(R.id.del).getVisibility());
		page.findViewById(R.id.start_menstrual_button).performClick();
		page.findViewById(R.id.save).performClick();
		// With a length of 6, a start on day -5 ends on day 0: days -5, -4, -3, -2, -1 and 0.
		assertEquals(format.format(day(0).getTime()), endOf(day(-5)));
		// 2 is the start mark in the day's row.
		assertEquals(2, diaries().findRecordByDate(day(-5)).getMenstrual());
		assertTrue(page.isFinishing());
	}

	@Test
	public void lastYearsDayHasTheNextArrowAndItsPeriodEndsInThatYear() {
		setCycle(28, 5);
		Calendar day = new GregorianCalendar(day(0).get(Calendar.YEAR) - 1, Calendar.DECEMBER, 26);
		// The second argument of mark is the row's menstrual value; 1 is a row with no mark.
		diaries().save(mark(day, 1));
		AddRecordDiaryActivity page = diary(day).get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.nextMonth).getVisibility());
		page.findViewById(R.id.start_menstrual_button).performClick();
		page.findViewById(R.id.save).performClick();
		// Five days from 26 December end on 30 December of the same year.
		assertEquals((day.get(Calendar.YEAR)) + "-12-30", endOf(day));
	}

	@Test
	public void arrowsShowAndSaveOnlyTheNewDaysOwnRecord() {
		// Day -7 has toggles and a weight; day -6 below has only a note.
		RecordDiary toggled = mark(day(-7), 1);
		toggled.setYao(1);
		toggled.setMore(1);
		toggled.setWeight(61.5);
		diaries().save(toggled);
		RecordDiary noted = mark(day(-6), 1);
		noted.setContent("早睡早起");
		diaries().save(noted);
		AddRecordDiaryActivity page = diary(day(-7)).get();
		// The diary's next arrow steps one day, here to day -6.
		page.findViewById(R.id.nextMonth).performClick();
		assertEquals("早睡早起", note(page));
		// A blank weight and the plain yao image show that day -7's values did not carry over to
		// day -6.
		assertEquals("", ((EditText) page.findViewById(R.id.weight)).getText().toString());
		assertEquals(R.drawable.yao, resourceOf(((ImageView) page.findViewById(R.id.image2)).getDrawable()));
		page.findViewById(R.id.prevMonth).performClick();
		// Two steps back from day -6 reach day -8, which has no row.
		page.findViewById(R.id.prevMonth).performClick();
		((EditText) page.findViewById(R.id.temperature)).setText("36.4");
		page.findViewById(R.id.save).performClick();
		RecordDiary stored = diaries().findRecordByDate(day(-8));
		assertEquals(36.4, stored.getTemperature(), 0);
		// Only the temperature typed on day -8 is stored; day -7's toggles and weight stay with
		// day -7.
		assertEquals(0, stored.getYao());
		assertEquals(0, stored.getMore());
		assertEquals(0.0, stored.getWeight(), 0);
	}

	@Test
	public void refusesAWeightOutside30To150AndATemperatureOutside25To45() {
		recordPeriod(day(-40), 5);
		AddRecordDiaryActivity page = diary(day(-5)).get();
		((EditText) page.findViewById(R.id.weight)).setText(".");
		page.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的体重值", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.weight)).setText("151");
		page.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的体重值", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.weight)).setText("50");
		((EditText) page.findViewById(R.id.temperature)).setText(".");
		page.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的温度值", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.temperature)).setText("24.5");
		page.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的温度值", ShadowToast.getTextOfLatestToast());
		// After any refusal, nothing is stored and the page stays open.
		assertFalse(diaries().hasRecordByDate(day(-5)));
		assertFalse(page.isFinishing());
	}

	@Test
	public void deletingAStartDayDropsItsPeriodAndTheEndMark() {
		recordPeriod(day(-40), 5);
		recordPeriod(day(-20), 5);
		AddRecordDiaryActivity page = diary(day(-20)).get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.del).getVisibility());
		page.findViewById(R.id.del).performClick();
		// Confirms the delete dialog with its positive button.
		press(DialogInterface.BUTTON_POSITIVE);
		// A lookup with no matching period gives a period whose start is null.
		assertNull(periods().getByStartDate(day(-20).getTime()).getStart());
		assertFalse(diaries().hasRecordByDate(day(-20)));
		// Day -16 was the end of the deleted period and is now unmarked.
		assertEquals(1, diaries().findRecordByDate(day(-16)).getMenstrual());
		// Only the period starting on day -40 remains.
		assertEquals(1, periods().getCount());
		assertTrue(page.isFinishing());
	}

	@Test
	public void endAfterADiaryStartMovesThePeriodEnd() {
		// A period started in the diary has only its start marked.
		periods().save(new MenstrualPeriod(day(-20).getTime(), day(-15).getTime()));
		diaries().save(mark(day(-20), 2));
		AddRecordDiaryActivity page = diary(day(-12)).get();
		// Day -12 comes after the stored end on day -15 and no other period starts between, so the
		// end moves from day -15 to day -12.
		page.findViewById(R.id.end_menstrual_button).performClick();
		page.findViewById(R.id.save).performClick();
		assertEquals(format.format(day(-12).getTime()), endOf(day(-20)));
		// 3 is the end mark.
		assertEquals(3, diaries().findRecordByDate(day(-12)).getMenstrual());
	}

	@Test
	public void endInsideAPeriodShortensItAndClearsTheOldEnd() {
		// The period runs from day -20 to day -16, so ending on day -18 shortens it.
		recordPeriod(day(-20), 5);
		AddRecordDiaryActivity page = diary(day(-18)).get();
		page.findViewById(R.id.end_menstrual_button).performClick();
		page.findViewById(R.id.save).performClick();
		assertEquals(format.format(day(-18).getTime()), endOf(day(-20)));
		assertEquals(3, diaries().findRecordByDate(day(-18)).getMenstrual());
		// The old end day loses its end mark and goes back to 1.
		assertEquals(1, diaries().findRecordByDate(day(-16)).getMenstrual());
	}

	@Test
	public void endWithoutAStartIsRefused() {
		// Day -10 is after the period that ended on day -16, so no period is open and the end is
		// refused.
		recordPeriod(day(-20), 5);
		AddRecordDiaryActivity page = diary(day(-10)).get();
		page.findViewById(R.id.end_menstrual_button).performClick();
		page.findViewById(R.id.save).performClick();
		assertEquals(no_start, ShadowToast.getTextOfLatestToast());
		// The refused save leaves the stored end on day -16.
		assertEquals(format.format(day(-16).getTime()), endOf(day(-20)));
		assertFalse(diaries().hasRecordByDate(day(-10)));
		assertFalse(page.isFinishing());
	}

	private String note(AddRecordDiaryActivity page) {
		return ((TextView) page.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void savedNoteShowsOnReturnAndIsStoredWithTheDay() {
		recordPeriod(day(-20), 5);
		ActivityController<AddRecordDiaryActivity> controller = diary(day(-20));
		AddRecordDiaryActivity page = controller.get();
		page.findViewById(R.id.beizhu).performClick();
		// follow returns the note editor that the beizhu tap started.
		AddDiaryContentActivity editor = follow(page, AddDiaryContentActivity.class);
		((EditText) editor.findViewById(R.id.content)).setText("腹痛");
		editor.findViewById(R.id.save).performClick();
		assertTrue(editor.isFinishing());
		// Restarting the diary runs its onRestart, which takes the edited note into the note
		// field.
		controller.pause().stop().restart();
		assertEquals("腹痛", note(page));
		page.findViewById(R.id.save).performClick();
		RecordDiary stored = diaries().findRecordByDate(day(-20));
		assertEquals("腹痛", stored.getContent());
		// Saving keeps the day's start mark of 2 alongside the new note.
		assertEquals(2, stored.getMenstrual());
	}

	@Test
	public void backFromTheNoteKeepsTheOldNote() {
		recordPeriod(day(-20), 5);
		RecordDiary start = diaries().findRecordByDate(day(-20));
		start.setContent("头晕");
		// The note is stored before the diary opens, so the diary and the editor both start from
		// it.
		diaries().update(start);
		ActivityController<AddRecordDiaryActivity> controller = diary(day(-20));
		AddRecordDiaryActivity page = controller.get();
		assertEquals("头晕", note(page));
		page.findViewById(R.id.beizhu).performClick();
		AddDiaryContentActivity editor = follow(page, AddDiaryContentActivity.class);
		EditText text = (EditText) editor.findViewById(R.id.content);
		assertEquals("头晕", text.getText().toString());
		text.setText("腹痛");
		// Back leaves the old note in editedNote, so the typed "腹痛" is dropped.
		editor.findViewById(R.id.back).performClick();
		assertTrue(editor.isFinishing());
		controller.pause().stop().restart();
		assertEquals("头晕", note(page));

		// Another day's diary brought back from the background keeps its own note.
		RecordDiary other = mark(day(-13), 1);
		other.setContent("早睡早起");
		diaries().save(other);
		ActivityController<AddRecordDiaryActivity> later = diary(day(-13));
		// editedNote still holds "头晕" here, yet this diary must show its own stored note after a
		// restart.
		later.pause().stop().restart();
		assertEquals("早睡早起", note(later.get()));
	}
}
