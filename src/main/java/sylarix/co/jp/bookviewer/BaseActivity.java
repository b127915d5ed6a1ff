/*
 * Base activity that wraps each subclass's layout in a shared frame with a sliding message banner,
 * prepares local data on first boot or after a version change, and runs license and message checks
 * on resume. The start-activity overrides set isUnderAppActivity, and onCreate sets
 * justCreateActivity from the "justcreate" extra; onResume skips its checks when either flag is
 * set, except on the first resume after launch, and then clears both. The expiry check deletes
 * data of expired content, refreshes the licenses and sends the user to TopScreenActivity. When a
 * countdown reminder fills the banner, delayMessagePull holds back the pull-message request until
 * the banner is closed.
 */
package sylarix.co.jp.bookviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.Base64DecoderException;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import sylarix.co.jp.bookviewer.app_interface.GetPullMessageListener;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.AudioPlayerUtil;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FileUtils;
import sylarix.co.jp.bookviewer.util.HttpResponseHandler.PullMessageAsyncHttpResponseHandler;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.UpdateDatabaseUtils;
import sylarix.co.jp.pressurevessels.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class BaseActivity extends Activity implements GetPullMessageListener {

    private LinearLayout mLvPullMessageView;
    private WebView mWvPullMessage;
    private ViewGroup mLvContainer;
    private LinearLayout mLlContentView;
    /**
     * Shared by the expiry check and the license check; each response handler dismisses and clears
     * it, so only one dialog is tracked at a time.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True while a countdown reminder occupies the banner; closing the banner then triggers the
     * deferred pull-message request.
     */
    private boolean delayMessagePull = false;
    /**
     * One handler instance is reused for every pull-message request; getPullMessage rewires its
     * fields before each post.
     */
    private PullMessageAsyncHttpResponseHandler asyncHttpResponseHandlerImpl = new PullMessageAsyncHttpResponseHandler();

    protected ProgressBar spinner;
    protected SharedPreferences mPrefs;
    protected int MIN_TOUCH_INTERVAL = 300;
    /**
     * Static, so it stays true only until the first onResume in the process, which then runs the
     * checks regardless of the two navigation flags.
     */
    public static boolean isTheFirstTimeAfterLaunch = true;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Static map shared by all subclasses; it may be null, which stopAllAudio tolerates.
     */
    protected static HashMap<Integer, AudioPlayerUtil> avPlayerHash;
    private ArrayList<Thread> threadArray = new ArrayList<Thread>();

    /**
     * Set in onCreate when the launching intent carries "justcreate" = "1", and cleared at the end
     * of each onResume.
     */
    private boolean justCreateActivity = false;
    /**
     * Set by every start-activity override so the resume after returning from a launched activity
     * skips the checks; cleared at the end of each onResume.
     */
    private boolean isUnderAppActivity = false;

    private final static int CHECK_LICENSES_CODE = 1;

    /**
     * Only this overload adds the "justcreate" = "1" extra, so an activity opened through it skips
     * the checks on its first resume; the other overloads only set the flag.
     */
    @Override
    public void startActivity(Intent intent) {
        isUnderAppActivity = true;
        intent.putExtra("justcreate", "1");
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int request) {
        isUnderAppActivity = true;
        super.startActivityForResult(intent, request);
    }

    @Override
    public void startActivities(Intent[] intents) {
        isUnderAppActivity = true;
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        isUnderAppActivity = true;
        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        isUnderAppActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        isUnderAppActivity = true;
        super.startActivity(intent, options);
    }

    /**
     * Derives justCreateActivity from the intent extra and saved state, records the start date,
     * then runs one-time setup on first boot and data migration when the stored version code
     * differs from the app's.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String justCreate = null;
        String saveInstantStateCreate = null;

        Bundle extras = getIntent().getExtras();
        if(extras != null) justCreate = getIntent().getExtras().getString("justcreate");

        if(savedInstanceState != null){
            saveInstantStateCreate = savedInstanceState.getString("justcreate");
        }
        // onSaveInstanceState always stores "0", so a recreated activity leaves justCreateActivity
        // at false even if its intent says "1"; a fresh one takes the value from the extra.
        if(saveInstantStateCreate == null || !saveInstantStateCreate.equals("0")) {
            if(justCreate != null && justCreate.equals("1")) {
                justCreateActivity = true;
            } else {
                justCreateActivity = false;
            }
        }

        setStartAppDate();
        int current_version_code = ApplicationUtils.getAppVersion();
        // Defaults to 1, so a first install whose version code is 1 skips the migration block
        // below.
        int prev_version_code = PreferenceUtils.readIntPreference(PreferenceUtils.VERSION_CODE, 1);

        if (PreferenceUtils.isFirstBoot()) {
            // 0. copy the bundled data to the temp folder
            FileUtils.createTempData();
            FileUtils.copyTempData();

            // 1. create data if necessary
            Initializer initializer = new Initializer(getApplicationContext());
            try {
                initializer.init();
                // The first-boot flag is cleared only when init succeeds, so an IOException makes
                // the next launch repeat this block, while the boot time below is saved either
                // way.
                PreferenceUtils.setFirstBoot(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String dateString = DateUtils.getCurrentDate();
            PreferenceUtils.saveStrFirstBootTime(dateString);
        } 
        // Independent of the first-boot block, so both run on a launch where the version code also
        // differs from the stored one.
        if (current_version_code != prev_version_code) {
            // 0. copy the bundled data to the temp folder
            FileUtils.createTempData();
            FileUtils.copyTempData();

            // The new version code is saved before the schema upgrade and indexing steps run.
            PreferenceUtils.saveVersionCode(current_version_code);
            UpdateDatabaseUtils.upgradeDataSchema(getApplicationContext());
            UpdateDatabaseUtils.indexPages(getApplicationContext());
            UpdateDatabaseUtils.prePareScheduleDatabase(getApplicationContext());
        }
    }

    /**
     * Marks saved state with "0" so onCreate can tell a restored activity from one just opened by
     * startActivity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("justcreate", "0");
    }

    /**
     * Stops all audio on every resume; the license check, countdown and pull message run only when
     * the activity is neither freshly opened via startActivity nor returning from an activity it
     * launched, or on the first resume in the process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopAllAudio();
        if((!justCreateActivity && !isUnderAppActivity) || isTheFirstTimeAfterLaunch) {
            isTheFirstTimeAfterLaunch = false;
            checkExpiredLicenses();

            delayMessagePull = false;
            Long eventCountdownTime = PreferenceUtils.readCountdownEventTime();
            if (eventCountdownTime != null) {
                // today's date at local midnight, in milliseconds (the event is saved as a local
                // midnight, so days are counted in local time)
                TimeZone zone = TimeZone.getDefault();
                long now = System.currentTimeMillis();
                // Adding the zone offset turns UTC millis into local time; integer division by
                // DAY_MILISECOND floors that to the start of the local day, and subtracting the
                // offset turns it back into UTC millis.
                long currentMilis = (now + zone.getOffset(now)) / DateUtils.DAY_MILISECOND * DateUtils.DAY_MILISECOND - zone.getOffset(now);

                // An event stored at today's local midnight is not ahead, so the reminder stops on
                // the event day itself.
                boolean eventIsAhead = currentMilis < eventCountdownTime;

                if (eventIsAhead) {
                    String eventCountDownTitle = PreferenceUtils
                            .readEventCountDownTitle();

                    if (eventCountDownTitle != null && !eventCountDownTitle.equals("")) {
                        delayMessagePull = true;
                        // Counts local days between the event and today, plus one: an event on the
                        // next local day gives 1 + 1 = 2. Each side uses the zone offset at its
                        // own instant.
                        int nDay = (int) ((eventCountdownTime + zone.getOffset(eventCountdownTime)) / DateUtils.DAY_MILISECOND - (now + zone.getOffset(now)) / DateUtils.DAY_MILISECOND) + 1;
                        showEventCountDown(eventCountDownTitle, nDay);
                    }
                }
            }

            // Without a reminder the pull message is requested right away; otherwise
            // hidePullMessageWithAnimation requests it when the banner closes.
            if (!delayMessagePull) {
                String pullMessageId = PreferenceUtils.readStringPreference(
                        "pull_message_id", "0");
                getPullMessage(pullMessageId);
            }
        }
        justCreateActivity = false;
        isUnderAppActivity = false;
    }

    /**
     * Points the shared response handler at this activity as its listener and at the thread list,
     * resets its code to 0, then posts the stored message id and first boot time to
     * "getNewestMessage".
     */
    private void getPullMessage(String msgId) {
        asyncHttpResponseHandlerImpl.activity = this;
        asyncHttpResponseHandlerImpl.getPullMessageListener = this;
        asyncHttpResponseHandlerImpl.threadArray = threadArray;
        asyncHttpResponseHandlerImpl.setCode(0);
        asyncHttpResponseHandlerImpl.getPullMessageListener = this;
        RequestParams requestParams = new RequestParams();
        requestParams.put("message_id", msgId);
        String strFirstTimeLaunch = PreferenceUtils.readFirstBootTime();
        requestParams.put("start_app_date", strFirstTimeLaunch);
        AsyncHttpRequestUtils.post("getNewestMessage",
                requestParams, asyncHttpResponseHandlerImpl);
    }

    /**
     * Hiding the banner reads mLvPullMessageView, so it relies on setContentView(int) having run.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hidePullView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignores layoutResID for the root: the activity always shows activity_base, with the given
     * layout inflated into llContentView and the banner into lv_pull_message_view. Subclasses must
     * call this overload before any banner method, since those read the views set here.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        mLvContainer = (ViewGroup) findViewById(R.id.mLlContainer);

        mLvContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mLlContentView = (LinearLayout) findViewById(R.id.llContentView);
        mLvPullMessageView = (LinearLayout) findViewById(R.id.lv_pull_message_view);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResID, mLlContentView);
        inflater.inflate(R.layout.pull_message_view, mLvPullMessageView);

        hidePullView();
        Button btnClosePullMessage = (Button) findViewById(R.id.btn_close_pull_msg);
        btnClosePullMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePullMessageWithAnimation();
            }
        });

        mWvPullMessage = (WebView) findViewById(R.id.wvPullMessage);
        mWvPullMessage.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Stops every registered audio player.
     */
    protected void stopAllAudio() {
        if (avPlayerHash != null) {
            // Iterates over a copy of the map's values rather than the map's live view.
            List<AudioPlayerUtil> playerList = new ArrayList<AudioPlayerUtil>(avPlayerHash.values());

            for (int i = 0; i < playerList.size(); i++) {
                playerList.get(i).stopPlaying();
            }
        }
    }

    /**
     * Slides the banner out; onAnimationStart keeps it visible during the slide, and at the end it
     * is hidden and any pull message held back by a countdown reminder is requested once.
     */
    public void hidePullMessageWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(
                BaseActivity.this, R.anim.slide_out_top);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLvPullMessageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hidePullView();
                if (delayMessagePull) {
                    // Cleared before the request so a later close of the banner does not request
                    // again.
                    delayMessagePull = false;
                    String pullMessageId = PreferenceUtils.readStringPreference("pull_message_id","0");
                    getPullMessage(pullMessageId);
                }
            }
        });

        mLvPullMessageView.startAnimation(anim);
    }

    /**
     * Reports whether the top activity of the most recent task belongs to another package; returns
     * false when the task list is empty or this app is on top.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    protected void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Check the status of network connection. If we have not have connection,
     * showing alert with message and title set by parameter
     * 
     * @param dialogTitle The title of message dialog
     * @param dialogMessage The main message that dialog will show to user
     * @return whether the network is available
     */
    public boolean showNetworkError(int dialogTitle, int dialogMessage) {
        boolean networkReachable = ApplicationUtils.isNetworkAvailable();
        if (!networkReachable) {
            // show message
            new AlertDialog.Builder(this)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.ok,
                                      new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int whichButton) {

                                          }
                                      }).show();
            networkReachable = false;
        } else {
            networkReachable = true;
        }

        return networkReachable;
    }

    /**
     * With no stored licenses it does nothing; otherwise it shows the shared progress dialog and
     * passes CheckLicensesWebserviceHandler with request code 1.
     */
    private void checkLicenses() {
        Licenses licenses = PreferenceUtils.readLicenses();
        if (licenses.countLicenses() > 0) {
            progressDialog = DialogUtils.createProgressDialog(BaseActivity.this,
                    R.string.loading_message);
            progressDialog.show();
            CheckLicensesWebserviceHandler checkLicenseWebserviceHandler = new CheckLicensesWebserviceHandler();
            licenses.checkLicenses(checkLicenseWebserviceHandler,
                    CHECK_LICENSES_CODE);
        }
    }

    /**
     * Shows the expiry warning; dismissing it in any way calls
     * onDissmissExpireLicensesMessageDialog.
     */
    protected void finishCheckingExpireLicences() {
        Dialog messageDialog = DialogUtils.createWarningDialog(BaseActivity.this,
                R.string.title_licenses_expired, R.string.expired_licenses_message);
        messageDialog.show();
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onDissmissExpireLicensesMessageDialog();
            }
        });
    }
    
    /**
     * Goes through the overridden startActivity, so TopScreenActivity opens with "justcreate" =
     * "1" and skips the checks on its first resume; this activity then finishes.
     */
    protected void onDissmissExpireLicensesMessageDialog() {
        Intent intent = new Intent(BaseActivity.this,  TopScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * With no stored licenses it does nothing; otherwise it shows the progress dialog and asks the
     * Licenses object to check expiry, with CheckExpireLicenseWebserviceHandler receiving the
     * reply under code 0.
     */
    public void checkExpiredLicenses() {
        Licenses licenses = PreferenceUtils.readLicenses();
        if (licenses.countLicenses() > 0) {
            progressDialog = DialogUtils.createProgressDialog(BaseActivity.this,
                    R.string.loading_message);
            progressDialog.show();
            CheckExpireLicenseWebserviceHandler webserviceHandler = new CheckExpireLicenseWebserviceHandler();
            licenses.checkExpireLicenses(webserviceHandler, 0);
        }
    }

    /**
     * checking for Expired Licenses.
     */
    public class CheckExpireLicenseWebserviceHandler implements
            AsyncHttpRequestUtils.AppWebserviceHandler {

        public CheckExpireLicenseWebserviceHandler() {

        }

        /**
         * On success the response text is Base64-decoded into a JSON array of License, and content
         * ids are gathered from every license that has a content list. With at least one id, data
         * for those contents is removed from workbook.db, files are removed, the licenses are
         * re-checked and the expiry dialog is shown. No ids, a failed response or a decoding error
         * leave everything as is.
         */
        @Override
        public void responseReceived(SPPResponse response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            boolean success = response.isSuccess();
            try {
                if (success) {
                    String strJson = new String(Base64.decode(response.getResponse()));
                    Gson gson = new Gson();
                    License[] licences = gson.fromJson(strJson, License[].class);
                    List<String> contentIds = new ArrayList<String>();
                    for (License license : licences) {
                        String[] contentList = license.contentList;
                        if (contentList != null)
                            for (String contentId : contentList) {
                                contentIds.add(contentId);
                            }
                    }
                    if (contentIds.size() > 0) {
                        String databaseFileName = FileUtils.databaseDir() + "/workbook.db";

                        // The file deletion below uses the id list returned here, not contentIds.
                        List<String> lastContentIds = UpdateDatabaseUtils.deleteAllDataOfContent(databaseFileName, CustomApplication.getAppContext(), contentIds);
                        FileUtils.deleteContentsData(lastContentIds);
                        // Replaces the progress dialog cleared above with a new one for the
                        // refresh request.
                        checkLicenses();
                        finishCheckingExpireLicences();
                    }
                    return;
                }

            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the licenses returned by the license check.
     */
    public class CheckLicensesWebserviceHandler implements
            AsyncHttpRequestUtils.AppWebserviceHandler {

        public CheckLicensesWebserviceHandler() {

        }

        /**
         * On success the response object is taken as a License array and written to preferences as
         * a new Licenses object; a failed response writes nothing.
         */
        @Override
        public void responseReceived(SPPResponse response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (response.isSuccess()) {
                License[] licenses = (License[]) response.getResponseObject();
                ArrayList<License> licenseArray = new ArrayList<License>();
                for (License license : licenses) {
                    licenseArray.add(license);
                }
                Licenses licensesObject = new Licenses(licenseArray);
                PreferenceUtils.writeLicenses(licensesObject);
            }
        }
    }
    
    /**
     * Saves the app start date if none has been stored yet.
     */
    public void setStartAppDate() {
        // The key doubles as the default, so reading back the key itself means no date was saved;
        // the current date is then written once and kept on later launches.
        String startDate = PreferenceUtils.readStringPreference("app_start_date", "app_start_date");
        String now = null;
        if ("app_start_date".equals(startDate)) {
            // there isn't the saved line
            now = DateUtils.getNowDate();
            PreferenceUtils.writeStringPreference("app_start_date", now);
        }
    }
    
    /**
     * Sets the pull message title and shows the received message.
     */
    @Override
    public void finishGetPullMessage(final String message) {
        // The title is set even when the message is empty; the banner is shown only for a
        // non-empty message, at font size 17, through the main-thread handler.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView txtTitle = (TextView) findViewById(R.id.txt_pull_message);
                txtTitle.setText(R.string.pull_message_title);
            }
        });

        handler.post(new Runnable() {
            public void run() {
                // Show message to screen
                if (message != null && message.length() != 0) {
                    showPullMessage(message, 17);
                }
            }
        });
    }
    
    /**
     * Gson shape of a response whose "SppPullMessage" key holds a string.
     */
    public class SPPPullMessageWrapper {
        public SPPPullMessageWrapper() {

        }

        @SerializedName("SppPullMessage")
        public String SppPullMessage = null;
    }

    /**
     * Gson shape of one message; SerializedName maps created_datetime to createdDatetime, which
     * defaults to an empty string rather than null.
     */
    public class SppPullMessage {
        public SppPullMessage(String iD, String aMessage, String createdDateTime) {
            this.id = iD;
            this.message = aMessage;
            this.createdDatetime = createdDateTime;
        }

        @SerializedName("id")
        public String id = null;

        @SerializedName("message")
        public String message = null;

        @SerializedName("created_datetime")
        public String createdDatetime = "";
    }

    /**
     * Slides the banner in; at animation start it becomes visible, and the web view takes the
     * given default font size and loads the message wrapped in an html body as UTF-8 HTML.
     */
    public void showPullMessage(final String message, final int fontSize) {
        Animation anim = AnimationUtils.loadAnimation(BaseActivity.this,
                R.anim.slide_in_top);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLvPullMessageView.setVisibility(View.VISIBLE);
                WebSettings webSettings = mWvPullMessage.getSettings();
                webSettings.setDefaultFontSize(fontSize);
                mWvPullMessage.loadData("<html><body>" + message + "</body></html>", "text/html; charset=UTF-8", null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mLvPullMessageView.startAnimation(anim);
    }

    /**
     * Fills the banner with a Japanese reminder reading "N days until title", e.g. title "Exam"
     * and nDay 3 give "Examまで、3日です。", shown at font size 18 under a literal "Remind:" heading.
     */
    public void showEventCountDown(String eventTitle, int nDay) {
        String message = eventTitle + "まで、" + nDay + "日です。";

        TextView txtTitle = (TextView) findViewById(R.id.txt_pull_message);
        txtTitle.setText("Remind:");

        showPullMessage(message, 18);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the banner's space in the layout.
     */
    public void hidePullView() {
        mLvPullMessageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the soft keyboard when the view loses focus.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {

        /**
         * Hides the keyboard using the window token of the view losing focus; gaining focus does
         * nothing.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    
}
