/*
 * First step of setting a password. The characters go into an EditText, and four ImageView slots
 * show how many have been typed through showSlots. On the fourth character the entry goes to
 * PasswordSetAgainActivity as the "password" extra and this screen finishes. Tapping any slot
 * toggles the soft keyboard. showSlots is static and also drives the login slots in StartActivity.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * First step of setting a four-character password: the entry is handed to
 * PasswordSetAgainActivity, which asks for it again.
 */
public class PasswordSetActivity extends Activity implements OnClickListener {

	private EditText password_text;
	private Button back;
	private ImageView password0, password1, password2, password3;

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
		setContentView(R.layout.password_set);
		MobclickAgent.onError(this);
		password0 = (ImageView) findViewById(R.id.password0);
		password1 = (ImageView) findViewById(R.id.password1);
		password2 = (ImageView) findViewById(R.id.password2);
		password3 = (ImageView) findViewById(R.id.password3);
		// All four slots share this activity's onClick, so tapping any of them brings up the
		// keyboard.
		password0.setOnClickListener(this);
		password1.setOnClickListener(this);
		password2.setOnClickListener(this);
		password3.setOnClickListener(this);
		password_text = (EditText) findViewById(R.id.password);
		password_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, deletions included, so removing a character empties its
				// slot again; length 2 fills slots 0 and 1.
				showSlots(s.length(), password0, password1, password2, password3);
				// The fourth character completes the first entry.
				if (s.length() == 4) {
					Intent intent = new Intent(PasswordSetActivity.this, PasswordSetAgainActivity.class);
					intent.putExtra("password", s.toString());
					startActivity(intent);
					// Finishing takes this step off the back stack, so leaving the confirmation
					// screen does not return to a full entry here.
					finish();
				}
			}
		});

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back.setBackgroundResource(R.drawable.back_focus);
				finish();
			}
		});
	}

	/**
	 * Shows the first length slots filled and the others empty.
	 */
	static void showSlots(int length, ImageView... slots) {
		// A length of 0 empties every slot and a length at or above the slot count fills them all;
		// length 3 with four slots fills 0 to 2 and empties 3.
		for (int i = 0; i < slots.length; i++) {
			slots[i].setImageResource(i < length ? R.drawable.password1 : R.drawable.password);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
