/*
 * Provides typed getters and setters over the single SharedPreferences file named by DEFAULT_PREF,
 * reached through the application context so that callers need no Context. Every low-level writer
 * commits synchronously. Flags are stored either as booleans or as "true"/"false" strings, and
 * each key must be read back with the type it was written with. Licenses and page-history stacks
 * are kept as Gson JSON strings.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;

import java.util.ArrayList;
import java.util.Stack;

public class PreferenceUtils {

	/**
	 * These strings are the stored preference keys; renaming one makes values already saved under
	 * the old key unreachable.
	 */
	public static String FIRST_BOOT_KEY = "first_boot";

	/**
	 * Name of the preference file that every read and write in this class opens.
	 */
	public static String DEFAULT_PREF = "default";

	public static String SETTINGS_PREF = "settings";
	/**
	 * シートカラートグルのキープリファレンス
	 */
	public static String TOOGLE_SHEET_COLOR = "toogle_sheet_color";

	public static String SHEET_MODE = "sheet_mode";
	public static String FONT_SIZE = "font_size";
	public static String SHEET_COLOR = "sheet_color";
	public static String LEARNING_MODE = "learning_mode";
	public static String RECORDING_MODE = "recording_mode";
	public static final String PAGE_INDEX = "page_index";
	public static final String GROUP_NO = "group_no";
	public static final String CLASS_NO = "class_no";
	/**
	 * Also serves as readLicenses' default value, so reading back this exact text means no license
	 * list has been stored.
	 */
	public static final String CONFIG_PREFERENCE = "config_preference";
	public static final String LICENSES_KEY = "licenses";
	public static String VERSION_CODE = "workbook_version_code";
	public static String SEARCH_KEY_WORD = "search_key_word";
	public static String EXIST_MASTER_SCHEDULE = "exist_master_schedule";

	/**
	 * オートメント自動ページ遷移のキープリファレンス
	 */
	public static String AUTO_CHANGE_PAGE_KEY = "auto_change_page_flag";

	/**
	 * オートメント自動AV再生のキープリファレンス
	 */
	public static String AUTO_PLAY_AV_KEY = "auto_play_av";

	/**
	 * 現在学習画面を表示し続けるためのキープリファレンス
	 */
	public static String LEARNING_STATUS_KEY = "current_learning_status";

	/**
	 * 教師用指導書モード表示中かどうかのキー
	 */
	public static String TEACHER_SHEET_KEY = "current_on_teacher_sheet";

	/**
	 * イベントカウンタの日時値のキー
	 */
	public static String COUNT_DOWN_EVENT_DATE_KEY = "countdown_event_date";

	/**
	 * イベントカウンタのタイトルキー
	 */
	public static String COUNT_DOWN_EVENT_TITLE_KEY = "countdown_event_title";

	/**
	 * 自動ページ遷移の秒数のキープリファレンス
	 */
	public static String AUTO_CHANGE_PAGE_TIME_KEY = "auto_change_page_second_num";

	public static String FIRST_BOOT_TIME_KEY = "app_first_boot_time";

	/**
	 * 現在レッドシート画面表示中のキー
	 */
	public static String ON_REDSHEET_STATUS = "on_redsheet_status";

	public static String BACKWARD_HISTORY_PAGE = "backward_history_page";

	public static String FORWARD_HISTORY_PAGE = "forward_history_page";

	/**
	 * putBoolean takes a primitive, so a null value fails on unboxing; commit writes to disk
	 * before returning.
	 */
	public static void writeBooleanPreference(String key, Boolean value) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
		// Get the Editor
		SharedPreferences.Editor edit = mPrefs.edit();
		// write the change
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * A missing, blank or sentinel-valued entry becomes "[]", so an absent list parses to an empty
	 * Licenses instead of failing. Stored text that is not a JSON array of License makes Gson
	 * throw.
	 */
	public static Licenses readLicenses() {
		String licenseStr = readStringPreference(LICENSES_KEY,
				CONFIG_PREFERENCE);
		if (StringUtils.nullOrBlank(licenseStr)
				|| licenseStr.equals(CONFIG_PREFERENCE)) {
			licenseStr = "[]";
		}
		Gson gson = new Gson();
		License[] licenseArray = gson.fromJson(licenseStr, License[].class);
		Licenses licenses = new Licenses(licenseArray);
		return licenses;
	}

	/**
	 * Reading a key stored as another type throws ClassCastException, so keys kept as
	 * "true"/"false" strings must be read with readStringPreference instead.
	 */
	public static Boolean readBooleanPreference(String key, Boolean defaultValue) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);

		return mPrefs.getBoolean(key, defaultValue);
	}

	public static void writeStringPreference(String key, String value) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
		// Get the Editor
		SharedPreferences.Editor edit = mPrefs.edit();
		// write the change
		edit.putString(key, value);
		edit.commit();
	}

	public static String readStringPreference(String key, String defaultValue) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);

		return mPrefs.getString(key, defaultValue);
	}

	public static void writeIntPreference(String key, int value) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
		// Get the Editor
		SharedPreferences.Editor edit = mPrefs.edit();
		// write the change
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * Stores the string under key in the DEFAULT_PREF file with a synchronous commit; addLicense
	 * and writeLicenses write the license list through it.
	 */
	public static void writePreference(String key, String value,
			String preferenceName) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
		// Get the Editor
		SharedPreferences.Editor edit = mPrefs.edit();
		// write the change
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Performs a read-modify-write of the whole list: it parses the stored list, appends the
	 * license through Licenses.addLicense, and serializes the result with Licenses.toString().
	 * That output must be JSON that readLicenses can parse back.
	 */
	public static void addLicense(License license) {
		Licenses licenses = readLicenses();
		String licenseStr = "[]";
		if (licenses != null) {
			licenses.addLicense(license);
			licenseStr = licenses.toString();
		}
		writePreference(LICENSES_KEY, licenseStr, CONFIG_PREFERENCE);
	}

	/**
	 * A null argument stores "[]", so a later readLicenses returns an empty list.
	 */
	public static void writeLicenses(Licenses licenses) {
		String licenseStr = "[]";
		if (licenses != null) {
			licenseStr = licenses.toString();
		}
		writePreference(LICENSES_KEY, licenseStr, CONFIG_PREFERENCE);
	}

	public static int readIntPreference(String key, int defValue) {

		SharedPreferences mPrefs = CustomApplication.getAppContext()
				.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);

		return mPrefs.getInt(key, defValue);
	}

	/**
	 * Defaults to true, so it reports a first boot until setFirstBoot(false) has been called.
	 */
	public static boolean isFirstBoot() {
		return readBooleanPreference(FIRST_BOOT_KEY, true);
	}

	public static void setFirstBoot(Boolean firstBoot) {
		writeBooleanPreference(FIRST_BOOT_KEY, firstBoot);
	}

	public static void saveSheetMode(int value) {
		writeIntPreference(SHEET_MODE, value);
	}

	public static int readSheetMode(int defValue) {
		return readIntPreference(SHEET_MODE, defValue);
	}

	public static void saveFontSize(int value) {
		writeIntPreference(FONT_SIZE, value);
	}

	public static int readFontSize(int defValue) {
		return readIntPreference(FONT_SIZE, defValue);
	}

	public static void saveSheetColor(int value) {
		writeIntPreference(SHEET_COLOR, value);
	}

	public static int readSheetColor(int defValue) {
		return readIntPreference(SHEET_COLOR, defValue);
	}

	public static void saveLearningMode(int value) {
		writeIntPreference(LEARNING_MODE, value);
	}

	public static int readLearningMode(int defValue) {
		return readIntPreference(LEARNING_MODE, defValue);
	}

	public static void saveRecordingMode(int value) {
		writeIntPreference(RECORDING_MODE, value);
	}

	public static int readRecordingMode(int defValue) {
		return readIntPreference(RECORDING_MODE, defValue);
	}

	/**
	 * The three values are written as three separate commits; readContinuedPage returns them in
	 * this same order.
	 */
	public static void saveContinuedPage(int page_index, int group_no,
			int class_no) {
		writeIntPreference(PAGE_INDEX, page_index);
		writeIntPreference(GROUP_NO, group_no);
		writeIntPreference(CLASS_NO, class_no);
	}

	/**
	 * The list is always [page index, group no, class no], each 0 when never saved.
	 */
	public static ArrayList<Integer> readContinuedPage() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		int defValue = 0;

		list.add(readIntPreference(PAGE_INDEX, defValue));
		list.add(readIntPreference(GROUP_NO, defValue));
		list.add(readIntPreference(CLASS_NO, defValue));

		return list;
	}

	public static void saveVersionCode(int value) {
		writeIntPreference(VERSION_CODE, value);
	}

	public static int readVersionCode(int defValue) {
		return readIntPreference(VERSION_CODE, defValue);
	}

	public static void saveKeyWord(String keyword) {
		writeStringPreference(SEARCH_KEY_WORD, keyword);
	}

	public static String readKeyWord() {
		return readStringPreference(SEARCH_KEY_WORD, "");
	}

	/**
	 * Returns null until saveMasterScheduleInfo has stored its marker; only the marker's presence
	 * matters.
	 */
	public static String readMasterScheduleInfo() {
		return readStringPreference(EXIST_MASTER_SCHEDULE, null);
	}

	public static void saveMasterScheduleInfo() {
		writeStringPreference(EXIST_MASTER_SCHEDULE, "master_schedule_existed");
	}

	/**
	 * Stored as the string "true" or "false", which readAutoChangeStatus compares against "true".
	 */
	public static void saveAutoChangeStatus(boolean bAutoChange) {
		writeStringPreference(AUTO_CHANGE_PAGE_KEY, bAutoChange + "");
	}

	/**
	 * Clamps to a 3-second minimum: saving 1 stores 3, while saving 10 stores 10.
	 */
	public static void saveAuChangePageCTime(int nSecond) {
		if (nSecond < 3) {
			nSecond = 3;
		}

		writeIntPreference(AUTO_CHANGE_PAGE_TIME_KEY, nSecond);
	}

	/**
	 * Falls back to 5 seconds when no interval has been saved.
	 */
	public static int readAuChangePageCTime() {
		int defaultTime = 5;
		return readIntPreference(AUTO_CHANGE_PAGE_TIME_KEY, defaultTime);
	}

	/**
	 * An unset key reads as false, because the default "false" fails the comparison; the same
	 * holds for the other string-backed flags below.
	 */
	public static Boolean readAutoChangeStatus() {
		return readStringPreference(AUTO_CHANGE_PAGE_KEY, "false").equals(
				"true");
	}

	public static Boolean readAutoPlayStatus() {
		return readStringPreference(AUTO_PLAY_AV_KEY, "false").equals("true");
	}

	public static void saveAutoPlayStatus(boolean bAutoPlay) {
		writeStringPreference(AUTO_PLAY_AV_KEY, bAutoPlay + "");
	}

	public static boolean readLearningStatus() {
		return readStringPreference(LEARNING_STATUS_KEY, "false").equals(
				"true");
	}

	public static void saveLearningStatus(boolean learningStatus) {
		writeStringPreference(LEARNING_STATUS_KEY, learningStatus + "");
	}

	public static boolean readTeacherSheetStatus() {
		return readStringPreference(TEACHER_SHEET_KEY, "false").equals("true");
	}

	public static void saveTeacherSheetStatus(boolean bTeacherSheet) {
		writeStringPreference(TEACHER_SHEET_KEY, bTeacherSheet + "");
	}

	/**
	 * A null time is stored as an empty string instead of removing the key; readCountdownEventTime
	 * maps that back to null.
	 */
	public static void saveCountDownEventTime(Long milis) {
		// milis に null指定されること
		if (milis != null) {
			writeStringPreference(COUNT_DOWN_EVENT_DATE_KEY, milis.toString());
		} else {
			writeStringPreference(COUNT_DOWN_EVENT_DATE_KEY, "");
		}
	}

	/**
	 * A missing or empty value yields null; any other stored text must be a decimal long, or
	 * Long.valueOf throws NumberFormatException.
	 */
	public static Long readCountdownEventTime() {
		String strEventTime = readStringPreference(COUNT_DOWN_EVENT_DATE_KEY,
				null);
		Long eventTime = null;
		if (strEventTime != null && !strEventTime.equals("")) {
			eventTime = Long.valueOf(strEventTime);
		}

		return eventTime;
	}

	/**
	 * A null title is stored as an empty string.
	 */
	public static void saveEventCountDownTitle(String eventTitle) {
		String title = eventTitle;
		if (title == null) {
			title = "";
		}
		writeStringPreference(COUNT_DOWN_EVENT_TITLE_KEY, title);
	}

	/**
	 * Empty and missing both return null, so an empty title saved here reads back as null.
	 */
	public static String readEventCountDownTitle() {
		String title = readStringPreference(COUNT_DOWN_EVENT_TITLE_KEY, null);
		if (title != null && title.equals("")) {
			title = null;
		}

		return title;
	}

	/**
	 * Clears the countdown by writing empty strings to both keys, which the readers report as
	 * null.
	 */
	public static void removeCountDownEventData() {
		saveCountDownEventTime(null);
		saveEventCountDownTitle(null);
	}

	public static void saveStrFirstBootTime(String strFirstBootTime) {
		writeStringPreference(FIRST_BOOT_TIME_KEY, strFirstBootTime);
	}

	public static String readFirstBootTime() {
		String strDefault = "";
		return readStringPreference(FIRST_BOOT_TIME_KEY, strDefault);
	}

	/**
	 * Unlike the string-backed flags, this one is stored as a real boolean, so it must be read
	 * with readBooleanPreference.
	 */
	public static boolean readRedSheetActionStatus() {
		return readBooleanPreference(ON_REDSHEET_STATUS, Boolean.FALSE);
	}

	public static void saveRedsheetActionStatus(boolean status) {
		writeBooleanPreference(ON_REDSHEET_STATUS, status);
	}

	/**
	 * Gson writes the stack as a JSON array from bottom to top; a null stack is written as the
	 * text "null".
	 */
	public static void saveBackwardHistory(Stack<String> backHistory) {
		Gson gson = new Gson();
		String json = gson.toJson(backHistory);
		writeStringPreference(BACKWARD_HISTORY_PAGE, json);
	}

	public static void saveForwardHistory(Stack<String> forwardHistory) {
		Gson gson = new Gson();
		String json = gson.toJson(forwardHistory);
		writeStringPreference(FORWARD_HISTORY_PAGE, json);
	}

	/**
	 * A missing key gives an empty stack. The raw Stack.class gives Gson no element type, so
	 * elements come back as Strings only because they were stored as JSON strings, and a stored
	 * "null" reads back as null.
	 */
	public static Stack<String> readForwardHistory() {
		String jsonString = readStringPreference(FORWARD_HISTORY_PAGE, null);

		Stack<String> history = new Stack<String>();
		if (jsonString != null) {
			Gson gson = new Gson();
			history = gson.fromJson(jsonString, Stack.class);
		}

		return history;
	}

	/**
	 * Uses the same decoding as readForwardHistory, applied to the backward stack.
	 */
	public static Stack<String> readBackwardHistory() {
		String jsonString = readStringPreference(BACKWARD_HISTORY_PAGE, null);

		Stack<String> history = new Stack<String>();
		if (jsonString != null) {
			Gson gson = new Gson();
			history = gson.fromJson(jsonString, Stack.class);
		}
		return history;
	}
}
