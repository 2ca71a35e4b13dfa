/*
 * Shows one constellation, read from the launching intent's "constellation" extra, on a single
 * screen. onCreate fills the text views from its fields and picks a picture from its numeric pic
 * code. It also wires two buttons: one closes the screen, and the other opens
 * BirthConstellationBabyActivity only when a menstrual period record exists. The onResume and
 * onPause overrides forward lifecycle events to the analytics agent.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.Constellation;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;
import com.umeng.analytics.MobclickAgent;

public class ConstellationNatureActivity extends Activity {
	private TextView nature;
	private Button back;
	private TextView name;
	private TextView property;
	private TextView govern;
	private TextView name_time;
	private ImageView constellation_pic;
	private Button birthBaby;
	private MenstrualManager menstrualManager;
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
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.second_constellation_nature);
		Intent i = this.getIntent();
		// The launcher must put a Constellation under "constellation"; every text view below reads
		// from it, so it is declared final for the click listener to reuse.
		final Constellation constellation = (Constellation)i.getExtras().get("constellation");
		name_time = (TextView)findViewById(R.id.name_time);
		name = (TextView)findViewById(R.id.name);
		property = (TextView)findViewById(R.id.property);
		govern = (TextView)findViewById(R.id.govern);
		property.setText("属性："+constellation.getProperty());
		govern.setText("主宰行星："+constellation.getGovern());
		name.setText(constellation.getName()+"宝宝");
		// For example, a name N with start S and end E gives "N(S~E)".
		name_time.setText(constellation.getName()+"("+constellation.getStartTime()+"~"+constellation.getEndTime()+")");
		nature = (TextView)findViewById(R.id.nature);
		nature.setText(constellation.getNature());
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The focused back drawable is set just before finish(), so it shows only while
				// the screen closes.
				back.setBackgroundResource(R.drawable.back_focus);
				finish();
			}
		});
		constellation_pic = (ImageView)findViewById(R.id.constellation_pic);
		int picId = 0;
		// The pic code is parsed as an integer, so a non-numeric value throws
		// NumberFormatException. Codes outside 1 to 12 match no case and leave picId at 0.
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
		constellation_pic.setBackgroundResource(picId);
		birthBaby = (Button)findViewById(R.id.birthBaby);
		birthBaby.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The manager is built on each click, so the check sees the latest stored periods
			// rather than a snapshot from onCreate.
			menstrualManager = new MenstrualManager(DatabaseProxy.readableDatabaseProxy);
			MenstrualPeriod mp = menstrualManager.getLatest();
			if (mp != null) {
				Intent i = new Intent(ConstellationNatureActivity.this, BirthConstellationBabyActivity.class);
				Bundle b = new Bundle();
				// The same constellation is forwarded, under the different key "constellation1".
				b.putSerializable("constellation1", constellation);
				i.putExtras(b);
				startActivity(i);
			}
			else {
				Toast toast = Toast.makeText(ConstellationNatureActivity.this, "您还没有输入您的月经情况", Toast.LENGTH_SHORT);
				// The toast is centred horizontally and offset 295 pixels down from the top edge.
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 295);
				toast.show();
			}
		}});
	}
}
