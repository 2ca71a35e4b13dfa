package com.garderel.lijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

/**
 * Edits the note of a diary day. The note comes in as the "content" extra and goes back through
 * AddRecordDiaryActivity.editedNote, which the diary puts into its note field in onRestart.
 */
public class AddDiaryContentActivity extends Activity {
	private EditText content;
	private Button save, back;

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
		setContentView(R.layout.third_add_diary_content);
		// Until save, editedNote holds the old note, so leaving with back restores it unchanged.
		AddRecordDiaryActivity.editedNote = getIntent().getStringExtra("content");
		content = (EditText) findViewById(R.id.content);
		content.setText(AddRecordDiaryActivity.editedNote);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddRecordDiaryActivity.editedNote = content.getText().toString();
				finish();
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
}
