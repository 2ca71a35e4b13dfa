package com.garderel.lijia.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day. The lunar year changes at the lunar new year, not on 1 January.
 */
public class Lunar {
	/**
	 * ChineseCalendar counts its extended years from 2637 BC, so the lunar year that begins in
	 * Gregorian year y has extended year y + 2637.
	 */
	private static final int extended_year_offset = 2637;
	private ChineseCalendar chinese;

	public Lunar(Calendar cal) {
		chinese = new ChineseCalendar(cal.getTime());
	}

	public int getYear() {
		return chinese.get(ChineseCalendar.EXTENDED_YEAR) - extended_year_offset;
	}

	/**
	 * 1 to 12; a leap month has the number of the month before it.
	 */
	public int getMonth() {
		return chinese.get(ChineseCalendar.MONTH) + 1;
	}
}
