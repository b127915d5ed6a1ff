/*
 * Loads Drawables from a file path or from the userguide asset folder, returning null instead of
 * throwing when the source cannot be read.
 */
package sylarix.co.jp.bookviewer.util;

import android.graphics.drawable.Drawable;

import sylarix.co.jp.bookviewer.CustomApplication;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {
	private static final String USER_GUIDE = "userguide";

    /**
     * An IOException, or an OutOfMemoryError on a large image, yields null. The finally block
     * closes the buffered stream, and with it the file stream, even when decoding fails.
     */
    public static Drawable readDrawable(String photoPath) {
        Drawable drawable=null;
        try {
            FileInputStream fis = new FileInputStream(photoPath);
            BufferedInputStream buf = new BufferedInputStream(fis);
            try {
                drawable = Drawable.createFromStream(buf, null);
            } finally {
                buf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return drawable;
    }
    
    /**
     * Opens userguide/<fileName> from the app assets; a missing asset gives null.
     */
    public static Drawable readUserGuideFromAsset(String fileName) {
    	Drawable d = null;
    	try{
			InputStream ims = CustomApplication.getAppContext().getAssets().open(USER_GUIDE + "/"+fileName);					
			d = Drawable.createFromStream(ims, null);
			ims.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
    	return d;
    }
}
