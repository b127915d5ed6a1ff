/*
 * Base activity for tab screens. It wraps every subclass layout in a shared container with a
 * slide-down message banner, ignores taps that come too quickly, and runs startup and resume work
 * for the whole app. onCreate sets up data on first boot and migrates data when the version code
 * changes. onResume, unless the activity is being recreated or is returning from a screen it
 * opened itself, checks stored licenses with the server and shows an event countdown or asks for
 * the newest pull message. The license checks and the message request run asynchronously; their
 * handlers dismiss the shared progressDialog, and the message reply ends in finishGetPullMessage.
 * The justCreateActivity and isUnderAppActivity flags work with
 * BaseActivity.isTheFirstTimeAfterLaunch to decide when the resume work is skipped.
 */
package sylarix.co.jp.bookviewer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.Base64DecoderException;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import sylarix.co.jp.bookviewer.adapter.CustomFragmentAdapter;
import sylarix.co.jp.bookviewer.app_interface.GetPullMessageListener;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.tablib.ButtonTabPageIndicator;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FileUtils;
import sylarix.co.jp.bookviewer.util.HttpResponseHandler.PullMessageAsyncHttpResponseHandler;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.UpdateDatabaseUtils;
import sylarix.co.jp.bookviewer.widgets.CustomViewPager;
import sylarix.co.jp.pressurevessels.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses give their layout through setContentView; mPager, mAdapter and mIndicator are never
 * assigned in this class.
 */
public abstract class BaseTabActivity extends FragmentActivity implements GetPullMessageListener {
    /**
     * Compared with MotionEvent.getEventTime(), so it uses the same uptime clock as the events.
     */
    private long lastestTouchTime = 0; // Time of lastest touch event.
    /**
     * A time window in ms. An ACTION_DOWN within 300 ms of the last
     * accepted one is dropped.
     */
    private int MIN_TOUCH_INTERVAL = 300; // Minimum delay between touch events (ms).

    /**
     * Built when the activity is constructed on the main thread, so runnables posted to it run on
     * the UI thread; finishGetPullMessage posts the banner through it.
     */
    public final Handler handler = new Handler();
    /**
     * Handed to the pull-message response handler on each request; this class never reads it.
     */
    ArrayList<Thread> threadArray = new ArrayList<Thread>();

    /**
     * True while a countdown banner stands in for the pull message. Closing that banner with the
     * animation sends the postponed request and clears the flag.
     */
    private boolean delayMessagePull = false;
    protected CustomViewPager mPager; // The ViewPager widget.
    protected CustomFragmentAdapter mAdapter; // The PagerAdapter.
    protected ButtonTabPageIndicator mIndicator;
    protected int currentPage;

    /**
     * True only when the launching intent carried the extra justcreate=1, which
     * startActivity(Intent) below adds.
     */
    private boolean justCreateActivity = false;
    /**
     * Set by every start override, so the resume after returning from a screen this activity
     * opened can be skipped.
     */
    private boolean isUnderAppActivity = false;

    /**
     * Request code for checkLicenses; the expiry check uses 0 instead.
     */
    private static final int CHECK_LICENSES_CODE = 1;

    /**
     * One handler instance is reused for every pull-message request; getPullMessage resets its
     * fields before each post.
     */
    private PullMessageAsyncHttpResponseHandler asyncHttpResponseHandlerImpl = new PullMessageAsyncHttpResponseHandler();
    private LinearLayout mLvPullMessageView;
    private LinearLayout mLlContentView;
    private ViewGroup mLvContainer;
    private WebView mWvPullMessage;
    /**
     * Shared by both license checks; each response handler dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is throttled; move and up events always reach super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: if the last accepted down was at 1000 ms, a down at 1250 is dropped (1250 <
            // 1300). A down at 1300 goes through and becomes the new reference time.
            if (event.getEventTime() < this.lastestTouchTime + MIN_TOUCH_INTERVAL) {
                Log.w("DTE", "You're touching too fast. We'll ignore your touch. Slow down, please.");
                // Returning true reports the event as handled, so no view receives this down or
                // acts on it.
                return true; // this is consume the event
            } else {
                this.lastestTouchTime = event.getEventTime();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /*This method will override all the sub class extend from this */
    public void setContentView(int layoutResID) {
        //Setup the container layout
        super.setContentView(R.layout.activity_base);
        // activity_base must be set first, because the content host and the banner host are both
        // looked up in it.
        mLvContainer = (ViewGroup) findViewById(R.id.mLlContainer);
        // Keeps the drawing caches after animation, which helps the banner's repeated slide
        // animations.
        mLvContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        //add the child to container
        mLlContentView = (LinearLayout) findViewById(R.id.llContentView);
        mLvPullMessageView = (LinearLayout) this.findViewById(R.id.lv_pull_message_view);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a parent attaches the subclass layout as a child of llContentView, so the
        // subclass's views can be found with findViewById from this activity.
        inflater.inflate(layoutResID, mLlContentView);
        inflater.inflate(R.layout.pull_message_view, mLvPullMessageView);
        // The banner starts hidden. INVISIBLE still takes layout space, unlike GONE.
        hidePullView();

        Button btnClosePullMessage = (Button) findViewById(R.id.btn_close_pull_msg);
        btnClosePullMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the banner out. Its end callback may then send a pull-message request
                // that a countdown postponed.
                hidePullMessageWithAnimation();
            }
        });

        mWvPullMessage = (WebView) findViewById(R.id.wvPullMessage);
        // Lets the banner layout show through behind the loaded HTML.
        mWvPullMessage.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void startActivity(Intent intent) {
        // Marks this activity as navigating inside the app. If the target also extends this class,
        // its onCreate reads the extra and sets justCreateActivity.
        isUnderAppActivity = true;
        intent.putExtra("justcreate", "1");
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
        // No justcreate extra is added here, so a screen opened for a result does not mark itself
        // as just created.
        isUnderAppActivity = true;
        super.startActivityForResult(intent, code);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void startActivities(Intent[] intents) {
        isUnderAppActivity = true;
        super.startActivities(intents);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        isUnderAppActivity = true;
        super.startActivities(intents, options);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        isUnderAppActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        isUnderAppActivity = true;
        super.startActivity(intent, options);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String justCreate = null;
        if(this.getIntent().getExtras()!=null) {
            justCreate = this.getIntent().getExtras().getString("justcreate");
        }

        String saveInstantStateCreate = null;
        if(savedInstanceState!=null) {
            saveInstantStateCreate = savedInstanceState.getString("justcreate");
        }

        // A saved state holding "0" (written in onSaveInstanceState) means this is a recreation,
        // so the flag keeps its default false. Otherwise it follows the intent extra and is true
        // only for "1".
        if(saveInstantStateCreate==null || (!saveInstantStateCreate.equals("0"))) {
            if(justCreate!=null && justCreate.equals("1") ) {
                this.justCreateActivity = true;
            } else {
                this.justCreateActivity = false;
            }
        }

        // set start application date
        setStartAppDate();

        // read the version code
        int current_version_code = ApplicationUtils.getAppVersion();
        // Defaults to 1 when nothing is stored, so on a fresh install any version code other than
        // 1 also runs the upgrade block below.
        int prev_version_code = PreferenceUtils.readIntPreference(PreferenceUtils.VERSION_CODE, 1);

        // check if it is Initialization mode
        boolean isFirstIniApp = PreferenceUtils.isFirstBoot();
        // If init() throws, the error is only logged and the first-boot flag stays set, so the
        // next start tries the initialization again.
        if (isFirstIniApp)
        {
            FileUtils.createTempData();
            FileUtils.copyTempData();
            Initializer initializer = new Initializer(getApplicationContext());

            try {
                initializer.init();
                PreferenceUtils.setFirstBoot(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // remember the first boot date
            String dateString = DateUtils.getCurrentDate();
            // This runs whether or not init() succeeded.
            PreferenceUtils.saveStrFirstBootTime(dateString);
        }

        // Any difference, upward or downward, triggers this block. The new code is saved before
        // the schema upgrade and page indexing, so if either throws, the block does not run again
        // on the next start.
        if (current_version_code != prev_version_code)
        {
            FileUtils.createTempData();
            FileUtils.copyTempData();

            PreferenceUtils.saveVersionCode(current_version_code);
            UpdateDatabaseUtils.upgradeDataSchema(getApplicationContext());

            // indexing pages
            UpdateDatabaseUtils.indexPages(getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the recreated instance's onCreate ignore the justcreate extra of the original
        // launch intent.
        outState.putString("justcreate", "0");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from an in-app screen, or having just been launched from one, skips all
        // resume work except on the first resume after the app starts. Both flags are cleared so
        // that a later resume does the work.
        if(justCreateActivity==true || isUnderAppActivity==true) {
            if(BaseActivity.isTheFirstTimeAfterLaunch==false) {
                this.justCreateActivity = false;
                this.isUnderAppActivity = false;
                return;
            }
        }
        // From now on, flagged resumes take the early return above.
        BaseActivity.isTheFirstTimeAfterLaunch = false;

        checkExpiredLicenses();
        delayMessagePull = false;

        Long eventCountdownTime = PreferenceUtils.readCountdownEventTime();
        if(eventCountdownTime!=null){
            // Truncates to the start of the local day (86,400,000 ms per day), so the comparison is
            // by whole days, as the event is saved as a local midnight.
            TimeZone zone = TimeZone.getDefault();
            long now = System.currentTimeMillis();
            long currentMilis = (now + zone.getOffset(now)) / DateUtils.DAY_MILISECOND * DateUtils.DAY_MILISECOND - zone.getOffset(now);
            // Only an event day after today counts. On the event day itself, currentMilis equals
            // the stored local midnight and no countdown is shown.
            if (currentMilis < eventCountdownTime){
                String eventCountDownTitle  = PreferenceUtils.readEventCountDownTitle();
                // With no title, or an empty one, the countdown is skipped and the pull message is
                // requested at once below.
                if (eventCountDownTitle!=null && !eventCountDownTitle.equals("")){
                    delayMessagePull = true;
                    // Counts the local calendar days from today to the event day, plus one. For an
                    // event two days ahead: 2 + 1 = 3.
                    int nDay = (int) ((eventCountdownTime + zone.getOffset(eventCountdownTime)) / DateUtils.DAY_MILISECOND - (now + zone.getOffset(now)) / DateUtils.DAY_MILISECOND) + 1;
                    showEventCountDown(eventCountDownTitle,nDay);
                }
            }
        }

        if(!delayMessagePull) {
            // Uses "0" when no message id has been stored yet.
            String pull_message_id = PreferenceUtils.readStringPreference("pull_message_id", "0");
            getPullMessage(pull_message_id);
        }
        this.justCreateActivity = false;
        this.isUnderAppActivity = false;
    }

    /**
     * Does nothing when no licenses are stored. Otherwise it shows a progress dialog and sends the
     * expiry check, whose result arrives in CheckExpireLicenseWebserviceHandler.
     */
    public void checkExpiredLicenses() {
        Licenses licenses = PreferenceUtils.readLicenses();

        if (licenses.countLicenses() > 0) {
            progressDialog = DialogUtils.createProgressDialog(BaseTabActivity.this,
                    R.string.loading_message);
            progressDialog.show();
            CheckExpireLicenseWebserviceHandler webserviceHandler = new CheckExpireLicenseWebserviceHandler();
            int what = 0;
            licenses.checkExpireLicenses(webserviceHandler, what);
        }
    }

    /**
     * Same pattern as checkExpiredLicenses, but the reply replaces the stored licenses (see
     * CheckLicensesWebserviceHandler).
     */
    private void checkLicenses() {
        Licenses licenses = PreferenceUtils.readLicenses();
        if (licenses.countLicenses() > 0) {
            progressDialog = DialogUtils.createProgressDialog(BaseTabActivity.this,
                    R.string.loading_message);
            progressDialog.show();
            CheckLicensesWebserviceHandler checkLicenseWebserviceHandler = new CheckLicensesWebserviceHandler();
            licenses.checkLicenses(checkLicenseWebserviceHandler, CHECK_LICENSES_CODE);
        }
    }

    /**
     * Decodes the Base64 response as a JSON array of License and collects every content id listed.
     * If any are found, it deletes their database rows and files, re-checks the remaining licenses
     * and shows the expiry dialog. A failed response or an empty id list changes nothing, and a
     * decode error is only logged.
     */
    public class CheckExpireLicenseWebserviceHandler implements AsyncHttpRequestUtils.AppWebserviceHandler {
        @Override
        public void responseReceived(SPPResponse response) {
            // Dismissed first, whatever the outcome, so the loading dialog never stays up after
            // the reply.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            boolean success = response.isSuccess();
            if (success) {
                String strJson;
                try {
                    strJson = new String(
                            Base64.decode(response.getResponse()));
                    Gson gson = new Gson();
                    License[] licences = gson.fromJson(strJson, License[].class);
                    List<String> contentIds = new ArrayList<String>();
                    for (License license : licences) {
                        String[] contentList = license.contentList;
                        if (contentList != null) {
                            for (String contentId : contentList) {
                                contentIds.add(contentId);
                            }
                        }
                    }
                    if (contentIds.size() > 0) {
                        String databaseFileName = FileUtils.databaseDir()
                                + "/" + "workbook.db";
                        List<String> lastContentIds = UpdateDatabaseUtils.deleteAllDataOfContent(
                                databaseFileName, CustomApplication
                                        .getAppContext(), contentIds);
                        // Files are deleted for the ids returned by the database deletion, not for
                        // the raw list.
                        FileUtils.deleteContentsData(lastContentIds);
                        // Stores a new progress dialog in the shared field, which was cleared
                        // above.
                        checkLicenses();
                        finishCheckingExpireLicences();
                    }
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the expiry warning; dismissing it leads to onDissmissExpireLicensesMessageDialog.
     * Subclasses may override either step.
     */
    protected void finishCheckingExpireLicences() {
        Dialog messageDialog = DialogUtils.createWarningDialog(
                BaseTabActivity.this, R.string.title_licenses_expired,
                R.string.expired_licenses_message);
        messageDialog.show();
        messageDialog
                .setOnDismissListener(new Dialog.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BaseTabActivity.this.onDissmissExpireLicensesMessageDialog();
                    }
                });
    }

    /**
     * Goes through this class's startActivity override, so the top screen gets the justcreate
     * extra before this activity finishes.
     */
    protected void onDissmissExpireLicensesMessageDialog() {
        Intent intent = new Intent(BaseTabActivity.this, TopScreenActivity.class);
        startActivity(intent);
        BaseTabActivity.this.finish();
    }

    /**
     * Expects getResponseObject to already hold a License[], and overwrites the stored licenses
     * with it; a failed response leaves them as they were.
     */
    public class CheckLicensesWebserviceHandler implements AsyncHttpRequestUtils.AppWebserviceHandler {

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
     * Builds a Japanese countdown sentence from the title and the day count. It is shown at font
     * size 18 under a fixed "remind:" label instead of the pull-message title.
     */
    public void showEventCountDown(String eventTitle, int nDay) {
        String message = eventTitle + "まで、" + nDay + "日です。";
        TextView txtTitle = (TextView) this.findViewById(R.id.txt_pull_message);
        txtTitle.setText("remind:");
        showPullMessage(message,18);
    }

    /**
     * Resets the shared handler before each post and registers this activity as its
     * GetPullMessageListener.
     */
    private void getPullMessage(String msgId) {
        asyncHttpResponseHandlerImpl.activity = this;
        asyncHttpResponseHandlerImpl.setCode(0);
        asyncHttpResponseHandlerImpl.getPullMessageListener = this;
        asyncHttpResponseHandlerImpl.threadArray = this.threadArray;

        RequestParams requestParams = new RequestParams();
        requestParams.put("message_id", msgId);
        AsyncHttpRequestUtils.post("getNewestMessage", requestParams,
                asyncHttpResponseHandlerImpl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the banner so it is not left showing when the activity comes back.
        this.hidePullView();
    }

    /**
     * Returns true when the top task's top activity belongs to another package; an empty task list
     * counts as not in the background.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The key doubles as the default value. Reading it back means no date is stored yet, so
     * today's date is written once and kept on later starts.
     */
    public void setStartAppDate() {
        String startDate = PreferenceUtils.readStringPreference("app_start_date",
                "app_start_date");
        if ("app_start_date".equals(startDate)) {
            String now = DateUtils.getNowDate();
            PreferenceUtils.writeStringPreference("app_start_date",
                    now);
        }
    }

    public void showPullMessage(final String message, final int fontSize) {

        // The view is made visible, and the message is loaded wrapped in a minimal html/body page,
        // only when the slide-in starts; the font size becomes the WebView default.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLvPullMessageView.setVisibility(LinearLayout.VISIBLE);
                WebSettings webSettings = mWvPullMessage.getSettings();
                webSettings.setDefaultFontSize(fontSize);
                mWvPullMessage.loadData("<html><body>"+message+"</body></html>", "text/html; charset=UTF-8", null);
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

    public void hidePullMessageWithAnimation(){

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stays visible while it slides out; onAnimationEnd hides it.
                mLvPullMessageView.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hidePullView();
                // A countdown postponed the pull message, so it is requested now that the
                // countdown banner is gone.
                if(delayMessagePull==true){
                    delayMessagePull = false;
                    String pull_message_id = PreferenceUtils.readStringPreference("pull_message_id","0");
                    getPullMessage(pull_message_id);
                }
            }
        });

        mLvPullMessageView.startAnimation(anim);
    }

    public void hidePullView() {
        // INVISIBLE rather than GONE, so the container keeps its layout while the banner is
        // hidden.
        mLvPullMessageView.setVisibility(LinearLayout.INVISIBLE);
    }

    @Override
    public void finishGetPullMessage(final String message) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtTitle = (TextView) BaseTabActivity.this.findViewById(R.id.txt_pull_message);
                txtTitle.setText(R.string.pull_message_title);
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message != null && message.length() != 0) {
                    showPullMessage(message,17);
                }
            }
        });
    }
}
