/*
 * Turns dimension resources and dp values into whole pixels from the application context;
 * convertDipToPx truncates, so 3 dp at density 1.5 gives 4.
 */
package sylarix.co.jp.bookviewer.util;

import sylarix.co.jp.bookviewer.CustomApplication;

public class DimenUtils  {
	
	public static final int getDimen(int id){
		return CustomApplication.getAppContext().getResources().getDimensionPixelOffset(id);
	}

	public static final int convertDipToPx(int dip) {
		float density = CustomApplication.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (dip * density);
	}
}
