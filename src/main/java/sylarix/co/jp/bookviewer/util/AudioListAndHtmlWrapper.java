package sylarix.co.jp.bookviewer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of audio paths together with an HTML string
 *
 */
public class AudioListAndHtmlWrapper {
	
	/**
	 * Starts empty, and addAudioItem appends in call order.
	 */
	public List<String> avList = new ArrayList<String>();
	public String htmlString = "";
	
	public void addAudioItem(String item) {
		avList.add(item);
	}

}
