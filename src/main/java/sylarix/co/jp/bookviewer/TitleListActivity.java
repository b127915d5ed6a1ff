/*
 * Shows either the learning title list or the bookmarked pages, depending on the mode in the
 * launching intent. A short AsyncTask delay runs behind a loading dialog before the list is
 * filled. Picking a row or pressing Continue opens ContentViewerActivity with a Page and its title
 * and then finishes this screen. Continue resumes the page identified by the inherited
 * listContinuedPage. The back key returns to TopScreenActivity.
 */
package sylarix.co.jp.bookviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.adapter.BookMarkTitleAdapter;
import sylarix.co.jp.bookviewer.adapter.TitleAdapter;
import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.dao.TitleDao;
import sylarix.co.jp.bookviewer.entity.ModeMenuItem;
import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

public class TitleListActivity extends BaseMenuActivity {
    private TextView txtNavigationTitle;
    private Button btnContinue;
    private LoadTitlelist loadTitleListAsync;
    private Page currentPage = null;
    private TitleDao mTitleDao;

    /**
     * Calls ancestor
     *
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_layout);
        initMenuItem();
        mCategoryListView = (ListView) findViewById(R.id.lvMenuCategory);

        txtNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        spinner = (ProgressBar) findViewById(R.id.loading);
        mTitleDao = new TitleDao(TitleListActivity.this);
        // With a mode item, the mode field is taken from it. In both branches the argument to
        // execute is ignored by doInBackground, and onPostExecute loads using the mode field.
        ModeMenuItem recieving_mode = (ModeMenuItem) getIntent().getSerializableExtra("menu_item_mode");
        loadTitleListAsync = new LoadTitlelist();
        if (recieving_mode != null) {
            mode = recieving_mode.getMode();
            loadTitleListAsync.execute();
            txtNavigationTitle.setText(recieving_mode.getName());
        } else {
            loadTitleListAsync.execute("learning");
            txtNavigationTitle.setText(R.string.learning_mode);
        }

        mList.setOnItemClickListener(mModeItemClickListener);
        // listContinuedPage holds the page index at 0, the group number at 1 and the
        // classification number at 2. This runs while onCreate still holds the main thread, so
        // currentPage is set before onPostExecute calls loadTitleList.
        currentPage = mPageDao.getPageWithGroupNoClassNoPageIndex(listContinuedPage.get(1), listContinuedPage.get(2), listContinuedPage.get(0));
        if (currentPage == null) {
            btnContinue.setEnabled(false);
        }
    }

    public void onContinueClick(View v) {
        // Looks the title up again from the same group and classification numbers that located
        // currentPage in onCreate.
        String title = mTitleDao.getTitleByGroupNoClassNo(listContinuedPage.get(1), listContinuedPage.get(2));
        Intent intent = new Intent(TitleListActivity.this, ContentViewerActivity.class);
        intent.putExtra("pages", currentPage);
        intent.putExtra("title_name", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        finish();
    }

    private void startPage(final Page page, String title) {
        Intent intent = new Intent(TitleListActivity.this, ContentViewerActivity.class);
        intent.putExtra("pages", page);
        intent.putExtra("title_name", title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        finish();
    }

    @Override
    public void loadTitleList(String mode) {
        if (mode.equalsIgnoreCase("learning")) {
            mListTitle = mTitleDao.getTitleListByMode("learning");
            mTitleAdpater = new TitleAdapter(TitleListActivity.this, mListTitle);
            mCategoryListView.setAdapter(mTitleAdpater);
            mCategoryListView.setOnItemClickListener(mTitleItemClickListenner);

        } else if (mode.equalsIgnoreCase("star")) {
            mListBookMarkPage = mPageDao.getBookmarkedPageList();
            mBookMarkTitleAdapter = new BookMarkTitleAdapter(TitleListActivity.this, mListBookMarkPage);
            mCategoryListView.setAdapter(mBookMarkTitleAdapter);
            mCategoryListView.setOnItemClickListener(mBookMarkClickListenner);
        }

        //set enabled state of continue button
        if (listContinuedPage.get(0) > 0 && PreferenceUtils.readLearningMode(0) == 0 && currentPage != null) {
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setEnabled(false);
        }
    }

    AdapterView.OnItemClickListener mTitleItemClickListenner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Rows with indent 0 are ignored; other rows open the first page of their group and
            // classification for the current mode.
            int indent = mListTitle.get(position).getIndent();
            if (indent != 0) {
                int classificationNo = mListTitle.get(position).getClassificationNo();
                PageDao pageDao = new PageDao(TitleListActivity.this);
                Page firstPage = pageDao.getFirstPageByGroupNoClassNo(mListTitle.get(position).getGroupNo(), classificationNo, mode);
                startPage(firstPage, mListTitle.get(position).getTitle());
            }
        }
    };

    AdapterView.OnItemClickListener mBookMarkClickListenner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            final Page page = mListBookMarkPage.get(position);
            // Bookmarked pages carry their own group and classification numbers, which are used to
            // recover the title shown in the viewer.
            String title = mTitleDao.getTitleByGroupNoClassNo(page.getTitleGroupNo(), page.getTitleClassificationNo());
            startPage(page, title);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the top screen and finishes this activity; the event still goes on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(TitleListActivity.this, TopScreenActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The background step only sleeps for delayTime milliseconds. The list itself is loaded in
     * onPostExecute on the UI thread while the dialog, which cannot be cancelled, stays up.
     */
    private class LoadTitlelist extends AsyncTask<String, Void, Void> {
        ProgressDialog Asycdialog = new ProgressDialog(TitleListActivity.this);
        public int delayTime = 250;

        @Override
        protected void onPreExecute() {
            //set message of the dialog
            Asycdialog.setMessage(getString(R.string.loading));
            Asycdialog.setCancelable(false);
            Asycdialog.setCanceledOnTouchOutside(false);
            //show dialog
            Asycdialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Thread.sleep(delayTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadTitleList(mode);
            Asycdialog.dismiss();
            super.onPostExecute(result);
        }

    }

}
