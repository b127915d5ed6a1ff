/*
 * Shows one stored content and drives its purchase or install. onCreate loads the content named by
 * the "content_id" extra, styles the action button by state and asks the server for the
 * description. onClickContentAction either downloads or starts billing. Both server replies come
 * back to responseReceived and are told apart by request id; a download goes through install and
 * then saveContent. mContent is the state every step shares, and it changes only after a success.
 */
package sylarix.co.jp.bookviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.dao.ContentDao;
import sylarix.co.jp.bookviewer.entity.Content;
import sylarix.co.jp.bookviewer.entity.ContentDescriptionFCS;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.inappbilling.util.IabHelper;
import sylarix.co.jp.bookviewer.inappbilling.util.IabResult;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FileUtils;
import sylarix.co.jp.bookviewer.util.UpdateDatabaseUtils;
import sylarix.co.jp.pressurevessels.R;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * One content of the store: its description, and the action its state allows. A store content
 * not bought goes to billing; a content that may be had is downloaded, merged into workbook.db
 * and its html laid under html/contents/. The result tells ContentListActivity to re-read it.
 */
public class ContentDetailsActivity extends BaseActivity implements AsyncHttpRequestUtils.AppWebserviceHandler {

	/**
	 * Request ids handed to AsyncHttpRequestUtils and read back through SPPResponse.getRequestId;
	 * responseReceived treats any successful reply whose id is not GET_DESCRIPTION as a download.
	 */
	private static final int GET_DESCRIPTION = 0;
	private static final int DOWNLOAD = 1;
	/** The content's database as the server's zip holds it, beside its html folder. */
	private static final String CONTENT_DATABASE = "content.db";

	private Content mContent;
	private IabHelper mHelper;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_details);
		ContentDao contentDao = new ContentDao(this);
		// The starting intent must carry "content_id" naming a stored content; mContent is read
		// once here and reused by every later step.
		mContent = contentDao.find(getIntent().getExtras().getString("content_id"));
		contentDao.releaseDatabase();
		((TextView) findViewById(R.id.title)).setText(mContent.getState() == Content.ContentState.NEW_UPDATE ? mContent.getNewName() : mContent.getName());
		showState();
		// The billing helper lives as long as the activity and is released in onDestroy.
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// The description request runs while the screen shows; its reply reaches responseReceived
		// under GET_DESCRIPTION.
		new AsyncHttpRequestUtils(this, GET_DESCRIPTION).getDescription(mContent.getId(), mContent.getState());
	}

	/**
	 * Chooses the button background from the state. Only DOWNLOADED disables the button, so every
	 * other state, including any value that falls to default, stays clickable. saveContent calls
	 * this again so the button follows each new state.
	 */
	private void showState() {
		Button button = (Button) findViewById(R.id.btnContentAction);
		switch (mContent.getState()) {
		case Content.ContentState.PURCHASED:
			button.setBackgroundResource(R.drawable.nql_cell_button_purchased);
			break;
		case Content.ContentState.DOWNLOADED:
			button.setBackgroundResource(R.drawable.nql_cell_button_downloaded);
			button.setEnabled(false);
			break;
		case Content.ContentState.NEW_UPDATE:
			button.setBackgroundResource(R.drawable.nql_cell_button_update);
			break;
		default:
			button.setBackgroundResource(R.drawable.nql_cell_button_notpurchased);
		}
	}

	public void onClickContentAction(View v) {
		int state = mContent.getState();
		// Downloads when the content is bought, has an update, or is not a store purchase; only a
		// store content not yet bought goes to billing. For example, a non-store content in the
		// default state still downloads.
		if (state == Content.ContentState.PURCHASED || state == Content.ContentState.NEW_UPDATE
				|| mContent.getPurchaseType() != Content.PurchaseType.STORE) {
			// Kept in a field because responseReceived dismisses it once the download reply
			// arrives.
			progressDialog = DialogUtils.createProgressDialog(this, R.string.downloading_dialog_title);
			progressDialog.show();
			new AsyncHttpRequestUtils(this, DOWNLOAD).downloadContentFiles(mContent.getId());
		} else {
			mHelper.launchPurchaseFlow(mContent.getId(), new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, String sku) {
					// A successful purchase only marks the content PURCHASED and saves it; the
					// download starts when the user taps the button again.
					if (result.isSuccess()) {
						mContent.setState(Content.ContentState.PURCHASED);
						saveContent();
					}
				}
			});
		}
	}

	@Override
	public void responseReceived(SPPResponse response) {
		// Every failed request, description or download alike, ends here. progressDialog is still
		// null when only the description was asked for, hence the check.
		if (!response.isSuccess()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			DialogUtils.createWarningDialog(this, getString(R.string.an_error_occured_title), response.getMessage()).show();
		} else if (response.getRequestId() == GET_DESCRIPTION) {
			String description = ((ContentDescriptionFCS) response.getResponseObject()).getDecription();
			((WebView) findViewById(R.id.wvContentDescription)).loadData("<html><body>" + description + "</body></html>", "text/html; charset=UTF-8", null);
		} else {
			// 0 means the merge worked; -2 means the zip held no content.db; any other value gets
			// the general failure message.
			int result = install(response.getResponse());
			progressDialog.dismiss();
			if (result == 0) {
				mContent.setState(Content.ContentState.DOWNLOADED);
				// The old name is replaced by the new one only after a good install.
				if (mContent.getNewName() != null) {
					mContent.setName(mContent.getNewName());
				}
				saveContent();
			} else {
				DialogUtils.createWarningDialog(this, R.string.update_database_fail_title, result == -2
						? R.string.zip_content_not_contain_database_message : R.string.update_database_fail_message).show();
			}
		}
	}

	/**
	 * Lays the downloaded zip under html/contents/ and merges its database into workbook.db.
	 * Returns UpdateDatabaseUtils.updateDatabase's code, or -2 when the zip holds no database.
	 */
	private int install(String base64Zip) {
		// The zip is unpacked into the contents root, so its content.db lands there. The finally
		// block deletes it on every path, success or failure, so no database file is left for the
		// next install.
		File contentDatabase = new File(Consts.BASE_RESOURCE_URL, CONTENT_DATABASE);
		try {
			// A reply that is not valid Base64, or a broken zip, throws and is caught below, which
			// returns -1.
			FileUtils.extractZipFile(new ByteArrayInputStream(Base64.decode(base64Zip)), Consts.BASE_RESOURCE_URL);
			if (!contentDatabase.exists()) {
				return -2;
			}
			// The first argument tells updateDatabase whether this is an update rather than a
			// first install.
			return UpdateDatabaseUtils.updateDatabase(mContent.getState() == Content.ContentState.NEW_UPDATE,
					contentDatabase.getPath(), mContent.getId(), this);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			contentDatabase.delete();
		}
	}

	/**
	 * Writes the changed content back and restyles the button. It then sets RESULT_OK with
	 * "update" and the content id so the list screen can re-read that row. Each call replaces any
	 * result set before.
	 */
	private void saveContent() {
		ContentDao contentDao = new ContentDao(this);
		contentDao.update(mContent);
		contentDao.releaseDatabase();
		showState();
		Intent data = new Intent();
		data.putExtra("update", true);
		data.putExtra("content_id", mContent.getId());
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onDestroy() {
		// Releases the billing helper made in onCreate.
		mHelper.dispose();
		super.onDestroy();
	}
}
