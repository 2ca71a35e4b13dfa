/*
 * Shows a month calendar for the menstrual cycle, colouring each day by the feature that the
 * latest recorded period's BiologicalCycle gives it and marking days that have a diary record.
 * updateCalendar loads the latest period and builds a GridCellAdapter. The adapter encodes each
 * day as a dash-separated string and decodes it in getView to draw and wire the cell. With no
 * period recorded, it opens AddMenstrualRecordActivity and finishes instead. clickYear and
 * clickMonth hold the month on screen and are shared by the arrow buttons, swipe handling, cell
 * clicks and onResume, which redraws that month.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 大姨妈日历
 * 
 */
public class MydayActivity extends Activity implements OnClickListener,
		OnGestureListener, OnTouchListener {
	public static final String INTENT_ACTION_CALENDAR_CHANGE = "update";// 日历Button更新广播常量
	private TextView currentMonth;// 显示年月
	private ImageView prevMonth;// 上一个月
	private ImageView nextMonth;// 下一个月
	private GridView calendarView;// 日历控件
	/**
	 * Built when the activity object is created, so DatabaseProxy must already be initialised by
	 * then; the adapter uses it for one record lookup per day.
	 */
	private RecordManager manage = new RecordManager(
			DatabaseProxy.readableDatabaseProxy);// 记录对象
	private Calendar _calendar;// 日历
	/**
	 * month and year are 1-based values for the current month; they are read only in onCreate to
	 * seed clickYear and clickMonth.
	 */
	private int month;// 月
	private int year;// 年
	/**
	 * The month on screen, 1 to 12, paired with clickYear; every redraw reads these two fields,
	 * and the navigation and click handlers write them.
	 */
	private int clickYear;// 点击的年份
	private int clickMonth;// 点击的月份
	private Button addRecord;
	private RelativeLayout button_parent;
	/**
	 * Built with this activity as its listener, so the gesture callbacks below (onDown, onFling
	 * and the rest) receive what onTouch feeds it.
	 */
	private GestureDetector detector = new GestureDetector(this);// 用来监听拖动控件的手势
	private RelativeLayout fling;// 拖动日历的主控件，用来监听拖动事件
	private GridCellAdapter adapter;// 表示单个Button日历布局的类
	private MenstrualManager menstrualManager;// 记录对象
	private BiologicalCycle bc;// 周期对象

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.first_myday);

		// 初始化Calendar实例，当前的日期
		_calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is 0-based, so 1 is added; everything in this class keeps months 1 to 12
		// except where arrays and Calendar.set are called.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);

		// 初始化时显示当前时间
		clickYear = year;
		clickMonth = month;
		// updateCalendar assigns calendarView, so it has to run before the touch listeners are
		// attached below. Without a recorded period it opens the add screen and finishes instead,
		// and there is no calendar to set up.
		updateCalendar(clickYear, clickMonth);
		if (bc == null)
			return;

		addRecord = (Button) findViewById(R.id.addRecord);
		button_parent = (RelativeLayout) findViewById(R.id.button_parent);
		button_parent.setTouchDelegate(new TouchDelegate(
				new Rect(100, 0, 50, 50), addRecord));
		addRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 跳转到添加记录页面
				Intent intent = new Intent(MydayActivity.this,
						AddRecordDiaryActivity.class);
				Calendar cc = Calendar.getInstance();
				Bundle bundle = new Bundle();
				RecordDiary rd = manage.findRecordByDate(cc);
				// Resets the shown month to today's, so that onResume redraws the current month
				// after the add screen closes.
				clickYear = cc.get(Calendar.YEAR);
				clickMonth = (cc.get(Calendar.MONTH) + 1);
				// -1 tells the add screen there is no record for today yet.
				int rdId = -1;
				if(rd!=null){
					rdId = rd.getId();
				}
				bundle.putInt("rdId",rdId);
				// The array has four parts (day, the "ss" placeholder in the feature slot, 1-based
				// month, year) and no record flag, unlike the five parts passed from a calendar
				// cell.
				bundle.putSerializable("day_color", (cc
						.get(Calendar.DAY_OF_MONTH)
						+ "-" + "ss" + "-"
						+ (cc.get(Calendar.MONTH) + 1) + "-"
						+ cc.get(Calendar.YEAR)).split("-"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		fling = (RelativeLayout) findViewById(R.id.fling);
		calendarView.setOnTouchListener(this);
		calendarView.setLongClickable(true);

		fling.setOnTouchListener(this);
		fling.setLongClickable(true);
	}

	/**
	 * 刷新日历
	 * 
	 * @param year
	 * @param month
	 */
	private void updateCalendar(int year, int month) {
		// 获得数据，周期信息
		menstrualManager = new MenstrualManager(
				DatabaseProxy.readableDatabaseProxy);
		// The cycle object is rebuilt from the newest period on every call, so period edits made
		// elsewhere show after onResume.
		MenstrualPeriod mp = menstrualManager.getLatest();
		if (mp != null) {
			bc = new BiologicalCycle(getApplicationContext(), mp);
		} else {
			bc = null;
		}

		if (bc != null) {
			// 前一个月
			prevMonth = (ImageView) findViewById(R.id.prevMonth);
			prevMonth.setOnClickListener(this);

			// 刷新日历控件显示日历
			currentMonth = (TextView) findViewById(R.id.currentMonth);
			currentMonth.setText(year + "年" + month + "月");

			// 后一个月
			nextMonth = (ImageView) findViewById(R.id.nextMonth);
			nextMonth.setOnClickListener(this);

			calendarView = (GridView) findViewById(R.id.calendar);
			// The constructor builds every cell string at once, including one database lookup per
			// day of the month.
			adapter = new GridCellAdapter(getApplicationContext(),
					R.id.calendar_day_gridcell, month, year, bc);
			adapter.notifyDataSetChanged();
			calendarView.setAdapter(adapter);
		} else {
			Intent intent = new Intent(this, AddMenstrualRecordActivity.class);
			startActivity(intent);
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs after onCreate too, so on first launch the grid is built twice; with no period left
		// it again opens the add screen and finishes.
		updateCalendar(clickYear, clickMonth);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 自己写的一个adapter用来填充日历表格，显示每天的日期 Inner Class
	 */
	public class GridCellAdapter extends BaseAdapter {
		private static final String tag = "GridCellAdapter";
		private final Context _context;

		/**
		 * Holds "" for blank cells, or "day-feature-month-year-flag" with a 1-based month and flag
		 * 1 when the day has a record, e.g. day 7 of month 3 with a record gives "7", the feature
		 * code, "3", the year, "1".
		 */
		private final List<String> list; // 每个日历控件显示内容
		private static final int DAY_OFFSET = 1; // 日历时间
		private final String[] weekdays = new String[] { "Sun", "Mon", "Tue",
				"Wed", "Thu", "Fri", "Sat" };// 日历周
		private final String[] months = { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };// 日历月
		/**
		 * Indexed from 0 for January; February's 28 is raised to 29 in printMonth for leap years.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };// 每月份对应天数
		private int daysInMonth;// 本月的天数
		private int currentDayOfMonth;// 当前日
		private int currentWeekDay;
		private Button gridcell;
		private ImageView record_sign;// 标签显示
		private BiologicalCycle bc;

		// 构造方法
		public GridCellAdapter(Context context, int textViewResourceId,
				int month, int year, BiologicalCycle bc) {
			_context = context;
			list = new ArrayList<String>();
			this.bc = bc;
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

			// 画当前时间月份的日历
			printMonth(month, year);
		}

		/**
		 * Takes a 0-based index and returns the 1-based month as text, e.g. 0 gives "1".
		 */
		private String getMonthAsString(int i) {
			return months[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		// 得每个日历控件显示内容
		public String getItem(int position) {
			return list.get(position);
		}

		public int getCount() {
			return list.size();
		}

		// Prints Month
		private void printMonth(int mm, int yy) {
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// mm arrives 1-based; this 0-based copy is the one used for the arrays and for
			// Calendar.set.
			int currentMonth = mm - 1;
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			// Gregorian Calendar : MINUS 1, set to FIRST OF MONTH
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

			if (currentMonth == 11) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 0;
				prevYear = yy;
				nextYear = yy + 1;
			} else if (currentMonth == 0) {
				prevMonth = 11;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = 1;
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			}

			// Compute how much to leave before the first day of the
			// month.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the blank count is derived
			// from the first day's value.
			int trailingSpaces = currentWeekDay;

			// cal is on the shown year, so February of a leap year gets 29 days.
			if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == 2)
				++daysInMonth;

			// Blank cells before the first day (weeks start on Monday)
			if (trailingSpaces == 1) {
				// Sunday (1) needs six blanks so that it lands in the last column; the next loop
				// then adds nothing, since 1 - 2 is negative.
				for (int i = 0; i < 6; i++) {
					list.add("");
				}
			}
			// Monday (2) adds no blanks, Tuesday (3) adds one, and so on up to Saturday (7), which
			// adds five.
			for (int i = 0; i < trailingSpaces - 2; i++) {
				list.add("");
			}

			// Current Month Days
			for (int i = 1; i <= daysInMonth; i++) {
				// 判断当前日期是否有记录数据
				boolean flag = false;
				// The day keeps the current time of day; only year, month and day are set before
				// the record lookup and the feature lookup.
				Calendar day = Calendar.getInstance();
				day.set(yy, currentMonth, i);
				flag = manage.hasRecordByDate(day);
				// The ovulating feature is used when there is no cycle; it draws the same rili_1
				// background as the default case.
				int biologicalFeature = BiologicalCycle.biological_feature_ovulating;
				if (bc != null) {
					biologicalFeature = bc.getFeature(day);
				}
				if (flag) {
					// The trailing 1 is the record flag that getView reads back as part 4.
					list.add(String.valueOf(i) + "-" + biologicalFeature + "-"
							+ getMonthAsString(currentMonth) + "-" + yy + "-"
							+ 1);
				} else {
					list.add(String.valueOf(i) + "-" + biologicalFeature + "-"
							+ getMonthAsString(currentMonth) + "-" + yy + "-"
							+ 0);
				}

			}

			// Blank cells after the last day
			for (int i = 0; i < list.size() % 7; i++) {
				list.add("");
			}
		}

		public long getItemId(int position) {
			return position;
		}

		// 生成一个日历控件
		public View getView(int position, View convertView, ViewGroup parent) {
			// Grid rows are reused when the platform passes one back, so only a missing view is
			// inflated.
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.one_calendar_gridcell_myday,
						parent, false);
			}

			// Blank padding cells get no text, background or listener.
			if (!list.get(position).equals("")) {
				// 加载日历控件
				gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
				// Parts: 0 day, 1 feature code, 2 month (1-based), 3 year, 4 record flag.
				final String[] day_color = list.get(position).split("-");
				String theday = day_color[0];
				String themonth = day_color[2];
				String theyear = day_color[3];
				int isRecord = Integer.parseInt(day_color[4]);
				gridcell.setText(theday);
				// 根据周期特征设置背景
				int biologicalFeature = Integer.parseInt(day_color[1]);
				// Picks the background drawable for the feature; some cases also switch the text
				// to R.color.week, and any unknown code falls back to rili_1.
				switch (biologicalFeature) {
				case BiologicalCycle.biological_feature_menstrual:
					gridcell.setBackgroundResource(R.drawable.rili_3);
					break;
				case BiologicalCycle.biological_feature_safe:
					gridcell.setBackgroundResource(R.drawable.rili_4);
					gridcell.setTextColor(_context.getResources().getColor(R.color.week));
					break;
				case BiologicalCycle.biological_feature_ovulating:
					gridcell.setBackgroundResource(R.drawable.rili_1);
					gridcell.setTextColor(_context.getResources().getColor(R.color.week));
					break;
				case BiologicalCycle.biological_feature_ovulateDay:
					gridcell.setBackgroundResource(R.drawable.rili_2);
					break;
				case BiologicalCycle.ovulating_today:
					gridcell.setBackgroundResource(R.drawable.rili_5);
					gridcell.setTextColor(_context.getResources().getColor(R.color.week));
					break;
				case BiologicalCycle.jingqi_today:
					gridcell.setBackgroundResource(R.drawable.jingqitoday);
					break;
				case BiologicalCycle.pailuan_today:
					gridcell.setBackgroundResource(R.drawable.pailuantoday);
					gridcell.setTextColor(_context.getResources().getColor(R.color.week));
					break;
				
				case BiologicalCycle.safe_today:
					gridcell.setBackgroundResource(R.drawable.safetoday);
					gridcell.setTextColor(_context.getResources().getColor(R.color.week));
					break;
				default:
					gridcell.setBackgroundResource(R.drawable.rili_1);
					break;
				}

				record_sign = (ImageView) row.findViewById(R.id.record_sign);
				// The mark is shown only when the record flag is 1.
				if (isRecord == 1)
					record_sign.setVisibility(View.VISIBLE);
				Calendar day = Calendar.getInstance();
				day.set(Integer.parseInt(theyear),
						Integer.parseInt(themonth) - 1,
						Integer.parseInt(theday));



				// The listener keeps this cell's day_color array and reads the date from it when
				// tapped.
				gridcell.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {// 日历控件点击事件，更新详细信息
						// Storing the tapped month means onResume redraws that month after the add
						// screen closes.
						clickYear = Integer.parseInt(day_color[3]);
						clickMonth = Integer.parseInt(day_color[2]);
						Calendar click_cal = Calendar.getInstance();
						click_cal.set(Integer.parseInt(day_color[3]),
								Integer.parseInt(day_color[2]) - 1,
								Integer.parseInt(day_color[0]));
						Calendar today = Calendar.getInstance();
						today.set(Calendar.HOUR_OF_DAY, 0);
						today.set(Calendar.MINUTE, 0);
						today.set(Calendar.SECOND, 0);
						// click_cal keeps the current time of day while today is cut to midnight,
						// so days up to today pass; tomorrow is refused once the clock is past
						// midnight, and later days are always refused.
						if (click_cal.getTimeInMillis() > (today
								.getTimeInMillis() + 86400000)) {
							Toast toast = Toast.makeText(MydayActivity.this,
									"日期未到，还不能添加记录", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
							toast.show();
						} else {
							((Button) view).setTextSize(25);
							// 方向1：点击跳转到添加记录页面
							Intent intent = new Intent(MydayActivity.this,
									AddRecordDiaryActivity.class);
							Bundle bundle = new Bundle();
							// Passes all five parts, so the add screen also gets the feature code
							// and record flag.
							bundle.putSerializable("day_color", day_color);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}

			return row;
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

	/**
	 * 将日历显示到指定的年月
	 * 
	 * @param month
	 * @param year
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		// Reuses the bc from the last updateCalendar; currentMonth and calendarView must have been
		// set there before this runs.
		adapter = new GridCellAdapter(getApplicationContext(),
				R.id.calendar_day_gridcell, month, year, bc);
		// Moves _calendar to the new month while keeping its day of month.
		_calendar.set(year, month - 1, _calendar.get(Calendar.DAY_OF_MONTH));
		currentMonth.setText(year + "年" + month + "月");
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	// 点击切换月份
	@Override
	public void onClick(View v) {
		// Going back from month 1 wraps to month 12 of the previous year.
		if (v == prevMonth) {
			// 往前翻
			if (clickMonth <= 1) {
				clickMonth = 12;
				clickYear--;
			} else {
				clickMonth--;
			}
			setGridCellAdapterToDate(clickMonth, clickYear);
		}
		if (v == nextMonth) {
			// 往后翻
			if (clickMonth > 11) {
				clickMonth = 1;
				clickYear++;
			} else {
				clickMonth = clickMonth + 1;
			}
			setGridCellAdapterToDate(clickMonth, clickYear);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Accepting the down event makes the detector's result true for ACTION_DOWN, so onTouch
		// keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 重写控件的onFling事件，判断是否拖动来切换月份
		if (e1.getX() - e2.getX() > 5 && Math.abs(velocityX) > 5) {
			if (clickMonth > 11) {
				clickMonth = 1;
				clickYear++;
			} else {
				clickMonth++;
			}
			setGridCellAdapterToDate(clickMonth, clickYear);
		} else if (e2.getX() - e1.getX() > 5 && Math.abs(velocityX) > 5) {
			if (clickMonth <= 1) {
				clickMonth = 12;
				clickYear--;
			} else {
				clickMonth--;
			}
			setGridCellAdapterToDate(clickMonth, clickYear);
		}
		// Returning false leaves the fling unconsumed, but the month change has already happened.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * True between a down or a forced down and the next up; onTouch uses it to turn the first
	 * unmatched move into a down.
	 */
	boolean hasDown = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 父控件可能拦截ACTION_DOWN事件，这里在首次MOVE时强制转为DOWN交给手势检测
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			hasDown = true;
		}
			break;
		case MotionEvent.ACTION_UP: {
			hasDown = false;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (!hasDown) {
				hasDown = true;
				event.setAction(MotionEvent.ACTION_DOWN);
			}
		}
			break;
		}
		// The detector's result becomes the touch listener's return value, so the grid and the
		// fling layout consume only what the detector accepts.
		return detector.onTouchEvent(event);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation instead of leaving straight away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出时
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出例假管理记录吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing isStart lets NotificationActivity relaunch
									// StartActivity later.
									StartActivity.isStart = false;
									MydayActivity.this.finish();
								}
							}).setNegativeButton("取消", null).show();
			// Returning true consumes the key, so the default back handling does not run and only
			// the dialog decides.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
