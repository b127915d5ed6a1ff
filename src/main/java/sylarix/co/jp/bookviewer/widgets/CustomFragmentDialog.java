/*
 * Builds a one-button alert whose text travels in the fragment's arguments under "message".
 * Because of that, the dialog can be rebuilt from them when the fragment is recreated.
 */
package sylarix.co.jp.bookviewer.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message from the server with an OK button.
 */
public class CustomFragmentDialog extends DialogFragment {

	public static CustomFragmentDialog newInstance(String message) {
		CustomFragmentDialog dialog = new CustomFragmentDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
