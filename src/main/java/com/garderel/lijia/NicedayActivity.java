/*
 * Entry tab screen that requires a recorded period. If MenstrualManager has none, it opens
 * AddMenstrualRecordActivity and finishes. Otherwise it builds five tabs (home, calendar, record
 * list, pregnancy plan, settings), each hosting an activity and using an inflated indicator view.
 * A tab-change listener swaps those indicators between plain and focus images. An optional
 * "currentTab" extra chooses the tab shown first.
 */
package com.garderel.lijia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.domain.MenstrualPeriod;
import com.garderel.lijia.manager.MenstrualManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class NicedayActivity extends TabActivity{
	
	private MenstrualManager menstrualManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		setContentView(R.layout.main);
		
		menstrualManager = new MenstrualManager(DatabaseProxy.readableDatabaseProxy);
		// Only checks whether any period exists; the tabs themselves load their own data.
		MenstrualPeriod mp = menstrualManager.getLatest();
		if(mp==null){
			// Finishing here keeps the tab screen off the back stack, so leaving the add screen
			// does not return to an empty tab host.
			Intent intent = new Intent(this, AddMenstrualRecordActivity.class);
			startActivity(intent);
			finish();
		}else{
			MobclickAgent.onError(this);
			UmengUpdateAgent.update(this);
			final TabHost tabHost = getTabHost();
			// The order of addTab calls sets the indices 0 to 4 that the listener's switch relies
			// on.
			Intent intent = new Intent().setClass(this, HomeActivity.class);
			// The indicator views are kept in final locals so that the listener can change their
			// images later.
			final View home_layoutArtical = View.inflate(this, R.layout.tab_home, null);
			TabSpec spec = tabHost.newTabSpec("home").setIndicator(home_layoutArtical).setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, MydayActivity.class);
			final View myday_layoutArtical = View.inflate(this, R.layout.tab_myday, null);
			spec = tabHost.newTabSpec("myday").setIndicator(myday_layoutArtical).setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, RecordListActivity.class);
			final View record_layoutArtical = View.inflate(this, R.layout.tab_record, null);
			spec = tabHost.newTabSpec("record").setIndicator(record_layoutArtical).setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, PregnancyPlanActivity.class);
			final View baby_layoutArtical = View.inflate(this, R.layout.tab_baby, null);
			// The tab tag "boyorgirl" differs from the indicator name; the tags are not read
			// anywhere in this class.
			spec = tabHost.newTabSpec("boyorgirl").setIndicator(baby_layoutArtical).setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, SetActivity.class);
			final View set_layoutArtical = View.inflate(this, R.layout.tab_set, null);
			spec = tabHost.newTabSpec("set").setIndicator(set_layoutArtical).setContent(intent);
			tabHost.addTab(spec);

			final TabWidget tw = tabHost.getTabWidget();
			// getInt returns 0 when the key is absent, so a missing or empty extra still opens the
			// home tab.
			int currentTab = 0;
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null)
				currentTab = bundle.getInt("currentTab");
			//设置Tab选中监听事件
			tabHost.setOnTabChangedListener(new OnTabChangeListener() {  
				@Override  
				public void onTabChanged(String tabId) {  
					// Loops over the indicator children but runs the switch only for the index
					// equal to the current tab, so each change sets one focus image and resets the
					// other four.
					for(int i = 0;i<tw.getChildCount();i++){  
						//找到选中的图片里按钮  
						if(tabHost.getCurrentTab() == i){ 
							// Each case gives the chosen tab its "_focus" drawable and the plain
							// drawable to the rest; an index outside 0 to 4 changes nothing.
							switch (i) {
							case 0:
								home_layoutArtical.findViewById(R.id.home).setBackgroundResource(R.drawable.home_focus);
								myday_layoutArtical.findViewById(R.id.myday).setBackgroundResource(R.drawable.myday);
								record_layoutArtical.findViewById(R.id.record).setBackgroundResource(R.drawable.record);
								baby_layoutArtical.findViewById(R.id.baby).setBackgroundResource(R.drawable.baby);
								set_layoutArtical.findViewById(R.id.set1).setBackgroundResource(R.drawable.set);
								break;
							case 1:
								home_layoutArtical.findViewById(R.id.home).setBackgroundResource(R.drawable.home);
								myday_layoutArtical.findViewById(R.id.myday).setBackgroundResource(R.drawable.myday_focus);
								record_layoutArtical.findViewById(R.id.record).setBackgroundResource(R.drawable.record);
								baby_layoutArtical.findViewById(R.id.baby).setBackgroundResource(R.drawable.baby);
								set_layoutArtical.findViewById(R.id.set1).setBackgroundResource(R.drawable.set);
								break;
							case 2:
								home_layoutArtical.findViewById(R.id.home).setBackgroundResource(R.drawable.home);
								myday_layoutArtical.findViewById(R.id.myday).setBackgroundResource(R.drawable.myday);
								record_layoutArtical.findViewById(R.id.record).setBackgroundResource(R.drawable.record_focus);
								baby_layoutArtical.findViewById(R.id.baby).setBackgroundResource(R.drawable.baby);
								set_layoutArtical.findViewById(R.id.set1).setBackgroundResource(R.drawable.set);
								break;
							case 3:
								home_layoutArtical.findViewById(R.id.home).setBackgroundResource(R.drawable.home);
								myday_layoutArtical.findViewById(R.id.myday).setBackgroundResource(R.drawable.myday);
								record_layoutArtical.findViewById(R.id.record).setBackgroundResource(R.drawable.record);
								baby_layoutArtical.findViewById(R.id.baby).setBackgroundResource(R.drawable.baby_focus);
								set_layoutArtical.findViewById(R.id.set1).setBackgroundResource(R.drawable.set);
								break;
							case 4:
								home_layoutArtical.findViewById(R.id.home).setBackgroundResource(R.drawable.home);
								myday_layoutArtical.findViewById(R.id.myday).setBackgroundResource(R.drawable.myday);
								record_layoutArtical.findViewById(R.id.record).setBackgroundResource(R.drawable.record);
								baby_layoutArtical.findViewById(R.id.baby).setBackgroundResource(R.drawable.baby);
								set_layoutArtical.findViewById(R.id.set1).setBackgroundResource(R.drawable.set_focus);
								break;

							default:
								break;
							}
						}  
					}  
				}  
			});  
			// Switched once the listener is set, so that the chosen tab's indicator gets its focus
			// image.
			tabHost.setCurrentTab(currentTab);
		}
	}
}
