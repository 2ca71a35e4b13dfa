/*
 * Lets the user add a new menstrual period, or edit or delete an existing one, and keeps the
 * per-day diary marks in step with the period table. When the activity is launched with a
 * "menstrual_date" extra, the period starting on that date is loaded into period and the delete
 * button is shown; without extras the screen creates a new period. Each date field opens a
 * DatePickerDialog through showDialog, onCreateDialog and showTimeDialog. onDateSet then writes
 * the picked date back as yyyy-MM-dd text into the field that flag selects. save() parses those
 * texts, validates them, and writes the period through MenstrualManager and the start and end day
 * marks through RecordManager, both built on DatabaseProxy.writableDatabaseProxy.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//编辑某次生理
public class MenstrualManagerActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnTouchListener {
	private Button back;
	private Button save;
	private Button del;
	private EditText startTime;
	private EditText endTime;
	
	private MenstrualManager mManager = new MenstrualManager(DatabaseProxy.writableDatabaseProxy);
	private RecordManager rManager = new RecordManager(DatabaseProxy.writableDatabaseProxy);
	Calendar start_cal = null;
	/**
	 * Period being edited; it stays null in add mode, and save() uses that null test to choose
	 * between editing and adding.
	 */
	MenstrualPeriod period = null;
	
	/**
	 * Produces the yyyy-MM-dd text whose fixed positions save() reads back with substring(0,4),
	 * (5,7) and (8,10).
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date handed to the next DatePickerDialog, with a 0-based month; showTimeDialog overwrites
	 * all three before each dialog is built.
	 */
	private int mYear = 2012;
	private int mMonth = 00;  // 0 index based
	private int mDay = 01;
	private Calendar cal;
	
	/**
	 * When false, the next onDateSet writes into startTime; when true, into endTime.
	 */
	boolean flag = true;
	/**
	 * 1 selects the start field and 0 the end field; it is also the showDialog id, so each field
	 * gets its own dialog.
	 */
	int startOrEnd = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		setContentView(R.layout.second_menstrual_manager);
		init();
	}

	//友盟
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	//友盟
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	public void init(){
		back = (Button) findViewById(R.id.back);	
		back.setOnClickListener(this);
		
		save = (Button) findViewById(R.id.save);	
		save.setOnClickListener(this);
		
		del = (Button) findViewById(R.id.del);	
		del.setOnClickListener(this);
		
		startTime = (EditText) findViewById(R.id.startTime);	
		// TYPE_NULL keeps the soft keyboard closed, so the field changes only through the date
		// picker.
		startTime.setInputType(InputType.TYPE_NULL); 
		
		endTime = (EditText) findViewById(R.id.endTime);	
		endTime.setInputType(InputType.TYPE_NULL); 
		
		Bundle bundle = this.getIntent().getExtras();
		// No extras means add mode: the date values set here are replaced by showTimeDialog before
		// any picker uses them, and delete is hidden.
		if(bundle == null){
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR); 
			mMonth = c.get(Calendar.MONTH)+1; 
			mDay = c.get(Calendar.DAY_OF_YEAR);
			
			del.setVisibility(View.GONE);
		}else{
			// The extra is read at fixed positions, so it must be in yyyy-MM-dd form; for example,
			// 2012-03-07 gives year 2012, month index 2 and day 7.
			String time = bundle.getString("menstrual_date");
			
			start_cal = Calendar.getInstance();
			start_cal.set(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7))-1, Integer.parseInt(time.substring(8, 10)));
			
			period = mManager.getByStartDate(start_cal.getTime());
			
			startTime.setText(format.format(period.getStart()));
			endTime.setText(format.format(period.getEnd()));
			del.setVisibility(View.VISIBLE);
		}
		
		
		// With both listeners set, a tap opens the picker; onTouch returns false, so the click
		// still follows.
		startTime.setOnClickListener(this);
		startTime.setOnTouchListener(this);
		endTime.setOnClickListener(this);
		endTime.setOnTouchListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.del:
			new AlertDialog.Builder(MenstrualManagerActivity.this)
				.setTitle("提示")
				.setMessage("确定删除此条记录吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// These locals shadow the start_cal field and point at the stored
								// start and end days of period.
								Calendar start_cal = Calendar.getInstance();
								Calendar end_cal = Calendar.getInstance();
								start_cal.setTime(period.getStart());
								end_cal.setTime(period.getEnd());
								RecordDiary start_diary = rManager.findRecordByDate(start_cal);
								RecordDiary end_diary = rManager.findRecordByDate(end_cal);
								// Both days are cleared to mark 1; the end diary is written back
								// only when it carries a date.
								start_diary.setMenstrual(1);
								end_diary.setMenstrual(1);
								rManager.update(start_diary);
								if(end_diary.getDate()!=null){
									rManager.update(end_diary);
								}
								// The period row is deleted only after its day marks have been
								// cleared.
								mManager.delete(period.getId());
								// Removing the last period opens the add screen and finishes every
								// activity held in RecordListActivity.instances.
								if(mManager.get().size()==0){
									Intent intent = new Intent(MenstrualManagerActivity.this,AddMenstrualRecordActivity.class);
									startActivity(intent);
									
									for (int i = 0; i < RecordListActivity.instances.size(); i++) {
										RecordListActivity.instances.get(i).finish();
									}
								}
								finish();
							}
					})
				.setNegativeButton("取消", null).show();
			
			break;
		case R.id.save:
			save(); 
			break;

		case R.id.back:
			finish();
			break;
			
		// flag false sends the coming onDateSet to startTime; the end case below sets it true.
		case R.id.startTime:
			startOrEnd = 1;
			showDialog(startOrEnd);
			flag = false;
			break;
			
		case R.id.endTime:
			startOrEnd =0;
			showDialog(startOrEnd);
			flag = true;
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
			case R.id.startTime:
				startOrEnd = 1;
				showDialog(startOrEnd);
				flag = false;
				break;
				
			case R.id.endTime:
				startOrEnd =0;
				showDialog(startOrEnd);
				flag = true;
				break;
		}
		
		return false;
	}
	
	@Override 
	public void onDateSet(DatePicker view, int year, int monthOfYear, 
	              int dayOfMonth) { 
		String mm,dd;
		mYear = year;
		// monthOfYear is 0-based; month and day are padded to two digits, so year 2012,
		// monthOfYear 8 and day 5 give 2012-09-05.
		if(monthOfYear<9){
			mMonth = monthOfYear+1;
			mm = "0"+mMonth;
		}else{
			mMonth = monthOfYear+1;
			mm = mMonth+"";
		}
		
		if(dayOfMonth<=9){
			mDay = dayOfMonth;
			dd = "0"+mDay;
		}else{
			mDay = dayOfMonth;
			dd = mDay+"";
		}
		mDay = dayOfMonth;
		if(!flag){
			startTime.setText(mYear+"-"+mm+"-"+dd);
			// Picking a start while the end is empty fills the end as start plus 4 days.
			// Calendar's lenient set rolls an oversized day forward, so 2012-01-30 gives day 34,
			// which becomes 2012-02-03.
			if(endTime.getText().toString() == null || "".equals(endTime.getText().toString())){
				Calendar cal = Calendar.getInstance();
				cal.set(mYear, Integer.parseInt(mm)-1, Integer.parseInt(dd)+4);
				String end_mm,end_dd;
				if(cal.get(Calendar.MONTH)+1<=9){
					end_mm = "0"+(cal.get(Calendar.MONTH)+1);
				}else{
					end_mm = ""+(cal.get(Calendar.MONTH)+1);
				}
				
				if(cal.get(Calendar.DATE)<=9){
					end_dd = "0"+cal.get(Calendar.DATE);
				}else{
					end_dd = ""+cal.get(Calendar.DATE);
				}
				
				endTime.setText(cal.get(Calendar.YEAR)+"-"+end_mm+"-"+end_dd);
			}
		}else{
			endTime.setText(mYear+"-"+mm+"-"+dd);
		}
	}  
	@Override  
	protected Dialog onCreateDialog(int id) { 
	    	// The picker starts from whichever field startOrEnd names. Because showDialog caches
	    	// one managed dialog per id, this runs only the first time each of ids 1 and 0 is
	    	// shown.
	    	return startOrEnd == 1?showTimeDialog(startTime.getText().toString()):showTimeDialog(endTime.getText().toString()); 
	} 
	
	public DatePickerDialog showTimeDialog(String time) { 
		
		// The text is split on '-' and the month lowered by one, so 2012-09-05 opens at year 2012,
		// month index 8, day 5; an empty field opens at today.
		if(!"".equals(time) && time!=null){
			String[] str = time.split("-");
			mYear = Integer.parseInt(str[0]);
			mMonth = Integer.parseInt(str[1])-1;
			mDay = Integer.parseInt(str[2]);
		}else{
			cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR); 
			mMonth = cal.get(Calendar.MONTH); 
			mDay = cal.get(Calendar.DATE);
		}
		return new DatePickerDialog(this, this, 
		           mYear, mMonth, mDay); 
	
	} 
	
	public void save(){
		// Start is checked before end; each failed check only shows a toast and leaves the screen
		// open.
		if(startTime.getText().toString()==null || "".equals(startTime.getText().toString())){
			Toast toast = Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
		}else{
			if(endTime.getText().toString()==null || "".equals(endTime.getText().toString())){
				Toast toast = Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
				toast.show();
			}else{
				Calendar cal = Calendar.getInstance();
				Calendar cal1 = Calendar.getInstance();
				String start_time = startTime.getText().toString();
				// cal holds the new start and cal1 the new end.
				cal.set(Integer.parseInt(start_time.substring(0, 4)), Integer.parseInt(start_time.substring(5, 7))-1, Integer.parseInt(start_time.substring(8, 10)));
				
				String end_time = endTime.getText().toString();
				cal1.set(Integer.parseInt(end_time.substring(0, 4)), Integer.parseInt(end_time.substring(5, 7))-1, Integer.parseInt(end_time.substring(8, 10)));
				// period1 is a stored period starting on the new start and period2 one ending on
				// the new end; a match is judged by getStart() being non-null, not by the object
				// being null.
				MenstrualPeriod period1 = mManager.getByStartDate(cal.getTime());
				MenstrualPeriod period2 = mManager.getByEndDate(cal1.getTime());
				
				// A start later than the current moment is rejected.
				if(cal.getTime().getTime()>Calendar.getInstance().getTimeInMillis()){
					Toast toast = Toast.makeText(this, "请输入正确的开始时间", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
					toast.show();
				}else{
					// An end before the start is rejected; equal dates pass and make a one-day
					// period.
					if(cal.getTime().getTime()>cal1.getTime().getTime()){
						Toast toast = Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
						toast.show();
					}
					else{
						// Marks written below: 2 on a start day, 3 on an end day, 4 on a day that
						// is both, and 1 when a mark is cleared.
						if(period!=null){//修改
							// Both dates already belong to stored periods, so the screen closes
							// without writing anything.
							if(period1.getStart()!=null && period2.getStart()!=null){
								
								finish();
							}else if(period1.getStart()!=null && period2.getStart()==null){
								//保存为开始日期
								period1.setEnd(cal1.getTime());
								// The new start matches a stored period and the new end matches
								// none, so that period keeps its start and takes the new end set
								// on the line above.
								mManager.update(period1);
								Calendar end_diary_cal = Calendar.getInstance();
								// The old end day of the edited period loses its end mark: 4 falls
								// back to 2, keeping its start mark, and anything else falls to 1.
								end_diary_cal.setTime(period.getEnd());
								RecordDiary old_diary = rManager.findRecordByDate(end_diary_cal);
								if(old_diary.getDate()!=null){
									if(old_diary.getMenstrual() == 4){
										old_diary.setMenstrual(2); 
									}else{
										old_diary.setMenstrual(1); 
									}
									rManager.update(old_diary);
								}
								
								// The new end day gains an end mark: a start mark 2 becomes 4,
								// anything else becomes 3; a diary with no date is saved as a new
								// row dated cal1.
								RecordDiary new_diary = rManager.findRecordByDate(cal1);
								if(new_diary.getMenstrual() == 2){
									new_diary.setMenstrual(4);
								}else{
									new_diary.setMenstrual(3);
								}
								
								if(new_diary.getDate()!=null){
									rManager.update(new_diary);
								}else{
									new_diary.setDate(cal1.getTime());
									rManager.save(new_diary);
								}
								
								finish();
							}else{//正常修改
								
								// Any other case, including a match on the end date only: the old
								// start and end days are cleared to 1, and the edited period's row
								// is replaced by a new one holding cal and cal1.
								Calendar start_diary_cal = Calendar.getInstance();
								start_diary_cal.setTime(period.getStart());
								RecordDiary start_diary = rManager.findRecordByDate(start_diary_cal);
								start_diary.setMenstrual(1);
								
								period.setStart(cal.getTime());
								
								Calendar end_diary_cal = Calendar.getInstance();
								end_diary_cal.setTime(period.getEnd());
								RecordDiary end_diary = rManager.findRecordByDate(end_diary_cal);
								end_diary.setMenstrual(1);

								rManager.update(start_diary);
								mManager.update(period);
								if(end_diary.getDate()!=null){
									rManager.update(end_diary);
								}
								
								mManager.delete(period.getId());
								
								MenstrualPeriod new_period = new MenstrualPeriod();
								new_period.setStart(cal.getTime());
								new_period.setEnd(cal1.getTime());
								mManager.save(new_period);
								
								// diary1 and diary2 are the stored diaries for the new start and
								// end days, if they exist.
								RecordDiary diary1 = rManager.findRecordByDate(cal);
								RecordDiary diary2 = rManager.findRecordByDate(cal1);
								// Start equals end, so there is a single day, marked 4.
								if(new_period.getStart().getTime() == new_period.getEnd().getTime()){
									diary1.setMenstrual(4);
									if(diary1.getDate()!=null){
										rManager.update(diary1);
									}else{
										diary1.setDate(new_period.getStart());
										rManager.save(diary1);
									}
								}else{
									diary1.setDate(new_period.getStart());
									diary1.setMenstrual(2);
									diary2.setDate(new_period.getEnd());
									diary2.setMenstrual(3);
									// Each diary takes the id of the stored row for its day when
									// one exists, so update hits that row; otherwise it is saved
									// as a new row.
									Calendar cal_diary1 = Calendar.getInstance();
									Calendar cal_diary2 = Calendar.getInstance();
									cal_diary1.setTime(diary1.getDate());
									cal_diary2.setTime(diary2.getDate());
									if(rManager.hasRecordByDate(cal_diary1)){
										diary1.setId(rManager.findRecordByDate(cal_diary1).getId());
										rManager.update(diary1);
									}else{
										rManager.save(diary1);
									}
									
									if(rManager.hasRecordByDate(cal_diary2)){
										diary2.setId(rManager.findRecordByDate(cal_diary2).getId());
										rManager.update(diary2);
									}else{
										rManager.save(diary2);
									}
								}
								finish();
							}
						}else{
							// Add mode refuses a start or end date that already belongs to a
							// stored period.
							if(period1.getStart()!=null){
								Toast toast = Toast.makeText(this, "此开始日期已有记录", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
								toast.show();
							}else{
								if(period2.getStart()!=null){
									Toast toast = Toast.makeText(this, "此结束日期已有记录", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
									toast.show();
								}
								else{
									MenstrualPeriod new_period = new MenstrualPeriod();
									new_period.setStart(cal.getTime());
									new_period.setEnd(cal1.getTime());
									mManager.save(new_period);
									
									// A day that already has a diary keeps it, with only its mark
									// changed.
									RecordDiary diary1 = rManager.hasRecordByDate(cal) ? rManager.findRecordByDate(cal) : new RecordDiary();
									RecordDiary diary2 = rManager.hasRecordByDate(cal1) ? rManager.findRecordByDate(cal1) : new RecordDiary();
									// A one-day period marks just the start day with 4.
									if(new_period.getStart().getTime() == new_period.getEnd().getTime()){
										diary1.setMenstrual(4);
										diary1.setDate(new_period.getStart());
										if(rManager.hasRecordByDate(cal)){
											rManager.update(diary1);
										}else{
											rManager.save(diary1);
										}
									}else{
										diary1.setDate(new_period.getStart());
										diary1.setMenstrual(2);
										diary2.setDate(new_period.getEnd());
										diary2.setMenstrual(3);
										Calendar cal_diary1 = Calendar.getInstance();
										Calendar cal_diary2 = Calendar.getInstance();
										cal_diary1.setTime(diary1.getDate());
										cal_diary2.setTime(diary2.getDate());
										// Reuses the stored row id for each day when present, as
										// in the edit path, so no second diary is created for the
										// same date.
										if(rManager.hasRecordByDate(cal_diary1)){
											diary1.setId(rManager.findRecordByDate(cal_diary1).getId());
											rManager.update(diary1);
										}else{
											rManager.save(diary1);
										}
										
										if(rManager.hasRecordByDate(cal_diary2)){
											diary2.setId(rManager.findRecordByDate(cal_diary2).getId());
											rManager.update(diary2);
										}else{
											rManager.save(diary2);
										}
									}
									
									finish();
								}
							}
						}
					}
				}
			}
		}
	}

}
