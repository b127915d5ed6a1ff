/*
 * Shows a sliding menu of mode entries built from the stored learning mode, next to a search box
 * that looks up pages by keyword. A search swaps the menu list for a result list, and the clear
 * button swaps it back. Tapping a result opens ContentViewerActivity with the chosen page, its
 * title name and the whole result set. Menu taps start another activity and finish this one. The
 * single-tab pager comes from BaseTabActivity and cannot be swiped; onDestroy releases the
 * database and the tab fragments.
 */
package sylarix.co.jp.bookviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.adapter.ButtonTabAdapter;
import sylarix.co.jp.bookviewer.adapter.PageSearchResultAdapter;
import sylarix.co.jp.bookviewer.adapter.SlidingMenuAdapter;
import sylarix.co.jp.bookviewer.dao.BaseDao;
import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.dao.TitleDao;
import sylarix.co.jp.bookviewer.entity.ListModeMenu;
import sylarix.co.jp.bookviewer.entity.ModeMenuItem;
import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.entity.Title;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.bookviewer.widgets.CustomViewPager;
import sylarix.co.jp.bookviewer.widgets.SlideHolder;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

/**
 * mPager, mAdapter and currentPage are not declared here, so they come from BaseTabActivity and
 * are shared with it.
 */
public class LearningRankingActivity extends BaseTabActivity {

    protected PageDao mPageDao;
    protected TitleDao mTitleDao;
    /**
     * Holds the latest search results; list positions in mSeachResultList index into it, so it is
     * replaced together with the result adapter.
     */
    protected ArrayList<Page> mListPage;

    protected EditText edtSearchBox;
    protected Button btnClear;

    protected ArrayList<Title> mListTitle;
    private SlideHolder mSlideHolder;

    protected SlidingMenuAdapter mMenuApdapter;
    protected PageSearchResultAdapter mPageSearchAdapter;
    protected ListView mList, mSeachResultList;

    protected ArrayList<ModeMenuItem> mListModeMenu;

    /**
     * One title, so ButtonTabAdapter serves exactly one page.
     */
    private static final String[] CONTENT = new String[]{
            StringUtils.getString(R.string.transition_tab_title)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learning_diary);
        mPageDao = new PageDao(this);
        mTitleDao = new TitleDao(this);

        mListPage = new ArrayList<Page>();
        mPager = (CustomViewPager) findViewById(R.id.pager);
        // Swallow touches so the pager cannot be swiped
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Turning off paging together with the touch listener above keeps the pager fixed on page
        // 0.
        mPager.setPagingEnabled(false);

        mAdapter = new ButtonTabAdapter(getSupportFragmentManager(), CONTENT);
        mPager.setAdapter(mAdapter);

        currentPage = 0;

        // Must run before the next line, because initMenuItem is what assigns mList.
        initMenuItem();
        mList.setOnItemClickListener(mModeItemClickListener);

        TextView navigationTitle = (TextView) findViewById(R.id.navigationTitle);
        navigationTitle.setText(R.string.learning_ranking);
    }

    AdapterView.OnItemClickListener mModeItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // position indexes mListModeMenu, the same list that backs mMenuApdapter, so
                    // both stay in step.
                    ModeMenuItem modeMenuItem = mListModeMenu.get(position);
                    // initInfoMenuItem has already started and finished for info, guide, setting
                    // and back, so only the animation is left. "schedule" goes to
                    // ScheduleActivity, and any other mode hands its ModeMenuItem to
                    // TitleListActivity.
                    if (initInfoMenuItem(modeMenuItem.getMode())) {
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    } else if (modeMenuItem.getMode().equalsIgnoreCase("schedule")) {
                        startActivity(new Intent(LearningRankingActivity.this, ScheduleActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                        finish();
                    } else {
                        Intent intent = new Intent(LearningRankingActivity.this, TitleListActivity.class);
                        intent.putExtra("menu_item_mode", modeMenuItem);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                }
            };

    /**
     * Clear button: empties the query and shows the menu again; INVISIBLE keeps the hidden list's
     * space in the layout.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            edtSearchBox.setText("");
            mSeachResultList.setVisibility(View.INVISIBLE);
            mList.setVisibility(View.VISIBLE);
        }
    };

    AdapterView.OnItemClickListener mPageItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(LearningRankingActivity.this, ContentViewerActivity.class);
                    // The title name is looked up from the page's group number and classification
                    // number.
                    String titleName = mTitleDao.getTitleByGroupNoClassNo(mListPage.get(position).getTitleGroupNo(), mListPage.get(position).getTitleClassificationNo());
                    intent.putExtra("pages", mListPage.get(position));
                    intent.putExtra("title_name", titleName);
                    // The full result list and the query text go along with the selected page.
                    intent.putExtra("search_result_page", mListPage);
                    intent.putExtra("search_text", "" + edtSearchBox.getText());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    finish();
                }
            };

    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isProcessKey = false;
            // Only key-down is handled, so one press runs one search rather than two (down and
            // up).
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER: // 23
                    case KeyEvent.KEYCODE_ENTER: // 66
                    case KeyEvent.KEYCODE_SEARCH: // 84
                        // For example, typing "valve" and pressing Enter replaces mListPage with
                        // the matches, builds a new adapter over them and shows the result list in
                        // place of the menu.
                        mListPage = mPageDao.getPageListByKeySearch("" + edtSearchBox.getText());
                        mPageSearchAdapter = new PageSearchResultAdapter(LearningRankingActivity.this, mListPage);
                        mSeachResultList.setAdapter(mPageSearchAdapter);
                        mSeachResultList.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.INVISIBLE);
                        // Returning true consumes these keys; other keys fall through to the
                        // EditText.
                        isProcessKey = true;
                        break;

                    default:
                        break;
                }
            }

            return isProcessKey;
        }
    };


    /**
     * Comparison ignores case, so "Info" matches "info". It returns false for any other mode so
     * the caller can route it; a null mode would throw.
     */
    public boolean initInfoMenuItem(String mode) {
        if (mode.equalsIgnoreCase("info")) {
            Intent intent = new Intent(LearningRankingActivity.this, InformationActivity.class);
            startActivity(intent);
            finish();
        } else if (mode.equalsIgnoreCase("guide")) {
            Intent intent = new Intent(LearningRankingActivity.this, UserGuideActivtiy.class);
            startActivity(intent);
            finish();
        } else if (mode.equalsIgnoreCase("setting")) {
            Intent intent = new Intent(LearningRankingActivity.this, SettingActivity.class);
            startActivity(intent);
            finish();
        } else if (mode.equalsIgnoreCase("back")) {
            Intent intent = new Intent(LearningRankingActivity.this, TopScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            return false;
        }
        return true;
    }


    /**
     * Looks up views in the layout set in onCreate, so it must run after setContentView.
     */
    public void initMenuItem() {
        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        mSlideHolder.setAllowInterceptTouch(false);
        mList = (ListView) findViewById(R.id.lvMenu);

        mSeachResultList = (ListView) findViewById(R.id.lvPageSearchResult);

        edtSearchBox = (EditText) findViewById(R.id.edtSearchBox);
        btnClear = (Button) findViewById(R.id.btnClear);

        edtSearchBox.setOnKeyListener(mOnKeyListener);
        edtSearchBox.setOnFocusChangeListener(new FocusChangeListener());

        // The menu entries come from a ListModeMenu built from the stored learning mode.
        ListModeMenu mMode = new ListModeMenu(PreferenceUtils.readLearningMode(0));
        mListModeMenu = mMode.getMenuModeList();
        mMenuApdapter = new SlidingMenuAdapter(LearningRankingActivity.this, mListModeMenu);

        mList.setAdapter(mMenuApdapter);
        // Single choice keeps at most one menu row checked.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mSeachResultList.setOnItemClickListener(mPageItemClickListener);
        btnClear.setOnClickListener(mOnClickListener);
    }


    /**
     * Opens or closes the sliding menu.
     */
    public void onClickContentButton(View v) {
        mSlideHolder.toggle();
    }


    public void learningRankingClicked(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back always goes to TopScreenActivity and finishes this activity instead of returning to
        // the previous screen.
        Intent intent = new Intent(LearningRankingActivity.this, TopScreenActivity.class);
        startActivity(intent);
        finish();
    }


    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "Positive click!");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setTabEnabled(boolean isEnabled) {

    }

    public void customTitleBar(String title, boolean init) {

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.learning_ranking_content_item);
        // The title text is set only when init is true; otherwise only the layout is applied.
        if (init) {
            setTitle(title);
        }
    }

    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so
     * customTitleBar writes into R.id.title.
     */
    private void setTitle(String text) {
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(text);
    }

    @Override
    protected void onDestroy() {
        // The database tied to this context is released before the fragments are removed and the
        // pager references are cleared.
        BaseDao.releaseContextDatabase(this);
        ((ButtonTabAdapter) mAdapter).removeAllFragment();
        mAdapter = null;
        mPager = null;
        super.onDestroy();
    }

    /**
     * On selection, every fragment is unloaded and only the selected one loads data, so at most
     * one page holds data at a time.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            ((ButtonTabAdapter) mAdapter).unloadAllFragment();
            ((ButtonTabAdapter) mAdapter).getItem(position).loadData();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * When the search box loses focus, the soft keyboard is hidden.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
