package com.garderel.lijia;

import static com.garderel.lijia.TestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderel.lijia.domain.HomeCalculate;
import com.garderel.lijia.util.FlatWorkSpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home tile opens the index pages on its own page; a swipe turns the page and its dot. */
@RunWith(RobolectricTestRunner.class)
public class ZhiShuTest {

	private int dot(ZhiShuActivity screen, int id) {
		return resourceOf(((ImageView) screen.findViewById(id)).getDrawable());
	}

	private void touch(FlatWorkSpace flat, int action, long downTime, long time, float x) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 100, 0);
		flat.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void opensOnTheTappedTileAndSwipesToTheNextPage() {
		setCycle(28, 5);
		recordPeriod(day(-10), 5);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.jianfei).performClick();
		ZhiShuActivity screen = follow(home, ZhiShuActivity.class);
		HomeCalculate time = (HomeCalculate) screen.getIntent().getSerializableExtra("time");

		FlatWorkSpace flat = (FlatWorkSpace) screen.findViewById(R.id.flat);
		int width = flat.getChildAt(0).getWidth();
		assertEquals(4, flat.getChildCount());
		assertEquals(2 * width, flat.getScrollX());
		assertEquals(time.getJianfei_content(), ((TextView) flat.findViewById(R.id.jianfei_content)).getText().toString());
		assertEquals(time.getMeiji_content(), ((TextView) flat.findViewById(R.id.meiji_content)).getText().toString());
		assertEquals(R.drawable.black_point, dot(screen, R.id.image3));
		assertEquals(R.drawable.gray_point, dot(screen, R.id.image4));

		long down = SystemClock.uptimeMillis();
		touch(flat, MotionEvent.ACTION_DOWN, down, down, width - 20);
		touch(flat, MotionEvent.ACTION_MOVE, down, down + 100, width / 2);
		touch(flat, MotionEvent.ACTION_UP, down, down + 200, 20);
		assertEquals(R.drawable.black_point, dot(screen, R.id.image4));
		assertEquals(R.drawable.gray_point, dot(screen, R.id.image3));
		// Robolectric draws nothing, so the test calls the draw pass's computeScroll once the snap is over.
		SystemClock.sleep(1000);
		flat.computeScroll();
		assertEquals(3 * width, flat.getScrollX());
		// The high chance of day 4 of the ovulation window shows its picture on the last page.
		assertEquals(R.drawable.shouyun4, resourceOf(((ImageView) flat.findViewById(R.id.image)).getDrawable()));
	}
}
