/*
 * Settings screen with two switches and two entries. The password switch and the reminder switch
 * reflect the "password" and "warn_yes" keys of the "passwordInfo" preferences. The reminder
 * switch writes its key directly, while turning the password switch on only opens
 * PasswordSetActivity; onResume re-reads the stored password to set that switch. After
 * confirmation, the clear entry deletes all menstrual and record rows in one transaction and
 * restarts at AddMenstrualRecordActivity. The cycle entry opens SetCycleActivity.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garderel.lijia.dao.DatabaseProxy;
import com.garderel.lijia.iterface.OnChangedListener;
import com.garderel.lijia.manager.MenstrualManager;
import com.garderel.lijia.manager.RecordManager;
import com.umeng.analytics.MobclickAgent;

public class SetActivity extends Activity implements OnClickListener {

	private RelativeLayout clear;
	private RelativeLayout set_cycle;
	private SlipButton warn_slip;// 定义需要用的控件
	/**
	 * Defaults to true when "warn_yes" has never been stored.
	 */
	private boolean warn_yes = true;
	private SharedPreferences sp;
	/**
	 * Both stay null until a clear is confirmed, and are then built on the writable proxy inside
	 * the transaction.
	 */
	MenstrualManager menstrualManager = null;
	RecordManager recordManage = null;
	// 建立数据库操作对象
	RecordManager manage = new RecordManager(
			DatabaseProxy.writableDatabaseProxy);

	private SlipButton slip; // 用于开关的控件
	private String password;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs after onCreate and again on every return, for example from PasswordSetActivity, so
		// the switch shows on only when a non-empty password is stored at that moment.
		sp = getSharedPreferences("passwordInfo", MODE_PRIVATE);
		password = sp.getString("password", null);
		if (password != null && !"".equals(password)) {
			slip.setNowChoose(true);
		} else {
			slip.setNowChoose(false);
		}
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
		setContentView(R.layout.first_set);
		sp = getSharedPreferences("passwordInfo", MODE_PRIVATE);
		clear = (RelativeLayout) findViewById(R.id.clear);
		set_cycle = (RelativeLayout) findViewById(R.id.set_cycle);
		slip = (SlipButton) findViewById(R.id.password_yes);
		warn_slip = (SlipButton) findViewById(R.id.warn_yes);
		warn_yes = sp.getBoolean("warn_yes", true);
		// The switch is only ever turned on here; when the stored value is false, it keeps the
		// state it had from the layout.
		if (warn_yes) {
			warn_slip.setNowChoose(true);
		}
		warn_slip.setOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// The switch's current state is read rather than the callback argument, and commit
				// writes before it returns.
				if (warn_slip.isNowChoose()) {
					sp.edit().putBoolean("warn_yes", true).commit();
				} else {
					sp.edit().putBoolean("warn_yes", false).commit();
				}
			}
		});

		password = sp.getString("password", null);
		if (password != null && !"".equals(password)) {
			slip.setNowChoose(true);
		}
		slip.setOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// Turning the switch on writes nothing here; onResume sets it back off if no
				// password has been stored.
				if (slip.isNowChoose()) {
					Intent intent = new Intent(SetActivity.this,
							PasswordSetActivity.class);
					startActivity(intent);
				} else {
					// Only the password goes; "warn_yes" in the same file stays as it is.
					sp.edit().remove("password").commit();
				}
			}
		});

		// The activity handles clicks only for this view, so onClick does not check which view was
		// tapped.
		clear.setOnClickListener(this);
		set_cycle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,
						SetCycleActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(SetActivity.this).setTitle("提示")
				.setMessage("确定删除所有记录吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DatabaseProxy db = DatabaseProxy.writableDatabaseProxy;
						// setTransactionSuccessful is reached only if both deletes return without
						// throwing, and endSession in finally closes the session in either case.
						db.beginTransactionSession();
						try {
							menstrualManager = new MenstrualManager(db);
							recordManage = new RecordManager(db);
							menstrualManager.
							deleteAll();
							recordManage.deleteAll();
							db.setTransactionSuccessful();
						} finally {
							db.endSession();
						}
						// With every record gone, the flow moves to AddMenstrualRecordActivity and
						// this screen finishes.
						Intent intent = new Intent(SetActivity.this,
								AddMenstrualRecordActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("取消", null).show();

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and asks first; only 确定 clears StartActivity.isStart and closes the
			// screen.
			new AlertDialog.Builder(SetActivity.this).setTitle("提示")
					.setMessage("确定退出例假管理记录吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							StartActivity.isStart = false;
							finish();
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
