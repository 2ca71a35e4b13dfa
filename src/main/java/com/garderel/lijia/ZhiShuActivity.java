/*
 * Shows a screen built by FlatWorkSpace from the HomeCalculate, cycleId and flag passed in the
 * intent extras, sized to the screen width, with four dot images that setLevel switches between.
 * The dot views are held in static fields set by init. setLevel can therefore be called without an
 * instance, but it affects only the views of the most recently created activity, and only after
 * that activity's init has run.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garderel.lijia.domain.HomeCalculate;
import com.garderel.lijia.util.FlatWorkSpace;
import com.umeng.analytics.MobclickAgent;

public class ZhiShuActivity extends Activity {
	private FlatWorkSpace flat;
	private Button back;
	private HomeCalculate time; // 用于保存计算出来的时间
	/**
	 * Static so setLevel can reach them; each onCreate overwrites them with the new instance's
	 * views.
	 */
	private static ImageView image1, image2, image3, image4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.second_zhishu);
		init();
	}
	private void init() {
		// The intent must carry extras; getInt gives 0 for cycleId or flag when the key is absent.
		Bundle bundle = this.getIntent().getExtras();
		time = (HomeCalculate) bundle.getSerializable("time"); // 获取传递过来的数据
		int cycleId = bundle.getInt("cycleId"); 
		int flag = bundle.getInt("flag");
		back = (Button) findViewById(R.id.back);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		flat = (FlatWorkSpace) findViewById(R.id.flat);

		DisplayMetrics dm = new DisplayMetrics();
		// The default display's width in pixels is what initScreen receives as its last argument.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		flat.initScreen(time, flag, cycleId, dm.widthPixels);
		
		//返回按钮
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Levels 0 to 3 turn the matching dot black and the other three gray; any other level leaves
	 * all four as they were. For example, level 2 blackens image3 only.
	 */
	public static void setLevel(int level) {
		switch (level) {
		case 0:
			image1.setImageResource(R.drawable.black_point);
			image2.setImageResource(R.drawable.gray_point);
			image3.setImageResource(R.drawable.gray_point);
			image4.setImageResource(R.drawable.gray_point);
			break;
		case 1:
			image1.setImageResource(R.drawable.gray_point);
			image2.setImageResource(R.drawable.black_point);
			image3.setImageResource(R.drawable.gray_point);
			image4.setImageResource(R.drawable.gray_point);
			break;
		case 2:
			image1.setImageResource(R.drawable.gray_point);
			image2.setImageResource(R.drawable.gray_point);
			image3.setImageResource(R.drawable.black_point);
			image4.setImageResource(R.drawable.gray_point);
			break;
		case 3:
			image1.setImageResource(R.drawable.gray_point);
			image2.setImageResource(R.drawable.gray_point);
			image3.setImageResource(R.drawable.gray_point);
			image4.setImageResource(R.drawable.black_point);
			break;
		default:
			break;
		}
	}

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
}
