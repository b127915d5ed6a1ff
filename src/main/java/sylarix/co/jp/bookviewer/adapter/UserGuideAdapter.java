/*
 * Pages through the user-guide images, one inflated page per name, each image read through
 * DrawableUtils when its page is built. The pager calls instantiateItem and destroyItem as pages
 * come and go. The page view itself serves as the page's key, which is why isViewFromObject
 * compares by identity.
 */
package sylarix.co.jp.bookviewer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sylarix.co.jp.bookviewer.util.DrawableUtils;
import sylarix.co.jp.pressurevessels.R;

/**
 * One user-guide page per image name, read from assets userguide/.
 */
public class UserGuideAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private String[] mImageNames;

	public UserGuideAdapter(Context context, String[] imageNames) {
		mInflater = LayoutInflater.from(context);
		mImageNames = imageNames;
	}

	@Override
	public int getCount() {
		return mImageNames.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, then added by hand, because instantiateItem must add its own
		// page to the container.
		View page = mInflater.inflate(R.layout.userguide_image_item, container, false);
		((ImageView) page.findViewById(R.id.imgvUserGuide)).setImageDrawable(DrawableUtils.readUserGuideFromAsset(mImageNames[position]));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
