/*
 * FrameLayout that treats child 0 as a menu and child 1 as content. toggle flips the menu's
 * visibility and shifts the content right by the menu's declared width, or back to 0. While the
 * menu shows, touches to the right of it are intercepted, and lifting the finger closes it.
 */
package sylarix.co.jp.bookviewer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu holder: child 0 is the menu, child 1 the content. toggle() shows the menu and slides
 * the content aside by the menu's width, or hides it again.
 */
public class SlideHolder extends FrameLayout {
	private boolean mAllowInterceptTouch = true;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	public void toggle() {
		View menu = getChildAt(0);
		// True when the menu is hidden now and is about to be shown.
		boolean open = menu.getVisibility() != View.VISIBLE;
		menu.setVisibility(open ? View.VISIBLE : View.GONE);
		// The shift is the width in the menu's layout params, not its measured width.
		getChildAt(1).setTranslationX(open ? menu.getLayoutParams().width : 0);
	}

	/**
	 * When allowed, a touch on the content while the menu is open is taken here and closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Compares against the menu's measured width, so touches on the menu itself still reach
		// the menu.
		return mAllowInterceptTouch && getChildAt(0).getVisibility() == View.VISIBLE
				&& ev.getX() > getChildAt(0).getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && getChildAt(0).getVisibility() == View.VISIBLE) {
			toggle();
		}
		// Always consumes, so after an intercept the whole gesture stays here until ACTION_UP
		// closes the menu.
		return true;
	}
}
