/*
 * Home screen: starts LocalService and summarises where today falls in the menstrual cycle. init
 * reloads the HomeCalculate tips from an asset XML and reads the latest period. With no period it
 * hands over to AddMenstrualRecordActivity; otherwise it counts days to the next period and to
 * ovulation and classifies today through BiologicalCycle. That classification picks an index into
 * the tips list and a cycleId, which init stores in the fields time and cycleId. onClick reads
 * those two fields, so init must run first; it runs in onCreate and again in every onResume.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.HomeCalculate;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.domain.RecordDiary;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.garderel.lijia.util.XMLHomeHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HomeActivity extends Activity implements OnClickListener{
	private TextView today;
	private TextView shouyun_title;
	private TextView jianfei_title;
	private TextView meiji_title;
	private TextView next_menstrual_days,today_state,next_pailuan_days,state_days;
	private TextView shenti_title;
	private LinearLayout top;
	private RelativeLayout shouyun,jianfei,meiji,shenti;
	private Button addRecord;
	/**
	 * Used for the latest period and for lookups by start date while init counts period days.
	 */
	private MenstrualManager mManager = new MenstrualManager(DatabaseProxy.writableDatabaseProxy);
	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	private RecordManager manage = new RecordManager(DatabaseProxy.readableDatabaseProxy);
	/**
	 * Tip entry picked by the last init that got past the no-record check; onClick forwards it to
	 * ZhiShuActivity.
	 */
	private HomeCalculate time;
	private List<HomeCalculate> list;
	/**
	 * Pregnancy-chance code from 1 to 8, kept across init calls; the label switch at the end of
	 * init maps it to text.
	 */
	private int cycleId;
	int backPresses=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		Intent intent = new Intent(HomeActivity.this,LocalService.class);
		startService(intent);
		setContentView(R.layout.first_home);
		// init runs here and again from onResume, so a first launch builds the screen twice.
		init();
	}
	private void init(){
		// Reparsed on every init; readXML returns null when parsing fails.
		list = readXML("homecalculate.xml");
		top = (LinearLayout)findViewById(R.id.top);
		shouyun = (RelativeLayout)findViewById(R.id.shouyun);
		shouyun.setOnClickListener(this);
		jianfei = (RelativeLayout)findViewById(R.id.jianfei); 
		jianfei.setOnClickListener(this);
		meiji = (RelativeLayout)findViewById(R.id.meiji); 
		meiji.setOnClickListener(this);
		shenti = (RelativeLayout)findViewById(R.id.shenti); 
		shenti.setOnClickListener(this);
		shouyun_title = (TextView)findViewById(R.id.shouyun_title);
		jianfei_title = (TextView)findViewById(R.id.jianfei_title);
		meiji_title = (TextView)findViewById(R.id.meiji_title);
		shenti_title = (TextView)findViewById(R.id.shenti_title);
		addRecord = (Button)findViewById(R.id.addRecord);
		addRecord.setOnClickListener(this);
		today = (TextView)findViewById(R.id.today);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date is shown as yyyy-MM-dd, in the device's default time zone.
		today.setText(format1.format(Calendar.getInstance().getTime()));
		today_state = (TextView)findViewById(R.id.today_state);
		next_menstrual_days = (TextView)findViewById(R.id.next_menstrual_days);
		next_pailuan_days = (TextView)findViewById(R.id.next_pailuan_days);
		state_days = (TextView)findViewById(R.id.state_days);
		MenstrualPeriod latest_period = mManager.getLatest(); //得到最新输入的月经周期
		BiologicalCycle bc = new BiologicalCycle(getApplicationContext());

		//如果表中的数据为空，直接跳转到月经输入界面
		if(latest_period==null){
			Intent intent = new Intent(HomeActivity.this,AddMenstrualRecordActivity.class);
			startActivity(intent);
			finish();
		}else{
			Calendar today = Calendar.getInstance(Locale.CHINA);
			Calendar cal = Calendar.getInstance();
			Calendar start_time = Calendar.getInstance();
			Calendar pailuan_time = Calendar.getInstance();
			start_time.setTime(latest_period.getStart());
			Calendar next_start_time = Calendar.getInstance();
			int days;
			// Projection trace: start on day 0, cycle 28, today day 29. The next start is day 28,
			// which is not after today, so the loop moves it to day 56 and the screen shows 27天.
			next_start_time.setTime(start_time.getTime());
			// The calendar is lenient, so day-of-year overflow rolls into the next year.
			next_start_time.set(Calendar.DAY_OF_YEAR,start_time.get(Calendar.DAY_OF_YEAR)+bc.biological_cycle_period);//下次月经日期
			next_start_time.set(Calendar.HOUR_OF_DAY, 0);
			next_start_time.set(Calendar.MINUTE, 0);
			next_start_time.set(Calendar.SECOND, 0);
			next_start_time.set(Calendar.MILLISECOND, 0);
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// Advances a cycle at a time until the next start lies strictly after today's
			// midnight.
			while(today.getTimeInMillis()>= next_start_time.getTimeInMillis()){
				next_start_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)+bc.biological_cycle_period);
			}
		
			next_menstrual_days.setText(((int) ((next_start_time.getTime().getTime()-today.getTime().getTime())/(60*60*24*1000)))+"天");
			pailuan_time.setTime(next_start_time.getTime());
			// Ovulation is estimated 21 days before the projected next start.
			pailuan_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)-21);//预计排卵日期
			pailuan_time.set(Calendar.HOUR_OF_DAY, 0);
			pailuan_time.set(Calendar.MINUTE, 0);
			pailuan_time.set(Calendar.SECOND, 0);
			pailuan_time.set(Calendar.MILLISECOND, 0);
			// If the estimate is already past, this loop moves the next start (and so the
			// ovulation estimate) a whole cycle on. For example, with next start day 56, ovulation
			// day 35 and today day 40, the next start becomes day 84 and ovulation day 63, and the
			// screen shows 23天. This loop changes next_start_time after the period countdown was
			// already shown.
			while(today.getTimeInMillis()>= pailuan_time.getTimeInMillis()){
				next_start_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)+bc.biological_cycle_period);
				pailuan_time.setTime(next_start_time.getTime());
				pailuan_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)-21);//预计排卵日期
			}
			next_pailuan_days.setText(((int) ((pailuan_time.getTime().getTime()-today.getTime().getTime())/(60*60*24*1000)))+"天");
			int index = 1;
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			Calendar cal_latest_period = Calendar.getInstance();
			cal_latest_period.setTime(latest_period.getStart());
			cal_latest_period.set(Calendar.HOUR_OF_DAY, 0);
			cal_latest_period.set(Calendar.MINUTE, 0);
			cal_latest_period.set(Calendar.SECOND, 0);
			cal_latest_period.set(Calendar.MILLISECOND, 0);
			// Compares whole UTC day numbers since the epoch, so a latest start entered for a
			// future date takes this branch.
			if((int)(today.getTime().getTime()/(60*60*24*1000))<(int)(cal_latest_period.getTime().getTime()/(60*60*24*1000))){
				//今天早于最新一次月经开始日期时，显示无记录
				today_state.setText("无记录");
				state_days.setText("");
				shouyun_title.setText("");
				jianfei_title.setText("");
				meiji_title.setText("");
				shenti_title.setText("");
				shouyun.setClickable(false);
				jianfei.setClickable(false);
				shenti.setClickable(false);
				meiji.setClickable(false);
			} 
			else{
				shouyun.setClickable(true);
				jianfei.setClickable(true);
				shenti.setClickable(true);
				meiji.setClickable(true);
				// Only the four today codes (安全期, 月经期, and 排卵期 twice) set the display. Any
				// other value keeps index 1 and leaves cycleId, a field, as the previous init call set it.
				switch (bc.getFeature(today)) {
				case BiologicalCycle.safe_today:
				{
					top.setBackgroundResource(R.drawable.home_top_safe);
					days = 1;
					// days counts today plus the run of directly preceding safe days.
					cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)-1);
					while(bc.getFeature(cal)==BiologicalCycle.biological_feature_safe){
						cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)-1);
						days++;
					}
					today_state.setText("安全期");
					state_days.setText("第"+days+"天");
					// Pulls the next start back one cycle when it lies more than a cycle ahead,
					// counted in whole days, so that it holds across the year's end too.
					if((next_start_time.getTime().getTime()-today.getTime().getTime())/(60*60*24*1000)>bc.biological_cycle_period){
						next_start_time.set(Calendar.DAY_OF_YEAR,next_start_time.get(Calendar.DAY_OF_YEAR)-bc.biological_cycle_period);
					}
					// If next_start_time was not pulled back, ovulation lies 21 days before it and
					// this branch holds: a safe day before ovulation. If it was pulled back,
					// ovulation belongs to the following cycle, so the branch depends on whether
					// the cycle is shorter than 21 days.
					if(pailuan_time.getTimeInMillis()<next_start_time.getTimeInMillis()){
						cycleId = 2;
						if(days<=7){
							// Index for safe days before ovulation: days 1 to 7 give 7 to 13, and
							// later days use days mod 6 plus 6, so days 9 gives 9.
							index = days+6;
						}else{
							index = days-(days/6*6)+6;
						}
					}else{
						if(days<=7){
							// Index for safe days after ovulation: days 1 to 7 give 20 to 26, and
							// later days use days mod 8 plus 19, so days 10 gives 21.
							index = days+19;
						}else{
							index = days-(days/8*8)+19;
						}
						if(days<=3){
							cycleId = 7;//cycleId=1低，2中，3高，4高，5高，6较高
						}else{
							cycleId = 8;
						}
					}
					break;
				}
				case BiologicalCycle.jingqi_today:
				{
					top.setBackgroundResource(R.drawable.home_top_jingqi);
					days = 1;
					// A period recorded as starting today (cal still holds now) keeps days at 1.
					// This relies on getByStartDate returning an object whose start is null when
					// no period matches.
					if(mManager.getByStartDate(cal.getTime()).getStart()!=null){
						
					}else{
						cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)-1);
						// A start found yesterday makes today day 2. Otherwise the loop walks back
						// through menstrual days, adding one per step and one more when it reaches
						// a recorded start.
						if(mManager.getByStartDate(cal.getTime()).getStart()!=null){
							days++;
						}else{
							while(bc.getFeature(cal)==BiologicalCycle.biological_feature_menstrual){
								days++;
								cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)-1);
								if(mManager.getByStartDate(cal.getTime()).getStart()!=null){
									days++;
									break;
								}
							}
						}
					}
					today_state.setText("月经期");
					state_days.setText("第"+days+"天");
					cycleId = 1;
					if(days<=7){
						// Period days 1 to 7 map to tip indexes 0 to 6.
						index = days-1;
					}else{
						// Example: days 9 gives (9 - 1) % 7 = 1, and days 14 gives 6.
						index = (days-1)%7;
					}
					break;
				}
				case BiologicalCycle.pailuan_today:
				{
					// The ovulation day itself uses fixed values: tip 16, day label 第7天 and
					// cycleId 5.
					index = 16;
					top.setBackgroundResource(R.drawable.home_top_pailuan);
					today_state.setText("排卵期");
					state_days.setText("第7天");
					cycleId = 5;
					break;
				}
				case BiologicalCycle.ovulating_today:
				{
					top.setBackgroundResource(R.drawable.home_top_pailuan);
					days = 1;
					cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)-1);
					// Counts today plus the preceding days of the ovulating period, its ovulate day included.
					while(bc.getFeature(cal)==BiologicalCycle.biological_feature_ovulating||bc.getFeature(cal)==BiologicalCycle.biological_feature_ovulateDay){
						cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)-1);
						days++;
					}
					today_state.setText("排卵期");
					state_days.setText("第"+days+"天");
					if(days<=7){
						// Ovulating days 1 to 7 map to indexes 13 to 19, and later days use days
						// mod 7 plus 12. The cycleId bands are 1–3 → 3, 4–7 → 4, 8–11 → 5 and
						// beyond → 6.
						index = days+12;
					}else{
						index = days-(days/7*7)+12;
					}
					if(days<=3){
						cycleId = 3;//cycleId=1低，2中，3高，4高，5高，6较高
					}else if(days>3&&days<=7){
						cycleId = 4;
					}else if(days>7&&days<=11){
						cycleId = 5;
					}else{
						cycleId = 6;
					}
					break;
				}
				default:
					break;
				}
				// The index comes from one of the branches above, or stays 1 when today's code
				// matched none of them.
				time = list.get(index);
				jianfei_title.setText(time.getJianfei_title());
				meiji_title.setText(time.getMeiji_title());
				shenti_title.setText(time.getShenti_title());
				// Codes 3, 4 and 5 all read 高, and 2, 7 and 8 all read 中.
				switch (cycleId) {
				case 1:
					shouyun_title.setText("低");
					break;
				case 2:
					shouyun_title.setText("中");
					break;
				case 3:
					shouyun_title.setText("高");
					break;
				case 4:
					shouyun_title.setText("高");
					break;
				case 5:
					shouyun_title.setText("高");
					break;
				case 6:
					shouyun_title.setText("较高");
					break;
				case 7:
					shouyun_title.setText("中");
					break;
				case 8:
					shouyun_title.setText("中");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v){
		// Built up front for the four tiles, which differ only in the flag they pass: meiji 1,
		// shenti 2, jianfei 3, shouyun 4.
		Intent i = new Intent(HomeActivity.this,ZhiShuActivity.class);
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.addRecord:
		{
			Intent intent = new Intent(HomeActivity.this,AddRecordDiaryActivity.class);
			Calendar cc = Calendar.getInstance();
			Bundle bundle = new Bundle();
			RecordDiary rd = manage.findRecordByDate(cc);
			// -1 tells the diary screen that no record exists for today.
			int rdId = -1;
			if (rd != null) {
				rdId = rd.getId();
			}
			bundle.putInt("rdId", rdId);
			// Builds "day-ss-month-year" and splits it on "-", so day 5 of the third month gives
			// {"5","ss","3",year}. MONTH is zero-based, hence +1.
			bundle.putSerializable("day_color",(cc.get(Calendar.DAY_OF_MONTH)+"-ss-"+(cc.get(Calendar.MONTH)+1)+"-"+cc.get(Calendar.YEAR)).split("-"));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.shouyun:
		{
			b.putInt("cycleId", cycleId);
			b.putSerializable("time", time);
			b.putInt("flag", 4);
			i.putExtras(b);
			startActivity(i);
			break;
		}
		case R.id.jianfei:
		{
			b.putInt("cycleId", cycleId);
			b.putSerializable("time", time);
			b.putInt("flag", 3);
			i.putExtras(b);
			startActivity(i);
			break;
		}
		case R.id.meiji:
		{
			b.putSerializable("time", time);
			b.putInt("flag", 1);
			b.putInt("cycleId", cycleId);
			i.putExtras(b);
			startActivity(i);
			break;
		}
		case R.id.shenti:
		{
			b.putInt("cycleId", cycleId);
			b.putSerializable("time", time);
			b.putInt("flag", 2);
			i.putExtras(b);
			startActivity(i);
			break;
		}
		default:
			break;
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilding here refreshes the counts after returning from the record screens.
		init();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Parses the asset with SAX through XMLHomeHandler and returns its entries. Any parser, SAX or
	 * I/O exception is printed, and the method then returns null.
	 */
	private List<HomeCalculate> readXML(String xmlPath){
		List<HomeCalculate> cons = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The asset stream is closed once parsed, and on an error too.
		try (InputStream in = getAssets().open(xmlPath)) {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader= parser.getXMLReader();
			XMLHomeHandler handler = new XMLHomeHandler();
			reader.setContentHandler(handler);
			
			reader.parse(new InputSource(in));
			
			cons = handler.getAll();
		} catch (ParserConfigurationException pe) {
			pe.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cons;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and a confirm dialog is shown instead; only its positive button clears
		// StartActivity.isStart and finishes the activity.
		if (keyCode  == KeyEvent.KEYCODE_BACK){
			backPresses++;
			new AlertDialog.Builder(HomeActivity.this)
			.setTitle("提示")
			.setMessage("确定退出例假管理记录吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						StartActivity.isStart = false;
						HomeActivity.this.finish();
					}
			})
			.setNegativeButton("取消", null)
			.show();	
			// the dialog decides whether to exit
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
