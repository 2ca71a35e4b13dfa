/*
 * Result screen of the pregnancy plan: picks the boy or girl picture and caption from the "gender"
 * extra and shows the "start" and "end" extras, milliseconds since the epoch, as a 年月日 range. Back
 * closes the screen, and resume and pause are reported to MobclickAgent.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result of the pregnancy plan: the conception window handed over as "start" and "end" (epoch
 * milliseconds) for the wished "gender".
 */
public class CalculatePregnancytime extends Activity {
	private Button back;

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
		setContentView(R.layout.second_calculate_pregnancy_time);
		Bundle bundle = getIntent().getExtras();
		// Only the exact string "男" selects boy; any other value, or a missing extra, shows the
		// girl picture and text.
		boolean boy = "男".equals(bundle.getString("gender"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		((ImageView) findViewById(R.id.pic_result)).setImageResource(boy ? R.drawable.pregnancy_boy : R.drawable.pregnancy_girl);
		((TextView) findViewById(R.id.text_result)).setText(boy ? "想要男宝宝，最佳受孕时间：" : "想要女宝宝，最佳受孕时间：");
		((TextView) findViewById(R.id.time_result)).setText(format.format(new Date(bundle.getLong("start"))) + "~"
				+ format.format(new Date(bundle.getLong("end"))));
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
