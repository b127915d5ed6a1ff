/*
 * Binds page search results into rows that show a page's title, trimmed with a limit of 13, and
 * its short text. A memo icon appears only when the page's memo contains the current search
 * keyword. The keyword is read from PreferenceUtils on each bind, so rows reflect the keyword
 * stored at the time they are drawn.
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
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class PageSearchResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Page> listPage;
	private String searchKeyWord;
	
	public PageSearchResultAdapter(Context context, ArrayList<Page> listPage) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.listPage = listPage;
		this.searchKeyWord = PreferenceUtils.readKeyWord();
	}

	@Override
	public int getCount() {
		return listPage.size();
	}

	@Override
	public Object getItem(int position) {
		return listPage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.page_search_item, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitleName);
			holder.txtPageText = (TextView) convertView.findViewById(R.id.txtPage);
			holder.memoImg = (ImageView) convertView.findViewById(R.id.imgSearchBookMarkIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Page page = listPage.get(position);
		holder.txtTitle.setText(StringUtils.trimString(page.getTitleName(), 13));
		holder.txtPageText.setText(page.getShortText());
		
		String mSearchKeyWord = PreferenceUtils.readKeyWord();
		// The icon shows only when the memo exists, the keyword is not null and not blank after
		// trimming, and the memo contains the untrimmed keyword with the same case. For example,
		// keyword "valve" with memo "check valve seat" shows the icon. A keyword of "   ", a null
		// memo, or keyword "Valve" with that memo hides it.
		if(page.getMemo()!=null && mSearchKeyWord!=null && !mSearchKeyWord.trim().equals("") && page.getMemo().contains(mSearchKeyWord)){
			holder.memoImg.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so a hidden icon takes no space. The visibility is reset
			// on every bind because a recycled row may still show the icon.
			holder.memoImg.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView txtTitle;
		TextView txtPageText;
		ImageView memoImg;
	}
}
