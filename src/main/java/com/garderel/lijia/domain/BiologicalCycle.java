/*
 * Classifies a calendar day as menstrual, ovulating, ovulation day or safe, and gives a separate
 * "today" code when that day is the current date. Period and cycle lengths come from the "setting"
 * preferences, defaulting to 5 and 30 days. The latest period is either passed in or loaded
 * through a MenstrualManager on the static readable proxy. getFeature checks days before the
 * latest start against each stored period, and projects later days forward from that start by the
 * cycle length. getFeature1 uses the ovulation date and window computed by MenstrualPeriod, and
 * getDesc turns a feature code into a label.
 */
package com.garderel.lijia.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.manager.MenstrualManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BiologicalCycle implements Serializable {
	/**
	 * Codes 0–3 name the kind of day, and codes 4–7 are their "today" forms. getDesc labels only
	 * 0, 2 and 3; every other code, including the today codes, gets the default label.
	 */
	public static final int biological_feature_menstrual = 0;
	public static final int biological_feature_safe = 1;
	public static final int biological_feature_ovulating = 2;
	public static final int biological_feature_ovulateDay = 3;
	public static final int ovulating_today = 4;
	public static final int jingqi_today = 5;
	public static final int pailuan_today = 6;
	public static final int safe_today = 7;
	/**
	 * With a 30-day cycle these give an ovulating window for num in [30-21, 30-21+14) = [9, 23),
	 * and an ovulation day at num 30-14 = 16.
	 */
	private static final int ovulating_day = -21;
	private static final int ovulating_period = 14;
	public int menstrual_period = 5;
	public int biological_cycle_period = 30;

	private SharedPreferences sp;
	private MenstrualPeriod menstrualPeriod;
	private static final long serialVersionUID = 1L;
	
    /**
     * Field initializers run before either constructor body, so DatabaseProxy.init must already
     * have set readableDatabaseProxy.
     */
    DatabaseProxy proxy=DatabaseProxy.readableDatabaseProxy;
    private MenstrualManager manager=new MenstrualManager(proxy);
    
	public BiologicalCycle(Context context) {
		sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		menstrual_period = sp.getInt("menstrual_days", 5);
		biological_cycle_period = sp.getInt("cycle_days", 30);
		menstrualPeriod=manager.getLatest();
	}

	public BiologicalCycle(Context context, MenstrualPeriod menstrualPeriod) {
		this.menstrualPeriod = menstrualPeriod;
		sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		menstrual_period = sp.getInt("menstrual_days", 5);
		biological_cycle_period = sp.getInt("cycle_days", 30);
	}

	public int getFeature(Calendar cal) {
		int result = biological_feature_safe;
		
		Calendar menstrual_start = Calendar.getInstance();
		menstrual_start.setTime(menstrualPeriod.getStart());
		
		Calendar cal_today = Calendar.getInstance();
		// The time fields are cleared on the caller's own Calendar, so the caller sees it changed.
		// Clearing them makes the millisecond comparisons below compare whole days.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		menstrual_start.set(Calendar.HOUR_OF_DAY, 0);
		menstrual_start.set(Calendar.MINUTE, 0);
		menstrual_start.set(Calendar.SECOND, 0);
		menstrual_start.set(Calendar.MILLISECOND, 0);
		// For days before the latest period, the result stays "ovulating" (or "ovulating today").
		// It becomes menstrual only if a stored period covers the day.
		if (cal.getTime().getTime() < menstrual_start.getTime().getTime()){
			
			result = biological_feature_ovulating;
			if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
				result = ovulating_today;
			}
			// 最近一次经期之前:逐条查历史经期记录
			List<MenstrualPeriod> mps=manager.get();
			// Each stored period is tested as an inclusive [start, end] day range, and the first
			// one that covers the day returns at once.
			for(int i=0;i<mps.size();i++){
				MenstrualPeriod mp=mps.get(i);
				Calendar startCal = Calendar.getInstance();
				Calendar endCal = Calendar.getInstance();
				startCal.setTime(mp.getStart());
				endCal.setTime(mp.getEnd());
				startCal.set(Calendar.HOUR_OF_DAY, 0);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);
				
				endCal.set(Calendar.HOUR_OF_DAY, 0);
				endCal.set(Calendar.MINUTE, 0);
				endCal.set(Calendar.SECOND, 0);
				endCal.set(Calendar.MILLISECOND, 0);
				
				if(cal.getTime().getTime() >= startCal.getTime().getTime()
						&&cal.getTime().getTime() <= endCal.getTime().getTime()){
					result=biological_feature_menstrual;
					
					if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
						result = jingqi_today;
					}
					
					return result;
				}
			}
			
			
		
		} else {
			
			int distance = 0;
			// This is a whole-day count from the millisecond difference. Within the same year it
			// is replaced by the DAY_OF_YEAR difference, so start day 100 and day 112 give 12.
			distance = (int) ((cal.getTime().getTime() - menstrual_start.getTime().getTime()) / (1000 * 60 * 60 * 24));
			if (cal.get(Calendar.YEAR) == menstrual_start.get(Calendar.YEAR)) {
				distance = cal.get(Calendar.DAY_OF_YEAR) - menstrual_start.get(Calendar.DAY_OF_YEAR) ;

			} 
			Calendar menstrual_end = Calendar.getInstance();
			menstrual_end.setTime(menstrualPeriod.getEnd());
			int current_menstrual_period_base = menstrual_end.get(Calendar.DAY_OF_YEAR) - menstrual_start.get(Calendar.DAY_OF_YEAR) + 1;
			Calendar safe_start = Calendar.getInstance();
			// safe_start keeps the current time of day and counts from the latest start's own
			// year. The lenient Calendar carries a DAY_OF_YEAR past the year end into the next year.
			safe_start.set(Calendar.YEAR, menstrual_start.get(Calendar.YEAR));
			safe_start.set(Calendar.DAY_OF_YEAR, menstrual_start.get(Calendar.DAY_OF_YEAR) + biological_cycle_period);
			// safe_start never falls before the latest period's end.
			if (safe_start.getTime().getTime() < menstrual_end.getTime().getTime()) {
				safe_start.setTime(menstrual_end.getTime());
			}
			int current_menstrual_period = 0;
			// Days past safe_start use the configured period length. Other days use the actual
			// length of the latest period, counted inclusively, so days 100 to 104 give 5.
			if (cal.getTime().getTime() > safe_start.getTime().getTime()) {
				current_menstrual_period = menstrual_period;
			} else {
				menstrual_end.set(Calendar.HOUR_OF_DAY, 0);
				menstrual_end.set(Calendar.MINUTE, 0);
				menstrual_end.set(Calendar.SECOND, 0);
				menstrual_end.set(Calendar.MILLISECOND, 0);
				menstrual_start.set(Calendar.HOUR_OF_DAY, 0);
				menstrual_start.set(Calendar.MINUTE, 0);
				menstrual_start.set(Calendar.SECOND, 0);
				menstrual_start.set(Calendar.MILLISECOND, 0);

				if (menstrual_end.get(Calendar.YEAR) == menstrual_start.get(Calendar.YEAR)) {
					current_menstrual_period = menstrual_end.get(Calendar.DAY_OF_YEAR) - menstrual_start.get(Calendar.DAY_OF_YEAR) + 1;

				} else {
					current_menstrual_period = (int) ((menstrual_end.getTime().getTime() - menstrual_start.getTime().getTime()) / (1000 * 60 * 60 * 24)) + 1;
				}
			}

			// This is the position within the projected cycle. With a cycle of 30 and a period of
			// 5, distance 62 gives num 2, which is menstrual. Distance 46 gives num 16, which is
			// the ovulation day. Distance 47 gives num 17, which is ovulating.
			int num = distance % biological_cycle_period;
			// 当期经期
			if (num < current_menstrual_period) {
				result = biological_feature_menstrual;
				if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
					result = jingqi_today;
				}
				// 排卵期
			} else if (num >= (biological_cycle_period + ovulating_day) && num < biological_cycle_period + ovulating_day + ovulating_period) {
				result = biological_feature_ovulating;
				if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
					result = ovulating_today;
				}
				if (num == biological_cycle_period - ovulating_period) {
					result = biological_feature_ovulateDay;
					if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
						result = pailuan_today;
					}
				}
			} else {
				// 安全期
				if (cal.get(Calendar.YEAR) == cal_today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal_today.get(Calendar.DAY_OF_YEAR)) {
					result = safe_today;
				}
			}

		}
		
		
		return result;

	}
	
	/**
	 * The checks run in order: ovulation day, then the latest period, then the dangerous window.
	 * Date.equals needs an exact millisecond match. The strict compareTo tests leave out the
	 * boundary instants themselves.
	 */
	public int getFeature1(Calendar month_calendar) {
		int result = BiologicalCycle.biological_feature_safe;
		
		Date ovulateDate=menstrualPeriod.getOvulateDate(this, menstrualPeriod);
		MenstrualPeriod dangerousDay=menstrualPeriod.getDangerousDay(ovulateDate);
		if (month_calendar.getTime().equals(ovulateDate)) {
			result = BiologicalCycle.biological_feature_ovulateDay;
		} else if (month_calendar.getTime().compareTo(menstrualPeriod.getStart()) == 1&&month_calendar.getTime().compareTo(menstrualPeriod.getEnd()) == -1) {
			result = BiologicalCycle.biological_feature_menstrual;
		} else if (month_calendar.getTime().compareTo(dangerousDay.getStart()) == 1
				&& month_calendar.getTime().compareTo(dangerousDay.getEnd()) == -1) {
			result = BiologicalCycle.biological_feature_ovulating;
		}
		
	
		return result;
	}
	
	/**
	 * Any code other than 0, 2 or 3 keeps the default label.
	 */
	public static String getDesc(int feature){
		String desc="安全期";
		if(feature==biological_feature_menstrual){
			desc="经期";
		}else if(feature==biological_feature_ovulating){
			desc="排卵期";
		}else if(feature==biological_feature_ovulateDay){
			desc="排卵日";
		}
		return desc;
	}
	


	
}
