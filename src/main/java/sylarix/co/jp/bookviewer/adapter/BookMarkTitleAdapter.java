/*
 * Binds bookmarked pages into a list with one row per Page. Each row shows either the page's
 * trimmed memo with a memo icon or, when the memo is empty, its trimmed short text with the icon
 * hidden. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class BookMarkTitleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Page> mListPage;

	public BookMarkTitleAdapter(Context context, ArrayList<Page> listPage) {
		mInflater = LayoutInflater.from(context);
		mListPage = listPage;
	}

	public int getCount() {
		return mListPage.size();
	}

	public Object getItem(int position) {
		return mListPage.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is used only for a newly inflated row. For a recycled row it is
		// replaced by the holder already stored in the tag.
		ViewHolder holder = new ViewHolder();
		View row = convertView;		
		Page page = mListPage.get(position);
		if (convertView == null) {
			row = mInflater.inflate(R.layout.title_bookmark_item, null);
			holder.txtShortContent = (TextView) row.findViewById(R.id.txtShortContent);
			holder.imgMemo = (ImageView) row.findViewById(R.id.imgBookMarkIcon);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getMemo must not be null here. An empty memo gives a plain bookmark row, whose short
		// text goes to StringUtils.trimString with a limit of 15. Otherwise the memo is shown
		// instead, using the limit Consts.BOOKMARK_MEMO.
		if(page.getMemo().equalsIgnoreCase("")){
			holder.imgMemo.setVisibility(View.INVISIBLE);
			holder.txtShortContent.setText(StringUtils.trimString(page.getShortText(), 15));
		}else{
			// a recycled row may have had its icon hidden
			holder.imgMemo.setVisibility(View.VISIBLE);
			holder.txtShortContent.setText(StringUtils.trimString(page.getMemo(), Consts.BOOKMARK_MEMO));
		}
		
			
		return row;
	}

	class ViewHolder {
		TextView txtTitleName;
		TextView txtShortContent;
		ImageView imgMemo;

	}
}
