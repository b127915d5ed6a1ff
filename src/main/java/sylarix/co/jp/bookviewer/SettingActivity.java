/*
 * Settings screen that fills its toggles, seconds field, countdown title, date picker and
 * highlight buttons from PreferenceUtils, then writes changes back. Toggle changes are saved at
 * once through change listeners. The countdown event and the auto-change seconds are saved only in
 * onPause. Font size and sheet colour go through click handlers that save a value and then re-read
 * it to redraw the highlighted button. Clearing learning records runs from a confirmation dialog
 * into resetData, which falls back to an error dialog when the database call throws.
 */
package sylarix.co.jp.bookviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import sylarix.co.jp.bookviewer.adapter.LicenseCodeListViewItemAdapter;
import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.Calendar;
import java.util.Date;

public class SettingActivity extends BaseMenuActivity {

    private Button smallSizeButton;
    private Button mediumSizeButton;
    private Button bigSizeButton;
    private Button btnColorA;
    private Button btnColorB;
    private Button btnColorC;

    private ToggleButton tgAutoChangePage;
    private ToggleButton tgAutoPlayMedia;
    private EditText editAuChangePgNSecond;
    private Button btnDeleteRecording;
    private ToggleButton tgTeacherSheetSwitch;
    private ToggleButton tgLearningSwitch;
    private ToggleButton tgRedSheetSwitch;
    private DatePicker pkEventCountDownDate;
    private EditText editCountDownTitle;
    private LinearLayout deleteRecordingWrapper;
    private LinearLayout BtnFontSizeDefine;

    private ProgressDialog progressDialog = null;
    private String message = "";
    LicenseCodeListViewItemAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_view);
        initMenuItem();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        //show current mode
        ((TextView) findViewById(R.id.navigationTitle)).setText(R.string.setting_mode);
        prefs = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        initViewComponents();
        setViewComponentsFirstValue();
        BtnFontSizeDefine.requestFocus();
        initSetting();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // mList and mModeItemClickListener are inherited from BaseMenuActivity; initMenuItem above
        // has to run before this line.
        mList.setOnItemClickListener(mModeItemClickListener);
    }

    /**
     * Sets the views' starting state from stored preferences, so initViewComponents must have run
     * first. For most toggles the listener is attached before setChecked. Because CompoundButton
     * fires its listener only when the state actually changes, the initial setChecked can write
     * the same stored value back. For the learning toggle that also re-syncs the delete button.
     * The red-sheet toggle is checked before its listener is attached, so restoring it writes
     * nothing.
     */
    private void setViewComponentsFirstValue() {
        btnDeleteRecording.setEnabled(PreferenceUtils.readLearningStatus());
        tgAutoPlayMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveAutoPlayStatus(isChecked);
            }
        });
        tgAutoPlayMedia.setChecked(PreferenceUtils.readAutoPlayStatus());
        tgRedSheetSwitch.setChecked(PreferenceUtils.readRedSheetActionStatus());
        tgRedSheetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveRedsheetActionStatus(isChecked);
            }
        });
        tgAutoChangePage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveAutoChangeStatus(isChecked);
            }
        });

        tgAutoChangePage.setChecked(PreferenceUtils.readAutoChangeStatus());
        int aChangeCTime = PreferenceUtils.readAuChangePageCTime();
        // A stored 0 is treated as unset and shown as the default of 5: stored 0 shows "5", stored
        // 12 shows "12".
        editAuChangePgNSecond.setText(aChangeCTime != 0 ? String.valueOf(aChangeCTime) : "5");
        tgLearningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveLearningStatus(isChecked);
                // The delete button follows the value just saved, so it is enabled only while
                // learning is on.
                btnDeleteRecording.setEnabled(PreferenceUtils.readLearningStatus());
            }
        });
        tgLearningSwitch.setChecked(PreferenceUtils.readLearningStatus());
        tgTeacherSheetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.saveTeacherSheetStatus(isChecked);
            }
        });
        tgTeacherSheetSwitch.setChecked(PreferenceUtils.readTeacherSheetStatus());
        editCountDownTitle.setText(PreferenceUtils.readEventCountDownTitle());
        Long eventMilis = PreferenceUtils.readCountdownEventTime();
        // A null time means no event is stored; the picker then keeps whatever date it already
        // shows.
        if (eventMilis != null) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(eventMilis);
            // Calendar.MONTH is zero-based, which is the same convention DatePicker.updateDate
            // uses, so no adjustment is needed.
            pkEventCountDownDate.updateDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void initViewComponents() {
        BtnFontSizeDefine = (LinearLayout) findViewById(R.id.BtnFontSizeDefine);
        smallSizeButton = (Button) findViewById(R.id.BtnSmallSize);
        mediumSizeButton = (Button) findViewById(R.id.BtnMediumSize);
        bigSizeButton = (Button) findViewById(R.id.BtnBigSize);
        btnColorA = (Button) findViewById(R.id.btnA);
        btnColorB = (Button) findViewById(R.id.btnB);
        btnColorC = (Button) findViewById(R.id.btnC);
        tgAutoChangePage = (ToggleButton) findViewById(R.id.toggle_auto_change);
        tgAutoPlayMedia = (ToggleButton) findViewById(R.id.toggle_auto_play);
        tgTeacherSheetSwitch = (ToggleButton) findViewById(R.id.toggle_teacher_sheet_switch);
        tgLearningSwitch = (ToggleButton) findViewById(R.id.toggle_learning_switch);
        tgRedSheetSwitch = (ToggleButton) findViewById(R.id.toggle_redsheet_switch);
        editAuChangePgNSecond = (EditText) findViewById(R.id.edit_auto_change_n_second);
        // Caps the seconds at 60. beforeTextChanged captures the text before each edit, and
        // afterTextChanged puts it back if the new number is over 60. Example: the field holds
        // "6", the user types "1", and "61" is reverted to "6". The setText inside
        // afterTextChanged runs the watcher again, but "6" passes the check.
        editAuChangePgNSecond.addTextChangedListener(new TextWatcher() {
            String oldText = null;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldText = editAuChangePgNSecond.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = editAuChangePgNSecond.getText().toString();
                if(newText != null && newText.length() !=0) {
                    if(Integer.parseInt(newText) > 60) {
                        editAuChangePgNSecond.setText(oldText);
                    }
                }
                // Drops the snapshot so that a later edit always works from its own
                // beforeTextChanged capture.
                oldText = null;
            }
        });
        editCountDownTitle = (EditText) findViewById(R.id.edit_count_down_title);
        pkEventCountDownDate = (DatePicker) findViewById(R.id.countdown_picker);
        deleteRecordingWrapper = (LinearLayout) findViewById(R.id.delete_recording_wrapper);
        btnDeleteRecording = (Button) findViewById(R.id.BtnDeleteRecordingDefine);
    }

    @Override
    protected void onPause() {

        // Both saves run before super.onPause, so the title, date and seconds are stored whenever
        // the screen leaves the foreground.
        saveEventCountDown();
        saveAuChangePageProperty();

        super.onPause();
    }

    /**
     * An empty title deletes any stored event. Otherwise the picked date at local midnight is
     * stored, together with the title, only if it is later than now. Example: picking today gives
     * midnight, which has already passed, so the event is removed. Picking tomorrow stores it.
     */
    private void saveEventCountDown() {

        if (editCountDownTitle.getText() != null && !editCountDownTitle.getText().toString().equals("")) {
            //a title is set
        } else {
            PreferenceUtils.removeCountDownEventData();
            return;
        }

        int day = pkEventCountDownDate.getDayOfMonth();
        int month = pkEventCountDownDate.getMonth();
        int year = pkEventCountDownDate.getYear();
        Calendar calendar = Calendar.getInstance();
        // Month comes from DatePicker and is zero-based, which matches Calendar.set.
        calendar.set(year, month, day, 0, 0, 0);
        Date d = calendar.getTime();
        Long milis = d.getTime();
        long currentMilis = System.currentTimeMillis();
        if (milis > currentMilis) {
            String eventTitle = editCountDownTitle.getText().toString();
            PreferenceUtils.saveCountDownEventTime(milis);
            PreferenceUtils.saveEventCountDownTitle(eventTitle);
        } else {
            PreferenceUtils.removeCountDownEventData();
        }
    }

    /**
     * Writes the toggle state again and stores the seconds, using 5 when the field is empty. The
     * watcher has already kept any typed value at or below 60.
     */
    private void saveAuChangePageProperty() {

        PreferenceUtils.saveAutoChangeStatus(tgAutoChangePage.isChecked());//save auto change status
        String strChangeSecond = editAuChangePgNSecond.getText().toString();

        int nChangeSecond = 5;
        if (strChangeSecond != null && !strChangeSecond.equals("")) {
            nChangeSecond = Integer.valueOf(strChangeSecond);
        }
        PreferenceUtils.saveAuChangePageCTime(nChangeSecond);
    }

    /**
     * The -1 default detects a first run: font size 18 (medium) and sheet colour 3 (B) are stored
     * once, then the buttons are highlighted from the stored values.
     */
    public void initSetting() {
        // Init font size status
        if (PreferenceUtils.readFontSize(-1) == -1) {
            PreferenceUtils.saveFontSize(18);
        }
        setFontSizeStatus(PreferenceUtils.readFontSize(0));

        // Init sheet color status
        if (PreferenceUtils.readSheetColor(-1) == -1) {
            PreferenceUtils.saveSheetColor(3);
        }
        setSheetColor(PreferenceUtils.readSheetColor(3));
    }

    /**
     * Highlights the button matching the stored size: 16 is small, 18 medium, 20 big. Any other
     * value leaves none of the three highlighted.
     */
    public void setFontSizeStatus(int status) {
        smallSizeButton.setBackgroundResource((status == 16) ? R.drawable.btn_small_active : R.drawable.btn_small);
        mediumSizeButton.setBackgroundResource((status == 18) ? R.drawable.btn_medium_active : R.drawable.btn_medium);
        bigSizeButton.setBackgroundResource((status == 20) ? R.drawable.btn_big_active : R.drawable.btn_big);
    }

    /**
     * Highlights the button matching the stored colour code: 2 is A, 3 is B, 4 is C. Other values
     * leave all three plain.
     */
    public void setSheetColor(int color) {
        btnColorA.setBackgroundResource((color == 2) ? R.drawable.btn_a_active : R.drawable.btn_a);
        btnColorB.setBackgroundResource((color == 3) ? R.drawable.btn_b_active : R.drawable.btn_b);
        btnColorC.setBackgroundResource((color == 4) ? R.drawable.btn_c_active : R.drawable.btn_c);
    }

    /**
     * Ids passed to showDialog. onCreateDialog builds RESET_CONFIRM, RESET_FAIL and CONTACT_NO_NG
     * itself and hands every other id to createContactNoDialog.
     */
    public static class DialogId {
        public static final int RESET_CONFIRM = 0;
        public static final int RESET_FAIL = 2;
        public static final int CONTACT_NO_BLANK = 3;
        public static final int CONTACT_NO_ALREADY = 4;
        public static final int CONTACT_NO_NG = 5;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.RESET_CONFIRM:

                // Choosing yes runs resetData; choosing no only closes the dialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("確認")
                        .setMessage("チェックのクリアを全てクリアしてもよろしいですか")
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetData();
                            }
                        })
                        .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            case DialogId.RESET_FAIL:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("エラー")
                        .setMessage("覚えたデータのリセットに失敗しました。")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            case DialogId.CONTACT_NO_NG:
                // The text is taken from the message field at the moment this dialog is built.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("エラー")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            default:
                dialog = createContactNoDialog(this, id);
                break;
        }
        return dialog;
    }

    /**
     * CONTACT_NO_BLANK and CONTACT_NO_ALREADY, also shown by LicenseSettingActivity; null for
     * other ids.
     */
    static Dialog createContactNoDialog(Context context, int id) {
        Dialog dialog = null;
        switch (id) {
            case DialogId.CONTACT_NO_BLANK:
                dialog = new AlertDialog.Builder(context)
                        .setTitle("エラー")
                        .setMessage("お問い合わせ番号を入力してください。")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            case DialogId.CONTACT_NO_ALREADY:
                dialog = new AlertDialog.Builder(context)
                        .setTitle("エラー")
                        .setMessage("既に認証済みの番号です。")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Clears the remembered-page data through PageDao. A toast confirms success, and only an
     * SQLiteException switches to the RESET_FAIL dialog; other exceptions are not caught here.
     */
    public void resetData() {
        try {
            PageDao dao = new PageDao(SettingActivity.this);
            dao.clearRemember();
            Toast.makeText(getApplicationContext(), "データをリセットしました", Toast.LENGTH_LONG).show();
        } catch (SQLiteException e) {
            showDialog(DialogId.RESET_FAIL);
        }
    }

    /**
     * Maps the tapped button to a size (big 20, medium 18, small 16, anything else 16). It then
     * reads the stored size back, so the highlight reflects what was actually saved.
     */
    public void onClickChangeFontSize(View v) {
        switch (v.getId()) {
            case R.id.BtnBigSize:
                PreferenceUtils.saveFontSize(20);
                break;
            case R.id.BtnMediumSize:
                PreferenceUtils.saveFontSize(18);
                break;
            case R.id.BtnSmallSize:
                PreferenceUtils.saveFontSize(16);
                break;
            default:
                PreferenceUtils.saveFontSize(16);
        }
        setFontSizeStatus(PreferenceUtils.readFontSize(0));
    }

    /**
     * Maps the tapped button to a colour code (A 2, B 3, C 4, anything else 2), then re-reads it
     * to refresh the highlight.
     */
    public void onClickChangeSheetColor(View v) {
        switch (v.getId()) {
            case R.id.btnA:
                PreferenceUtils.saveSheetColor(2);
                break;
            case R.id.btnB:
                PreferenceUtils.saveSheetColor(3);
                break;
            case R.id.btnC:
                PreferenceUtils.saveSheetColor(4);
                break;
            default:
                PreferenceUtils.saveSheetColor(2);
        }
        setSheetColor(PreferenceUtils.readSheetColor(3));
    }


    /**
     * Nothing is cleared here; the reset happens only after the confirmation dialog's yes button.
     */
    public void onClickClearRecording(View v) {
        showDialog(DialogId.RESET_CONFIRM);
    }

    /**
     * Stores the toggle's current state, the same value the tgAutoChangePage listener writes.
     */
    public void autoChange(final ToggleButton v) {
        boolean on = v.isChecked();
        PreferenceUtils.saveAutoChangeStatus(on);
    }

    /**
     * Hides the soft keyboard from a view's window once that view loses focus.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
