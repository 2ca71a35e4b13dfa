package com.garderel.lijia.util;

import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.MenstrualPeriod;

import java.util.Calendar;
import java.util.Date;

/**
 * Conception window for a wished gender, after the folk odd-even rule (单双法): when the
 * mother's lunar age at conception and the lunar month of conception are both odd or both even,
 * the baby is said to be a boy; when one is odd and the other even, a girl.
 */
public class PregnancyPlan {

	/**
	 * Walks the cycles forward from mp and returns the fertile window of the first coming
	 * ovulation whose lunar month gives the gender ("男" or "女") for a mother of this lunar age
	 * today.
	 */
	public MenstrualPeriod getResult(int age, String gender, MenstrualPeriod mp, BiologicalCycle bc) {
		Calendar today = Calendar.getInstance();
		int lunarYear = new Lunar(today).getYear();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		boolean boy = "男".equals(gender);
		MenstrualPeriod period = mp;
		while (true) {
			Date ovulate = period.getOvulateDate(bc, period);
			if (!ovulate.before(today.getTime())) {
				Calendar conception = Calendar.getInstance();
				conception.setTime(ovulate);
				Lunar lunar = new Lunar(conception);
				// The lunar age grows by one at each lunar new year.
				int conceptionAge = age + lunar.getYear() - lunarYear;
				if (((conceptionAge + lunar.getMonth()) % 2 == 0) == boy) {
					return period.getDangerousDay(ovulate);
				}
			}
			period = period.calculateNextMentrualPeriod(bc);
		}
	}
}
