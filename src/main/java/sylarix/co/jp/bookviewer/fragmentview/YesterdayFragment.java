/*
 * Shows yesterday's study ranking as a bar chart in a WebView and keeps the chart data in step
 * with the server, at most once per day unless the user presses refresh. loadData runs when the
 * view is built. If today's results are not yet sent, it first uploads them, asking the user first
 * when the sending-results setting is on; otherwise it fetches or shows the chart. Both server
 * calls report back through webserviceHandler, picked by request id. A successful upload records
 * the send date and then fetches the chart. A fetched chart is written into a JS data file on a
 * worker thread, and the page is reloaded on the UI thread. Daily state lives in preferences as
 * yyyyMMdd strings, alongside the fields progressDialog, mIsRefresh and mConfirmSendData.
 */
package sylarix.co.jp.bookviewer.fragmentview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrabex.co.wisdom.android.utils.GraphDataFileUtils;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.dao.BaseDao;
import sylarix.co.jp.bookviewer.dao.LearningLogDao;
import sylarix.co.jp.bookviewer.entity.BarChart;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.entity.StudyResultResponse;
import sylarix.co.jp.bookviewer.util.AppSettings;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FontUtils;
import sylarix.co.jp.bookviewer.widgets.CustomFragmentDialog;
import sylarix.co.jp.pressurevessels.R;

import java.util.Date;

/**
 * Yesterday view.
 */
public class YesterdayFragment extends BaseFragment {

	public static final String KEY_CONTENT = "BaseFragment:YesterdayFragment";
	/**
	 * Request ids handed to AsyncHttpRequestUtils; each response returns its id through
	 * getRequestId(), which selects the branch in webserviceHandler.
	 */
	public static final int GET_YESTERDAY_CHART_DATA_CODE = 0;
	public static final int POST_YESTERDAY_STUDY_DATA_CODE = 1;

	/**
	 * Assigned in onCreateView; loadData, unloadData and refreshWebPage all use it, so they must
	 * not run before the view exists.
	 */
	protected WebView webView = null;
	protected Button refreshBtn = null;
    /**
     * Non-null only while a progress dialog is showing, so repeated showProgressDialog calls never
     * stack a second dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * True only for a flow started by the refresh button; loadData resets it. While true, a chart
     * fetch happens even if one was already done today.
     */
    public boolean mIsRefresh; // check reload data

    /**
     * Set true on create and destroy, and false when the user presses stop in the upload prompt.
     * While false, loadData neither prompts nor fetches and only shows the stored chart or a blank
     * page.
     */
    private boolean mConfirmSendData; // check notify and confirm send data.

	public static BaseFragment newInstance() {
		return new YesterdayFragment();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The root is inflated without a parent, and the layout returned here becomes the
		// fragment's view.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_yesterday, null);

		refreshBtn = (Button) layout.findViewById(R.id.refreshBtn);
        webView = (WebView) layout.findViewById(R.id.webView);
        // A transparent background lets the fragment layout behind the page show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // The cache is bypassed so a reload picks up the freshly written data file; refreshWebPage
        // also makes each URL unique.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(getString(R.string.bar_chart_url__yesterday));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});
		TextView tv = (TextView) layout.findViewById(R.id.fragment_title);
		Typeface face=FontUtils.getTypeface(getActivity().getApplicationContext());
		// The custom font is applied only when FontUtils returns one; otherwise the title keeps
		// its default typeface.
		if(  face != null ) {
			tv.setTypeface(face);
		}
		// Called last, after webView is assigned, because every branch of loadData may end up
		// loading a page into it.
		loadData();
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        mConfirmSendData = true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConfirmSendData = true;
    }

    @Override
    public void onDestroyView() {
        // release database
        BaseDao.releaseContextDatabase(getActivity());
        super.onDestroyView();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached here because refreshBtn is only found in onCreateView, which
		// runs first.
		refreshBtn.setOnClickListener(buttonLister);
	}

	public void refreshBtnClicked(View v) {
        // Setting this before the upload makes the later branches refetch the chart even when
        // today's date is already stored.
        mIsRefresh = true;
        confirmUploadData();
	}
    public void confirmUploadData(){
        // When the setting is on, a non-cancelable dialog asks first. OK shows progress and
        // uploads, while stop only clears mConfirmSendData, so no chart fetch follows. When the
        // setting is off, the upload starts directly.
        boolean confirmFlag = AppSettings.loadSendingResultsSetting(getActivity());
        if(confirmFlag){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.confirm_send_data_learn)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog();
                                    uploadData();
                                }
                            })
                    .setNegativeButton(R.string.stop,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mConfirmSendData = false;
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else{
            // send data without confirm dialog
            showProgressDialog();
            uploadData();
        }
    }
    private void getData(boolean showProgressDialog){
        // get data
        if(showProgressDialog){
            showProgressDialog();
        }
        // A missing client_code preference is read as an empty string and passed on unchanged. The
        // upload response stores this code.
        String clientCode = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "client_code", "");
        // The reply arrives in webserviceHandler with GET_YESTERDAY_CHART_DATA_CODE.
        AsyncHttpRequestUtils serviceUtils = new AsyncHttpRequestUtils(webserviceHandler ,
                GET_YESTERDAY_CHART_DATA_CODE);
        serviceUtils.getBarChartData("11111", clientCode, "1", "0001");
    }
    /**
     * Handles the button click event to call upload data.
     */
    View.OnClickListener buttonLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the refresh button is handled; clicks from any other view are ignored.
            if(v == refreshBtn){
                refreshBtnClicked(v);
            }

        }
    };
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogUtils
                    .createProgressDialog(getActivity(), R.string.loading_message);
            progressDialog.show();
        }
    }
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog creates a new dialog; calling this with no
            // dialog showing does nothing.
            progressDialog = null;
        }
    }
    /**
     * The handler for the web service API call.
     */
    AsyncHttpRequestUtils.AppWebserviceHandler webserviceHandler = new AsyncHttpRequestUtils.AppWebserviceHandler() {

        @Override
        public void responseReceived(final SPPResponse response) {

            // Every response hides the progress dialog first. The chart branch calls this again
            // after the reload, which does nothing if the dialog is already gone.
            dismissDialog();
            switch (response.getRequestId()) {
                case GET_YESTERDAY_CHART_DATA_CODE:
                    // Template reading and file writing run off the callback thread. Each UI step
                    // is posted with runOnUiThread, and only while getActivity() is non-null,
                    // because the fragment may have detached meanwhile.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccess()) {
                                BarChart chartData = (BarChart) response.getResponseObject();
                                // write info your position to preference and show message if data not found.
                                writeInfoYourPosition(chartData);
                                if(checkShowMessage()){
                                    // create dialog message
                                    if(getActivity()!= null){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showMessageDataNotFound();
                                            }
                                        });
                                    }
                                }

                                //update data to file and up to webview.
                                    String dataTemplate = GraphDataFileUtils.
                                            readDataTemplate(CustomApplication.getAppContext(), "data_bar_chart_template.js");
                                    // The chart object fills the template, and the result
                                    // overwrites bar_yesterday_data.js before the page is reloaded
                                    // below.
                                    String dataStr = chartData.makeDataJsContent(dataTemplate, true);
                                    GraphDataFileUtils.writeData(CustomApplication.getAppContext(), dataStr, "bar_yesterday_data.js");
                                    //save date data update.
                                    String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
                                    // Storing today's date makes isYesterdayDataDownloaded return
                                    // true for the rest of the day, so later automatic loads skip
                                    // the fetch.
                                    ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "yesterday_update_data_date", dateNow);

                                // run in ui thread
                                if(getActivity()!= null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshWebPage();
                                            dismissDialog();    // dismiss dialog after complete update data.
                                        }
                                    });
                                }

                            } else {
                                // show error and clear webview in ui thread
                                if(getActivity()!= null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once the user has left, the state is saved and
                                            // showing a dialog would throw.
                                            if (isResumed()) {
                                                DialogFragment newFragment = CustomFragmentDialog
                                                        .newInstance(response.getMessage());
                                                newFragment.show(getFragmentManager(), "dialog");
                                            }
                                            // On failure the page is cleared even when no error
                                            // dialog could be shown.
                                            webView.loadUrl("about:blank");
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                    break;
                case POST_YESTERDAY_STUDY_DATA_CODE:
                    // insert data if valid.
                    if (response.isSuccess()) {
                        // The upload reply is handled directly on the callback thread, with no
                        // worker thread.
                        StudyResultResponse studyResultResponse = (StudyResultResponse) response
                                .getResponseObject();
                        //save client code 
                        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "client_code", 
                                studyResultResponse.getClientCode());
                        // update submitted
                        LearningLogDao learningDao = new LearningLogDao(CustomApplication.getAppContext());
                        // Marks the learning log rows as submitted, then closes the DAO's
                        // databases before continuing.
                        learningDao.updateSubmitted();
                        learningDao.closeAllDatabase();

                        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
                        // Once today's date is stored, isDataSent returns true, so loadData skips
                        // the upload prompt for the rest of the day.
                        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "today_send_data_date",
                                dateNow);
                        // An automatic load fetches the chart once per day, else shows today's; a
                        // refresh-button upload always fetches it again. Nothing more once the
                        // fragment has left its activity.
                        if(getActivity() != null){
                            if( mIsRefresh || !isYesterdayDataDownloaded()){
                                getData(true);
                            } else {
                                refreshWebPage();
                            }
                        }
                    } else if (isResumed()) {
                        // Shown only while the user is on the fragment: once left, there is no
                        // fragment manager or its state is saved.
                        DialogFragment newFragment = CustomFragmentDialog
                                .newInstance(response.getMessage());
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                    break;
            }
        }
    };

    /**
     * Call web service API to post study data.
     */
    private void uploadData() {
        AsyncHttpRequestUtils webserviceUtils = new AsyncHttpRequestUtils(webserviceHandler,
                POST_YESTERDAY_STUDY_DATA_CODE);
		// When sendStudyData reports that nothing was sent, this method dismisses the progress
		// dialog and continues the flow itself, taking the same fetch-or-show choice as a
		// successful upload.
		boolean bCanSend = sendStudyData(webserviceUtils );
		if( !bCanSend ) {
			dismissDialog();
			// nothing was sent: still get yesterday data on refresh or if not downloaded today,
			// else show today's.
			if( mIsRefresh || !isYesterdayDataDownloaded()){
				getData(true);
			} else {
				refreshWebPage();
			}
		}
    }

    /**
     * Kiem tra xem ngay hien tai da down data ve ting trong ngay do chua (da down thi khong down tiep)
     */
    private boolean isYesterdayDataDownloaded(){
        // A missing preference is read as an empty string, which never matches a formatted date,
        // so the result is false until a chart has been written today.
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        String lastUpdate = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "yesterday_update_data_date", "");
        return dateNow.equals(lastUpdate);
    }

    /**
     * Kiem tra xem ngay hien tai da upload len server chua(neu roi thi hien tai khong upload nua)
     */
    private boolean isDataSent(){
        // Same comparison as isYesterdayDataDownloaded, but against the date of the last
        // successful upload.
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        String lastUpdate = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "today_send_data_date", "");
        return dateNow.equals(lastUpdate);
    }

    private boolean isUploaded(){
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        // Compares today with the last_upload_data preference, using the same yyyyMMdd format.
        String lastUpload = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "last_upload_data", "");
        return dateNow.equals(lastUpload);
    }
	/* (non-Javadoc)
	 * @see sylarix.co.jp.bookviewer.fragmentview.BaseFragment#loadData()
	 */
	@Override
	public void loadData() {
        // Any refresh flag left over from an earlier button flow is cleared, so automatic loads
        // respect the once-per-day rule.
        mIsRefresh = false;// reset = false
        // An upload that is due takes priority; the chart is fetched or shown only after it
        // completes.
        if(!isDataSent() &&  mConfirmSendData){
            // send result
            confirmUploadData();
            return;
        }
        if(mConfirmSendData && !isYesterdayDataDownloaded()){   // check get data. If had downloaded yesterday data, don't call api
            getData(true);
            return;
        }
        // read from file data
        String lastUpdate = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "yesterday_update_data_date", null);
        if(lastUpdate != null){
            refreshWebPage();
        } else {
            unloadData();
        }
	}

	/* (non-Javadoc)
	 * @see sylarix.co.jp.bookviewer.fragmentview.BaseFragment#unloadData()
	 */
	@Override
	public void unloadData() {
		webView.loadUrl("about:blank");
		webView.invalidate();
	}

    private void refreshWebPage(){
        // workaround.set time to prevent cache webview.
        Time time = new Time();
        time.setToNow();
        String urlStr = new StringBuilder(getString(R.string.bar_chart_url__yesterday)).append("?time=").
                append(time.toMillis(true)).toString();

        webView.loadUrl(urlStr);
        webView.invalidate();
    }
    /**
     * Write value from data item to preference.
     */
    private void writeInfoYourPosition(BarChart chartData){
        // The position is stored as a decimal string; checkShowMessage parses it back.
        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "yesterday_your_position",
                String.valueOf(chartData.getYourPosition()));
    }

    private void writeTimeUpdateYourPosition(){
        // Dividing by 1000 stores the time of the not-found message in whole seconds since the
        // epoch.
        long timeLong = new Date().getTime()/1000;
        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "yesterday_time_update_position",
                String.valueOf(timeLong));
    }
    /**
     * Check whether the stored yesterday position is zero, meaning no data was found.
     * @return true if the message "data not found" should be shown.
     */
    private boolean checkShowMessage(){
        // With no stored position, the default "0" counts as "no data". A non-numeric stored value
        // would make Long.valueOf throw NumberFormatException on the worker thread.
        String sYourPosition = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "yesterday_your_position", "0");
        long yourPosition = Long.valueOf(sYourPosition);
        if(yourPosition == 0){
            return true;
        }
        return false;
    }
    private void showMessageDataNotFound(){
        // Runs on the UI thread from the chart worker. It records when the message was shown, then
        // displays the warning.
        writeTimeUpdateYourPosition();
        DialogUtils.createWarningDialog(getActivity(), null, getActivity().getString(R.string.yesterday_data_not_found)).show();
    }
}
