/*
 * Lets the user edit the usual cycle length and period length, kept as "cycle_days" and
 * "menstrual_days" in the "setting" preferences with defaults of 30 and 5. Both fields start from
 * the stored values. Done on the cycle field moves to the period field, and Done there hides the
 * keyboard and saves, just as the save button does. save checks the two numbers and either shows a
 * toast for the first rule that fails and returns, or writes both values and closes.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class SetCycleActivity extends Activity {
	private Button back;// 定义需要用的控件
	private Button save;
	private EditText cycle;
	private EditText menstruation_days;
	private SharedPreferences sp;
	private int cycle_days;
	private int menstrual_days;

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
		setContentView(R.layout.second_set_period_cycle);

		back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.save);
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		cycle_days = sp.getInt("cycle_days", 30);
		menstrual_days = sp.getInt("menstrual_days", 5);
		cycle = (EditText) findViewById(R.id.cycle);
		cycle.setText(cycle_days + "");
		// The listener uses menstruation_days, which is assigned a few lines below; the listener
		// runs only after onCreate has finished, so the field is set by then.
		cycle.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				menstruation_days.requestFocus();
				return true;
			}
		});
		menstruation_days = (EditText) findViewById(R.id.menstruation_days);
		menstruation_days.setText(menstrual_days + "");
		menstruation_days.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before clearFocus, while the field still has focus and so
				// supplies the window token.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				menstruation_days.clearFocus();
				save();
				return true;
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back.setBackgroundResource(R.drawable.back_focus);
				// Leaves without saving anything typed.
				finish();
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save(){
		// The checks run in order and the first failure shows its toast and returns, so nothing is
		// stored unless every rule passes.
		if (cycle.getText().toString() == null || "".equals(cycle.getText().toString())) {
			Toast toast = Toast.makeText(SetCycleActivity.this, "请输入行经周期", Toast.LENGTH_SHORT);
			// Every toast sits at the top centre, 295 pixels down.
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
		}

		// The cycle must be from 15 to 70 days inclusive.
		if (Integer.parseInt(cycle.getText().toString()) < 15 || Integer.parseInt(cycle.getText().toString()) > 70) {
			Toast toast = Toast.makeText(SetCycleActivity.this, "请输入正确的月经周期天数", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
		}

		if (menstruation_days.getText().toString() == null || "".equals(menstruation_days.getText().toString())) {
			Toast toast = Toast.makeText(SetCycleActivity.this, "请输入行经天数", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
		}

		// The period must be from 1 to 60 days inclusive.
		if (Integer.parseInt(menstruation_days.getText().toString()) < 1 || Integer.parseInt(menstruation_days.getText().toString()) > 60) {
			Toast toast = Toast.makeText(SetCycleActivity.this, "请输入正确的行经天数", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
		}
		// The cycle must be strictly longer than the period: a cycle of 28 with a period of 5
		// passes, while 5 with 5 fails here.
		if (Integer.parseInt(cycle.getText().toString()) <= Integer.parseInt(menstruation_days.getText().toString())) {
			Toast toast = Toast.makeText(SetCycleActivity.this, "周期天数不能少于经期天数的哦！！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 295);
			toast.show();
			return;
		}
		// Both values go into a single commit, so they are stored together.
		sp.edit().putInt("cycle_days", Integer.parseInt(cycle.getText().toString())).putInt("menstrual_days", Integer.parseInt(menstruation_days.getText().toString())).commit();
		finish();
	}
}
