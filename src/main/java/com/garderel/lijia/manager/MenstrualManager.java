/*
 * Reads and writes menstrual periods in the menstrual_period table, where each row holds an id, a
 * start_time and an end_time. Writes pass SQL with bound values to the inherited BaseDAO helpers.
 * Reads open a Cursor on getDatabase(), build MenstrualPeriod objects from columns looked up by
 * name, and close the cursor in a finally block. Lookups by date scan the whole table and compare
 * calendar days in the default time zone, so the time of day stored in a row does not affect a
 * match.
 */
package com.garderel.lijia.manager;

import android.database.Cursor;

import com.garderel.lijia.dao.BaseDAO;
import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MenstrualManager extends BaseDAO{
	
	public MenstrualManager(DatabaseProxy proxy) {
		super(proxy);
	}
	/**
	 * The array order must follow the placeholders: the start value, then the end value, then the
	 * id that selects the row to change.
	 */
	public void update(MenstrualPeriod m){
		update("update  menstrual_period set start_time = ?, end_time = ?where id = ?", 
				new Object[]{m.getStart().getTime(), m.getEnd().getTime(),m.getId()});
	}
	
	/**
	 * 通过开始日期获取MenstrualPeriod
	 * @param start
	 */
	public MenstrualPeriod getByStartDate(Date start){
		Cursor cursor = null;
		MenstrualPeriod menstrual=null;
		try {
			// Every row is fetched because the match is done in Java rather than in SQL, and the
			// loop stops at the first row whose start falls on the requested day.
			cursor = getDatabase().rawQuery("select * from menstrual_period", null);
			while(cursor.moveToNext()){
				// A fresh blank object is made for each row. If nothing matches, the method
				// returns the blank one from the last row, and it returns null only when the table
				// is empty.
				menstrual = new MenstrualPeriod();
				Calendar s1 = Calendar.getInstance();
				s1.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("start_time")));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
				
				// Comparing yyyy-MM-dd strings ignores the time of day: a stored start at 23:30
				// matches a query at 08:00 on the same day, but not a query at 00:10 on the next
				// day.
				if (sdf.format(start.getTime()).equals(sdf.format(s1.getTime()))) {
					menstrual= new MenstrualPeriod(
						cursor.getLong(cursor.getColumnIndex("start_time")),//开始
						cursor.getLong(cursor.getColumnIndex("end_time"))//结束日期
						);
					menstrual.setId(cursor.getInt(cursor.getColumnIndex("id")));
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return menstrual;
		
	}
	
	/**
	 * 通过结束日期获取MenstrualPeriod
	 * @param end
	 */
	public MenstrualPeriod getByEndDate(Date end){
		Cursor cursor = null;
		MenstrualPeriod menstrual=null;
		try {
			// Same scan as getByStartDate but matched on the day of end_time, and the same
			// blank-object result applies when no row matches.
			cursor = getDatabase().rawQuery("select * from menstrual_period", null);
			while(cursor.moveToNext()){
				menstrual = new MenstrualPeriod();
				Calendar e1 = Calendar.getInstance();
				e1.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("end_time")));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
				
				if (sdf.format(end.getTime()).equals(sdf.format(e1.getTime()))) {
					menstrual= new MenstrualPeriod(
						cursor.getLong(cursor.getColumnIndex("start_time")),//开始
						cursor.getLong(cursor.getColumnIndex("end_time"))//结束日期
						);
					menstrual.setId(cursor.getInt(cursor.getColumnIndex("id")));
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return menstrual;
		
	}
	
	/**
	 * 	获取最新月经记录
	 */
	public MenstrualPeriod getLatest(){
		Cursor cursor = null;
		MenstrualPeriod menstrual=null;
		try {
			// Sorting by start_time descending with limit 1 gives the period that began last; an
			// empty table leaves the result null.
			cursor = getDatabase().rawQuery("select * from menstrual_period order by start_time desc limit 1", null);
			if(cursor.moveToFirst()){
				menstrual = new MenstrualPeriod(
							cursor.getLong(cursor.getColumnIndex("start_time")),//开始
							cursor.getLong(cursor.getColumnIndex("end_time"))//结束日期
							);
				menstrual.setId(cursor.getInt(cursor.getColumnIndex("id")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return menstrual;
		
	}
	
	public void save(MenstrualPeriod m) {
		// Only the two times are inserted; the id column is not given a value here.
		save("insert into menstrual_period(start_time, end_time) values(?,?)"
				,new Object[]{m.getStart().getTime(), m.getEnd().getTime()});
	}
	
	/**
	 * 查询所有月经记录，按开始日期倒序
	 */
	public List<MenstrualPeriod> get() {
		Cursor cursor = null;
		List<MenstrualPeriod> menstruals = new ArrayList<MenstrualPeriod>();
		try {
			// Newest start first; an empty table gives an empty list, never null.
			cursor = getDatabase().rawQuery("select * from menstrual_period order by start_time desc", null);
			while (cursor.moveToNext()) {
				MenstrualPeriod menstrual = new MenstrualPeriod(cursor.getLong(cursor.getColumnIndex("start_time")),//开始
						cursor.getLong(cursor.getColumnIndex("end_time"))//结束日期
						);
				menstrual.setId(cursor.getInt(cursor.getColumnIndex("id")));
				menstruals.add(menstrual);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return menstruals;
	}
	
	public void delete(int id){
		// The int id is appended straight into the statement text; an id with no matching row
		// deletes nothing.
		delete("delete from menstrual_period where id="+id);
	}
	
	public void deleteAll(){
		delete("delete from menstrual_period ");
	}
	
	public int getCount(){
		Cursor cursor = null;
		int count=0;
		try {
			cursor = getDatabase().rawQuery("select count(*) from menstrual_period", null);
			// count(*) returns a single row whose first column is the total number of periods.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}
