/*
 * Registers license codes and lists those already stored. At start, an AsyncTask shows a progress
 * dialog and posts all view setup to the UI thread, then sends the stored licenses to the server
 * for checking. Submitting a code shows a dialog if the code is empty or already stored; otherwise
 * it sends an activation request. Both requests report to responseReceived, which picks the
 * handler by request id, stores the licenses in preferences and rebuilds the list. The init task
 * and both requests share one progressDialog field.
 */
package sylarix.co.jp.bookviewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import sylarix.co.jp.bookviewer.adapter.LicenseCodeListViewItemAdapter;
import sylarix.co.jp.bookviewer.entity.ClientIdentifierNoResponse;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.SharedPreferencesStore;
import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

import org.json.JSONException;

public class LicenseSettingActivity extends BaseMenuActivity implements
		AsyncHttpRequestUtils.AppWebserviceHandler {

	/**
	 * Both are updated by the license code text watcher.
	 */
	private int previousLength = 0;
	private int currentLength = 0;
	private EditText licenseCode = null;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog = null;
	/**
	 * Request ids passed with each web call and matched in responseReceived.
	 */
	private static final int  ACTIVE_LICENSE_CODE = 0;
	private static final int  CHECK_LICENSES_CODE = 1;

	private ArrayList<String> itemList;
	private ListView lview;
	LicenseCodeListViewItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_setting_view);
		// doInBackground ignores its argument.
		new ActivityInitTask().execute("");
	}

	/**
	 * Called only from onPostExecute, so initMenuItem has already run, posted to the UI thread from
	 * doInBackground.
	 */
	private void startCheckingLicense() {
		checkLicenses();
		// The menu listener is attached only now; checkLicenses may already have put up a progress
		// dialog.
		mList.setOnItemClickListener(mModeItemClickListener);

	}

	private void initViewComponents() {
		licenseCode = (EditText) findViewById(R.id.txtLicenceCode);
		Button submitBtn = (Button) findViewById(R.id.btn_submit_license);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (licenseCode.getText() != null && !"".equals(licenseCode.getText().toString())) {
					// Check license code already exist
					String existingAccount = prefs.getString(licenseCode.getText().toString(), "");
					if (!StringUtils.nullOrBlank(existingAccount)) {
						// Duplicated license dialog
						showDialog(4);
					}else{
						try {
							activeLicense();
							//Remove focus
							v.requestFocusFromTouch();
							licenseCode.clearFocus();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					// Empty license code dialog
					showDialog(3);
				}
			}
		});

	}



	/**
	 * Check the stored license codes
	 */
	private void checkLicenses() {
		Licenses licenses = PreferenceUtils.readLicenses();
		// With no stored licenses, no dialog is shown and no request is sent, so no check response
		// arrives.
		if(licenses.countLicenses() > 0){
			progressDialog = DialogUtils.createProgressDialog(this,R.string.loading_message);
			progressDialog.show();

			licenses.checkLicenses(this, CHECK_LICENSES_CODE);

		}
	}

	/**
	 * Show the list of license code
	 */
	private void displayLicenseList(Licenses licenses) {
		// Rebuilt on each call, so the list always mirrors the licenses passed in.
		itemList = new ArrayList<String>();

		if (licenses != null && licenses.countLicenses() > 0) {
			for (License license : licenses.getLicenses()) {
				itemList.add(license.getLicenseCode());
			}

			float pScale = getResources().getDisplayMetrics().density;
			int width = getResources().getDisplayMetrics().widthPixels;
			int sizeList = 0;

			if (itemList != null && itemList.size() > 0) {

				// Each row counts as 40 dp, plus 15 px. For example, at density 2.0 with 3 codes:
				// round(80 × 3) + 15 = 255 px.
				sizeList = Math.round((40 * pScale) * itemList.size()) + 15;

			}
			licenseCode.setText("");
			licenseCode.clearFocus();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lview.getLayoutParams();

			// The list spans the full screen width.
			layoutParams.width = width;
			layoutParams.height = sizeList;
			lview.setLayoutParams(layoutParams);

			adapter = new LicenseCodeListViewItemAdapter(this, itemList);
			lview.setAdapter(adapter);
		}

	}

	/**
	 * Looked up once, then cached in lview.
	 */
	private ListView getLicenseCodeListView() {
		if (lview == null) {
			lview = (ListView) findViewById(R.id.licensecodelistview);
		}
		return lview;
	}

	private void getLicenselistContent() {
		// Hidden first; shown again only when stored licenses exist.
		lview.setVisibility(View.GONE);
		// Update view component
		Licenses licenses = PreferenceUtils.readLicenses();
		if(licenses.countLicenses() > 0){
			lview.setVisibility(View.VISIBLE);
			
			displayLicenseList(licenses);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// After a refresh, the keyboard is hidden and the scroll view returns to the top so
			// the list is in view.
			imm.hideSoftInputFromWindow(licenseCode.getWindowToken(), 0);
			ScrollView my_scrollview = (ScrollView) findViewById(R.id.scrollView);
			// scroll view to top
			my_scrollview.scrollTo(0, 0);
		}else{
			lview.setVisibility(View.GONE);
		}
	}
	
	public void activeLicense() throws JSONException {
	   		// Only sent to the server here; on success, responseReceived rereads the field, so the
	   		// stored code is the field's text at response time.
	   		String licenseStr  = licenseCode.getText().toString();
			// The progress dialog replaces any earlier one held in the shared field and is
			// dismissed in responseReceived.
			AsyncHttpRequestUtils httpRequestUtil = new AsyncHttpRequestUtils(this,ACTIVE_LICENSE_CODE);
			progressDialog = DialogUtils.createProgressDialog(this,
					R.string.loading_message);
			progressDialog.show();
			
			httpRequestUtil.activeLicense(licenseStr);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return SettingActivity.createContactNoDialog(this, id);
	}

	@Override
	public void hideKeyboard(){
		// Also hides the keyboard for the license field and drops its focus.
		super.hideKeyboard();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(licenseCode.getWindowToken(), 0);
		licenseCode.clearFocus();
	}

	/**
	 * doInBackground only queues setup on the main thread and returns at once. That runnable is
	 * queued before the task's result, so setup finishes before onPostExecute dismisses the
	 * dialog.
	 */
	private class ActivityInitTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			progressDialog = DialogUtils.createProgressDialog(
					LicenseSettingActivity.this, R.string.loading_message);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			runOnUiThread(new Runnable() {
				public void run() {
					initMenuItem();


					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

					initViewComponents();

					licenseCode.addTextChangedListener(new TextWatcher() {

						boolean delete = false;
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
												  int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
													  int count, int after) {

							// Records the length before each edit.
							previousLength = s.length();
							delete = after < 0;
						}

						@Override
						public void afterTextChanged(Editable s) {

							currentLength = s.length();

							if (currentLength > 0) {
								int strLength = s.length();

								if (strLength <= 0 || delete) {
									return;
								}
								String input = s.toString();

								// Input longer than 19 characters is cut to its first 19. For
								// example, a pasted 22-character code keeps characters 0–18; at
								// exactly 19 nothing changes.
								if (input.length() >= 19) {
									input = input.subSequence(0, 19).toString();
								}

								String code = formatNumbersAsCode(input);

								// Detach while replacing the text to avoid re-entering this watcher
								licenseCode.removeTextChangedListener(this);
								licenseCode.setText(code);
								// Puts the cursor at the end of the replaced text.
								licenseCode.setSelection(code.length());
								licenseCode.addTextChangedListener(this);
							}
						}

						private String formatNumbersAsCode(CharSequence s) {
							String tmp = s.toString();
							return tmp;
						}

					});

					licenseCode.setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							boolean isProcessKey = false;
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								switch (keyCode) {
									// Enter on key-down hides the keyboard and is consumed; other
									// keys pass through.
									case KeyEvent.KEYCODE_ENTER: // 66

										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(licenseCode.getWindowToken(), 0);

										isProcessKey = true;
										break;

									default:
										break;
								}
							}

							return isProcessKey;
						}
					});

					// Remove focus to licenseCode
					licenseCode.clearFocus();
					// The submit button's duplicate check reads prefs, which is assigned here.
					prefs = PreferenceManager.getDefaultSharedPreferences(LicenseSettingActivity.this);
					getLicenseCodeListView();
					getLicenselistContent();
				}
			});
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			startCheckingLicense();
		}
	}
	
	@Override
	public void responseReceived(SPPResponse response) {

		switch (response.getRequestId()) {
		case ACTIVE_LICENSE_CODE: {
			// Setting the field to null keeps later requests from dismissing an already closed
			// dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Handle license activation response
			if (response.isSuccess()) {
				ClientIdentifierNoResponse clientIdentifierNoResponse = (ClientIdentifierNoResponse) response
						.getResponseObject();
				String licenseStr  = licenseCode.getText().toString();
				
				// The new License pairs the client identifier number from the response with the
				// code in the field; the third argument is null.
				License license = new License(clientIdentifierNoResponse.getClientIdentifierNo(), licenseStr, null);
				PreferenceUtils.addLicense(license);
				
				// Raise flag to indicate a new license was setup.
				SharedPreferencesStore preferencesStore = new SharedPreferencesStore(prefs);
				// The flag is cleared and then written as true.
				preferencesStore.clear("flgLicense");
				preferencesStore.writeFlg("flgLicense", true);
				
				getLicenselistContent();

			} else {
				// On failure, the server message is shown and nothing is stored.
				DialogUtils.createWarningDialog(this, "",
						response.getMessage()).show();

			}

		}
			break;
		case CHECK_LICENSES_CODE: {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Handle license check response
			if (response.isSuccess()) {

				// The response object is an array of License; it is copied into a list that
				// replaces all stored licenses before the list is redrawn.
				License[] licenses = (License[])response.getResponseObject();
				ArrayList<License> licenseArray = new ArrayList<License>();
				for(License license: licenses){
					licenseArray.add(license);
				}
				
				Licenses licensesObject = new Licenses(licenseArray);

				PreferenceUtils.writeLicenses(licensesObject);
				getLicenselistContent();

			} else {
				DialogUtils.createWarningDialog(this, "",
						response.getMessage()).show();

			}

		}
		break;
		default:
			break;
		}
	}


}
