/*
 * Collects the app's shared constants: mode names, key strings, HTML page templates with @...@
 * markers, highlight class names and colours, font sizes, in-app billing action and bundle key
 * strings, and two enums that turn integer codes into billing states. Most fields are compile-time
 * constants, which are inlined where they are read, so reading them does not initialize this
 * class. The file-system paths and the non-final fields differ: the first read of any of them runs
 * the static initializer, which calls getFilesDir() on whatever CustomApplication.getAppContext()
 * returns at that moment. DateUtils takes CLOSE_LEARNING_MODE from here for each learning log it
 * builds.
 */
package sylarix.co.jp.bookviewer.util;

import sylarix.co.jp.bookviewer.CustomApplication;

public class Consts {

    public final static boolean DEBUG = false;
    public final static boolean HAVE_FILTER_BUTTON = true;
    /**
     * Adding the empty string turns the File from getFilesDir() into its path text, fixed once
     * when the class initializes.
     */
    public final static String BASE_APP_FOLDER = CustomApplication.getAppContext().getFilesDir() + "";
    /**
     * The database folder sits directly under the app files folder and has no trailing slash, so a
     * file name appended to it needs its own leading separator.
     */
    public final static String DATABASE_BASE_PATH= BASE_APP_FOLDER + "/" + "databases";


    // Running Mode
    // READING_MODE
    public final static String READING_MODE = "reading";
    public final static String SETTING_MODE = "setting";
    // STAR_MODE
    public final static String STAR_MODE = "star";
    // STUDENT_SHEET_MODE
    public final static int STUDENT_SHEET_MODE = 0;
    // TEACHER_SHEET_MODE
    public final static int TEACHER_SHEET_MODE = 1;
    // INFO_MODE
    public final static String INFO_MODE = "info";
    // USER_GUIDE_MODE
    public final static String USER_GUIDE_MODE = "guide";

    /**
     * These mode names are strings like the other mode names, while the two sheet modes above are
     * ints.
     */
    public final static String LEARNING_MODE = "learning";

    public final static String REMEMBER_MODE = "remember";
    public final static String BACK_MODE = "back";
    public final static String SCHEDULE_MODE = "schedule";

    /**
     * CONTENT_BASE_PATH is declared further down, but as a compile-time constant its value is
     * inlined here, so this forward reference yields the path rather than null; the result ends in
     * a slash.
     */
    public final static String BASE_RESOURCE_URL = CustomApplication.getAppContext().getFilesDir() + Consts.CONTENT_BASE_PATH;
    /**
     * An absolute path of the page template inside the app files folder, also resolved at class
     * initialization.
     */
    public final static String TEMPLATE_FILE_PATH = CustomApplication.getAppContext().getFilesDir() + "/html/template.html";

    public final static String KEY_MENU_ITEM_MODE = "menu_item_mode";
    public final static String NAME_MENU_ITEM_MODE = "name_item_mode";

    // Paths
    public final static String CONTENT_BASE_PATH = "/html/contents/";

    public static final String BASE_URL = "https://app-server.example/bookviewer/sppserver/";

    // TEMPLATE_HTML
    public final static String TEMPLATE_FOOTNOTE_HTML = "<html><head>" +
            "<meta name=\"viewport\"" +
            " content=\"width=device-width\" />" +
            "<style>img {max-width: 99%; height:initial}</style>" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/>" +
            "</head><body>" +
            "@HTML@" +
            "</body></html>";

    public final static String TEMPLATE_TRANSPARENT_FOOTNOTE_HTML = "<html><head>" +
            "<meta name=\"viewport\"" +
            " content=\"width=device-width\" />" +
            "<style>img {max-width: 99%; height:initial}</style>" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/>" +
            "</head><body style=\"background-color:black !important;\" text = \"white\">" +
            "@HTML@" +
            "</body></html>";
    public final static String TEMPLATE_FOOTNOTE_IMAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style></head><body><img src=\"@IMAGE_PATH@\"/></body></html>";

    public final static String CONTENT_WIDTH_LANDSCAPE = "95%";
    public final static String CONTENT_WIDTH_PORTRAIT = "94%";

    public final static String FOOTNOTE_PATH = "/footnote/";
    public final static String TERMINOLOGY_PATH = "/terminology/";
    public final static String FONT_FOLDER = "font";

    // High light class
    public final static String MARKED_STRING = "@REPLACE_STRING@";
    /**
     * Like MARKED_STRING, these are @-delimited marker strings, separate from the real class names
     * and colour values that follow.
     */
    public final static String HIGHLIGHT_CLASS = "@HIGHLIGHT_CLASS@";
    public final static String WIDTH = "@WIDTH@";
    public final static String HIGHLIGHT_COLOR = "@HIGHLIGHT_COLOR@";
    public final static String HIGHLIGHT_CLASS_A = "highlighted_color_a";
    public final static String HIGHLIGHT_CLASS_B = "highlighted_color_b";
    public final static String HIGHLIGHT_CLASS_C = "highlighted_color_c";

    /**
     * CSS colours for highlight classes A, B and C in that order: red, green and yellow, each at
     * 40% opacity.
     */
    public final static String HIGHLIGHT_CLASS_A_COLOR = "rgba(255, 0, 0, 0.4)";
    public final static String HIGHLIGHT_CLASS_B_COLOR = "rgba(0, 255, 0, 0.4)";
    public final static String HIGHLIGHT_CLASS_C_COLOR = "rgba(255, 255, 0, 0.4)";

    //  FONT
    public final static String WB_FONT = "KozGoPr6N-Bold.otf";
    public final static String[] DIVIDED_FONT_FILES = {"xaa", "xab", "xac", "xad", "xae", "xaf"};

    //  Size list
    public final static float SWIPE_DISTANCE = 150;

    public final static String SEARCH_TEXT = "search_text";
    public final static String SEARCH_RESULT_PAGE = "search_result_page";

    // Learning mode
    public final static int CLOSE_LEARNING_MODE = 0;
    /**
     * DateUtils.makeLearningLog passes CLOSE_LEARNING_MODE for every log it creates.
     */
    public final static int OPEN_LEARNING_MODE = 1;

    public final static int SEARCH_TEXT_LENGTH = 13;

    public final static int TITLE_LENGHT = 20;

    // Value string
    public final static String TITLE_NAME = "title_name";
    public final static String KEY_PAGE_PATH = "key_page_path";

    // State value string
    public final static String STATE_TITLE_NAME = "state_title_name";
    public final static String STATE_KEY_PAGE = "state_key_page";
    public final static String STATE_RED_SHEET = "state_red_sheet";
    public final static String STATE_BUTTON_PRE = "state_btn_pre";
    public final static String STATE_BUTTON_NEXT = "state_btn_next";
    public final static String STATE_BUTTON_ATTACH = "state_btn_attach";
    public final static String STATE_BUTTON_REMEMBER = "state_btn_remember";
    public final static String STATE_LOGO = "state_logo";
    public final static String STATE_MEMO = "state_memo";

    // BOOK MARK
    public final static int BOOKMARK_PAGE_TITLE = 13;
    public final static int BOOKMARK_MEMO = 15;

    public final static int OPEN_RECORDING = 1;

    public final static int CLOSE_RECORDING = 0;

    public final static int COLOR_A = 2;
    public final static int COLOR_B = 3;
    public final static int COLOR_C = 4;

    public final static int MAX_WEEKLY_CHART_DATA_ARRAY = 200;
    public final static int MAX_DAILY_CHART_DATA_ARRAY = 200;
    public final static int MAX_MONTHLY_CHART_DATA_ARRAY = 200;

    //  CONST
    public final static String SELECT_ON = "ON";
    public final static String SELECT_OFF = "OFF";
    /**
     * RANK_A and RANK_NEW hold the same strings as SELECT_ON and SELECT_OFF, so an equality test
     * cannot tell a rank value from a selection value.
     */
    public final static String RANK_A = "ON";
    public final static String RANK_NEW = "OFF";
    public final static int SMALL_FONT_SIZE = 16;
    public final static int MEDIUM_FONT_SIZE = 18;
    public final static int BIG_FONT_SIZE = 20;

    public final static String RANK_NOT_SELECT = "";
    public final static String PAGE_PATH = "/page/index.html";

    public static final String GOOGLE_SEARCH_URL = "http://www.google.com/#q=";

    //  In-App Billing
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String ACTION_CONFIRM_NOTIFICATION = "com.example.dungeons.CONFIRM_NOTIFICATION";
    public static final String ACTION_GET_PURCHASE_INFORMATION = "com.example.dungeons.GET_PURCHASE_INFORMATION";
    public static final String ACTION_RESTORE_TRANSACTIONS = "com.example.dungeons.RESTORE_TRANSACTIONS";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_REQUEST_NONCE = "NONCE";

    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    /**
     * Unlike its neighbours it is not final, so it is not a compile-time constant, and reading it
     * initializes the class.
     */
    public static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

    public static final int SETTING_VALUE_DEFAULT = -1;

    public final static String SETTING_VALUE_DEFAULT_STRING = "default";

    //   Audio
    public static final boolean isPlayMultiAudioInTime = false;

    /**
     * From here on, several fields are non-final statics: reading any of them runs class
     * initialization, and any code may reassign them at run time.
     */
    public static float FOOTNOTE_TERM_TRANSPARENCY = 0.5f;

    //  html
    public static String BREAK_LINE = "<break>";
    public static String REGISTERED_APP_NAME = "SampleUser/1.0";

    public static int MAX_HISTORY_COUNT = 20;
    public static boolean page_order_by_back_to_front = false;
    public static float PAGE_LUCKY_HANDLER_SLEEP_SECONDS = 1.0f;

    //Notification
    public static final String PULL_MESSAGE_ID = "pull_message_id";

    /**
     * Returns NON_IN_APP_PURCHASE, which is declared below; as a constant it is inlined, so this
     * returns false.
     */
    public static boolean isNonInAppPurchase() {
        return NON_IN_APP_PURCHASE;
    }

    public final static boolean TAC_MODE = true;
    public final static boolean NON_IN_APP_PURCHASE = false;

    public static String[] user_guide_images = { "1.jpg" };



    /**
     * The order of the constants matters, because ordinals 0, 1 and 2 are the integer codes that
     * valueOf(int) maps.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Overloads the generated valueOf(String) with an ordinal lookup. Any index outside 0..2,
         * such as -1 or 3, yields CANCELED instead of throwing.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            return (index < 0 || index >= values.length ? CANCELED : values[index]);
        }
    }

    /**
     * Ordinals 0 through 6 are the codes valueOf(int) accepts, so reordering the constants changes
     * the mapping.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Out-of-range codes fall back to RESULT_ERROR: 7 or -1 give RESULT_ERROR, while 0 gives
         * RESULT_OK.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            return (index < 0 || index >= values.length ? RESULT_ERROR : values[index]);
        }
    }

    public static String info_url = "https://app-server.example/bookviewer/info/info.html";
}
