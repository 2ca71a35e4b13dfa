/*
 * Serves as the confirmation step of passcode setup, checking a second entry against the first.
 * The first entry arrives as the "password" intent extra. A text watcher on the input field fills
 * four indicator images as characters are typed. When the length reaches four, a match is stored
 * in private preferences and the screen closes. A mismatch shows a toast, starts
 * PasswordSetActivity again and closes this screen, while tapping any indicator toggles the soft
 * keyboard.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class PasswordSetAgainActivity extends Activity implements OnClickListener {

	

	boolean flag = true;
	/**
	 * First entry taken from the starting intent, compared against the full text once four
	 * characters are typed.
	 */
	private String password;
	private EditText password_text;
	/**
	 * Private "passwordInfo" preferences, written only when both entries match.
	 */
	private SharedPreferences shared;
	private Button back;
	private ImageView advert,password0,password1,password2,password3;
	
	

	/**
	 * Analytics session tracking needs onResume and onPause paired, so each is forwarded to the
	 * agent.
	 */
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
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_set_again);
		MobclickAgent.onError(this);
		advert = (ImageView) findViewById(R.id.advert);
		advert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The event is logged before the browser intent starts, so it is counted even if
				// no handler is found.
				MobclickAgent.onEvent(PasswordSetAgainActivity.this, "download_leho_android");
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");    
				// The BROWSABLE category limits the VIEW intent to apps that can open web links.
				intent.addCategory("android.intent.category.BROWSABLE");
				Uri content_url = Uri.parse("http://st.youa.com/resource/wl/leho.apk");   
				intent.setData(content_url);  
				startActivity(intent);
			}
			
		});
		
		shared = getSharedPreferences("passwordInfo", MODE_PRIVATE);
		// Precondition: the starting intent must carry extras with a non-null "password" string,
		// because equals is later called on it.
		password = getIntent().getExtras().getString("password");
		password0 = (ImageView) findViewById(R.id.password0);
		password1 = (ImageView) findViewById(R.id.password1);
		password2 = (ImageView) findViewById(R.id.password2);
		password3 = (ImageView) findViewById(R.id.password3);
		password0.setOnClickListener(this);
		password1.setOnClickListener(this);
		password2.setOnClickListener(this);
		password3.setOnClickListener(this);
		password_text = (EditText) findViewById(R.id.password);
		password_text.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The text length picks how many indicators show the filled image, counting from
				// the left; for "ab", password0 and password1 are filled and the other two are
				// empty. Lengths above four match no case and change nothing.
				switch(s.length()){
				case 0: 
					password0.setImageResource(R.drawable.password);
					password1.setImageResource(R.drawable.password);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);
					break;
				case 1:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);
					break;
				case 2:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password);
					password3.setImageResource(R.drawable.password);
					break;
				case 3:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password1);
					password3.setImageResource(R.drawable.password);
					break;
				case 4:
					password0.setImageResource(R.drawable.password1);
					password1.setImageResource(R.drawable.password1);
					password2.setImageResource(R.drawable.password1);
					password3.setImageResource(R.drawable.password1);
					// The comparison only happens at exactly four characters, so shorter entries
					// are never judged.
					if(password.equals(password_text.getText().toString())){
						// commit() writes synchronously, so the value is saved before finish()
						// closes the screen.
						shared.edit().putString("password", password).commit();
						finish();
					}else{
						// Message says the two entries do not match; it is placed near the top,
						// 200 pixels down.
						Toast toast = Toast.makeText(PasswordSetAgainActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
						toast.show();
						// Restarts setup from the first screen and finishes this one, so Back does
						// not return to a failed confirmation.
						Intent intent = new Intent(PasswordSetAgainActivity.this,PasswordSetActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
			}
			
		});

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back.setBackgroundResource(R.drawable.back_focus);
				// Leaves without saving; preferences are touched only on a match.
				finish();
			}

		});
		
	}
	
	private void save(){
	}

	

	@Override
	public void onClick(View arg0) {
		// Any of the four indicators toggles the keyboard: it shows when hidden and hides when
		// shown, which lets the user type into the input field.
		InputMethodManager imm = (InputMethodManager) password0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
