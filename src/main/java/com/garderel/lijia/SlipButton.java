package com.garderel.lijia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garderel.lijia.iterface.OnChangedListener;

/**
 * On/off switch drawn from a background per state and a sliding knob. A tap flips it and tells the
 * OnChangedListener; setNowChoose only sets and redraws.
 */
public class SlipButton extends View {
	private boolean nowChoose = false;
	private OnChangedListener listener;
	private Bitmap bg_on, bg_off, slip_btn;

	public SlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.drawable.slip_bg_on, R.drawable.slip_bg_off, R.drawable.slip_btn);
	}

	protected SlipButton(Context context, AttributeSet attrs, int bgOnId, int bgOffId, int btnId) {
		super(context, attrs);
		bg_on = BitmapFactory.decodeResource(getResources(), bgOnId);
		bg_off = BitmapFactory.decodeResource(getResources(), bgOffId);
		slip_btn = BitmapFactory.decodeResource(getResources(), btnId);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(nowChoose ? bg_on : bg_off, 0, 0, null);
		// The knob sits at the right end when on and at the left end when off.
		float left = nowChoose ? bg_on.getWidth() - slip_btn.getWidth() : 0;
		canvas.drawBitmap(slip_btn, left, (bg_on.getHeight() - slip_btn.getHeight()) / 2f, null);
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (listener != null) {
			listener.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	public void setNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public boolean isNowChoose() {
		return nowChoose;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
