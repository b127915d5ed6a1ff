/*
 * Binds table-of-contents titles into list rows, choosing the layout from each title's indent
 * level. Indent-1 rows also show a page figure. That figure is remembered pages out of the total
 * when PreferenceUtils reports learning status on, and otherwise the title's page position.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.entity.Title;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class TitleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Title> mListTitle;

	public TitleAdapter(Context context, ArrayList<Title> listTitle) {
		mInflater = LayoutInflater.from(context);
		mListTitle = listTitle;
	}

	public int getCount() {
		return mListTitle.size();
	}

	public Object getItem(int position) {
		return mListTitle.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a new row. Each title must have
		// indent 0 or 1, because only those branches inflate a row and set txtTitle, which the
		// last step uses.
		ViewHolder holder = new ViewHolder();
		View row = convertView;
		
		Title title = mListTitle.get(position);
		if (title.getIndent() == 0) {
			row = mInflater.inflate(R.layout.title_level_zero_item, null);
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitleZero);
			row.setTag(holder);
		}
		if (title.getIndent() == 1) {
			row = mInflater.inflate(R.layout.title_level_one_item, null);
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitleZero);
			holder.txtNumberOfPage = (TextView) row.findViewById(R.id.txtNumberOfPage);
			row.setTag(holder);
			// With learning on, a title with 3 remembered pages out of 12 shows "3/12". Otherwise
			// the row shows getPagePosition.
			if(PreferenceUtils.readLearningStatus() == true){
				holder.txtNumberOfPage.setText(String.valueOf(String.valueOf(title.getRememberPageCount()) + "/"+ String.valueOf(title.getPageSum())));
			}else{
				holder.txtNumberOfPage.setText(String.valueOf(title.getPagePosition()));
			}
		}

		// Each Consts.BREAK_LINE marker in the stored title becomes the platform line separator,
		// so one title can span several lines.
		holder.txtTitle.setText(title.getTitle().replace(Consts.BREAK_LINE,System.getProperty("line.separator")));
		return row;
	}

	class ViewHolder {
		TextView txtTitle;
		TextView txtNumberOfPage;
	}
}
