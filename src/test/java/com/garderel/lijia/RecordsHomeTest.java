/*
 * Tests the first-period form, the home screen and the cycle rules behind both. The form tests
 * pick dates, save, and read the stored period, the diaries and the setting preferences back. The
 * home tests store a cycle and one period relative to today and read the labels HomeActivity fills
 * in, comparing its tips with entries parsed from the same homecalculate.xml asset. The feature
 * tests build BiologicalCycle from the store or from a given period and probe days by offset from
 * a start. The last tests check that the managers match records by calendar day and let insert
 * errors through.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.SQLException;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.HomeCalculate;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.util.XMLHomeHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first period, the home screen, and the cycle and date-matching rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordsHomeTest {
	/**
	 * Day-precision pattern, so stored dates compare without their time of day.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void savesTheFirstPeriodWithItsMarksAndSettings() {
		// Last year's 29 December to this year's 3 January.
		int year = day(0).get(Calendar.YEAR);
		// The span crosses New Year, so saving and day counting are checked across a year change.
		Calendar start = new GregorianCalendar(year - 1, Calendar.DECEMBER, 29);
		Calendar end = new GregorianCalendar(year, Calendar.JANUARY, 3);
		// A diary already kept on the start day keeps its note and gets the start mark.
		RecordDiary note = mark(start, 1);
		note.setContent("头晕");
		diaries().save(note);
		AddMenstrualRecordActivity add = Robolectric.buildActivity(AddMenstrualRecordActivity.class).setup().get();
		add.findViewById(R.id.startTime).performClick();
		pick(start);
		// Picking only a start fills the end four days later, on 2 January: a five-day default.
		assertEquals(year + "-01-02", text(add, R.id.endTime));
		add.findViewById(R.id.endTime).performClick();
		pick(end);
		// 29 December to 3 January counted inclusively is 6 days.
		assertEquals("6", text(add, R.id.menstruation_days));
		((EditText) add.findViewById(R.id.cycle)).setText("28");
		add.findViewById(R.id.save).performClick();

		MenstrualPeriod saved = periods().getLatest();
		assertEquals(format.format(start.getTime()), format.format(saved.getStart()));
		assertEquals(format.format(end.getTime()), format.format(saved.getEnd()));
		// The earlier diary keeps its note and gets the start mark 2. Only the start and end have
		// diaries, and the end gets 3.
		assertEquals(2, diaries().findRecordByDate(start).getMenstrual());
		assertEquals("头晕", diaries().findRecordByDate(start).getContent());
		assertEquals(2, diaries().getRecords().size());
		assertEquals(3, diaries().findRecordByDate(end).getMenstrual());
		// The typed cycle and the counted days are saved as the cycle_days and menstrual_days
		// settings.
		assertEquals(28, setting().getInt("cycle_days", 0));
		assertEquals(6, setting().getInt("menstrual_days", 0));
		started(add, NicedayActivity.class);
		assertTrue(add.isFinishing());
	}

	@Test
	public void refusesAMissingStartAndACycleNotLongerThanThePeriod() {
		AddMenstrualRecordActivity add = Robolectric.buildActivity(AddMenstrualRecordActivity.class).setup().get();
		// Saving with no start picked is refused first.
		add.findViewById(R.id.save).performClick();
		assertEquals("为了给您提供更准确的服务，请至少输入月经开始时间", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.startTime).performClick();
		pick(day(-20));
		((EditText) add.findViewById(R.id.menstruation_days)).setText("20");
		((EditText) add.findViewById(R.id.cycle)).setText("99999999999");
		// An eleven-digit cycle is refused with its own toast.
		add.findViewById(R.id.save).performClick();
		assertEquals("请输入正确周期天数", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.cycle)).setText("20");
		add.findViewById(R.id.save).performClick();
		// A 20-day cycle with a 20-day period is refused, so the cycle must be strictly longer
		// than the period.
		assertEquals("周期天数不能少于经期天数的哦！！", ShadowToast.getTextOfLatestToast());
		// None of the refused saves stores a period or starts another screen.
		assertEquals(0, periods().getCount());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void homeShowsTheDaysAheadTodaysPhaseAndItsTips() throws Exception {
		setCycle(28, 5);
		recordPeriod(day(-10), 5);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Building the home screen starts LocalService.
		assertEquals(LocalService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		// The period began 10 days ago, so the next one is 28 - 10 = 18 days off. Today already
		// lies in this cycle's ovulation window, so the next window, 35 days after the start, is
		// 25 days off.
		assertEquals("18天", text(home, R.id.next_menstrual_days));
		assertEquals("25天", text(home, R.id.next_pailuan_days));
		// Day 11 of a 28-day cycle is the fourth day of the ovulation window (days 8 to 21).
		assertEquals("排卵期", text(home, R.id.today_state));
		assertEquals("第4天", text(home, R.id.state_days));
		assertEquals("高", text(home, R.id.shouyun_title));
		List<HomeCalculate> tips = tips(home);
		// The tip texts come from the parsed asset itself, so the test does not copy them.
		assertEquals(tips.get(16).getJianfei_title(), text(home, R.id.jianfei_title));
		assertEquals(tips.get(16).getMeiji_title(), text(home, R.id.meiji_title));
		assertEquals(R.drawable.home_top_pailuan, resourceOf(home.findViewById(R.id.top).getBackground()));
	}

	private List<HomeCalculate> tips(HomeActivity home) throws Exception {
		// Parses the asset with the app's own handler and returns all its entries.
		XMLHomeHandler handler = new XMLHomeHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(home.getAssets().open("homecalculate.xml"), handler);
		return handler.getAll();
	}

	@Test
	public void homeCountsTheDaysOfALongPeriod() throws Exception {
		setCycle(40, 20);
		recordPeriod(day(-13), 20);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Today is 13 days after the start of a 20-day period, which makes it the 14th day,
		// counting the start as day 1.
		assertEquals("月经期", text(home, R.id.today_state));
		assertEquals("第14天", text(home, R.id.state_days));
		List<HomeCalculate> tips = tips(home);
		assertEquals(tips.get(6).getJianfei_title(), text(home, R.id.jianfei_title));
		assertEquals(tips.get(6).getShenti_title(), text(home, R.id.shenti_title));
	}

	@Test
	public void homeShowsTheSafeDaysBeforeThePeriodAfterOvulation() throws Exception {
		setCycle(28, 5);
		// Day 24 of 28: the third safe day before the next period, five days away.
		recordPeriod(day(-23), 5);
		// A start 23 days back makes today day 24 of the cycle. The window ends on day 21, so safe
		// days run from day 22 and today is the third. The next period is 28 - 23 = 5 days away.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("5天", text(home, R.id.next_menstrual_days));
		assertEquals("安全期", text(home, R.id.today_state));
		assertEquals("第3天", text(home, R.id.state_days));
		// Tapping the conception tile opens the detail screen with its tip and image.
		home.findViewById(R.id.shouyun).performClick();
		ZhiShuActivity screen = follow(home, ZhiShuActivity.class);
		assertEquals("22", ((HomeCalculate) screen.getIntent().getSerializableExtra("time")).getId());
		assertEquals(R.drawable.shouyun7, resourceOf(((ImageView) screen.findViewById(R.id.image)).getDrawable()));
	}

	@Test
	public void homeShowsNoRecordBeforeTheLatestPeriod() {
		// A period starting in two days leaves today before any record. The state reads as no
		// record, and the tip tile is blank and cannot be clicked.
		recordPeriod(day(2), 5);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("无记录", text(home, R.id.today_state));
		assertEquals("", text(home, R.id.jianfei_title));
		assertFalse(home.findViewById(R.id.jianfei).isClickable());
	}

	private int feature(BiologicalCycle bc, Calendar start, int offset) {
		// Offset 0 is the start day itself.
		Calendar cal = (Calendar) start.clone();
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return bc.getFeature(cal);
	}

	@Test
	public void featureFollowsTheCycleFromTheLatestPeriod() {
		setCycle(28, 6);
		// The cycle under test stays away from today, which has features of its own.
		Calendar start = day(0).get(Calendar.DAY_OF_YEAR) > 100 ? day(-70) : day(5);
		recordPeriod(day(-100), 4);
		recordPeriod(start, 5);
		BiologicalCycle bc = new BiologicalCycle(RuntimeEnvironment.getApplication());
		// The recorded five-day period covers offsets 0 to 4. Offset 6 is safe, the window runs
		// from 7 to 20 with the ovulation day at 14, and 21 is safe again.
		assertEquals(BiologicalCycle.biological_feature_menstrual, feature(bc, start, 4));
		assertEquals(BiologicalCycle.biological_feature_safe, feature(bc, start, 6));
		assertEquals(BiologicalCycle.biological_feature_ovulating, feature(bc, start, 7));
		assertEquals(BiologicalCycle.biological_feature_ovulateDay, feature(bc, start, 14));
		assertEquals(BiologicalCycle.biological_feature_ovulating, feature(bc, start, 20));
		assertEquals(BiologicalCycle.biological_feature_safe, feature(bc, start, 21));
		// The next cycle's period takes the configured 6 days, not the recorded 5.
		assertEquals(BiologicalCycle.biological_feature_menstrual, feature(bc, start, 28 + 5));
		assertEquals(BiologicalCycle.biological_feature_safe, feature(bc, start, 28 + 6));
		// Before the latest period only a stored period counts as one.
		assertEquals(BiologicalCycle.biological_feature_menstrual, feature(bc, day(-100), 3));
		assertEquals(BiologicalCycle.biological_feature_ovulating, feature(bc, day(-100), 4));
	}

	@Test
	public void predictedPeriodsAfterAStartLastYearTakeTheSetLength() {
		// A 30-day cycle from 20 December puts the first predicted period at offset 30. Offset 34
		// is its fifth day, which counts as menstrual only through the configured 6 days, not the
		// recorded 3.
		setCycle(30, 6);
		Calendar start = new GregorianCalendar(day(0).get(Calendar.YEAR) - 1, Calendar.DECEMBER, 20);
		recordPeriod(start, 3);
		BiologicalCycle bc = new BiologicalCycle(RuntimeEnvironment.getApplication());
		// Day 5 of the first predicted period this year, or of the next one when that day is today.
		Calendar fifth = (Calendar) start.clone();
		fifth.add(Calendar.DAY_OF_YEAR, 34);
		// Today gets feature constants of its own. If the fifth day is today, the fifth day of the
		// next predicted period, offset 64, is used instead.
		int offset = format.format(fifth.getTime()).equals(format.format(day(0).getTime())) ? 64 : 34;
		assertEquals(BiologicalCycle.biological_feature_menstrual, feature(bc, start, offset));
	}

	@Test
	public void todayGetsItsOwnFeatures() {
		setCycle(28, 5);
		Context context = RuntimeEnvironment.getApplication();
		// Each case pairs a period start, relative to today, with the today constant expected.
		// Every period lasts five days, start plus four.
		int[][] cases = { { -1, BiologicalCycle.jingqi_today }, { -8, BiologicalCycle.ovulating_today },
				{ -14, BiologicalCycle.pailuan_today }, { -25, BiologicalCycle.safe_today }, { 3, BiologicalCycle.ovulating_today } };
		for (int[] c : cases) {
			Calendar start = day(c[0]);
			Calendar end = day(c[0] + 4);
			BiologicalCycle bc = new BiologicalCycle(context, new MenstrualPeriod(start.getTime(), end.getTime()));
			// Asking about today yields the today constants rather than the biological_feature
			// ones.
			assertEquals("period starting " + c[0], c[1], bc.getFeature(Calendar.getInstance()));
		}
	}

	@Test
	public void managersMatchRecordsByDayWhateverTheTime() {
		// A diary saved at 08:00 must be found by a lookup at 23:30 on the same day.
		Calendar morning = day(-5);
		morning.set(Calendar.HOUR_OF_DAY, 8);
		diaries().save(mark(morning, 2));
		Calendar night = day(-5);
		night.set(Calendar.HOUR_OF_DAY, 23);
		night.set(Calendar.MINUTE, 30);
		assertTrue(diaries().hasRecordByDate(night));
		assertEquals(2, diaries().findRecordByDate(night).getMenstrual());
		assertFalse(diaries().hasRecordByDate(day(-4)));
		// A missing day gives false from hasRecordByDate and, from findRecordByDate, an empty
		// record with a null date rather than null.
		assertNull(diaries().findRecordByDate(day(-4)).getDate());

		// Periods are matched by their start day or end day alike, and a missing start gives an
		// empty period with a null start. getLatest returns the newest start, and get() lists the
		// older period second.
		periods().save(new MenstrualPeriod(morning.getTime(), day(-1).getTime()));
		periods().save(new MenstrualPeriod(day(-40).getTime(), day(-36).getTime()));
		assertEquals(format.format(day(-1).getTime()), format.format(periods().getByStartDate(night.getTime()).getEnd()));
		assertEquals(format.format(morning.getTime()), format.format(periods().getByEndDate(day(-1).getTime()).getStart()));
		assertNull(periods().getByStartDate(day(-4).getTime()).getStart());
		assertEquals(format.format(morning.getTime()), format.format(periods().getLatest().getStart()));
		assertEquals(format.format(day(-40).getTime()), format.format(periods().get().get(1).getStart()));
	}

	@Test(expected = SQLException.class)
	public void anInsertThatTheTableRefusesIsNotSwallowed() {
		// A raw insert naming an unknown column must raise SQLException to the caller.
		periods().save("insert into menstrual_period(no_such_column) values(?)", new Object[] { 1 });
	}
}
