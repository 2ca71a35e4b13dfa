/*
 * Decides how the app opens. It sets isStart and reads the password stored under "password" in the
 * private "passwordInfo" preferences. Without one it goes straight to NicedayActivity. Otherwise
 * it shows the login layout, whose four slots are filled through PasswordSetActivity.showSlots.
 * The entry is compared once the fourth character arrives: a match enters, a mismatch shows a
 * toast and clears the field.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Launcher. Marks the app as started and opens NicedayActivity, asking first for the
 * four-character password when one is stored in the "passwordInfo" preferences.
 */
public class StartActivity extends Activity implements OnClickListener {
	/**
	 * Cleared by the exit dialogs; NotificationActivity relaunches this screen while it is false.
	 */
	public static boolean isStart = false;

	private String password;
	private EditText password_text;
	private ImageView password0, password1, password2, password3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set before the password check, so it is true on both the direct path and the login path.
		isStart = true;
		password = getSharedPreferences("passwordInfo", MODE_PRIVATE).getString("password", null);
		// An empty stored string is treated the same as no stored password.
		if (password == null || "".equals(password)) {
			enter();
			// Returning here skips inflating the login layout, since enter has already finished
			// this activity.
			return;
		}
		setContentView(R.layout.password_login);
		password0 = (ImageView) findViewById(R.id.password0);
		password1 = (ImageView) findViewById(R.id.password1);
		password2 = (ImageView) findViewById(R.id.password2);
		password3 = (ImageView) findViewById(R.id.password3);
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
				PasswordSetActivity.showSlots(s.length(), password0, password1, password2, password3);
				// The comparison happens only when the fourth character arrives; shorter entries
				// only update the slots.
				if (s.length() == 4) {
					if (password.equals(s.toString())) {
						enter();
					} else {
						Toast toast = Toast.makeText(StartActivity.this, "密码错误", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
						toast.show();
						// Clearing the field fires onTextChanged again with length 0, which
						// empties all four slots and skips the check.
						password_text.setText("");
					}
				}
			}
		});
	}

	private void enter() {
		startActivity(new Intent(this, NicedayActivity.class));
		// Finishing keeps the login screen off the back stack behind NicedayActivity.
		finish();
	}

	@Override
	public void onClick(View v) {
		// The slots are images, so tapping one brings up the keyboard for the hidden input field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
