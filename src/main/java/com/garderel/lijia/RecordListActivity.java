/*
 * Lists recorded periods, one row each, showing the start date, cycle length and period length.
 * The user can open MenstrualManagerActivity to add a period, or to edit the period whose row is
 * tapped. onCreate, and onRestart after a return from another screen, read every period through
 * MenstrualManager. getMenstrualList turns each period into a slash-separated string, and
 * TongjiListAdapter splits those strings back into fields for each row. days works on shared
 * Calendar objects and moves them to midnight, so callers set the times again before each use.
 * Back asks for confirmation before it clears StartActivity.isStart and closes.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordListActivity extends Activity {
	private ListView tongji_list;
	private Button addRecord;
	/**
	 * Static and shared by all instances; onCreate appends each new instance to it.
	 */
	public static List<Activity> instances = new ArrayList<Activity>(); // 用于保存此activity
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
	// 建立数据库操作对象
	RecordManager manage = new RecordManager(DatabaseProxy.readableDatabaseProxy);
	
	/**
	 * The readable proxy is read when the activity object is constructed, which happens before
	 * onCreate runs.
	 */
	MenstrualManager mManager = new MenstrualManager(DatabaseProxy.readableDatabaseProxy);
	
	/**
	 * Built in onCreate; its biological_cycle_period supplies the cycle shown for the first entry,
	 * which has no later period to measure against.
	 */
	private BiologicalCycle bc = null;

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
		// The no-title feature has to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		bc = new BiologicalCycle(getApplicationContext());
		// Registered before the layout is set, once per created instance.
		instances.add(this);
		setContentView(R.layout.first_record_list);

		tongji_list = (ListView) findViewById(R.id.tongji_list);
		addRecord = (Button) findViewById(R.id.addRecord);

		addRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RecordListActivity.this, MenstrualManagerActivity.class);
				startActivity(intent);
			}
		});
		// Loaded here for the first display; onRestart repeats this for later returns.
		List<MenstrualPeriod> list = mManager.get();//查询出所有经期 
		List<String> nList = getMenstrualList(list);
		TongjiListAdapter adapter = new TongjiListAdapter(nList, this);
		tongji_list.setAdapter(adapter);
	}
	
	private List<String> getMenstrualList(List<MenstrualPeriod> list) {
		List<String> nList = new ArrayList<String>();
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		Calendar cal3 = Calendar.getInstance();
		// Each entry becomes "start/cycle/length/id", with the start as yyyy-MM-dd; that date
		// holds no slash, so the adapter's split yields the four fields in this order.
		for(int i = 0; i < list.size(); i++) {
			if(i == 0) {//最后一次经期
				cal1.setTime(list.get(0).getStart());
				cal3.setTime(list.get(0).getEnd());
				// The period's length is inclusive, in whole calendar days whatever the times of
				// day. A period from Mar 1 to Mar 5 is 4 days apart, so it shows 5.
				int days3 = days(cal1, cal3) + 1;
				// The first entry's cycle is the configured value from bc, not a measured span.
				nList.add(new SimpleDateFormat("yyyy-MM-dd").format(cal1.getTime()) + "/" + bc.biological_cycle_period + "/" + days3 + "/" + list.get(0).getId());
			} else {
				cal1.setTime(list.get(i).getStart());
				// Entry i-1 is taken to start after entry i, as when the list runs newest first;
				// otherwise days1 comes out negative.
				cal2.setTime(list.get(i-1).getStart());
				cal3.setTime(list.get(i).getEnd());
				// The cycle is the span up to the next period's start. For example, Mar 1 to Mar
				// 29 is 28 days apart, so it shows 28.
				int days1 = days(cal1, cal2);
				
				int days3 = days(cal1, cal3) + 1;
				// Entries whose computed cycle is 0, a start shared with the next period, get no
				// row.
				if(days1 != 0){//排除周期显示为零的记录
					nList.add(new SimpleDateFormat("yyyy-MM-dd").format(cal1.getTime()) + "/" + days1 + "/" + days3 + "/" + list.get(i).getId());
				}
			}
		}
		return nList;
	}

	/**
	 * Whole calendar days from the date of from to the date of to; both are moved to midnight.
	 */
	private int days(Calendar from, Calendar to) {
		// Both arguments are changed in place; this does no harm here because the loop sets each
		// calendar with setTime before every use.
		from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE), 0, 0, 0);
		to.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE), 0, 0, 0);
		// Rounding absorbs a daylight-saving shift: a day of 23 hours gives 23/24 ≈ 0.96, which
		// rounds to 1 instead of truncating to 0.
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the activity comes back after being stopped, for example after
		// MenstrualManagerActivity, and a new adapter is built so that added or edited periods
		// show up.
		List<MenstrualPeriod> list = mManager.get();//查询出所有经期 
		List<String> nList = getMenstrualList(list);
		TongjiListAdapter adapter = new TongjiListAdapter(nList, this);
		tongji_list.setAdapter(adapter);
	}

	/**
	 * Rows come from the strings built by getMenstrualList, and the item id is just the row's
	 * position.
	 */
	class TongjiListAdapter extends BaseAdapter {
		private TextView record_cycle;
		private TextView record_time;
		private TextView mens_days;
		private List<String> data;
		private LayoutInflater inflater;
		private Context context;

		public TongjiListAdapter(List<String> data, Context context) {
			this.data = data;
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the three
			// TextView fields refer to the row being built only during this call.
			View view = inflater.inflate(R.layout.tongji_one, parent,false);
			record_cycle = (TextView) view.findViewById(R.id.record_cycle);
			record_time = (TextView) view.findViewById(R.id.record_time);
			mens_days = (TextView) view.findViewById(R.id.mens_days);
			// Fields 0 to 2 are the date, the cycle and the length; the id in field 3 is not
			// displayed.
			final String[] list = data.get(position).split("/");
			record_time.setText(list[0]);
			record_cycle.setText(list[1]);
			mens_days.setText(list[2]);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecordListActivity.this, MenstrualManagerActivity.class);
					// The editor gets the start date as the yyyy-MM-dd text of field 0.
					intent.putExtra("menstrual_date", list[0]);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog cannot be dismissed without a button, and returning true keeps Back from
			// closing the activity, so only 确定 clears StartActivity.isStart and finishes.
			new AlertDialog.Builder(RecordListActivity.this).setTitle("提示").setMessage("确定退出例假管理记录吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							StartActivity.isStart = false;
							finish();
						}
					}).setNegativeButton("取消", null).setCancelable(false).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
