/*
 * Detects horizontal swipes from the down and up points of each touch and calls hooks that
 * subclasses override; all three hooks do nothing by default.
 */
package sylarix.co.jp.bookviewer.app_interface;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import sylarix.co.jp.bookviewer.util.Consts;

/**
 * Turns a mostly horizontal drag longer than Consts.SWIPE_DISTANCE (dp) into onSwipeLeft or
 * onSwipeRight. Every touch is also handed to onSendTouch, so the view underneath still scrolls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private final float mMinDistance;
	private float mDownX, mDownY;

	public OnSwipeTouchListener(Context context) {
		// The threshold is in pixels, dp times density: with a SWIPE_DISTANCE of 100 on a
		// 2.0-density screen, a swipe must cover more than 200 px.
		mMinDistance = Consts.SWIPE_DISTANCE * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onSendTouch(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			// Both tests must pass: the horizontal move must exceed the threshold and the vertical
			// move. With a 200 px threshold, dx -300 with dy 120 is a left swipe, while dx 300
			// with dy 350 is no swipe.
			if (Math.abs(dx) > mMinDistance && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				if (dx > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
			}
		}
		// Returning true consumes the whole gesture, so the view underneath sees the events only
		// through onSendTouch.
		return true;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSendTouch(MotionEvent event) {
	}
}
