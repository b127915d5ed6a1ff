/*
 * Provides string helpers built on Object.toString(), plus page-path building, resource lookup,
 * date reformatting and clipboard copying through the application context. nullOrBlank is the
 * shared blank test, also used by NumberUtils and PreferenceUtils.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import sylarix.co.jp.bookviewer.CustomApplication;

import java.util.Date;

public class StringUtils {

	public static String generatePagePath(String dynamicPath) {
		return Consts.BASE_APP_FOLDER + "/html/contents/" + dynamicPath;
	}

	/**
	 * Only an empty toString() counts as blank; whitespace such as " " does not.
	 */
	public static boolean nullOrBlank(Object obj) {
		return obj == null || "".equals(obj.toString());
	}

	/**
	 * Returns "" for null or blank input and never returns null.
	 */
	public static String toString(Object obj) {
		return nullOrBlank(obj) ? "" : obj.toString();
	}

	public static String getString(int resourceId) {
		return CustomApplication.getAppContext().getResources()
				.getString(resourceId);
	}

	/**
	 * Converts a date string from the server to the yyyy/MM/dd format.
	 */
	public static String insertDateFromServerToJapanessFormat(String source) {
		// Formatting failures are caught and printed, leaving "" as the result.
		Date date = DateUtils.getDate(source);

		String result = "";
		try {
			result = DateUtils.formatDate(date, "yyyy/MM/dd");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * pos must be from 0 to length-1; otherwise setCharAt throws IndexOutOfBoundsException.
	 */
	public static String replaceCharAt(String s, int pos, char c) {
		StringBuffer buf = new StringBuffer(s);
		buf.setCharAt(pos, c);
		return buf.toString();
	}

	/**
	 * Trims the text, then cuts it to numbeOfChar characters and appends "...": ("  abcdef ", 3)
	 * gives "abc...". A string of exactly numbeOfChar characters also gets "..." because the test
	 * is >=.
	 */
	public static String trimString(String text, int numbeOfChar) {
		String shortString = text.trim();
		if (shortString.length() >= numbeOfChar) {
			shortString = shortString.substring(0, numbeOfChar) + "...";
		}

		return shortString;
	}

	public static void copyTextToClipBoard(String text) {
		ClipboardManager clipboard = (ClipboardManager) CustomApplication
				.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", text);
		clipboard.setPrimaryClip(clip);
	}

}
