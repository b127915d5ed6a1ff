package sylarix.co.jp.bookviewer.fragmentview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.widgets.CustomFragmentDialog;
import sylarix.co.jp.pressurevessels.R;

import java.util.Date;

/**
 * Shows the total bar chart in a WebView. Local study data is uploaded first, at most once a day.
 * Then chart data is downloaded, written to a JS data file and the page is reloaded.
 */
public class TotalFragment extends BaseFragment {
    public static final String KEY_CONTENT = "BaseFragment:TotalFragment";
    public static final int GET_TOTAL_CHART_DATA_CODE = 10;
    public static final int POST_TOTAL_STUDY_DATA_CODE = 11;

    /**
     * webview to show latest graph
     */
    WebView webView = null;
    Button refreshBtn = null;

    /**
     * progress dialog
     */
    private ProgressDialog progressDialog;

    private boolean mConfirmSendData;
    private boolean mIsRefresh;

    /**
     * create new instance for fragment view
     *
     * @return fragment object
     */
    public static BaseFragment newInstance() {
        return new TotalFragment();
    }

    /**
     * create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_total, null);

        // find webview
        webView = (WebView) linearLayout.findViewById(R.id.webView);
        // A color of 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The chart page reads a regenerated data file, so caching would show stale numbers.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        refreshBtn = (Button) linearLayout.findViewById(R.id.refreshBtn);
        // disable long click of webview
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the WebView's own selection and
                // context menu never appear.
                return true;
            }
        });

        // Change font of text
        TextView tv = (TextView) linearLayout.findViewById(R.id.fragment_title);
        Typeface face = FontUtils.getTypeface(getActivity().getApplicationContext());
        if (face != null) tv.setTypeface(face);

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prompt is enabled for each new instance. Only the "stop" button clears the flag,
        // which keeps loadData from asking again while this instance lives.
        mConfirmSendData = true;
    }

    /**
     * occurs when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mConfirmSendData = true;

    }

    @Override
    public void onDestroyView() {
        // release database connection
        BaseDao.releaseContextDatabase(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshBtn is assigned in onCreateView, which runs before this callback.
        refreshBtn.setOnClickListener(buttonLister);
    }

    private View.OnClickListener buttonLister =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == refreshBtn) {
                        refreshBtnClicked(v);
                    }
                }
            };

    public void refreshBtnClicked(View v) {
        // Refresh forces a chart download even if one already happened today.
        mIsRefresh = true;
        confirmUploadData();
    }

    /**
     * ask user (if the setting requires it) before sending local study data to server.
     */
    private void confirmUploadData() {
        boolean confirmFlag = AppSettings.loadSendingResultsSetting(getActivity());
        if (confirmFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.confirm_send_data_learn)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // upload data to server
                                    showProgressDialog();
                                    uploadData();
                                }
                            })
                    .setNegativeButton(R.string.stop,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining sends nothing and shows no progress dialog. It
                                    // only stops the automatic prompt in loadData.
                                    mConfirmSendData = false;
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // upload data to server
            showProgressDialog();
            uploadData();
        }
    }

    private boolean isDataSent() {
        // Get last date when data was sent
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        // An empty default never matches today's date, so a missing key means "not sent".
        String lastUpdate = PreferenceUtils.readStringPreference("today_send_data_date", "");

        if (dateNow.equals(lastUpdate)) {
            return true;
        }
        return false;
    }

    /**
     * get data from server for show in bar chart
     */
    private void getData(boolean showProgressDialog) {
        if (showProgressDialog) {
            showProgressDialog();
        }

        String clientCode = ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "client_code", "");
        // get total chart data
        AsyncHttpRequestUtils webserviceUtils = new AsyncHttpRequestUtils(webserviceHandler, GET_TOTAL_CHART_DATA_CODE);
        webserviceUtils.getBarChartData("11111", clientCode, "1", "0002");
    }

    /**
     * Show progress dialog while loading data from server...
     */
    private void showProgressDialog() {
        // At most one dialog is kept, so repeated calls do not stack dialogs. dismissDialog resets
        // the field so a later call can show a new one.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(getActivity(), R.string.loading_message);
            progressDialog.show();
        }
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * handler for webservice response from current user
     */
    AsyncHttpRequestUtils.AppWebserviceHandler webserviceHandler = new AsyncHttpRequestUtils.AppWebserviceHandler() {

        @Override
        public void responseReceived(SPPResponse response) {
            // Dismissed for every response. The OK path of an upload may open a new dialog through
            // getData(true).
            dismissDialog();

            switch (response.getRequestId()) {
                case GET_TOTAL_CHART_DATA_CODE:
                    final SPPResponse sppResponse = response;
                    if (response.isSuccess()) {

                        // download data file in background thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Context applicationContext = CustomApplication.getAppContext();
                                BarChart chartData = (BarChart) sppResponse.getResponseObject();
                                // The position must be stored before checkShowMessage, which reads
                                // it back from preferences.
                                writeInfoYourPosition(chartData);

                                // show message
                                if (checkShowMessage() && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMessageDataNotFound();
                                        }
                                    });
                                }

                                String dataTemplate = GraphDataFileUtils.readDataTemplate(applicationContext, "data_bar_chart_template.js");
                                String dataStr = chartData.makeDataJsContent(dataTemplate, false);
                                GraphDataFileUtils.writeData(applicationContext, dataStr, "bar_total_data.js");

                                // update success, write total_update_data_date
                                String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
                                // The date is written only after the data file, so
                                // isTotalDataDownloaded being true means today's file was written.
                                ApplicationUtils.writeAppPreference(applicationContext, "total_update_data_date", dateNow);

                                // The fragment may have been detached while the thread ran, and
                                // then there is no activity to post to.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshWebPage();
                                            dismissDialog();
                                        }
                                    });
                                }
                            }
                        }).start();

                    } else {
                        // The error dialog is shown only while the fragment is visible. Any
                        // exception from showing it is swallowed. The WebView is cleared so no old
                        // chart stays on screen.
                        boolean isVisible = isVisible();
                        if (isVisible) {
                            try {
                                DialogFragment newFragment = CustomFragmentDialog.newInstance(response.getMessage());
                                newFragment.show(getFragmentManager(), "dialog");
                                webView.loadData("", "", "");
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case POST_TOTAL_STUDY_DATA_CODE:
                    // On success, the returned client code is stored, the local logs are marked as
                    // submitted and today is recorded as sent, so isDataSent stops prompting
                    // today.
                    if (response.getResult().equals("OK")) {
                        // write client code to preference
                        StudyResultResponse studyResultResponse = (StudyResultResponse) response.getResponseObject();
                        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "client_code", studyResultResponse.getClientCode());

                        LearningLogDao learningDao = new LearningLogDao(getActivity());
                        learningDao.updateSubmitted();

                        // write date when send data to server
                        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
                        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "today_send_data_date", dateNow);

                        // after upload data to server, getBarChartData data from server, or show
                        // today's downloaded chart, while the fragment is still in its activity
                        if (getActivity() != null) {
                            if (mIsRefresh || !isTotalDataDownloaded()) {
                                getData(true);
                            } else {
                                refreshWebPage();
                            }
                        }

                    } else if (isResumed()) {
                        // Shown only while the user is on the fragment: once left, there is no
                        // fragment manager or its state is saved.
                        DialogFragment newFragment = CustomFragmentDialog.newInstance(response.getMessage());
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * upload local study data to server; when there is nothing to send, load or show chart data instead.
     */
    private void uploadData() {
        AsyncHttpRequestUtils webserviceUtils = new AsyncHttpRequestUtils(webserviceHandler, POST_TOTAL_STUDY_DATA_CODE);
        // False means nothing was sent and no response will come. The dialog is dismissed here and
        // the chart request is made (or today's chart shown) directly. When true, the handler
        // continues the flow.
        if (!sendStudyData(webserviceUtils)) {
            dismissDialog();
            if (mIsRefresh || !isTotalDataDownloaded()) {
                getData(true);
            } else {
                refreshWebPage();
            }
        }
    }


    /**
     * check to decide whether total data was downloaded
     *
     * @return
     */
    private boolean isTotalDataDownloaded() {
        // Get last download data
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        String lastUpdate = PreferenceUtils.readStringPreference("total_update_data_date", "");
        if (dateNow.equals(lastUpdate)) {
            return true;
        }
        return false;
    }

    /**
     * check to decide whether data was uploaded today
     *
     * @return
     */
    private boolean isUploaded() {
        // Get last upload date
        String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
        String lastUpload = PreferenceUtils.readStringPreference("last_upload_data", "");
        if (dateNow.equals(lastUpload)) {
            return true;
        }
        return false;
    }

    @Override
    public void loadData() {
        // An automatic load is not a refresh, so the chart is downloaded only if today's download
        // is missing.
        mIsRefresh = false;

        // Order: upload first if today is unsent and the user has not declined; else download if
        // today's chart is missing; else show whatever file exists.
        if (!isDataSent() && mConfirmSendData) {
            confirmUploadData();
        } else if (mConfirmSendData && !isTotalDataDownloaded()) {
            getData(true);
        } else {

            // After getBarChartData data from server, the page is loaded
            String lastUpdate = ApplicationUtils.readAppPreference(getActivity(), "total_update_data_date", null);
            if (lastUpdate != null) {
                refreshWebPage();
            } else {
                unloadData();
            }
        }
    }

    @Override
    public void unloadData() {
        // clear cache to avoid short time of previous registered page from page cache
        webView.loadUrl("about:blank");
        webView.invalidate();
    }

    /**
     * Refresh web page to update graph data
     */
    private void refreshWebPage() {
        // set time to prevent display from web page cache
        Time time = new Time();
        time.setToNow();
        // A millisecond timestamp makes every URL distinct, so the page is never served from
        // cache.
        String urlStr = getString(R.string.bar_chart_url__total) + "?time=" + time.toMillis(true);
        webView.loadUrl(urlStr);
        webView.invalidate();
    }

    /**
     * Write user's your position which is read from json response
     *
     * @param chartData
     */
    private void writeInfoYourPosition(BarChart chartData) {
        ApplicationUtils.writeAppPreference(CustomApplication.getAppContext(), "total_your_position", String.valueOf(chartData.getYourPosition()));
    }

    /**
     * Write current time in seconds as the time of the position update
     */
    private void writeTimeUpdateYourPosition() {
        // Milliseconds divided by 1000 gives whole seconds, e.g. 1999 ms becomes 1.
        long timeLong = new Date().getTime() / 1000L;
        ApplicationUtils.writeAppPreference(getActivity(), "total_time_update_position", String.valueOf(timeLong));
    }


    /**
     * Get info about user's your position.
     *
     * @return true if should show message
     */
    private boolean checkShowMessage() {
        String sYourPosition = PreferenceUtils.readStringPreference("total_your_position", "0");
        // A missing value defaults to "0", so no stored position counts as position 0 and shows
        // the message. Long.valueOf throws NumberFormatException on a non-numeric value.
        if (Long.valueOf(sYourPosition) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Show message to notice no user's your position.
     */
    private void showMessageDataNotFound() {
        // The time is recorded each time the not-found message is shown.
        writeTimeUpdateYourPosition();

        AlertDialog alertDialog = DialogUtils.createWarningDialog(getActivity(), null, getActivity().getString(R.string.total_data_not_found));
        alertDialog.show();

    }
}
