/*
 * Shows a swipeable user guide: a ViewPager fed by a UserGuideAdapter over the image list in
 * Consts.user_guide_images, with a row of round indicator buttons beneath it. onCreate must load
 * the image list before initIndicator and initSlideShow run, because both read it. After that the
 * page-change listener keeps the indicator for the selected page blue and every other visible
 * indicator black.
 */
package sylarix.co.jp.bookviewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.adapter.UserGuideAdapter;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.pressurevessels.R;

public class UserGuideActivtiy extends BaseMenuActivity {
	
	private ViewPager viewPager;
	private Button [] arrIndicator = null;
	private String [] images;
	private TextView txtNavigationTitle;
	
	private UserGuideAdapter mUserGuideAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activtiy_user_guide);
	    initMenuItem();
	    viewPager = (ViewPager) findViewById(R.id.vpUserGuide);
	    viewPager.setOnPageChangeListener(mOnPageChangeListener);
	    txtNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
	    txtNavigationTitle.setText(R.string.guide_mode);
	    
	    images = Consts.user_guide_images;
	    
	    // The layout has six indicator slots, so the guide can hold at most six images.
	    // initIndicator and the listener index this array by image position.
	    arrIndicator = new Button [] {
	    		(Button) findViewById(R.id.btnIndicator_1),
	    		(Button) findViewById(R.id.btnIndicator_2),
	    		(Button) findViewById(R.id.btnIndicator_3),
	    		(Button) findViewById(R.id.btnIndicator_4),
	    		(Button) findViewById(R.id.btnIndicator_5),
	    		(Button) findViewById(R.id.btnIndicator_6)
	   };
	   
	   initIndicator();
	   initSlideShow();
	   mList.setOnItemClickListener(mModeItemClickListener);
	}
	
	/**
	 * Shows one indicator per image and hides the rest. With four images, slots 0 to 3 are visible
	 * and black and slots 4 and 5 are GONE. Slot 0 is then turned blue to match the pager's first
	 * page.
	 */
	private void initIndicator(){
		int i = 0;
	    for(i = 0; i < images.length; i++){
	    	final Button button = arrIndicator[i];
	        button.setVisibility(View.VISIBLE);
	        button.setBackgroundResource(R.drawable.ic_round_black);
	    }
	    
	    // i carries on from where the first loop stopped, so only the leftover slots are hidden.
	    for(; i < 6; i++){
	    	final Button button = arrIndicator[i];
	    	button.setVisibility(View.GONE);
	    }
	    arrIndicator[0].setBackgroundResource(R.drawable.ic_round_blue);
	  }

	private void initSlideShow() {
	  mUserGuideAdapter = new UserGuideAdapter(this, images);
	  viewPager.setAdapter(mUserGuideAdapter);
	}
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageSelected(int position) {
			// Every visible indicator is reset before position is highlighted, so the previously
			// blue one goes back to black without being tracked.
			for(int i = 0; i<images.length; i++){
				arrIndicator[i].setBackgroundResource(R.drawable.ic_round_black);
			}
			arrIndicator[position].setBackgroundResource(R.drawable.ic_round_blue);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
}
