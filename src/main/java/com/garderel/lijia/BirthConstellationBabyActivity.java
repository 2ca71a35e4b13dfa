/*
 * Shows the conception window for a baby of the sign passed in the intent, as a 年月日 date range,
 * and reports resume and pause to MobclickAgent. getConceptionWindow starts at the latest stored
 * period from MenstrualManager and steps forward one cycle at a time with BiologicalCycle. For
 * each ovulation day that has not passed, it adds 266 days to get a birth day. The birth day
 * becomes a month-day number, which is compared with the sign's start and end numbers from
 * monthDay.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.Constellation;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * When to conceive for a baby of the sign handed over as "constellation1": the first coming
 * fertile window whose ovulation day plus 266 days falls within the sign's dates.
 */
public class BirthConstellationBabyActivity extends Activity {
	/**
	 * Days from ovulation to birth, added as calendar days, so the month and year roll over as
	 * needed.
	 */
	private static final int days_to_birth = 266;
	private Button back;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.third_birth_constellation_baby);
		Constellation constellation = (Constellation) getIntent().getExtras().get("constellation1");
		((TextView) findViewById(R.id.contellation_baby)).setText(constellation.getName() + "宝宝");
		// Start and end of the window are whatever getDangerousDay builds around the matching
		// ovulation day.
		MenstrualPeriod window = getConceptionWindow(constellation);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		((TextView) findViewById(R.id.conception_time)).setText(format.format(window.getStart()) + "~"
				+ format.format(window.getEnd()));
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back.setBackgroundResource(R.drawable.back_focus);
				finish();
			}
		});
	}

	/**
	 * Walks the cycles forward from the latest period, skipping those whose ovulation day has passed.
	 */
	private MenstrualPeriod getConceptionWindow(Constellation constellation) {
		BiologicalCycle bc = new BiologicalCycle(getApplicationContext());
		MenstrualPeriod mp = new MenstrualManager(DatabaseProxy.readableDatabaseProxy).getLatest();
		int from = monthDay(constellation.getStartTime());
		int to = monthDay(constellation.getEndTime());
		Calendar today = Calendar.getInstance();
		// Cut to midnight so an ovulation falling today counts as not yet passed.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		while (true) {
			// Each period is passed both as the receiver and as the argument.
			Date ovulate = mp.getOvulateDate(bc, mp);
			if (!ovulate.before(today.getTime())) {
				Calendar birth = Calendar.getInstance();
				birth.setTime(ovulate);
				birth.add(Calendar.DAY_OF_YEAR, days_to_birth);
				// Calendar.MONTH is zero-based, hence the + 1; a birth on 10 April gives 4 * 100 +
				// 10 = 410, the same form monthDay returns.
				int md = (birth.get(Calendar.MONTH) + 1) * 100 + birth.get(Calendar.DAY_OF_MONTH);
				// A sign such as 摩羯座 runs across the new year, so its end comes before its start.
				if (from <= to ? md >= from && md <= to : md >= from || md <= to) {
					return mp.getDangerousDay(ovulate);
				}
			}
			// Moves to the following cycle when this ovulation has passed or its birth day falls
			// outside the sign.
			mp = mp.calculateNextMentrualPeriod(bc);
		}
	}

	/**
	 * "3月21日" gives 321.
	 */
	private static int monthDay(String date) {
		// Splitting on runs of non-digits turns "3月21日" into ["3", "21"]; any further parts are
		// ignored, and a leading non-digit would give an empty first part and a
		// NumberFormatException.
		String[] parts = date.split("\\D+");
		return Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1]);
	}
}
