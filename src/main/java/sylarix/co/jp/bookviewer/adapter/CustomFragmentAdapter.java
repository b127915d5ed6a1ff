/*
 * Adds nothing to FragmentPagerAdapter; subclasses supply getItem and getCount, and the given
 * manager holds the page fragments.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The base of the tab screens' pager adapters: one fragment a page.
 */
public abstract class CustomFragmentAdapter extends FragmentPagerAdapter {

	public CustomFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
