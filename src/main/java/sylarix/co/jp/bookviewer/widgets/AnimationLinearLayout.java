/*
 * Provides a sheet panel that slides out of or into view and tells the content WebView to switch
 * highlight styles. The sheet colour is read from preferences, with COLOR_B as the default. That
 * colour picks the sheet and button backgrounds and decides whether the logo frame animates with
 * the sheet. Before toogleLayout runs, setContentWebView must be called. When the colour is
 * COLOR_C, setSheetLogo must also be called first.
 */
package sylarix.co.jp.bookviewer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.view.ContentWebView;
import sylarix.co.jp.pressurevessels.R;

public class AnimationLinearLayout extends LinearLayout {
	private ContentWebView mContentWebView;
	private Button toogleBotton;
	private FrameLayout logo;

	public AnimationLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The sheet colour is read once, during construction. A colour that matches no case keeps
		// the default background.
		setToogleSheetBackground();
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs); 
		setToogleSheetBackground();
	}

	public AnimationLinearLayout(Context context) {
		super(context);
		setToogleSheetBackground();
	}

	public boolean toogleLayout(){
		 // Sheet colour: 2 = red theme, 3 = grey theme, 4 = grey theme with logo; 3 is the default
		 int color = PreferenceUtils.readSheetColor(Consts.COLOR_B);
		 
		 boolean isOff = true;		
	     if (getVisibility() == View.VISIBLE) {
	        // The sheet slides right by its width plus 100 and down by half its height. For
	        // example, a 600×400 sheet moves from (0,0) to (700,200) over 200 ms.
	        TranslateAnimation animation = new TranslateAnimation(0,(getWidth()+100),0, (getHeight()/2));
	        animation.setDuration(200);
	        animation.setFillAfter(true);
	        startAnimation(animation);
	        setVisibility(View.GONE);
	        
	        // Code for animating the logo
	        if (color == Consts.COLOR_C) {
	        	logo.setVisibility(View.INVISIBLE);
	        	logo.setAnimation(animation);
	        }
	        
	        // Sent as soon as the slide-out starts, with the colour value as the script argument.
	        mContentWebView.loadUrl("javascript:resetStyleHighlighter("+color+")");
	    } else {
	    	TranslateAnimation animation = new TranslateAnimation((getWidth()+100),0,(getHeight()/2),0);
	    	// The logo gets its own animation object with the same path and duration as the sheet.
	    	TranslateAnimation logoAnimation = new TranslateAnimation((getWidth()+100),0,(getHeight()/2),0);
	    	animation.setDuration(200);
	    	logoAnimation.setDuration(200);
	        animation.setFillAfter(true);
	        setVisibility(View.VISIBLE);
	        
	        // Code for animating the logo
	        if (color == Consts.COLOR_C) {
	        	logo.setVisibility(View.VISIBLE);
	        	logo.startAnimation(logoAnimation);
	        }
			
	        animation.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation) {
			        // Waits for the slide-in to finish before switching the highlight style.
			        mContentWebView.loadUrl("javascript:changeStyleHighter("+color+")");
				}
			});
	        
	        startAnimation(animation);
	        isOff = false;
	    }

		// Returns true when the sheet was hidden and false when it was shown.
		return isOff;
	}

	public void setContentWebView(ContentWebView webView){
		mContentWebView = webView;
	}

	public void setToogleButton(Button toogleButton){
		this.toogleBotton = toogleButton;
		// The background is set at once from preferences, so the button must be non-null here.
		setToogleButtonBackground();
	}
	
	public void setSheetLogo(FrameLayout sheetLogo) {
		this.logo = sheetLogo;
	}
	

	private void setToogleButtonBackground(){
		 int color = PreferenceUtils.readSheetColor(Consts.COLOR_B);
		 switch (color) {
		case Consts.COLOR_A:
			toogleBotton.setBackgroundResource(R.drawable.btn_on_red);
			break;
		
		case Consts.COLOR_B:
			toogleBotton.setBackgroundResource(R.drawable.btn_on_grey);
			break;
			
		case Consts.COLOR_C:
			// COLOR_C uses the same grey button as COLOR_B.
			toogleBotton.setBackgroundResource(R.drawable.btn_on_grey);
			break;

		default:
			break;
		}
	}
	
	private void setToogleSheetBackground(){
		int color = PreferenceUtils.readSheetColor(Consts.COLOR_B);
		switch (color) {
		case Consts.COLOR_A:
			setBackgroundResource(R.drawable.student_sheet_a);
			break;
			
		case Consts.COLOR_B:
			setBackgroundResource(R.drawable.student_sheet_b);
			break;

		case Consts.COLOR_C:
			// COLOR_C reuses the COLOR_B sheet drawable.
			setBackgroundResource(R.drawable.student_sheet_b);
			break;
		default:
			break;
		}
	}

	

}
