/*
 * Stores diary entries in the diary_record table, one row per entry with an id, a d_date in
 * milliseconds, text content and several numeric fields. save and delete go through the inherited
 * BaseDAO helpers, while deleteAll and update call execSQL on getDatabase() directly. Each read
 * opens a Cursor, copies columns by name into a RecordDiary and closes the cursor in a finally
 * block. Day-based lookups load every row and compare yyyy-MM-dd strings in the default time zone:
 * hasRecordByDate answers whether a day has an entry, and findRecordByDate fetches that entry.
 */
package com.garderel.lijia.manager;

import android.database.Cursor;

import com.garderel.lijia.dao.BaseDAO;
import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.RecordDiary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordManager extends BaseDAO {
	private DatabaseProxy proxy;

	public RecordManager(DatabaseProxy proxy) {
		super(proxy);
		this.proxy = proxy;
	}
	/*
	 * 删除数据库里面所有纪录
	 */
	public void deleteAll(){
		// Removes every row in one statement with no WHERE clause; the table itself remains.
		getDatabase().execSQL("delete from diary_record");
	}
	
	/*
	 * 删除一条数据
	 */
	public void delete(RecordDiary record){
		// Only the id of the passed record is used; its other fields are ignored.
		delete("delete from diary_record where id = "+record.getId());
	}

	/*
	 * 保存当前的数据
	 */
	public void save(RecordDiary record) {
		// The twelve values must stay in the same order as the column list. The date goes in as
		// milliseconds from getTime(), and the id is left out of the insert.
		save("insert into diary_record (menstrual,fang,patch,weight,temperature,content,face,d_date,yao,tao,more,less) values (?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{
			  record.getMenstrual(),
			  record.getFang(),
			  record.getPatch(),
			  record.getWeight(),
			  record.getTemperature(),
			  record.getContent(),
			  record.getFace(),
			  record.getDate().getTime(),
			  record.getYao(),
			  record.getTao(),
			  record.getMore(),
			  record.getLess()
		});
	}

	/*
	 * 修改当前的数据
	 */
	public void update(RecordDiary record) {
		// The thirteen bound values follow the SET columns in order, with the id last for the
		// WHERE placeholder. Reordering the columns or moving the id would write values into the
		// wrong fields or the wrong row.
		getDatabase().execSQL("update diary_record set menstrual = ?,fang = ?,patch = ?,weight = ?,temperature = ?,content = ?,face = ?,d_date = ?,yao = ?,tao = ?,more = ?,less = ? where id = ?", 
				new Object[]{
						record.getMenstrual(),
						record.getFang(),
						record.getPatch(),
						record.getWeight(),
						record.getTemperature(),
						record.getContent(),
						record.getFace(),
						record.getDate().getTime(),
						record.getYao(),
						record.getTao(),
						record.getMore(),
						record.getLess(),
						record.getId()
				});
	}

	/*
	 * 查询所有日记，按日期倒序
	 */
	public List<RecordDiary> getRecords() {
		Cursor cursor = null;
		List<RecordDiary> records = new ArrayList<RecordDiary>();
		try {
			// Sorting by d_date descending puts the newest entry first; an empty table gives an
			// empty list.
			cursor = getDatabase().rawQuery("select * from diary_record order by d_date desc", null);
			while (cursor.moveToNext()) {
				RecordDiary record = new RecordDiary();
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				Calendar d = Calendar.getInstance();
				// The stored milliseconds are rebuilt into a Date through a Calendar before being
				// set on the record.
				d.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("d_date")));
				record.setDate(d.getTime());
				record.setFace(cursor.getInt(cursor.getColumnIndex("face")));
				record.setFang(cursor.getInt(cursor.getColumnIndex("fang")));
				record.setMenstrual(cursor.getInt(cursor.getColumnIndex("menstrual")));
				record.setPatch(cursor.getInt(cursor.getColumnIndex("patch")));
				record.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
				record.setTemperature(cursor.getDouble(cursor.getColumnIndex("temperature")));
				record.setYao(cursor.getInt(cursor.getColumnIndex("yao")));
				record.setTao(cursor.getInt(cursor.getColumnIndex("tao")));
				record.setMore(cursor.getInt(cursor.getColumnIndex("more")));
				record.setLess(cursor.getInt(cursor.getColumnIndex("less")));
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				records.add(record);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return records;
	}
	/*
	 * 根据日期判断是否有日记
	 */
	public boolean hasRecordByDate(Calendar date){
		boolean flag = false;
		Cursor cursor = null;

		try {
			// There is no WHERE clause, so every row is read and compared in Java, stopping at the
			// first match.
			cursor = getDatabase().rawQuery("select * from diary_record", null);
			while (cursor.moveToNext()) {
				Calendar s1 = Calendar.getInstance();
				s1.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("d_date")));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
				
				// Only the day counts: a query Calendar at 07:00 and an entry stored at 22:45 on
				// the same day give equal strings, so the method returns true.
				if (sdf.format(date.getTime()).equals(sdf.format(s1.getTime()))) {
					flag = true;
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}
	/*
	 * 根据日期得到日记
	 */
	public RecordDiary findRecordByDate(Calendar date){
		Cursor cursor = null;
		RecordDiary record =  null;
		try {
			cursor = getDatabase().rawQuery("select * from diary_record", null);
			while (cursor.moveToNext()) {
				// A new blank RecordDiary is made for each row. If no row falls on the day, the
				// blank one from the last row is returned, and null is returned only when the
				// table is empty. hasRecordByDate tells the two cases apart.
				record  = new RecordDiary();
				Calendar s1 = Calendar.getInstance();
				s1.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("d_date")));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Uses the same yyyy-MM-dd comparison as hasRecordByDate; on the first match all
				// columns are copied and the scan stops.
				if (sdf.format(date.getTime()).equals(sdf.format(s1.getTime()))) {
					record.setContent(cursor.getString(cursor.getColumnIndex("content")));
					// The date is taken from the stored milliseconds rather than from the query,
					// so it keeps the time of day that was saved.
					record.setDate(s1.getTime());
					record.setFace(cursor.getInt(cursor.getColumnIndex("face")));
					record.setFang(cursor.getInt(cursor.getColumnIndex("fang")));
					record.setMenstrual(cursor.getInt(cursor.getColumnIndex("menstrual")));
					record.setPatch(cursor.getInt(cursor.getColumnIndex("patch")));
					record.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
					record.setTemperature(cursor.getDouble(cursor.getColumnIndex("temperature")));
					record.setYao(cursor.getInt(cursor.getColumnIndex("yao")));
					record.setTao(cursor.getInt(cursor.getColumnIndex("tao")));
					record.setMore(cursor.getInt(cursor.getColumnIndex("more")));
					record.setLess(cursor.getInt(cursor.getColumnIndex("less")));
					record.setId(cursor.getInt(cursor.getColumnIndex("id")));
					
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}
	/*
	 * 根据ID查询record
	 */
	public RecordDiary findRecordById(int id){
		Cursor cursor = null;
		RecordDiary record =  null;
		try {
			// The int id is appended into the SQL text. The loop breaks after the first row, and
			// null is returned when no row has that id.
			cursor = getDatabase().rawQuery("select * from diary_record where id = "+id, null);
			while (cursor.moveToNext()) {
				record = new RecordDiary();
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				Calendar d = Calendar.getInstance();
				d.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("d_date")));
				record.setDate(d.getTime());
				record.setFace(cursor.getInt(cursor.getColumnIndex("face")));
				record.setFang(cursor.getInt(cursor.getColumnIndex("fang")));
				record.setMenstrual(cursor.getInt(cursor.getColumnIndex("menstrual")));
				record.setPatch(cursor.getInt(cursor.getColumnIndex("patch")));
				record.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
				record.setTemperature(cursor.getDouble(cursor.getColumnIndex("temperature")));
				record.setYao(cursor.getInt(cursor.getColumnIndex("yao")));
				record.setTao(cursor.getInt(cursor.getColumnIndex("tao")));
				record.setMore(cursor.getInt(cursor.getColumnIndex("more")));
				record.setLess(cursor.getInt(cursor.getColumnIndex("less")));
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}
}
