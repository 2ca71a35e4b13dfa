package com.garderel.lijia;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The boy/girl switch of the pregnancy plan: a SlipButton whose on side is boy and off side girl.
 */
public class SlipButton1 extends SlipButton {

	public SlipButton1(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.boyorgirl_focus, R.drawable.boyorgirl, R.drawable.slip_btn1);
	}
}
