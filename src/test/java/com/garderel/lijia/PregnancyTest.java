/*
 * Checks the pregnancy planner: the gender-window calculation and its input checks, the path from
 * a constellation sign to a conception window, and the date rules beneath them. Those rules cover
 * the fertile window around an ovulation, lunar years and months, and the odd-even gender rule.
 * Expectations are worked out again with Lunar and plain Calendar arithmetic, taking a window's
 * start plus seven days as its ovulation and 28 days as the cycle given to setCycle. Birth years
 * are written relative to the current lunar year, so the checks hold in any year.
 */
package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.util.Lunar;
import com.garderel.lijia.util.PregnancyPlan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pregnancy plan, the constellation baby, and the lunar and gender rules. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyTest {
	/**
	 * Milliseconds in one day, used to turn a window's span into days.
	 */
	private static final long one_day = 24L * 60 * 60 * 1000;

	/**
	 * Calendar.add carries over month and year ends, so dates near New Year come out right.
	 */
	private Date plusDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int lunarYearNow() {
		return new Lunar(Calendar.getInstance()).getYear();
	}

	private void calculate(PregnancyPlanActivity plan, String birthYear) {
		((EditText) plan.findViewById(R.id.birth_year)).setText(birthYear);
		plan.findViewById(R.id.calculator).performClick();
	}

	/** The odd-even rule: lunar age at conception plus lunar month of conception even means a boy. */
	private boolean boyBy(int ageNow, Date ovulation) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(ovulation);
		Lunar lunar = new Lunar(cal);
		// The lunar years between now and the ovulation are added to the current age, then the
		// lunar month. For example, age 30 with an ovulation in lunar month 3 of the current lunar
		// year gives 33, which is odd, so a girl.
		return (ageNow + lunar.getYear() - lunarYearNow() + lunar.getMonth()) % 2 == 0;
	}

	@Test
	public void boyChosenGivesAComingWindowOnTheResultScreen() {
		setCycle(28, 5);
		recordPeriod(day(-10), 5);
		PregnancyPlanActivity plan = Robolectric.buildActivity(PregnancyPlanActivity.class).setup().get();
		// Clicking boy_girl asks for a boy; the birth year is 29 lunar years back.
		plan.findViewById(R.id.boy_girl).performClick();
		calculate(plan, "" + (lunarYearNow() - 29));
		Intent intent = started(plan, CalculatePregnancytime.class);
		assertEquals("男", intent.getStringExtra("gender"));
		Date start = new Date(intent.getLongExtra("start", 0));
		Date end = new Date(intent.getLongExtra("end", 0));
		// The window spans 13 days, 14 counting both ends. Dividing by a day in double and
		// rounding absorbs a daylight-saving hour inside the span.
		assertEquals(13, Math.round((end.getTime() - start.getTime()) / (double) one_day));
		// Start plus seven is the ovulation, which must not lie in the past.
		assertFalse(plusDays(start, 7).before(day(0).getTime()));

		CalculatePregnancytime result = Robolectric.buildActivity(CalculatePregnancytime.class, intent).setup().get();
		assertEquals(R.drawable.pregnancy_boy, resourceOf(((ImageView) result.findViewById(R.id.pic_result)).getDrawable()));
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		// The result screen shows the boy picture and both ends of the window in this date
		// pattern, joined by a tilde.
		assertEquals(format.format(start) + "~" + format.format(end), text(result, R.id.time_result));
	}

	@Test
	public void refusesNoPeriodNoYearAndAnAgeOutside18To45() {
		PregnancyPlanActivity plan = Robolectric.buildActivity(PregnancyPlanActivity.class).setup().get();
		// The checks come in order: no recorded period, then an empty year, then a year out of
		// range, each with its own toast.
		calculate(plan, "1990");
		assertEquals("您还没有输入您的月经情况", ShadowToast.getTextOfLatestToast());
		recordPeriod(day(-10), 5);
		calculate(plan, "");
		assertEquals("请输入孕妇出生年份", ShadowToast.getTextOfLatestToast());
		// By these bounds the age counts the current lunar year as one. A birth 16 years back is
		// 17, too young; 45 back is 46, too old; 17 back is 18, the youngest accepted. An
		// eleven-digit year is refused with the same toast.
		calculate(plan, "" + (lunarYearNow() - 16));
		assertEquals("请输入正确的出生年份", ShadowToast.getTextOfLatestToast());
		calculate(plan, "" + (lunarYearNow() - 45));
		assertEquals("请输入正确的出生年份", ShadowToast.getTextOfLatestToast());
		calculate(plan, "99999999999");
		assertEquals("请输入正确的出生年份", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(plan).getNextStartedActivity());
		calculate(plan, "" + (lunarYearNow() - 17));
		// Without the boy choice clicked, the request carries the girl gender.
		assertEquals("女", started(plan, CalculatePregnancytime.class).getStringExtra("gender"));
	}

	/** Opens a sign from the pregnancy plan's grid and asks when to conceive for it. */
	private BirthConstellationBabyActivity conceiveFor(int position, String name) {
		// Clicking the pregnancy option shows the twelve-sign grid. The adapter's view for the
		// position is clicked directly and must carry the expected name.
		PregnancyPlanActivity plan = Robolectric.buildActivity(PregnancyPlanActivity.class).setup().get();
		plan.findViewById(R.id.pregnancy).performClick();
		GridView grid = (GridView) plan.findViewById(R.id.constellation);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(12, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(name, ((TextView) cell.findViewById(R.id.constellation_name)).getText().toString());
		cell.performClick();
		ConstellationNatureActivity nature = follow(plan, ConstellationNatureActivity.class);
		assertEquals(name + "宝宝", text(nature, R.id.name));
		nature.findViewById(R.id.birthBaby).performClick();
		BirthConstellationBabyActivity baby = follow(nature, BirthConstellationBabyActivity.class);
		assertEquals(name + "宝宝", text(baby, R.id.contellation_baby));
		return baby;
	}

	/** Month * 100 + day of the birth 266 days after the ovulation. */
	private int birthDay(Calendar ovulation) {
		// For example, an ovulation on 1 June plus 266 days is 22 February, giving 222.
		Calendar birth = (Calendar) ovulation.clone();
		birth.add(Calendar.DAY_OF_YEAR, 266);
		return (birth.get(Calendar.MONTH) + 1) * 100 + birth.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void signGivesTheFirstComingWindowWhoseBirthFallsInIt() throws Exception {
		setCycle(28, 5);
		recordPeriod(day(-10), 5);
		String[] names = { "白羊座", "摩羯座" };
		// Ranges are month * 100 + day. The second one, 1222 to 119, crosses the year end, so its
		// membership test is an or of its two bounds.
		int[][] ranges = { { 321, 419 }, { 1222, 119 } };
		int[] positions = { 0, 9 };
		for (int i = 0; i < names.length; i++) {
			BirthConstellationBabyActivity baby = conceiveFor(positions[i], names[i]);
			String window = text(baby, R.id.conception_time);
			// The window's start plus seven days is its ovulation.
			Calendar ovulation = Calendar.getInstance();
			ovulation.setTime(new SimpleDateFormat("yyyy年MM月dd日").parse(window.split("~")[0]));
			ovulation.add(Calendar.DAY_OF_YEAR, 7);
			int birth = birthDay(ovulation);
			boolean wraps = ranges[i][0] > ranges[i][1];
			assertTrue(names[i] + " " + birth, wraps ? birth >= ranges[i][0] || birth <= ranges[i][1]
					: birth >= ranges[i][0] && birth <= ranges[i][1]);
			assertFalse(ovulation.before(day(0)));
			// One 28-day cycle earlier must either be in the past or give a birth outside the
			// sign. That makes the window found the first coming one.
			Calendar earlier = (Calendar) ovulation.clone();
			earlier.add(Calendar.DAY_OF_YEAR, -28);
			int before = birthDay(earlier);
			assertTrue(earlier.before(day(0)) || (wraps ? before < ranges[i][0] && before > ranges[i][1]
					: before < ranges[i][0] || before > ranges[i][1]));
		}
	}

	@Test
	public void conceptionTimeNeedsARecordedPeriod() {
		ConstellationBabyActivity grid = Robolectric.buildActivity(ConstellationBabyActivity.class).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.constellation);
		// Position 4 of the standalone sign grid. With no period stored, asking for a conception
		// time gives a toast and opens nothing.
		view.getAdapter().getView(4, null, view).performClick();
		ConstellationNatureActivity nature = follow(grid, ConstellationNatureActivity.class);
		assertEquals("狮子座(7月23日~8月22日)", text(nature, R.id.name_time));
		nature.findViewById(R.id.birthBaby).performClick();
		assertEquals("您还没有输入您的月经情况", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nature).getNextStartedActivity());
	}

	@Test
	public void fertileWindowOfAnOvulationEarlyInJanuaryStartsInDecember() {
		// The window runs from seven days before the ovulation to six days after. So 3 January
		// 2027 gives 27 December 2026 to 9 January 2027, checking the move back into the previous
		// year.
		MenstrualPeriod window = new MenstrualPeriod().getDangerousDay(new GregorianCalendar(2027, Calendar.JANUARY, 3).getTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("2026-12-27", format.format(window.getStart()));
		assertEquals("2027-01-09", format.format(window.getEnd()));
	}

	@Test
	public void lunarYearTurnsAtTheLunarNewYear() {
		// Lunar year 2024 began on 10 February 2024, so the day before still counts as 2023 and
		// that day is month 1. On 31 December 2023 the lunar month is 11.
		assertEquals(2023, new Lunar(new GregorianCalendar(2024, Calendar.FEBRUARY, 9)).getYear());
		assertEquals(2024, new Lunar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).getYear());
		assertEquals(1, new Lunar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).getMonth());
		assertEquals(11, new Lunar(new GregorianCalendar(2023, Calendar.DECEMBER, 31)).getMonth());
	}

	@Test
	public void planPicksTheFirstComingOvulationThatGivesTheGender() {
		setCycle(28, 5);
		MenstrualPeriod latest = new MenstrualPeriod(day(-10).getTime(), day(-6).getTime());
		// The cycle is built from an explicit latest period, days -10 to -6, so nothing needs
		// storing.
		BiologicalCycle bc = new BiologicalCycle(RuntimeEnvironment.getApplication(), latest);
		for (String gender : new String[] { "男", "女" }) {
			MenstrualPeriod window = new PregnancyPlan().getResult(30, gender, latest, bc);
			Date ovulation = plusDays(window.getStart(), 7);
			assertFalse(ovulation.before(day(0).getTime()));
			// The ovulation found must give the requested gender by the odd-even rule.
			assertEquals(gender, "男".equals(gender), boyBy(30, ovulation));
			// Stepping back 28 days at a time while not yet in the past, every earlier ovulation
			// must give the other gender. That proves the plan took the first ovulation that fits.
			for (Date earlier = plusDays(ovulation, -28); !earlier.before(day(0).getTime()); earlier = plusDays(earlier, -28)) {
				assertNotEquals(gender, "男".equals(gender), boyBy(30, earlier));
			}
		}
	}
}
