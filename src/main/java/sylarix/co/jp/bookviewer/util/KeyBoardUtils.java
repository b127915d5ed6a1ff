/*
 * Asks the input method manager to show the soft keyboard for the given field. SHOW_IMPLICIT marks
 * the request as not explicitly made by the user, so the system may decline it.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helper.
 */
public class KeyBoardUtils {

	public static void openSoftKeyBoard(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
