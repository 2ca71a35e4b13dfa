/*
 * Represents one period as start and end Dates plus a row id, and does date arithmetic using
 * BiologicalCycle.biological_cycle_period as the cycle length. It can shift a period one cycle
 * forward or back, and walk such shifts until it reaches the period nearest the start of a month.
 * It can also clip that period to the month. From the next projected start it derives an ovulation
 * date 14 days earlier, and a window from 7 days before that date to 6 days after.
 */
package com.garderel.lijia.domain;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class MenstrualPeriod implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private Date start;
	private Date end;

	public MenstrualPeriod() {

	}

	public MenstrualPeriod(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public MenstrualPeriod(long start, long end) {
		this.start = new Date(start);
		this.end = new Date(end);
	}
	
	
	/**
	 * 算下个周期/上个周期的经期
	 *
	 * @param reverse true ? 向前
	 */
	private MenstrualPeriod calculateNextMentrualPeriod(BiologicalCycle bc, boolean reverse){
		MenstrualPeriod mp = null;

		// When both dates are null the result is null.
		if (start != null || end != null) {
			mp = new MenstrualPeriod();

			int distance_day = bc.biological_cycle_period;

			if (reverse) {
				distance_day *= -1;
			}
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(getStart());

			// add carries across year ends, so a 30-day shift from December 20 lands on January 19
			// of the next year.
			startCal.add(Calendar.DAY_OF_YEAR, distance_day);

			Calendar endCal = Calendar.getInstance();
			endCal.setTime(end);

			endCal.add(Calendar.DAY_OF_YEAR, distance_day);

			mp.setStart(startCal.getTime());
			mp.setEnd(endCal.getTime());


		}
		return mp;

	}

	/**
	 * 取上个周期的经期
	 */
	public MenstrualPeriod calculatePrevMentrualPeriod(BiologicalCycle bc) {

		return calculateNextMentrualPeriod(bc, true);

	}

	/**
	 * 取下个周期的经期
	 *
	 * @param bc : 看周期天数
	 */
	public MenstrualPeriod calculateNextMentrualPeriod(BiologicalCycle bc) {

		return calculateNextMentrualPeriod(bc, false);

	}

	/**
	 * 根据cal的年月取上一次经期,或者下一次经期
	 */
	public MenstrualPeriod calculateMenstrualPeriod(BiologicalCycle bc, Calendar cal) {
		MenstrualPeriod result = this;

		// This moves the caller's Calendar to the first of its month at midnight. Forward walking
		// keeps shifting until a period ends at or after that instant. For example, a March 1–5
		// period with a 30-day cycle and an April query stops at March 31–April 4. Both loops
		// always shift at least once.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date queryDate = cal.getTime();
		Date endDate;

		// 查询的月初在本次经期结束之后则往后推,否则往前推
		if (queryDate.getTime() >= getEnd().getTime()) {

			do {
				result = result.calculateNextMentrualPeriod(bc);
				endDate = result.getEnd();
			} while (queryDate.getTime() > endDate.getTime());
		} else {
			do {
				result = result.calculateNextMentrualPeriod(bc, true);
			} while (result.getStart().getTime() > queryDate.getTime());
		}

		return result;
	}

	/**
	 * 取 一个月 有经期的范围
	 */
	public MenstrualPeriod calculateMenstrualPeriodByMonth(BiologicalCycle bc, Calendar cal) {
		MenstrualPeriod result;

		Date monthStart;
		Date monthEnd;

		// monthStart is taken from cal as passed in, before cal is moved to the last day and then
		// reset to the first by calculateMenstrualPeriod.
		monthStart = cal.getTime();

		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

		monthEnd = cal.getTime();

		result = calculateMenstrualPeriod(bc, cal);

		// A period that began on or before monthStart gets its start raised to monthStart.
		// Otherwise an end past the month end is cut back to monthEnd.
		if (result.getStart().getTime() <= monthStart.getTime()) {
			result.setStart(monthStart);
		} else if (result.getStart().getTime() > monthStart.getTime() && result.getEnd().getTime() > monthEnd.getTime()) {
			result.setEnd(monthEnd);

		}

		return result;
	}

	/**
	 * 排卵日
	 */
	public Date getOvulateDate(BiologicalCycle bc, MenstrualPeriod mp) {
		Calendar cal = Calendar.getInstance();

		MenstrualPeriod nextMp = mp.calculateNextMentrualPeriod(bc);

		cal.setTime(nextMp.getStart());

		// 下次经期开始前14天
		int day = cal.get(Calendar.DAY_OF_YEAR) - 14;

		cal.set(Calendar.DAY_OF_YEAR, day);

		return cal.getTime();
	}
	/**
	 * 排卵日前7天到后6天
	 *
	 * @param ovulateDate : 排卵日期
	 */
	public MenstrualPeriod getDangerousDay(Date ovulateDate){
		MenstrualPeriod mp=new MenstrualPeriod();

		Calendar cal=Calendar.getInstance();
		cal.setTime(ovulateDate);

		int day=cal.get(Calendar.DAY_OF_YEAR);

		// The window runs from 7 days before the ovulation date to 13 days after that start.
		// Ovulation on day 100 gives days 93 to 106.
		day-=7;
		cal.set(Calendar.DAY_OF_YEAR,day);


		mp.setStart(cal.getTime());

		// Added, not set: the start may have moved the calendar back into the previous year.
		cal.add(Calendar.DAY_OF_YEAR,13);

		mp.setEnd(cal.getTime());

		return mp;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	@Override
	public String toString() {
		return "MenstrualPeriod [start=" + start.toLocaleString() + ", end="
				+ end.toLocaleString() + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
