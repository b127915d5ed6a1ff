/*
 * Feeds a list the side-menu items, one mode_menu_item row per item, each showing the item's name.
 * The list given to the constructor is kept as it is, not copied, so the menu reflects later
 * changes to it once the adapter is told.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.entity.ModeMenuItem;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

/**
 * Rows of the side menu, one per mode item, showing its name.
 */
public class SlidingMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ModeMenuItem> mListModeMenu;

	public SlidingMenuAdapter(Context context, ArrayList<ModeMenuItem> listModeMenu) {
		mInflater = LayoutInflater.from(context);
		mListModeMenu = listModeMenu;
	}

	public int getCount() {
		return mListModeMenu.size();
	}

	public Object getItem(int position) {
		return mListModeMenu.get(position);
	}

	/**
	 * The row id is simply the position, so ids shift when items move.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its title is reset, so every field a row shows must be
		// set here.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.mode_menu_item, parent, false);
		((TextView) row.findViewById(R.id.txtTitle)).setText(mListModeMenu.get(position).getName());
		return row;
	}
}
