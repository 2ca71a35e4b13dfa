/*
 * Shows and edits the diary record for one day and keeps the menstrual period rows consistent with
 * it. onCreate sets the day in cal from the launching intent, initImages wires the five toggle
 * icons, and init loads the stored record for cal and binds every widget and button. Save turns
 * the two slip buttons into a menstrual code (1 neither, 2 start, 3 end, 4 both) and checks weight
 * and temperature. It then saves or updates the record together with the matching MenstrualPeriod
 * rows in one DatabaseProxy session, where a period without a chosen end lasts
 * bio.menstrual_period days. Delete undoes the same links, the arrows move cal by one day and
 * rerun init, and the static editedNote carries a note back from the note editor.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * All handlers read the day from cal and the loaded record from recordDiary, so both must describe
 * the same day whenever a button is pressed.
 */
public class AddRecordDiaryActivity extends Activity implements
		View.OnClickListener {
	private Button back, save, del;
	/**
	 * Used both for the title text and to compare days as text, since yyyy-MM-dd strings sort in
	 * date order.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private TextView today, content;
	private EditText weight, temperature;
	/**
	 * Both managers share this proxy, so their writes fall inside whatever session was opened with
	 * beginTransactionSession on it.
	 */
	DatabaseProxy databaseProxy = DatabaseProxy.writableDatabaseProxy;
	RecordManager recordManager = new RecordManager(databaseProxy);
	MenstrualManager mManager = new MenstrualManager(databaseProxy);
	/**
	 * Reloaded by every init call; a non-null date means a stored record exists for cal, which
	 * decides between save-new and update.
	 */
	RecordDiary recordDiary = null;
	/**
	 * Built in onCreate; its menstrual_period is the default period length in days used wherever
	 * an end date is derived.
	 */
	private BiologicalCycle bio = null;
	private RelativeLayout beizhu;
	private SlipButton start_menstrual_button, end_menstrual_button;
	private ImageView image1, image2, image3, image4, image5, prevMonth,
			nextMonth;
	/**
	 * Each flag is 0 (off) or 1 (on): taps on the icons toggle it, init resets or loads it, and
	 * save copies a 1 into the record.
	 */
	private int image1_flag, image2_flag, image3_flag, image4_flag, image5_flag;
	/**
	 * The day being shown; onCreate sets it, the arrows shift it, and save and delete use it as
	 * the record's date.
	 */
	Calendar cal = Calendar.getInstance(Locale.CHINA);
	/**
	 * Static so the note editor can hand text back without a result intent; onRestart takes it and
	 * sets it back to null.
	 */
	public static String editedNote = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Rebuilds the screen for the day in cal and reattaches every listener, so it is safe to call
	 * again after cal moves. It must run after initImages, because it sets drawables on image1 to
	 * image5.
	 */
	private void init() {

		today = (TextView) findViewById(R.id.today);
		today.setText(this.format.format(cal.getTime()));

		// The code treats the returned object as never null and reads getDate to tell a stored
		// record from an empty one.
		recordDiary = recordManager.findRecordByDate(cal);
		weight = (EditText) findViewById(R.id.weight);
		// The IME action on weight moves focus to temperature; returning true consumes the action.
		// temperature is assigned below, but this listener only runs later, when it is already
		// set.
		weight.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				temperature.requestFocus();
				return true;
			}
		});
		temperature = (EditText) findViewById(R.id.temperature);
		temperature.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Hides the soft keyboard using the window token of the focused view, which is the
				// temperature field that raised the action.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(AddRecordDiaryActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
				temperature.clearFocus();
				return true;
			}
		});
		content = (TextView) findViewById(R.id.content);

		this.start_menstrual_button = (SlipButton) findViewById(R.id.start_menstrual_button);
		this.end_menstrual_button = (SlipButton) findViewById(R.id.end_menstrual_button);
		del = (Button) findViewById(R.id.del);

		// Everything starts as on a day without a record, so that the prev/next arrows show and
		// save only the new day's own record.
		start_menstrual_button.setNowChoose(false);
		end_menstrual_button.setNowChoose(false);
		image1_flag = image2_flag = image3_flag = image4_flag = image5_flag = 0;

		// Plain drawables and cleared fields keep the previous day's highlights and values from
		// showing on a day with no record.
		image1.setImageResource(R.drawable.fang);
		image2.setImageResource(R.drawable.yao);
		image3.setImageResource(R.drawable.tao);
		image4.setImageResource(R.drawable.more);
		image5.setImageResource(R.drawable.less);

		content.setText("");
		weight.setText("");
		temperature.setText("");
		// findRecordByDate is treated as having found a record only when its date is non-null.
		if (recordDiary.getDate() != null) {

			content.setText(recordDiary.getContent());
			// Menstrual codes as written by save: 2 start only, 3 end only, 4 start and end on the
			// same day, 1 neither.
			if (recordDiary.getMenstrual() == 2) {
				this.start_menstrual_button.setNowChoose(true);
			}
			if (recordDiary.getMenstrual() == 3) {
				this.end_menstrual_button.setNowChoose(true);
			}
			if(recordDiary.getMenstrual()==4){
				this.start_menstrual_button.setNowChoose(true);
				this.end_menstrual_button.setNowChoose(true);
			}
			if (recordDiary.getMenstrual() == 1) {
				this.start_menstrual_button.setNowChoose(false);
				this.end_menstrual_button.setNowChoose(false);
			}
			if (recordDiary.getFang() == 1) {
				image1.setImageResource(R.drawable.fang_focus);
				image1_flag = 1;
			}
			if (recordDiary.getYao() == 1) {
				image2.setImageResource(R.drawable.yao_focus);
				image2_flag = 1;
			}
			if (recordDiary.getTao() == 1) {
				image3.setImageResource(R.drawable.tao_focus);
				image3_flag = 1;
			}
			if (recordDiary.getMore() == 1) {
				image4.setImageResource(R.drawable.more_focus);
				image4_flag = 1;
			}
			if (recordDiary.getLess() == 1) {
				image5.setImageResource(R.drawable.less_focus);
				image5_flag = 1;
			}
			// A stored 0.0 means no value was entered, so the field is left blank.
			if (recordDiary.getWeight() != 0.0) {
				weight.setText("" + recordDiary.getWeight());
			}
			if (recordDiary.getTemperature() != 0.0) {
				temperature.setText("" + recordDiary.getTemperature());
			}
			// Delete is offered only when a stored record exists.
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(Button.GONE);
		}
		// Asks for confirmation and then deletes the record together with any period change, all
		// in one session.
		del.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View arg0) {

				new AlertDialog.Builder(AddRecordDiaryActivity.this)
						.setTitle("提示")
						.setMessage("确定删除此条记录吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										 // setTransactionSuccessful and finish are reached only
										 // when every step before them ran; endSession runs in any
										 // case.
										 databaseProxy.beginTransactionSession();
										 try {
										// A start-day record owns the period that begins on its
										// date. The record on that period's end date loses its end
										// role (code 3 becomes 1, codes 2 and 4 stay), and the
										// period row is removed.
										if (recordDiary.getMenstrual() == 2) {
											
											MenstrualPeriod p=mManager.getByStartDate(recordDiary.getDate());
											Calendar end_diary=Calendar.getInstance();
											end_diary.setTime(p.getEnd());
											RecordDiary diary1=recordManager.findRecordByDate(end_diary);
											if(diary1.getDate()!=null){
												if(diary1.getMenstrual()!=4 && diary1.getMenstrual()!=2)
													diary1.setMenstrual(1);
												recordManager.update(diary1);
											}
											mManager.delete(mManager.getByStartDate(recordDiary.getDate()).getId());
										}
										// Removing an end day gives its period the default end
										// again: with start on day 100 of the year and a length of
										// 5, the end becomes day 104. A DAY_OF_YEAR past the
										// year's end rolls into the next year, because Calendar is
										// lenient by default.
										if (recordDiary.getMenstrual()==3) {
											MenstrualPeriod p=mManager.getByEndDate(recordDiary.getDate());
											Calendar cale=Calendar
													.getInstance();
										if (p.getEnd() != null) {
											cale.setTime(p.getStart());
											cale.set(Calendar.DAY_OF_YEAR,
													cale.get(Calendar.DAY_OF_YEAR)
															+ bio.menstrual_period
															- 1);
											p.setEnd(cale.getTime());
											mManager.update(p);
										}
									}
										// Code 4 is a one-day period starting and ending on this
										// date, found and deleted by its start date.
										if(recordDiary.getMenstrual()==4){
											
											mManager.getByStartDate(cal.getTime());
											mManager.delete(mManager.getByStartDate(recordDiary.getDate()).getId());
											
										}
										// The record is removed only after the period rows it
										// controls have been adjusted.
										recordManager.delete(recordDiary);
										
										 databaseProxy.setTransactionSuccessful();
										 finish();
										 } finally {
										 databaseProxy.endSession();//提交事务,处理完成

										 }
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// The note row opens the note editor with the current text; the edited text comes back
		// through editedNote in onRestart.
		beizhu = (RelativeLayout) findViewById(R.id.beizhu);
		beizhu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(AddRecordDiaryActivity.this,
						AddDiaryContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("content", content.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shows the pressed image and then closes without saving.
				back.setBackgroundResource(R.drawable.back_focus);
				finish();
			}
		});

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Built fresh from the widgets; it gets the stored record's id only on the update
				// paths.
				RecordDiary record = new RecordDiary();
				record.setContent(content.getText().toString());
				record.setDate(cal.getTime());
				// The four combinations of the two slip buttons map one-to-one onto codes 1 to 4.
				if (!start_menstrual_button.isNowChoose()
						&& !end_menstrual_button.isNowChoose()) {
					record.setMenstrual(1);
				} else {
					if (start_menstrual_button.isNowChoose()
							&& !end_menstrual_button.isNowChoose()) {
						record.setMenstrual(2);
					} else {
						if (!start_menstrual_button.isNowChoose()
								&& end_menstrual_button.isNowChoose()) {
							record.setMenstrual(3);
						} else{
							if(start_menstrual_button.isNowChoose() && end_menstrual_button.isNowChoose()){
								record.setMenstrual(4);
							}
						}
					}
				}
				if (image1_flag == 1)
					record.setFang(1);
				if (image2_flag == 1)
					record.setYao(1);
				if (image3_flag == 1)
					record.setTao(1);
				if (image4_flag == 1)
					record.setMore(1);
				if (image5_flag == 1)
					record.setLess(1);

				// Weight must parse as a double, and text that does not, such as a lone ".", or a
				// value outside 30..150 is rejected. An empty field is stored as 0.0, which init
				// shows as a blank.
				if (weight.getText().toString() != null
						&& !"".equals(weight.getText().toString())
						&& (!isNumber(weight.getText().toString())
								|| Double.parseDouble(weight.getText().toString()) < 30
								|| Double.parseDouble(weight.getText()
										.toString()) > 150)) {
					Toast toast = Toast.makeText(AddRecordDiaryActivity.this,
							"请输入正确的体重值", Toast.LENGTH_SHORT);
					// 设置toast显示的位置
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
					// 将设置好属性的toast显示出来
					toast.show();
				} else {
					// Reached only when weight is empty or valid, so the parse here cannot fail.
					if (weight.getText().toString() != null
							&& !"".equals(weight.getText().toString())) {
						record.setWeight(Double.parseDouble(weight.getText()
								.toString()));
					} else {

						record.setWeight(0.0);
					}

					// Temperature must parse as a double, and text that does not or a value
					// outside 25..45 is rejected. An empty field is stored as 0.0.
					if (temperature.getText().toString() != null
							&& !"".equals(temperature.getText().toString())&&(!isNumber(temperature.getText().toString())
									|| Double
									.parseDouble(temperature.getText()
											.toString()) > 45
									|| Double.parseDouble(temperature.getText()
											.toString()) < 25)) {
						// An invalid temperature shows a toast and saves nothing; the activity
						// stays open for correction.
						Toast toast = Toast.makeText(AddRecordDiaryActivity.this,
								"请输入正确的温度值", Toast.LENGTH_SHORT);
						// 设置toast显示的位置
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
						toast.show();
					} else {
					if (temperature.getText().toString() != null
							&& !"".equals(temperature.getText().toString())) {
						record.setTemperature(Double.parseDouble(temperature
								.getText().toString()));
					} else {

						record.setTemperature(0.0);
					}
					record.setDate(cal.getTime());

					// These locals shadow the fields but wrap the same static proxy, so the
					// sessions below cover both managers.
					DatabaseProxy databaseProxy = DatabaseProxy.writableDatabaseProxy;
					RecordManager recordManager = new RecordManager(
							databaseProxy);
					MenstrualManager menManager = new MenstrualManager(
							databaseProxy);
					// No stored record for cal: every path below uses save, not update.
					if (recordDiary.getDate() == null) {
						menManager.getLatest();

						// Start only: a new period runs from cal for menstrual_period days, for
						// example day 50 with a length of 5 ends on day 54. cal itself is advanced
						// here before the record and period are saved, and the activity then
						// finishes.
						if (start_menstrual_button.isNowChoose()
								&& !end_menstrual_button.isNowChoose()) {
							MenstrualPeriod new_period = new MenstrualPeriod();
							new_period.setStart(cal.getTime());
							cal.set(Calendar.DAY_OF_YEAR, cal
									.get(Calendar.DAY_OF_YEAR)
									+ bio.menstrual_period - 1);
							new_period.setEnd(cal.getTime());

							databaseProxy.beginTransactionSession();// 启动事务
							try {
								menManager.save(new_period);
								recordManager.save(record);
								databaseProxy.setTransactionSuccessful();
							} finally {
								databaseProxy.endSession();// 提交事务,处理完成

							}
							AddRecordDiaryActivity.this.finish();
						} else {
							// Both buttons on: the new period starts and ends on cal.
							if(start_menstrual_button.isNowChoose() && end_menstrual_button.isNowChoose()){
								MenstrualPeriod new_period = new MenstrualPeriod();
								new_period.setStart(cal.getTime());
								
								new_period.setEnd(cal.getTime());

								databaseProxy.beginTransactionSession();// 启动事务
								try {
									menManager.save(new_period);
									recordManager.save(record);
									databaseProxy.setTransactionSuccessful();
								} finally {
									databaseProxy.endSession();// 提交事务,处理完成

								}
								AddRecordDiaryActivity.this.finish();
							}else{
							// End only on a new day: this needs an earlier start record whose
							// period can be cut short to end on cal.
							if (!start_menstrual_button.isNowChoose()
									&& end_menstrual_button.isNowChoose()) {
								boolean kill_flag = false;
								RecordDiary update_diary=null;
								MenstrualPeriod p=null;
								// The loop takes the first record in list order that is dated
								// before cal and is a start (2) or end (3); getRecords' ordering
								// decides which one that is.
								List<RecordDiary> list = recordManager.getRecords();

								// 向前查找最近的经期开始记录，遇到经期结束记录则停止
								for (int i = 0; i < list.size(); i++) {
									RecordDiary diary = list.get(i);
									if (diary.getDate().getTime() < cal
											.getTimeInMillis()) {
										if (diary.getMenstrual() == 2 && diary.getDate().getTime()<=cal.getTime().getTime()) {
											kill_flag = true;
											p = menManager
													.getByStartDate(diary
															.getDate());
											Calendar cal_diary=Calendar.getInstance();
											cal_diary.setTime(p.getEnd());
											update_diary=recordManager.findRecordByDate(cal_diary);
											// The period's old end-day record stops being its end:
											// code 4 becomes 2 (still a start) and code 3 becomes
											// 1.
											if(update_diary.getMenstrual()==4)
												update_diary.setMenstrual(2);
											else{
											if(update_diary.getMenstrual()==3)
												update_diary.setMenstrual(1);
											}
											
											break;
										} else if (diary.getMenstrual() == 3) {
											break;
										}
									}
								}
								// With a start found, the period now ends on cal; update_diary is
								// written only when a record exists on the old end date.
								if (kill_flag) {
									p.setEnd(cal.getTime());
									
									databaseProxy.beginTransactionSession();// 启动事务
									try {
										menManager.update(p);
										recordManager.save(record);
										if(update_diary.getDate()!=null)
											recordManager.update(update_diary);
										databaseProxy.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								} else {
									// Without an earlier start nothing is written and the activity
									// stays open.
									Toast.makeText(
											AddRecordDiaryActivity.this,
												"您还没有添加经期开始日期,不能添加经期结束日期！",
											Toast.LENGTH_SHORT).show();
								}
							}
							}
							// Checked after the chain above; with neither button on, only the
							// plain record is saved.
							if (!start_menstrual_button.isNowChoose()
									&& !end_menstrual_button.isNowChoose()) {

								databaseProxy.beginTransactionSession();// 启动事务
								try {
									recordManager.save(record);
									databaseProxy.setTransactionSuccessful();
								} finally {
									databaseProxy.endSession();// 提交事务,处理完成

								}
								AddRecordDiaryActivity.this.finish();
							}
						}
					} else {

						// The stored record was a start day.
						if (recordDiary.getMenstrual() == 2) {
							if (!start_menstrual_button.isNowChoose()) {
								if (!end_menstrual_button.isNowChoose()) {
									// Start turned off and end still off: the period starting here
									// is deleted and its end-day record loses code 3.
									MenstrualPeriod old_period = menManager
											.getByStartDate(cal.getTime());

									// When the period has no end, cals stays at the current time,
									// and the lookup then finds whatever record is stored for
									// today.
									Calendar cals = Calendar.getInstance();
									if (old_period.getEnd() != null) {
										cals.setTime(old_period.getEnd());
									}
									RecordDiary end_diary = recordManager
											.findRecordByDate(cals);
									if(end_diary.getMenstrual()!=4 && end_diary.getMenstrual()!=2)
										end_diary.setMenstrual(1);
									databaseProxy.beginTransactionSession();// 启动事务
									try {
										menManager.delete(old_period.getId());
										record.setId(recordDiary.getId());
										recordManager.update(record);
										if(end_diary.getDate()!=null)
											recordManager.update(end_diary);
										databaseProxy
												.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								} else {
									// Turning start off while turning end on is rejected, since
									// the period that would need that end is the one being
									// removed.
									Toast.makeText(AddRecordDiaryActivity.this,
											"您还没有添加经期开始日期,不能添加经期结束日期！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								
								// Start kept and end turned on: the period shrinks to this single
								// day, and the record on the old end date loses its end role.
								if (end_menstrual_button.isNowChoose()) {
									MenstrualPeriod old_period = menManager
											.getByStartDate(cal.getTime());
									Calendar cals = Calendar.getInstance();
									if (old_period.getEnd() != null) {
										cals.setTime(old_period.getEnd());
									}
									RecordDiary end_diary = recordManager
											.findRecordByDate(cals);
									if(end_diary.getMenstrual()!=4 && end_diary.getMenstrual()!=2)
										end_diary.setMenstrual(1);
									old_period.setEnd(cal.getTime());
									
									
									databaseProxy.beginTransactionSession();// 启动事务
									try {
									
										if (old_period.getStart() != null)
											menManager.update(old_period);
										if(end_diary.getDate()!=null)
											recordManager.update(end_diary);
										
										record.setId(recordDiary.getId());
										recordManager.update(record);
										databaseProxy.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								}else{
									databaseProxy.beginTransactionSession();// 启动事务
									try {
										record.setId(recordDiary.getId());
										recordManager.update(record);
										databaseProxy.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								}
							}
						} else {
							// The stored record was an end day.
							if (recordDiary.getMenstrual() == 3) {
								if (!end_menstrual_button.isNowChoose()) {
									// End turned off: the period that ended here gets the default
									// end again. If start was turned on, a new period starting
									// here is saved first in a session of its own, and the second
									// session then updates the old period and the record.
									MenstrualPeriod old_period = menManager
											.getByEndDate(cal.getTime());

									MenstrualPeriod new_period = new MenstrualPeriod();
									if (start_menstrual_button.isNowChoose()) {
										new_period.setStart(cal.getTime());
										Calendar cale = Calendar.getInstance();
										cale.setTime(cal.getTime());
										cale.set(Calendar.DAY_OF_YEAR,
												cal.get(Calendar.DAY_OF_YEAR)
														+ bio.menstrual_period
														- 1);
										new_period.setEnd(cale.getTime());
										databaseProxy
												.beginTransactionSession();// 启动事务
										try {
											menManager.save(new_period);

											databaseProxy
													.setTransactionSuccessful();
										} finally {
											databaseProxy.endSession();// 提交事务,处理完成

										}
									} else {
										// A period with a null start is treated as not found, so
										// it is neither changed nor updated.
										if (old_period.getStart() != null) {
											Calendar cale = Calendar
													.getInstance();
											cale.setTime(old_period.getStart());
											cale.set(Calendar.DAY_OF_YEAR,
													cale.get(Calendar.DAY_OF_YEAR)
															+ bio.menstrual_period
															- 1);
											old_period.setEnd(cale.getTime());
										}
									}

									databaseProxy.beginTransactionSession();// 启动事务
									try {

										if (old_period.getStart() != null)
											menManager.update(old_period);
										record.setId(recordDiary.getId());
										recordManager.update(record);
										databaseProxy
												.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								} else {
									// End kept and start turned on: a new one-day period starting
									// and ending here is added.
									if(start_menstrual_button.isNowChoose()){
										MenstrualPeriod new_period = new MenstrualPeriod();
										new_period.setStart(cal.getTime());
										new_period.setEnd(cal.getTime());	
										databaseProxy
												.beginTransactionSession();// 启动事务
										try {
											menManager.save(new_period);
											
											record.setId(recordDiary.getId());
											recordManager.update(record);
											databaseProxy
													.setTransactionSuccessful();
										} finally {
											databaseProxy.endSession();// 提交事务,处理完成

										}
										finish();
									}else{
									databaseProxy.beginTransactionSession();// 启动事务
									try {
										record.setId(recordDiary.getId());
										recordManager.update(record);
										databaseProxy
												.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								}
								}
							}else{
								// The stored record was a one-day period (code 4).
								if(recordDiary.getMenstrual()==4){
									if (!start_menstrual_button.isNowChoose()) {
										if (!end_menstrual_button.isNowChoose()) {
											// Both turned off: the one-day period is deleted.
											MenstrualPeriod old_period = menManager
													.getByStartDate(cal.getTime());

											databaseProxy.beginTransactionSession();// 启动事务
											try {
												menManager.delete(old_period.getId());
												record.setId(recordDiary.getId());
												recordManager.update(record);
												databaseProxy
														.setTransactionSuccessful();
											} finally {
												databaseProxy.endSession();// 提交事务,处理完成

											}
											AddRecordDiaryActivity.this.finish();
										} else {
											// End kept without start is rejected, since the period
											// being ended would start on this same day.
											Toast.makeText(AddRecordDiaryActivity.this,
													"您还没有添加经期开始日期,不能添加经期结束日期！",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										
										// Start kept and end turned off: the one-day period is
										// stretched to the default length from its start.
										if (!end_menstrual_button.isNowChoose()) {
											MenstrualPeriod old_period = menManager
											.getByStartDate(cal.getTime());
											
											Calendar cale = Calendar.getInstance();
											cale.setTime(old_period.getStart());
											cale.set(Calendar.DAY_OF_YEAR,
													cale.get(Calendar.DAY_OF_YEAR)
															+ bio.menstrual_period
															- 1);
											old_period.setEnd(cale.getTime());
											databaseProxy.beginTransactionSession();// 启动事务
											try {
												menManager.update(old_period);
												record.setId(recordDiary.getId());
												recordManager.update(record);
												databaseProxy.setTransactionSuccessful();
											} finally {
												databaseProxy.endSession();// 提交事务,处理完成

											}
											AddRecordDiaryActivity.this.finish();
										}else{
											databaseProxy.beginTransactionSession();// 启动事务
											try {
												record.setId(recordDiary.getId());
												recordManager.update(record);
												databaseProxy.setTransactionSuccessful();
											} finally {
												databaseProxy.endSession();// 提交事务,处理完成

											}
											AddRecordDiaryActivity.this.finish();
										}
									}
								}
								else{
								// The stored record had code 1, so no period starts or ends here
								// yet; turning start on creates a period of one day or of the
								// default length.
								if (start_menstrual_button.isNowChoose()) {
									MenstrualPeriod new_period = new MenstrualPeriod();
									new_period.setStart(cal.getTime());
									if (end_menstrual_button.isNowChoose())
										new_period.setEnd(cal.getTime());
									else {
										Calendar cale = Calendar.getInstance();
										cale.setTime(cal.getTime());
										cale.set(Calendar.DAY_OF_YEAR, cal
												.get(Calendar.DAY_OF_YEAR)
												+ bio.menstrual_period
												- 1);
										new_period.setEnd(cale.getTime());
									}
									databaseProxy.beginTransactionSession();// 启动事务
									try {
										menManager.save(new_period);
										record.setId(recordDiary.getId());
										recordManager.update(record);
										databaseProxy.setTransactionSuccessful();
									} finally {
										databaseProxy.endSession();// 提交事务,处理完成

									}
									AddRecordDiaryActivity.this.finish();
								} else {

									menManager.getLatest();
									// Same search as for a new day, but with <= so a start on cal
									// itself would also count; the record is updated instead of
									// saved.
									if (end_menstrual_button.isNowChoose()) {
										boolean kill_flag = false;
										RecordDiary update_diary=null;
										MenstrualPeriod p=null;
										List<RecordDiary> list = recordManager
												.getRecords();

										for (int i = 0; i < list.size(); i++) {
											RecordDiary diary = list.get(i);
											if (diary.getDate().getTime() <= cal
													.getTimeInMillis()) {
												if (diary.getMenstrual() == 2) {
													kill_flag = true;
													p = menManager
															.getByStartDate(diary
																	.getDate());
													
													Calendar cal_diary=Calendar.getInstance();
													cal_diary.setTime(p.getEnd());
													update_diary=recordManager.findRecordByDate(cal_diary);
													if(update_diary.getMenstrual()==4)
														update_diary.setMenstrual(2);
													else{
													if(update_diary.getMenstrual()==3)
														update_diary.setMenstrual(1);
													}
													break;
												} else if (diary.getMenstrual() == 3)
													break;
											}
										}
										if (kill_flag) {
											p.setEnd(cal.getTime());

											databaseProxy
													.beginTransactionSession();// 启动事务
											try {
												menManager.update(p);
											if(update_diary.getDate()!=null)
												recordManager.update(update_diary);
												record.setId(recordDiary.getId());
												recordManager.update(record);
												databaseProxy
														.setTransactionSuccessful();
											} finally {
												databaseProxy.endSession();// 提交事务,处理完成

											}
											AddRecordDiaryActivity.this.finish();
										} else {
											Toast.makeText(
													AddRecordDiaryActivity.this,
													"您还没有添加经期开始日期,不能添加经期结束日期！",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// Neither button on: only the record's fields are updated.
										databaseProxy.beginTransactionSession();// 启动事务
										try {
											record.setId(recordDiary.getId());
											recordManager.update(record);
											databaseProxy
													.setTransactionSuccessful();
										} finally {

											databaseProxy.endSession();// 提交事务,处理完成

										}

										AddRecordDiaryActivity.this.finish();
									}
								}
							}

							}
						}
					}
					}
				}
			}
		});

	}

	/**
	 * Reads the day from the intent extras, loads it, and shows the forward arrow only for days
	 * before today.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_add_diary);

		MobclickAgent.onError(this);
		bio = new BiologicalCycle(getApplicationContext());
		// day_color is a String array holding the day at index 0, the month counted from 1 at
		// index 2, and the year at index 3.
		String[] caldata = (String[]) this.getIntent().getExtras()
				.get("day_color");

		// Calendar months count from 0, so a month of "3" becomes Calendar month 2.
		this.cal.set(Integer.parseInt(caldata[3]), // 年
				Integer.parseInt(caldata[2]) - 1, // 月
				Integer.parseInt(caldata[0])); // 日
		// Runs before init, because init sets drawables on the image views found here.
		initImages();
		init();
		prevMonth = (ImageView) findViewById(R.id.prevMonth);
		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		// Same rule as in onClick: the next arrow is hidden on today and later. The yyyy-MM-dd
		// texts compare as the dates do, years included.
		if (format.format(cal.getTime()).compareTo(format.format(Calendar.getInstance().getTime())) < 0)
			nextMonth.setVisibility(View.VISIBLE);
		else
			nextMonth.setVisibility(View.GONE);
		// Both arrows go to this activity's onClick, which tells them apart by view id.
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
	}

	/**
	 * Binds the five toggle icons; each tap flips its flag between 0 and 1 and swaps the plain and
	 * focus drawables to match.
	 */
	private void initImages() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The flag is only ever 0 or 1, so an even value means off: 0 becomes 1 with the
				// focus image, and 1 goes back to 0.
				if (image1_flag % 2 == 0) {
					image1_flag++;
					image1.setImageResource(R.drawable.fang_focus);
				} else {
					image1_flag = 0;
					image1.setImageResource(R.drawable.fang);
				}
			}
		});
		image2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (image2_flag % 2 == 0) {
					image2_flag++;
					image2.setImageResource(R.drawable.yao_focus);
				} else {
					image2_flag = 0;
					image2.setImageResource(R.drawable.yao);
				}
			}
		});
		image3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (image3_flag % 2 == 0) {
					image3_flag++;
					image3.setImageResource(R.drawable.tao_focus);
				} else {
					image3_flag = 0;
					image3.setImageResource(R.drawable.tao);
				}
			}
		});
		image4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (image4_flag % 2 == 0) {
					image4_flag++;
					image4.setImageResource(R.drawable.more_focus);
				} else {
					image4_flag = 0;
					image4.setImageResource(R.drawable.more);
				}
			}
		});
		image5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (image5_flag % 2 == 0) {
					image5_flag++;
					image5.setImageResource(R.drawable.less_focus);
				} else {
					image5_flag = 0;
					image5.setImageResource(R.drawable.less);
				}
			}
		});

	}

	/**
	 * Whether the text parses as a double.
	 */
	private static boolean isNumber(String text) {
		// Double.parseDouble ignores leading and trailing whitespace and accepts forms such as
		// "1e2", which gives 100.
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Runs when the activity comes back to the front, before the superclass's onRestart.
	 */
	@Override
	protected void onRestart() {
		// Takes the note from the static editedNote on return from the note editor started by beizhu,
		// which sets it. It is cleared once taken, so any other return to the front keeps this
		// day's note.
		if (editedNote != null) {
			content.setText(editedNote);
			editedNote = null;
		}
		super.onRestart();
	}

	/**
	 * The arrows step cal one day back or forward and reload the screen for the new day.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.prevMonth) {
			// Lenient Calendar rolls a DAY_OF_YEAR of 0 back to the last day of the previous year.
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
			init();
			// The forward arrow is shown only while the day is earlier than today, so stepping
			// cannot go beyond today.
			if (format.format(cal.getTime()).compareTo(format.format(Calendar.getInstance().getTime())) < 0)
				nextMonth.setVisibility(View.VISIBLE);
		} else {
			if (v.getId() == R.id.nextMonth) {
				// After the step, the arrow hides as soon as the day reaches today, so this click
				// never goes past it.
				cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
				if (format.format(cal.getTime()).compareTo(format.format(Calendar.getInstance().getTime())) >= 0)
					nextMonth.setVisibility(View.GONE);
				init();
			}
		}
	}
}
