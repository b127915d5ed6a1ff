/*
 * Shows each licence code string as one row of the platform's one-line list layout; ArrayAdapter
 * keeps the given list as its data.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per registered licence code.
 */
public class LicenseCodeListViewItemAdapter extends ArrayAdapter<String> {

	public LicenseCodeListViewItemAdapter(Context context, ArrayList<String> licenseCodes) {
		super(context, android.R.layout.simple_list_item_1, licenseCodes);
	}
}
