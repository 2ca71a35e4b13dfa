/*
 * Horizontal pager. initScreen inflates four pages from a HomeCalculate and a cycle id. It must
 * run first, because onMeasure and onLayout size and place every child by the width it stores.
 * Children sit side by side at i * width, and the view shows one by scrolling to currentPage *
 * width. onTouchEvent drags the content with the finger. On release it picks a page by velocity or
 * by position, and snapToPage starts a Scroller animation that computeScroll advances frame by
 * frame. Every page choice is passed to the static ZhiShuActivity.setLevel.
 */
package com.garderel.lijia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.garderel.lijia.R;
import com.garderel.lijia.ZhiShuActivity;
import com.garderel.lijia.domain.HomeCalculate;

/**
 * Four index pages side by side (meiji, shenti, jianfei, shouyun), one screen wide each. A
 * horizontal swipe moves one page and snaps; every page change moves ZhiShuActivity's dots.
 */
public class FlatWorkSpace extends ViewGroup {
	/**
	 * A swipe faster than this (pixels per second) turns the page however short it is.
	 */
	private static final int snap_velocity = 600;
	/**
	 * Conception picture per cycleId at index cycleId - 1; ids outside 1 to 8 leave the page's
	 * image as the layout has it.
	 */
	private static final int[] shouyun = { R.drawable.shouyun1, R.drawable.shouyun2, R.drawable.shouyun3,
			R.drawable.shouyun4, R.drawable.shouyun5, R.drawable.shouyun6, R.drawable.shouyun7,
			R.drawable.shouyun8 };
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Page width in pixels, set only by initScreen; before that it is 0 and every child measures
	 * zero wide.
	 */
	private int width;
	/**
	 * Zero-based index of the page shown or being snapped to.
	 */
	private int currentPage;
	/**
	 * X of the previous touch event, so each move scrolls by the finger's travel since then.
	 */
	private float lastX;

	public FlatWorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Fills the pages from time and the conception chance cycleId (1..8), and opens on page
	 * flag - 1.
	 */
	public void initScreen(HomeCalculate time, int flag, int cycleId, int width) {
		this.width = width;
		// Clearing first makes a repeated initScreen replace the pages instead of appending four
		// more.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View meiji = inflater.inflate(R.layout.third_meiji, this, false);
		((TextView) meiji.findViewById(R.id.meiji_content)).setText(time.getMeiji_content());
		addView(meiji);
		View shenti = inflater.inflate(R.layout.third_shenti, this, false);
		((TextView) shenti.findViewById(R.id.shenti_content)).setText(time.getShenti_content());
		addView(shenti);
		View jianfei = inflater.inflate(R.layout.third_jianfei, this, false);
		((TextView) jianfei.findViewById(R.id.jianfei_content)).setText(time.getJianfei_content());
		addView(jianfei);
		View shouyun_page = inflater.inflate(R.layout.third_shouyun, this, false);
		if (cycleId >= 1 && cycleId <= shouyun.length) {
			((ImageView) shouyun_page.findViewById(R.id.image)).setImageResource(shouyun[cycleId - 1]);
		}
		addView(shouyun_page);
		// flag counts pages from 1; flag 4 gives page 3 and a scroll x of 3 * width.
		currentPage = flag - 1;
		scrollTo(currentPage * width, 0);
		ZhiShuActivity.setLevel(currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every page gets exactly the stored width, whatever width the parent offers.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
		}
		// The pager itself takes the parent's size, so only about one page is visible at a time.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With a width of 720, page 2 spans x 1440 to 2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// Obtained on the first event of a gesture and recycled on release, so each gesture
			// measures only its own movement.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap stops it where it is, so the new drag starts from the visible
			// position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes lastX - x positive and scrolls toward the next page; the
			// drag is unbounded here and snapToPage clamps on release.
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 1000 makes the velocity pixels per second, the unit snap_velocity is in.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// A positive velocity is a finger moving right, which brings back the previous page.
			if (velocityX > snap_velocity && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -snap_velocity && currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				// A slow release settles on the page that shows most.
				snapToPage((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamps to the first and last page, so a release past either edge snaps back.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * width - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a full 720-pixel snap
		// lasts 720 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		currentPage = page;
		// The dots move when the snap starts, not when it ends.
		ZhiShuActivity.setLevel(page);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame, so computeScroll keeps running until the scroller finishes.
			postInvalidate();
		}
	}
}
