/*
 * Supplies the fragments and upper-cased titles for a tabbed pager, creating each page's fragment
 * lazily and caching it in a map keyed by position. Positions 0 and 2 each get their own
 * TransitionFragment, and position 1 gets a TotalFragment. getFragment reads that cache without
 * creating anything. removeAllFragment empties the cache so later getItem calls build fresh
 * instances, and unloadAllFragment asks every cached fragment to drop its data.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import sylarix.co.jp.bookviewer.fragmentview.BaseFragment;
import sylarix.co.jp.bookviewer.fragmentview.TotalFragment;
import sylarix.co.jp.bookviewer.fragmentview.TransitionFragment;
import sylarix.co.jp.bookviewer.tablib.TitleProvider;

import java.util.HashMap;
import java.util.Iterator;

public class ButtonTabAdapter extends CustomFragmentAdapter implements
		TitleProvider {
	private String[] titles = null;
	/**
	 * Entries stay until removeAllFragment runs, so repeated getItem calls for one position return
	 * the same instance.
	 */
	HashMap<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

	public ButtonTabAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {		
		super.destroyItem(container, position, object);
	}

	@Override
	public void finishUpdate(View container) {	
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
		super.restoreState(state, loader);
	}
	
	@Override
	public void startUpdate(View container) {		
		super.startUpdate(container);
	}
	
	/**
	 * Returns null for a position whose fragment getItem has not built yet, and for every position
	 * after removeAllFragment.
	 */
	public BaseFragment getFragment(int index){
		return fragments.get(index);
	}
	
	@Override
	public BaseFragment getItem(int position) {
		// Positions other than 0, 1 and 2 return null and nothing is cached for them. Because
		// getCount follows titles.length, titles needs at most three entries.
		BaseFragment fragment = null; 
		if(position == 0){
			fragment = fragments.get(position);
			if(null == fragment){
				fragment = TransitionFragment.newInstance();
				fragments.put(position, fragment);
			}
		}else if(position == 1){
			fragment = fragments.get(position);
			if(null == fragment){
				fragment = TotalFragment.newInstance();
				fragments.put(position, fragment);
			}
		}else if(position == 2){
			fragment = fragments.get(position);
			if(null == fragment){
				fragment = TransitionFragment.newInstance();
				fragments.put(position, fragment);
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public String getTitle(int position) {
		// For example, "total" becomes "TOTAL", using the default locale.
		return titles[position].toUpperCase();
	}
	
	public void removeAllFragment(){
		if(null!=fragments){
			fragments.clear();
		}
	}
	
	public void unloadAllFragment(){
		if(null!=fragments){
			Iterator<BaseFragment> iterator = fragments.values().iterator();
			while(iterator.hasNext()){
				// Only fragments that were already created are unloaded, and the map keeps all its
				// entries.
				iterator.next().unloadData();
			}
		}
	}
}
