/*
 * Collects a menstrual period's start and end dates, its length in days and the cycle length,
 * checks them and stores them. Tapping either date field opens a date picker, and onDateSet writes
 * the chosen date as yyyy-MM-dd. From the two dates it then either fills in a default end date or
 * recomputes the length. The startOrEnd and flag fields are set by the field listeners before the
 * picker opens, and they tell onCreateDialog and onDateSet which field is being edited. save
 * validates the fields in order and keeps both lengths in the "setting" preferences, then in one
 * transaction saves the period and marks the start and end days in the diary records before
 * opening NicedayActivity.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AddMenstrualRecordActivity extends Activity implements DatePickerDialog.OnDateSetListener {
	
	private Button save;
	private EditText cycle;
	private EditText menstruation_days;
	private EditText startTime;
	private EditText endTime;
	private MenstrualPeriod period = null;
	private MenstrualManager manage = null;
	private RecordManager rManager = null;
	private SharedPreferences sp;
	/**
	 * Set to 1 while the start date is being picked and 0 for the end date; onCreateDialog reads
	 * it to seed the picker, and the same value is the dialog id passed to showDialog.
	 */
	int startOrEnd = 1;
	/**
	 * False when the picker was opened from the start field and true when it was opened from the
	 * end field; onDateSet uses it to decide which field receives the chosen date.
	 */
	boolean flag = true;
	private Calendar cal;
	
	/**
	 * The last date shown or chosen; mMonth holds a 0-based month when showTimeDialog seeds it,
	 * but a 1-based month after onDateSet.
	 */
	private int  mYear = 2012, mMonth = 0, mDay = 1;
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_add_menstrual_record);
		MobclickAgent.onError(this);
		save = (Button)findViewById(R.id.save);
		cycle = (EditText)findViewById(R.id.cycle);
		// The keyboard action in the cycle field moves focus on to the days field instead of
		// running the default action.
		cycle.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				menstruation_days.requestFocus();
				return true;
			}
		});
		menstruation_days = (EditText)findViewById(R.id.menstruation_days);
		menstruation_days.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The keyboard action in the days field hides the keyboard, drops focus and
				// submits the form, as the save button does.
				InputMethodManager imm = (InputMethodManager)AddMenstrualRecordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				menstruation_days.clearFocus();
				AddMenstrualRecordActivity.this.save();
				return true;
			}
		});
		startTime = (EditText)findViewById(R.id.startTime);
		// TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
		// picker.
		startTime.setInputType(InputType.TYPE_NULL);
		startTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				startOrEnd = 1;
				AddMenstrualRecordActivity.this.showDialog(1);
				flag = false;
			}
		});
		endTime = (EditText)findViewById(R.id.endTime);
		endTime.setInputType(InputType.TYPE_NULL);
		// Both a touch and a click open the picker; the touch listener returns false so that the
		// click is still delivered to the field.
		endTime.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				startOrEnd = 0;
				AddMenstrualRecordActivity.this.showDialog(0);
				flag = true;
				return false;
			}
		});
		startTime.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				startOrEnd = 1;
				showDialog(1);
				flag = false;
				return false;
			}
		}); 
		endTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startOrEnd = 0;
				AddMenstrualRecordActivity.this.showDialog(0);
				flag = true;
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AddMenstrualRecordActivity.this.save();
			}
			});
		
		}
	
	/**
	 * DatePicker reports a 0-based month, so it is shifted by one, and both month and day are
	 * zero-padded to two digits: 2012, 0, 7 becomes 2012-01-07. This fixed layout lets the
	 * substring parsing below read the year, month and day at offsets 0, 5 and 8.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String mm ;
		String dd ;
		mYear = year;
		if(monthOfYear < 9) {
			mMonth = monthOfYear + 1;
			mm = "0" + mMonth;
		}
		else{
			mMonth = monthOfYear + 1;
			mm = String.valueOf(mMonth);
		}
		if(dayOfMonth <=9){
			mDay = dayOfMonth;
			dd = "0" + mDay;
		}
		else{
			mDay = dayOfMonth;
		dd = String.valueOf(mDay);
		}
		mDay = dayOfMonth;
		if(flag == false) {
			startTime.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
			if(endTime.getText().toString() == null || "".equals(endTime.getText().toString()))
			{
				// No end date yet: default to five days after the start
				Calendar calendar = Calendar.getInstance();
				// Calendar is lenient by default, so a day past the month's end rolls over into
				// the next month: a start of 2012-01-30 plus 4 gives 2012-02-03.
				calendar.set(mYear, Integer.parseInt(mm) - 1, Integer.parseInt(dd) + 4);
				String end_mm,end_dd;
				if((calendar.get(Calendar.MONTH) +1) <= 9){
					end_mm = "0" + (calendar.get(Calendar.MONTH) +1);
				}
				else {
					end_mm = (calendar.get(Calendar.MONTH) + 1)  + "";
				}
				if((calendar.get(Calendar.DAY_OF_MONTH)) <= 9){
					end_dd = "0" + (calendar.get(Calendar.DAY_OF_MONTH));
				}
				else {
					end_dd = calendar.get(Calendar.DAY_OF_MONTH) + "";
				}
				endTime.setText((calendar.get(Calendar.YEAR)) + "-" + end_mm + "-"
									+ end_dd);
			}
			else {
				// An end date is already set, so only the day count is recomputed from the two
				// fields.
				Calendar cal = Calendar.getInstance();
				Calendar cal1 = Calendar.getInstance();
				String start_time = startTime.getText().toString();
				cal.set(Integer.parseInt(start_time.substring(0,4)), Integer.parseInt(start_time.substring(5, 7)) - 1,
						Integer.parseInt(start_time.substring(8, 10)));
				String end_time = endTime.getText().toString();
			    cal1.set(Integer.parseInt(end_time.substring(0,4)), Integer.parseInt(end_time.substring(5, 7)) - 1,
						Integer.parseInt(end_time.substring(8, 10)));
			    // Length counts both ends, in whole days, so it holds across the year's end too. A start
			    // of 03-05 and an end of 03-09 give 4 + 1 = 5 days.
			    menstruation_days.setText("" + (Math.round((cal1.getTimeInMillis() - cal.getTimeInMillis()) / (24 * 60 * 60 * 1000.0)) + 1));
			}
			
			
		}
		else {
			// End date chosen: the count is recomputed by reading the start field in the same
			// yyyy-MM-dd layout.
			endTime.setText(String.valueOf(mYear) + "-" + mm + "-" + dd);
			Calendar cal = Calendar.getInstance();
			Calendar cal1 = Calendar.getInstance();
			String start_time = startTime.getText().toString();
			cal.set(Integer.parseInt(start_time.substring(0,4)), Integer.parseInt(start_time.substring(5, 7)) - 1,
					Integer.parseInt(start_time.substring(8, 10)));
			String end_time = endTime.getText().toString();
		    cal1.set(Integer.parseInt(end_time.substring(0,4)), Integer.parseInt(end_time.substring(5, 7)) - 1,
					Integer.parseInt(end_time.substring(8, 10)));
		    // Rounding the millisecond difference absorbs an hour's shift across a daylight-saving
		    // change before the inclusive +1 is added.
		    menstruation_days.setText("" + (Math.round((cal1.getTimeInMillis() - cal.getTimeInMillis()) / (24 * 60 * 60 * 1000.0)) + 1));
		}
		
	} 
	@Override
	protected Dialog onCreateDialog(int id ) {
		// Activity.showDialog calls this only the first time an id is shown and reuses that dialog
		// afterwards; startOrEnd picks which field's text seeds it.
		return  (startOrEnd == 1)?showTimeDialog(startTime.getText().toString()):showTimeDialog(endTime.getText().toString() );
	}
	/**
	 * An empty text seeds the picker with today. Otherwise the yyyy-MM-dd text is split on '-' and
	 * its 1-based month turned back into the 0-based month the picker expects: 2012-03-05 gives
	 * 2012, 2, 5.
	 */
	public DatePickerDialog showTimeDialog(String time) {
		if("".equals(time) || time == null) {
			cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		}
		else {
			String[] str = time.split("-");
			mYear = Integer.parseInt(str[0]);
			mMonth = Integer.parseInt(str[1]) - 1;
			mDay = Integer.parseInt(str[2]);
		}
			return new DatePickerDialog(this,
					this,
					mYear, mMonth, mDay);
			} 
	/**
	 * Back asks for confirmation, and a yes clears StartActivity.isStart and closes the screen.
	 * Returning true consumes the key, so the activity stays open while the dialog is up.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定退出例假管理记录吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					StartActivity.isStart = false; 
					AddMenstrualRecordActivity.this.finish();
				}
			})
			.setNegativeButton("取消", null)
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
/**
 * Checks run in order, and the first failure shows a toast near the top and returns without
 * saving. A start date is required and may not lie in the future, and the end may not come before
 * it. The day count must be 1 to 60, and the cycle must be 15 to 70 and longer than the day count.
 */
private void save() {
	if (startTime.getText().toString() == null || "".equals(startTime.getText().toString())) {
			Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
					"为了给您提供更准确的服务，请至少输入月经开始时间",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
	}
	period = new MenstrualPeriod();
	String[] starttimes = startTime.getText().toString().split("-");
	String[] endTimes = endTime.getText().toString().split("-");
	Calendar cal = Calendar.getInstance();
	Calendar cal1 = Calendar.getInstance();
	cal.set(Integer.parseInt(starttimes[0]), Integer.parseInt(starttimes[1])-1, Integer.parseInt(starttimes[2]));
	cal1.set(Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1])-1, Integer.parseInt(endTimes[2]));
	// cal was built just before the fresh instance it is compared with, so a start date of today
	// carries an earlier time of day and passes.
	if (cal.getTime().getTime() > Calendar.getInstance().getTimeInMillis()) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"请您输入正确的经期开始时间",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
	if (cal.getTime().getTime() > cal1.getTime().getTime()) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"结束时间不能早于开始时间",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return ;
	}
	period.setStart(cal.getTime());
	if (menstruation_days.getText().toString() == null || "".equals(menstruation_days.getText().toString())) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"请输入行经天数",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
	if(Integer.parseInt(menstruation_days.getText().toString()) >60  || Integer.parseInt(menstruation_days.getText().toString())<1) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"请输入正确的行经天数",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
		period.setEnd(cal1.getTime());
	if (cycle.getText().toString() == null || "".equals(cycle.getText().toString())) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"请输入月经周期天数",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
	if (Integer.parseInt(cycle.getText().toString()) < 15 || 
			Integer.parseInt(cycle.getText().toString()) > 70) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"请输入正确周期天数",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
	// Equal values are rejected too: a 5-day period needs a cycle of at least 6.
	if (Integer.parseInt(cycle.getText().toString()) <= Integer.parseInt(menstruation_days.getText().toString())) {
		Toast toast = Toast.makeText(AddMenstrualRecordActivity.this,
				"周期天数不能少于经期天数的哦！！",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
		toast.show();
		return;
	}
	DatabaseProxy proxy = DatabaseProxy.writableDatabaseProxy;
	manage = new MenstrualManager(proxy);
	rManager = new RecordManager(proxy);
	
	// Both lengths are kept in the private "setting" preferences and committed before the database
	// writes start.
	sp = getSharedPreferences("setting", MODE_PRIVATE);
	sp.edit().putInt ("cycle_days", Integer.parseInt(cycle.getText().toString())) 
			 .putInt("menstrual_days", Integer.parseInt(menstruation_days.getText().toString())) 
			 .commit(); 
	// The period and its diary marks are written in one session. setTransactionSuccessful is
	// reached only if every write above returns normally, and endSession runs in either case.
	proxy.beginTransactionSession(); 
	try {
		manage.save(period);  
		// A day that already has a diary keeps it, with only its mark changed.
		RecordDiary diary1 = rManager.hasRecordByDate(cal) ? rManager.findRecordByDate(cal) : new RecordDiary();
		RecordDiary diary2 = rManager.hasRecordByDate(cal1) ? rManager.findRecordByDate(cal1) : new RecordDiary();
		// A one-day period marks its single diary with 4; otherwise the start day gets 2 and the
		// end day 3.
		if (period.getStart().getTime() == period.getEnd().getTime()) {
			diary1.setMenstrual(4);
			diary1.setDate(period.getStart());
			if(rManager.hasRecordByDate(cal)) {
				rManager.update(diary1);
			}
			else {
				rManager.save(diary1);
			}
		}
		else {
		diary1.setDate(period.getStart());
		diary1.setMenstrual(2);
		diary2.setDate(period.getEnd());
		diary2.setMenstrual(3);
		Calendar cal_diary1 = Calendar.getInstance();
		Calendar cal_diary2 = Calendar.getInstance();
		cal_diary1.setTime(diary1.getDate());
		cal_diary2.setTime(diary2.getDate());
		// The existing record's id is copied in so that update targets that row; a date with no
		// record gets a fresh diary saved instead.
		if(rManager.hasRecordByDate(cal_diary1)) {
			diary1.setId(rManager.findRecordByDate(cal_diary1).getId());
			rManager.update(diary1);
		}
		else {
			rManager.save(diary1);
		}
		if(rManager.hasRecordByDate(cal_diary2)) {
			diary2.setId(rManager.findRecordByDate(cal_diary2).getId());
			rManager.update(diary2);
		}
		else {
			rManager.save(diary2);
		}
	  }
		proxy.setTransactionSuccessful();  
	} finally {  
	    proxy.endSession();   
	}
	// Once saved, NicedayActivity opens and this screen finishes, so Back does not return here.
	Intent intent = new Intent(AddMenstrualRecordActivity.this,NicedayActivity.class);
	AddMenstrualRecordActivity.this.startActivity(intent);
	AddMenstrualRecordActivity.this.finish();
	}
}
