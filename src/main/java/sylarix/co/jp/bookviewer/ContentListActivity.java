/*
 * Shows locally stored contents as a list split into set items (content type 1) and single items
 * under two header rows, and keeps that store in step with a server product list. onCreate starts
 * a background check for sets that lack sub content rows, then starts in-app billing setup; each
 * setup outcome ends in startLoadContentList, which draws the database list and, on the first call
 * with network, posts getContentList. The Base64-encoded JSON reply is merged into the database on
 * a worker thread, and the list is reloaded only when a row changed. Worker threads are kept in
 * threadArray so onStop can interrupt them.
 */
package sylarix.co.jp.bookviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.Base64DecoderException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import sylarix.co.jp.bookviewer.dao.BaseDao;
import sylarix.co.jp.bookviewer.dao.ContentDao;
import sylarix.co.jp.bookviewer.dao.SubContentDao;
import sylarix.co.jp.bookviewer.entity.Content;
import sylarix.co.jp.bookviewer.entity.ContentFCS;
import sylarix.co.jp.bookviewer.entity.ContentFCSResult;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.entity.SubContent;
import sylarix.co.jp.bookviewer.entity.SubContentFCS;
import sylarix.co.jp.bookviewer.inappbilling.util.IabHelper;
import sylarix.co.jp.bookviewer.inappbilling.util.IabResult;
import sylarix.co.jp.bookviewer.inappbilling.util.Inventory;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentListActivity extends BaseActivity {
	public static boolean haveDefaultDatabase = false;
	/**
	 * Threads started by this activity. Workers add to it too (the server merge can start a
	 * reload), so a copy-on-write list lets onStop iterate while adds happen.
	 */
	private List<Thread> threadArray = new CopyOnWriteArrayList<Thread>();
	private ProgressDialog pbarDialog;
	private ListView lvContent;
	private boolean activityVisible = true;
	/**
	 * One handler instance serves the getContentList request; its code field picks how onSuccess
	 * reads the reply.
	 */
	private AsyncHttpResponseHandlerImpl asyncHttpResponseHandlerImpl = new AsyncHttpResponseHandlerImpl();
	private ContentListAdapter mAdapter;
	/**
	 * Replaced wholesale by the server's list on each successful merge.
	 */
	private ArrayList<ContentFCS> mCServerContents;
	/**
	 * True only after billing setup succeeds; getView needs it to enable buttons for states 0, 4
	 * and 5.
	 */
	private boolean mCanPurchase = false;

	/**
	 * Drives the progress spinner across a request: onStart shows it, and onFinish or onFailure
	 * dismisses it and clears pbarDialog.
	 */
	private class AsyncHttpResponseHandlerImpl extends
			AsyncHttpResponseHandler {
		/**
		 * Selects the onSuccess branch; GET_CONTENT_LIST is the only one handled, and any other
		 * value does nothing.
		 */
		private int code;
		public static final int GET_CONTENT_LIST = 0;

		/**
		 * @param code
		 *            the code to set
		 */
		public void setCode(int code) {
			this.code = code;
		}

		@Override
		public void onFailure(Throwable throwable) {
			super.onFailure(throwable);
			if (pbarDialog != null) {
				if (pbarDialog.isShowing()) {
					pbarDialog.dismiss();
				}
				pbarDialog = null;
			}
			// The network error dialog comes on top of the spinner dismissal, so the list stays as
			// loaded from the database.
			DialogUtils.createWarningDialog(ContentListActivity.this,
					R.string.an_error_occured_title,
					R.string.an_network_error_occured).show();
		}

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			Gson gson = new Gson();
			SPPResponse response;
			// A reply that is not valid JSON is only logged; onFinish still removes the spinner.
			try {
				String tmpStr = new String(result);
				response = gson.fromJson(tmpStr, SPPResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A reply is accepted when result is "OK" or code is "ERR0002". The ERR0002 case
			// enters the switch, but the inner check skips decoding, so nothing is merged and no
			// error dialog is shown.
			if (response.getResult().compareTo("OK") == 0
					|| response.getCode().compareTo("ERR0002") == 0) {
				switch (code) {
				case GET_CONTENT_LIST:
					String responseStr = response.getResponse();
					if (responseStr != null
							&& response.getCode().compareTo("ERR0002") != 0) {
						try {
							// The payload is Base64 text that decodes to JSON; a decoding error is
							// only logged.
							String jsonStr = new String(
									Base64.decode(responseStr));
							final String finalJsonStr = jsonStr;
							// The merge reads and writes the database, so it runs off the UI
							// thread and is registered in threadArray for onStop.
							Thread thread = new Thread() {
								@Override
								public void run() {
									try {
										updateContentListWithNewContents(finalJsonStr);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};

							try {
								threadArray.add(thread);
								thread.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Base64DecoderException e) {
							e.printStackTrace();
						}
					}

					break;

				default:
					break;
				}

			} else {
				// Any other reply shows the server's message. If building that dialog throws, a
				// generic error dialog is shown instead.
				try {
					String error_occured_title = getResources()
							.getString(R.string.an_error_occured_title);
					DialogUtils.createWarningDialog(
							ContentListActivity.this, error_occured_title,
							response.getMessage()).show();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.createWarningDialog(
							ContentListActivity.this,
							R.string.an_error_occured_title,
							R.string.an_error_occured).show();
				}

			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (pbarDialog != null) {
				if (pbarDialog.isShowing()) {
					pbarDialog.dismiss();
				}
				pbarDialog = null;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Create a progress bar
			if (pbarDialog != null) {
				if (pbarDialog.isShowing()) {
					pbarDialog.dismiss();
				}
				pbarDialog = null;
			}
			pbarDialog = new ProgressDialog(ContentListActivity.this);

			pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pbarDialog.setMessage(getResources().getString(
					R.string.loading_message));
			pbarDialog.setCancelable(false);
			pbarDialog.show();
		}

	}

	private Handler mHandler = new Handler();

	/**
	 * Read once in startLoadContentList; getView uses it so that no network disables every action
	 * except for state 2 rows.
	 */
	private boolean mNetworkAvaiable = false;

	/**
	 * Builds the warning alert behind onCreateDialog, with one OK button that only closes it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_BILLING_SUPPORTED_ID = 3;
	private static final int DIALOG_NETWORK_UNAVAIABLE = 4;

	private IabHelper mHelper;
	/**
	 * Owned purchases from the billing query; stays null when setup fails, so the merge then sets
	 * state 1 only from purchase type.
	 */
	private Inventory inventory;
	/**
	 * Keeps the server fetch to one per activity instance, although startLoadContentList can run
	 * again.
	 */
	private boolean firstStart = true;

	/**
	 * Stores the inventory whatever the result says and then loads the list. Purchase checks in
	 * the merge depend on this running first.
	 */
	IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d("NHUN", "Inventory has already checked item for builling");
			inventory = inv;
			startLoadContentList();
		}
	};

	/**
	 * Looks the list view up once and caches it; onDestroy clears the cache.
	 */
	public ListView getLvContent() {
		if (lvContent == null) {
			lvContent = (ListView) findViewById(R.id.lvContent);
		}
		return lvContent;
	}

	/**
	 * Each setup outcome ends in startLoadContentList: directly on failure, or after the inventory
	 * query on success. The adapter starts with an empty list so getView has a partition to read
	 * before the first load. Row actions come through onClickContentAction, not the item click
	 * listener.
	 */
	private void init() {
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					mCanPurchase = false;
					// Billing failure still loads the list; purchase buttons then stay disabled
					// because mCanPurchase is false.
					ContentListActivity.this.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
					Log.d("NHUN", "Billing is not setup");
					startLoadContentList();
				} else {
					Log.d("NHUN", "Billing is setup OK");
					mCanPurchase = true;
					mHelper.queryInventoryAsync(queryInventoryFinishedListener);
				}
			}
		});

		ArrayList<Content> mDatabaseContents = new ArrayList<Content>();
		mAdapter = new ContentListAdapter(this, mDatabaseContents);
		getLvContent().setAdapter(mAdapter);
		getLvContent().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		mCServerContents = new ArrayList<ContentFCS>();

	}

	/**
	 * Posts the stored licenses with an empty pageIndex. The reply goes to
	 * asyncHttpResponseHandlerImpl, whose code must be set before posting.
	 */
	private void loadContentListFCS() {

		asyncHttpResponseHandlerImpl
				.setCode(AsyncHttpResponseHandlerImpl.GET_CONTENT_LIST);
		RequestParams requestParams = new RequestParams();
		requestParams.put("licenses", PreferenceUtils.readLicenses().toString());
		requestParams.put("pageIndex", "");
		AsyncHttpRequestUtils.post("getContentList", requestParams,
				asyncHttpResponseHandlerImpl);
	}

	/**
	 * A worker collects ids of set rows (type 1) with purchase type 0 or 2, or state 1 with
	 * purchase type 1, or state 2 or 3. It passes them to getSubContent, which asks the server
	 * only about sets with no stored sub content.
	 */
	private void checkContentSet() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				ArrayList<Content> databaseContents = null;
				ContentDao contentDao = new ContentDao(ContentListActivity.this);
				try {
					databaseContents = new ArrayList<Content>(
							contentDao.getContents());
				} catch (Exception e) {
					e.printStackTrace();
					// A read failure ends the thread without a request; finally releases the DAO
					// either way.
					return;
				} finally {
					contentDao.releaseDatabase();
				}

				ArrayList<String> parentIds = new ArrayList<String>();
				String parentId = "";
				for (Content content : databaseContents) {
					if (content.getContentType() == 1) {
						if (content.getPurchaseType() == 2
								|| content.getPurchaseType() == 0
								|| (content.getState() == 1 && content
										.getPurchaseType() == 1)
								|| content.getState() == 2
								|| content.getState() == 3) {
							parentId = content.getId();
							parentIds.add(parentId);
						}
					}
				}
				// Called on this worker thread; only the HTTP post inside is asynchronous.
				getSubContent(parentIds);
			}
		};
		try {
			threadArray.add(thread);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A worker reads every row and drops the first row whose id contains "default" with state 0, 1
	 * or 2. It then swaps the adapter's list on the UI thread only if the result differs. Example:
	 * [default-a state 1, A, B] becomes [A, B]; a second default row would stay, because the loop
	 * breaks on the first match.
	 */
	private void loadContentListFDB() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				ArrayList<Content> databaseContents = null;
				try {
					databaseContents = loadDatabase();
				} catch (Exception e) {
					e.printStackTrace();
					// On a read error the displayed list is left as it was.
					return;
				}

				final ArrayList<Content> mDatabaseContents = databaseContents;
				int contentIndex = -1;
				int index = -1;
				for (Content content : mDatabaseContents) {
					index++;
					if (content.getId().contains("default")) {
						if (content.getState() == 0
								|| content.getState() == 1
								|| content.getState() == 2) {
							contentIndex = index;
							break;
						}
					}
				}
				if (contentIndex != -1) {
					mDatabaseContents.remove(contentIndex);
				}
				ArrayList<Content> tmp = ((ContentListAdapter) ContentListActivity.this
						.getLvContent().getAdapter()).getContentList();
				// ArrayList.equals compares element by element with Content.equals; when nothing
				// differs, the redraw is skipped.
				final boolean flag = tmp.equals(mDatabaseContents);
				ContentListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!flag) {
							synchronized (ContentListActivity.this
									.getLvContent()) {
								((ContentListAdapter) ContentListActivity.this
										.getLvContent().getAdapter())
										.setContentList(mDatabaseContents);
								((ContentListAdapter) ContentListActivity.this
										.getLvContent().getAdapter())
										.notifyDataSetChanged();
							}
						}

					}
				});
			}
		};
		try {
			threadArray.add(thread);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread. The method parses the server list, inserts new products, updates
	 * the state, purchase type, version and name of known ones, then deletes or flags rows the
	 * server no longer lists. The update flag records whether any row was written.
	 */
	private void updateContentListWithNewContents(String result) {
		ContentDao contentDao = null;
		SubContentDao subContentDao = null;
		boolean update = false;
		try {
			Gson gson = new Gson();
			String jsonStr = result;
			// If the decoded text does not begin with "{", exactly one leading character is
			// dropped before parsing.
			if (!jsonStr.startsWith("{")) {
				jsonStr = jsonStr.substring(1);
			}
			ContentFCSResult contentListFCSResult = gson.fromJson(jsonStr,
					ContentFCSResult.class);
			mCServerContents = new ArrayList<ContentFCS>(
					contentListFCSResult.getContents());

			contentDao = new ContentDao(this);
			subContentDao = new SubContentDao(this);
			for (ContentFCS contentFCS : mCServerContents) {
				Content content = contentDao.findByProductId(contentFCS
						.getProductId());
				if (content == null) {
					// A new product starts at state 0, or at state 1 if the inventory holds it or
					// its purchase type is 0 or 2. Example: purchase type 2, not owned, gives
					// state 1.
					int state = 0;
					if(inventory != null && inventory.getPurchase(contentFCS.getProductId()) != null) {
						state = 1;
					}
					int purchaseType = contentFCS.getPurchaseType();
					if(purchaseType == 2 
							|| purchaseType == 0) {
						state = 1;
					}
					content = new Content(contentFCS.getProductId(),
							contentFCS.getPurchaseType(),
							contentFCS.getProductType(), contentFCS.getName(),
							state, contentFCS.getVersion());
					contentDao.insert(content);
					update = true;
					continue;
				} else {
					// An owned product moves to state 1 unless it is already at state 2 or 3.
					if (inventory != null && inventory.getPurchase(contentFCS.getProductId()) != null) {
						if (content.getState() != 2
								&& content.getState() != 3) {
							content.setState(1);
							contentDao.update(content);
							update = true;
						}
					}
					int purchaseType = contentFCS.getPurchaseType();
					boolean needDownloadServerByNormal = contentFCS
							.getPurchaseType() == 1;
					// States 6 and 7 are set below for products missing from the server. A product
					// that returns goes back: 6 to 2, or 4 when its purchase type is 1, and 7 to
					// 3, or 5 when its purchase type is 1.
					if (content.getState() == 6) {
						content.setState(needDownloadServerByNormal ? 4
								: 2);
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 7) {
						content.setState(needDownloadServerByNormal ? 5
								: 3);
						contentDao.update(content);
						update = true;
					}

					/*
					 * change purchase type
					 */
					if (content.getPurchaseType() != purchaseType) {
						// A move from purchase type 0 or 2 to 1 drops state 1 to 0, turns 2 into 4
						// and 3 into 5. For sets, every sub content row still stored is set to 4
						// and the sub content links are deleted. The opposite move restores 0 to 1, 4 to 2 and
						// 5 to 3.
						if (content.getPurchaseType() == 0
								|| content.getPurchaseType() == 2) {
							if (purchaseType == 1
									&& content.getState() == 1) {
								content.setState(0);
								// delete sub content
								subContentDao
										.deleteSubContentByParentId(content
												.getId());
							} else if (purchaseType == 1
									&& content.getState() == 2) {
								content.setState(4);
								if (content.getContentType() == 1) {
									List<SubContent> subContentList = subContentDao
											.findSubContentByParentContent(content
													.getId());
									Content subContent;
									for (SubContent subContent2 : subContentList) {
										subContent = contentDao
												.find(subContent2.getContentId());
										if (subContent == null) {
											continue;
										}
										subContent
												.setState(4);
										contentDao.update(subContent);
									}
									// delete sub content
									subContentDao
											.deleteSubContentByParentId(content
													.getId());
								}
							} else if (purchaseType == 1
									&& content.getState() == 3) {
								content.setState(5);
								if (content.getContentType() == 1) {
									List<SubContent> subContentList = subContentDao
											.findSubContentByParentContent(content
													.getId());
									Content subContent;
									for (SubContent subContent2 : subContentList) {
										subContent = contentDao
												.find(subContent2.getContentId());
										if (subContent == null) {
											continue;
										}
										subContent
												.setState(4);
										contentDao.update(subContent);
									}
									// delete sub content
									subContentDao
											.deleteSubContentByParentId(content
													.getId());
								}
							}
						} else {
							if (content.getState() == 0
									&& (purchaseType == 2 || purchaseType == 0)) {
								content.setState(1);
							} else if (content.getState() == 4
									&& (purchaseType == 2 || purchaseType == 0)) {
								content.setState(2);
							} else if (content.getState() == 5
									&& (purchaseType == 2 || purchaseType == 0)) {
								content.setState(3);
								// Going from 5 to 3 also stores the server name, because getView
								// shows newName for state 3.
								content.setNewName(contentFCS.getName());
							}
						}
						// Whichever state branch ran, the server's purchase type is stored and the
						// row saved.
						content.setPurchaseType(purchaseType);
						contentDao.update(content);
						update = true;
					}

					// A higher server version moves state 2 or 3 to 3, keeps 1 at 1 and moves 4 to
					// 5, storing the new version and name each time. Only when no version branch
					// applies does a plain name change update both name fields. Example: state 2
					// at version 2 with server version 3 becomes state 3 at version 3.
					if ((content.getState() == 2
							|| content.getState() == 3)
							&& content.getVersion() < contentFCS.getVersion()) {
						content.setState(3);
						content.setNewName(contentFCS.getName());
						content.setVersion(contentFCS.getVersion());
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 1
							&& content.getVersion() < contentFCS.getVersion()) {
						content.setState(1);
						content.setNewName(contentFCS.getName());
						content.setVersion(contentFCS.getVersion());
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 4
							&& content.getVersion() < contentFCS.getVersion()) {
						content.setState(5);
						content.setNewName(contentFCS.getName());
						content.setVersion(contentFCS.getVersion());
						contentDao.update(content);
						update = true;
					} else if (!content.getName().equals(contentFCS.getName())) {
						content.setNewName(contentFCS.getName());
						content.setName(contentFCS.getName());
						contentDao.update(content);
						update = true;
					}

				}
			}
			// delete or mark contents that were deleted on the server
			List<Content> contentsFDB = contentDao.getAll();
			// Each stored row is keyed by id, and every id the server listed is removed, so the
			// map keeps only rows the server no longer has.
			Map<String, Content> contentsFDBMap = new HashMap<String, Content>();
			for (Content content : contentsFDB) {
				contentsFDBMap.put(content.getId(), content);
			}
			for (ContentFCS contentFCS : mCServerContents) {
				contentsFDBMap.remove(contentFCS.getProductId());
			}
			if (contentsFDBMap.size() > 0) {
				for (Content content : contentsFDBMap.values()) {
					// Such a row is deleted, together with its sub content links if it is a set,
					// when it is at state 0 or at state 1 with purchase type 0 or 2. Otherwise
					// states 2 and 4 become 6, and 3 and 5 become 7. Other rows are left as they
					// are.
					if (content.getState() == 0
							|| (content.getState() == 1 && (content
									.getPurchaseType() == 0 || content
									.getPurchaseType() == 2))) {
						contentDao.deleteContent(content.getId());
						if (content.getContentType() == 1) {
							subContentDao.deleteSubContentByParentId(content
									.getId());
						}
						update = true;
					} else if (content.getState() == 2) {
						content.setState(6);
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 3) {
						content.setState(7);
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 4) {
						content.setState(6);
						contentDao.update(content);
						update = true;
					} else if (content.getState() == 5) {
						content.setState(7);
						contentDao.update(content);
						update = true;
					}
				}
			}

			SharedPreferences preference = getSharedPreferences(
					"settings", 0);
			preference.getBoolean("first_boot", true);
			if (mCanPurchase) {
			}

		} catch (Exception e) {
			// Any exception ends the merge without a reload; rows already written stay, and
			// finally releases both DAOs.
			e.printStackTrace();
			return;
		} finally {
			if (contentDao != null) {
				contentDao.releaseDatabase();
			}
			if (subContentDao != null) {
				subContentDao.releaseDatabase();
			}
		}

		// The reload starts another worker that swaps the adapter's list on the UI thread.
		if (update)
			loadContentListFDB();
	}

	/**
	 * Keeps only the parent ids with no stored sub content and posts them as a JSON array string.
	 * Example: [s1, s2] with only s2 empty posts [{"productId":"s2"}]; if no parent qualifies,
	 * "[]" is posted.
	 */
	public void getSubContent(ArrayList<String> parentIds) {
		SubContentDao subContentDao = new SubContentDao(this);
		ArrayList<String> parentIdsNeedCheck = new ArrayList<String>();
		List<SubContent> subContent;
		for (String parentId : parentIds) {
			try {
				subContent = subContentDao.getSubContent(parentId);
			} catch (Exception e) {
				// A failed lookup releases the DAO and drops the whole request.
				subContentDao.releaseDatabase();
				e.printStackTrace();
				return;
			}

			if (subContent.size() <= 0) {
				parentIdsNeedCheck.add(parentId);
			}
		}
		subContentDao.releaseDatabase();

		RequestParams params = new RequestParams();
		ArrayList<String> paramsStrArray = new ArrayList<String>();
		for (String parentId : parentIdsNeedCheck) {
			paramsStrArray.add("{\"productId\":\"" + parentId + "\"}");
		}
		String paramsStr = "[";
		paramsStr += TextUtils.join(",", paramsStrArray);
		paramsStr += "]";
		params.put("productId", paramsStr);
		AsyncHttpRequestUtils.post("getContentBySetId", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}

					// Each returned item is stored as a Content row (state 1, version -1) and as a
					// link to its parent. Each insert has its own try, so one failure skips only
					// that item's row or link. The list is reloaded after a non-empty reply.
					@Override
					public void onSuccess(String body) {
						Gson gson = new Gson();
						String result = new String(body);
						SPPResponse rsponse = gson.fromJson(result,
								SPPResponse.class);
						if (rsponse != null) {
							try {
								if ("OK".equals(rsponse.getResult())) {
									String jsonStr = new String(Base64
											.decode(rsponse.getResponse()));
									SubContentFCS[] list = gson.fromJson(
											jsonStr, SubContentFCS[].class);
									if (list != null && list.length > 0) {
										SubContentDao subContentDao = new SubContentDao(
												ContentListActivity.this);
										ContentDao contentDao = new ContentDao(
												ContentListActivity.this);
										for (SubContentFCS subContentFCS : list) {
											try {

												Content content = new Content(
														subContentFCS
																.getProductId(),
														subContentFCS
																.getPurchaseType(),
														subContentFCS
																.getProductType(),
														subContentFCS.getName(),
														1,
														-1);
												contentDao.insert(content);
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												SubContent subContent = new SubContent(
														subContentFCS
																.getParentId(),
														subContentFCS
																.getProductId(),
														subContentFCS.getName(),
														-1,
														1);
												subContentDao
														.insert(subContent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										contentDao.releaseDatabase();
										subContentDao.releaseDatabase();
										loadContentListFDB();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Releases the DAO even when the read fails; the exception still reaches the caller.
	 */
	private ArrayList<Content> loadDatabase() {
		ContentDao contentDao = new ContentDao(this);
		ArrayList<Content> databaseContents = null;
		try {
			databaseContents = new ArrayList<Content>(contentDao.getContents());
		} finally {
			contentDao.releaseDatabase();
		}
		return databaseContents;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-cancelled result from the details screen is handled, and only when its
		// "update" extra is true.
		if (requestCode != REQUEST_VIEW_CONTENT_DETAILS || resultCode == RESULT_CANCELED)
			return;
		Bundle bundle = data.getExtras();
		boolean update = bundle.getBoolean("update");
		if (update) {
			String contentId = bundle.getString("content_id");
			ContentDao contentDao = new ContentDao(this);
			Content updateContent = contentDao.find(contentId);
			int index = -1;
			ArrayList<Content> databaseContents = mAdapter.getContentList();
			// Every adapter row whose id matches is replaced by the freshly read row.
			// setContentList then rebuilds the set and single partitions, so getView sees the new
			// row.
			synchronized (databaseContents) {
				for (Content content : databaseContents) {
					index++;
					if (content.getId() != null && content.getId().equals(contentId)) {
						databaseContents.set(index, updateContent);
					}
				}
			}
			mAdapter.setContentList(databaseContents);
			contentDao.releaseDatabase();
			((ContentListAdapter) getLvContent().getAdapter())
					.notifyDataSetChanged();

			// A changed set may now qualify for sub content, so the background check is rerun.
			if (updateContent.getContentType() == 1) {
				checkContentSet();
			}
		}
	}

	public void onClickContentAction(View v) {
		Button bt = (Button) v;
		// The tag is the row's index into the adapter's contents list, set in getView, so getItem
		// maps it straight to the Content without header offsets.
		int position = (Integer) bt.getTag();
		Content content = mAdapter.getItem(position);
		Intent intent = new Intent(this, ContentDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("content_id", content.getId());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_VIEW_CONTENT_DETAILS);
	}

	private static final int REQUEST_VIEW_CONTENT_DETAILS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MIN_TOUCH_INTERVAL = 500;
		setContentView(R.layout.activity_content_list);

		// The sub content check reads only the database, so it can start before billing setup;
		// init then drives list loading.
		checkContentSet();
		init();
	}

	/**
	 * Positions are: 0 the set header, then the sets, then the single header at setItemsCount + 1,
	 * then the singles; getCount adds 2 for the headers. Example: 2 sets and 3 singles give 7
	 * positions, and position 5 maps to singleItems.get(5 - 2 - 2), the second single. With no
	 * sets both headers sit at 0 and 1.
	 */
	private class ContentListAdapter extends ArrayAdapter<Content> {
		private ArrayList<Content> contents;
		private ArrayList<Content> setItems;
		private ArrayList<Content> singleItems;
		private int setItemsCount;

		public ContentListAdapter(Activity activity, ArrayList<Content> contents) {
			// The same list goes to the base class, and setContentList builds the partitions from
			// it.
			super(activity, 0, contents);
			setContentList(contents);
		}

		@Override
		public void add(Content object) {
			super.add(object);
			contents.add(object);
		}

		public ArrayList<Content> getContentList() {
			return contents;
		}

		@Override
		public int getCount() {
			return this.contents.size() + 2;
		}

		@Override
		public Content getItem(int position) {
			return this.contents.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Content content = null;
			if (position == 0) {
				convertView = getLayoutInflater().inflate(
						R.layout.content_item_header, null);
				TextView tvHeader = (TextView) convertView
						.findViewById(R.id.tvHeader);
				tvHeader.setText(R.string.set_items_title);
			} else if (position == setItemsCount + 1) {
				convertView = getLayoutInflater().inflate(
						R.layout.content_item_header, null);
				TextView tvHeader = (TextView) convertView
						.findViewById(R.id.tvHeader);
				tvHeader.setText(R.string.single_items_title);
			} else {
				int index = -1;
				if (setItemsCount > 0 && position < setItemsCount + 1) {
					index = contents.indexOf(setItems.get(position - 1));
				} else {
					index = contents.indexOf(singleItems.get(position
							- setItemsCount - 2));
				}

				content = contents.get(index);

				convertView = getLayoutInflater().inflate(
						R.layout.content_item, null);
				RowWrapper wrapper = new RowWrapper(convertView);
				wrapper.getBtnContentAction().setEnabled(true);
				wrapper.getTVContentName().setEnabled(true);
				String contentName;
				// State 3 shows newName, which the merge sets when a newer version or name
				// arrives; a null name shows "No name".
				if (content.getState() == 3) {
					contentName = content.getNewName();
				} else {
					contentName = content.getName();
				}
				if (contentName == null) {
					contentName = "No name";
				}
				wrapper.getTVContentName().setText(contentName);
				wrapper.getBtnContentAction().setTag(index);
				// States 0, 4 and 5 all use the not-purchased drawable, 1 purchased, 2 downloaded
				// and 3 update; any other state gets the "Unknown code" text instead.
				switch (content.getState()) {
				case 0:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_notpurchased));
					break;
				case 1:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_purchased));
					break;
				case 2:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_downloaded));
					break;
				case 3:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_update));
					break;
				
				case 4:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_notpurchased));
					break;
					
				case 5:
					wrapper.getBtnContentAction().setBackgroundDrawable(
							getResources().getDrawable(
									R.drawable.nql_cell_button_notpurchased));
					break;
			
				default:
					wrapper.getBtnContentAction().setText("Unknown code");
					break;
				}
				Log.d("NHUN", content.getState() + "");
				// States 0, 4 and 5 need both network and billing, states 1 and 3 need network,
				// and every other state stays enabled as set above.
				switch (content.getState()) {
				case 0:
					wrapper.getBtnContentAction().setEnabled(
							mNetworkAvaiable && mCanPurchase);
					break;
				case 3:
					wrapper.getBtnContentAction().setEnabled(mNetworkAvaiable);
					break;
				case 1:
					wrapper.getBtnContentAction().setEnabled(mNetworkAvaiable);
					break;
				case 4:
					wrapper.getBtnContentAction().setEnabled(
							mNetworkAvaiable && mCanPurchase);
					break;
					
				case 5:
					wrapper.getBtnContentAction().setEnabled(
							mNetworkAvaiable && mCanPurchase);
					break;
				default:
					break;
				}
			}
			return convertView;
		}

		/**
		 * Finds each child view once per row view and caches it.
		 */
		private class RowWrapper {
			View base;
			Button btnContentAction = null;
			TextView tvContentName = null;

			RowWrapper(View base) {
				this.base = base;
			}

			Button getBtnContentAction() {
				if (btnContentAction == null) {
					btnContentAction = (Button) base
							.findViewById(R.id.btnContentAction);
				}
				return btnContentAction;
			}

			TextView getTVContentName() {
				if (tvContentName == null) {
					tvContentName = (TextView) base
							.findViewById(R.id.tvContentName);
				}
				return tvContentName;
			}
		}

		/**
		 * Splits the list by content type while keeping order, stores the set count that getView
		 * uses for header positions, then redraws.
		 */
		public void setContentList(ArrayList<Content> contents) {
			this.contents = contents;
			setItems = null;
			singleItems = null;
			setItems = new ArrayList<Content>();
			singleItems = new ArrayList<Content>();
			for (Content content : contents) {
				if (content.getContentType() == 1) {
					setItems.add(content);
				} else {
					singleItems.add(content);
				}
			}
			setItemsCount = setItems.size();
			notifyDataSetChanged();
			
		}
	}

	@Override
	protected void onDestroy() {
		// Releases this activity's database and disposes the billing helper before clearing
		// references.
		BaseDao.releaseContextDatabase(this);
		threadArray = null;
		lvContent = null;
		mCServerContents = null;
		mHandler = null;
		mAdapter = null;

		if (mHelper != null) {
			mHelper.dispose();

			mHelper = null;
		}
		super.onDestroy();
	}

	private void setTitle(String title) {
		// Writes the title into the layout's title TextView.
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(title);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for an unknown id. DIALOG_BILLING_SUPPORTED_ID uses the same strings as the
		// not-supported dialog.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case DIALOG_BILLING_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case DIALOG_NETWORK_UNAVAIABLE:
			dialog = createDialog(R.string.network_unavaiable_title,
					R.string.network_unavaiable_message);
		}
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		activityVisible = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		activityVisible = false;
		// Cancels pending HTTP requests, then interrupts each tracked thread and forgets them all.
		// The worker bodies here never check the interrupt flag, so a running pass finishes.
		AsyncHttpRequestUtils.cancelRequests();
		for (Thread thread : threadArray) {
			if (null != thread) {
				if (!thread.isInterrupted()) {
					try {
						thread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		threadArray.clear();
		super.onStop();
	}

	public void onClickLabel(View v) {
		// If the tapped label already has focus it is deselected; otherwise it asks for focus.
		TextView textView = (TextView) v.findViewById(R.id.tvContentName);

		if (textView.isFocused())
			textView.setSelected(false);
		else
			textView.requestFocus();
	}

	/**
	 * The database list is always shown first. The server fetch runs only on the first call with
	 * network. Without network a dialog is shown and rows are redrawn, so every button except
	 * those of state 2 rows is disabled.
	 */
	private void startLoadContentList() {
		
		loadContentListFDB();
		activityVisible = true;
		mNetworkAvaiable = ApplicationUtils.isNetworkAvailable();
		if (mNetworkAvaiable) {
			if (firstStart) {
				firstStart = false;
				loadContentListFCS();
			}
		} else {
			showDialog(DIALOG_NETWORK_UNAVAIABLE);
			((ContentListAdapter) getLvContent().getAdapter())
					.notifyDataSetChanged();
		}
	}

}
