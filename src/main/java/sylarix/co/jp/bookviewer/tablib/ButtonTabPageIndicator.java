/*
 * A HorizontalScrollView with only the layout-inflation constructor; it adds no behaviour of its
 * own.
 */
package sylarix.co.jp.bookviewer.tablib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The row of tab buttons over a ViewPager. BaseTabActivity only keeps a field of this type.
 */
public class ButtonTabPageIndicator extends HorizontalScrollView {

	public ButtonTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
