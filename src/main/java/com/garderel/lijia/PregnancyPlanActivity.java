/*
 * Offers two tabs: a calculator form and a grid of constellations read from an asset XML file. The
 * calculator loads the latest menstrual record and requires a birth year, turning it into an
 * inclusive age against the current lunar year. For ages 18 to 45, it passes age, gender, the
 * record and a BiologicalCycle to PregnancyPlan. It then forwards the resulting start and end
 * times plus gender to CalculatePregnancytime. Grid rows open ConstellationNatureActivity with the
 * chosen item, and Back asks for confirmation before clearing StartActivity.isStart and finishing.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.BiologicalCycle;
import com.garderel.lijia.domain.Constellation;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.util.Lunar;
import com.garderel.lijia.util.PregnancyPlan;
import com.garderel.lijia.util.XMLContentHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PregnancyPlanActivity extends Activity {

	/**
	 * The calculator tab shows this layout together with the calculator button; the other tab
	 * shows the constellation grid instead.
	 */
	private RelativeLayout under;
	private Button calculator;
	private Button pregnancy, p_pregnancy;
	private GridView constellation;
	/**
	 * Set true by the calculator tab and false by the constellation tab.
	 */
	private boolean flag = true;
	private EditText birth_year;
	private MenstrualManager menstrualManager;
	/**
	 * Switch whose chosen state selects the male gender for the calculation.
	 */
	private SlipButton1 boy_girl;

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
		setContentView(R.layout.first_pregnancy_plan);
		constellation = (GridView) findViewById(R.id.constellation);
		// The adapter parses the asset XML in its constructor, so parsing runs here on the UI
		// thread.
		constellation.setAdapter(new ConstellationAdapter(this));
		calculator = (Button) findViewById(R.id.calculator);
		under = (RelativeLayout) findViewById(R.id.under);
		pregnancy = (Button) findViewById(R.id.pregnancy);
		p_pregnancy = (Button) findViewById(R.id.p_pregnancy);
		birth_year = (EditText) findViewById(R.id.birth_year);
		// Returning true consumes every editor action, so the default action is skipped after the
		// keyboard is hidden and focus is cleared.
		birth_year.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
    		    InputMethodManager.HIDE_NOT_ALWAYS);
    		    birth_year.clearFocus();
				return true;
			}
		});
		
		// This button reveals the constellation grid and highlights itself; p_pregnancy below
		// switches back to the calculator.
		pregnancy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				calculator.setVisibility(View.GONE);
				under.setVisibility(View.GONE);
				constellation.setVisibility(View.VISIBLE);
				pregnancy.setBackgroundResource(R.drawable.chart_focus1);
				p_pregnancy.setBackgroundResource(R.drawable.record_list1);
				flag = false;
			}
		});
		p_pregnancy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				under.setVisibility(View.VISIBLE);
				calculator.setVisibility(View.VISIBLE);
				constellation.setVisibility(View.GONE);
				pregnancy.setBackgroundResource(R.drawable.chart1);
				p_pregnancy.setBackgroundResource(R.drawable.record_list_focus1);
				flag = true;
			}
		});
					boy_girl = (SlipButton1) findViewById(R.id.boy_girl);
		
		calculator.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				calculate();
			}
			
		});

	}

	/**
	 * Parses the asset with SAX and returns the handler's list. Any configuration, parse or I/O
	 * error is printed and null is returned, because cons stays unset.
	 */
	private List<Constellation> readXML(String xmlPath) {
		List<Constellation> cons = null;
		// 得到SAX解析工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The asset stream is closed once parsed, and on an error too.
		try (InputStream in = getAssets().open(xmlPath)) {
			// 得到SAX解析器
			SAXParser parser = factory.newSAXParser();
			// 得到解析读取器
			XMLReader reader = parser.getXMLReader();
			// 设置内容处理器
			XMLContentHandler handler = new XMLContentHandler();
			reader.setContentHandler(handler);
			// 解析文档
			reader.parse(new InputSource(in));
			// Read only after parse returns, once the handler has seen the whole document.
			cons = handler.getConstellation();
		} catch (ParserConfigurationException pe) {
			pe.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cons;
	}

	private void calculate() {
		// A new manager is built on each calculation over the readable database proxy; getLatest
		// returning null means no period has been recorded yet.
		menstrualManager = new MenstrualManager(DatabaseProxy.readableDatabaseProxy);
		MenstrualPeriod mp = menstrualManager.getLatest();
		if(mp==null){
			Toast toast = Toast.makeText(this, "您还没有输入您的月经情况", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
		}else{
			Calendar calendar = Calendar.getInstance();
			// Built from today's date; its year is the reference for the age below.
			Lunar lunar = new Lunar(calendar);
			if(birth_year.getText().toString() == null || "".equals(birth_year.getText().toString())){
				Toast toast = Toast.makeText(this, "请输入孕妇出生年份", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
				toast.show();
			}else{
				// Age counts the current lunar year inclusively. For example, lunar year 2024 and
				// birth year 1990 give 2024 - 1990 + 1 = 35.
				int age = 0;
				try {
					age = lunar.getYear() - Integer.parseInt(birth_year.getText().toString())+1;
				} catch (NumberFormatException e) {
					// Not a whole number: age stays 0, which is refused as a wrong birth year.
				}
				
				// Both bounds are inclusive: age 45 passes, 46 is refused with the birth-year
				// message.
				if(age>=18 && age <=45){
					// Defaults to "女" (female); the switch being chosen selects "男" (male).
					String gender ="女";
					if(boy_girl.isNowChoose()){
						gender = "男";
					}
					PregnancyPlan plan = new PregnancyPlan();
					Intent intent = new Intent(PregnancyPlanActivity.this, CalculatePregnancytime.class);
					Bundle bundle = new Bundle();
					MenstrualPeriod period = plan.getResult(age, gender, mp, new BiologicalCycle(getApplicationContext()));
					// Start and end are sent as millisecond timestamps under "start" and "end",
					// with gender under "gender".
					bundle.putLong("start", period.getStart().getTime());
					bundle.putLong("end", period.getEnd().getTime());
					bundle.putString("gender", gender);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast toast = Toast.makeText(this, "请输入正确的出生年份", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 295);
					toast.show();}
				
			}
		}
	}

	/**
	 * Feeds the grid from the parsed constellation list, one inflated row per entry.
	 */
	public class ConstellationAdapter extends BaseAdapter {

		private Context con;
		private List<Constellation> list = null;

		public ConstellationAdapter(Context c) {
			this.con = c;
			// The list comes from readXML, so getCount and getItem depend on the asset parsing
			// successfully.
			list = readXML("constellation.xml");
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int location) {
			return list.get(location);
		}

		@Override
		public long getItemId(int location) {
			// The position doubles as the item id.
			return location;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) this.con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with the parent for layout parameters but not attached, since the
				// GridView adds the row itself.
				row = inflater.inflate(R.layout.one_constellation, parent,
						false);
			}
			if (!list.get(position).equals("")) {
				final Constellation constellation = list.get(position);
				// These views are held in adapter fields and reassigned on every call. The click
				// listener uses the final local constellation, so each row opens its own item.
				image = (ImageView) row.findViewById(R.id.constellation_pic);
				constellation_name = (TextView) row
						.findViewById(R.id.constellation_name);
				constellation_time = (TextView) row
						.findViewById(R.id.constellation_time);
				int picId = 0;
				// The pic value is parsed as an integer from 1 to 12 and mapped to a drawable. A
				// non-numeric value throws NumberFormatException, and any other number leaves
				// picId at 0.
				switch (Integer.parseInt(constellation.getPic())) {
				case 1:
					picId = R.drawable.baiyang;
					break;
				case 2:
					picId = R.drawable.jinniu;
					break;
				case 3:
					picId = R.drawable.shuangzi;
					break;
				case 4:
					picId = R.drawable.juxie;
					break;
				case 5:
					picId = R.drawable.shizi;
					break;
				case 6:
					picId = R.drawable.chunv;
					break;
				case 7:
					picId = R.drawable.tianping;
					break;
				case 8:
					picId = R.drawable.tianxie;
					break;
				case 9:
					picId = R.drawable.sheshou;
					break;
				case 10:
					picId = R.drawable.moxie;
					break;
				case 11:
					picId = R.drawable.shuiping;
					break;
				case 12:
					picId = R.drawable.shuangyu;
					break;
				}
				image.setBackgroundResource(picId);
				constellation_name.setText(constellation.getName());
				// Shown as "start~end", for example "3.21~4.19" if those are the stored times.
				constellation_time.setText(constellation.getStartTime() + "~"
						+ constellation.getEndTime());
				nature = (TextView) row.findViewById(R.id.nature);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PregnancyPlanActivity.this,
								ConstellationNatureActivity.class);
						Bundle bundle = new Bundle();
						// Sent whole as a Serializable extra under "constellation".
						bundle.putSerializable("constellation", constellation);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

			}

			return row;
		}

		private TextView constellation_name, constellation_time, nature;
		private ImageView image;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true; the screen closes only through the dialog's confirm
		// button. Cancel has no listener and just dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出例假管理记录吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The flag is reset before finishing so other screens see that
									// this flow has ended.
									StartActivity.isStart = false;
									finish();
								}
							}).setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
