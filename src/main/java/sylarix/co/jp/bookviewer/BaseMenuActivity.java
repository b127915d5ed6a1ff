/*
 * Supplies a slide-out mode menu and a page keyword search to the screens that extend it. onCreate
 * sets up the DAOs and reads the continued-page list, and initMenuItem must run after the layout
 * is set because it binds views by id. A search reads the box, queries PageDao, shows the results
 * list in place of the menu and saves the keyword in PreferenceUtils for the content viewer to
 * highlight. Choosing a result or a menu mode starts another activity and finishes this one.
 */
package sylarix.co.jp.bookviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import sylarix.co.jp.bookviewer.adapter.BookMarkTitleAdapter;
import sylarix.co.jp.bookviewer.adapter.PageSearchResultAdapter;
import sylarix.co.jp.bookviewer.adapter.SlidingMenuAdapter;
import sylarix.co.jp.bookviewer.adapter.TitleAdapter;
import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.dao.TitleDao;
import sylarix.co.jp.bookviewer.entity.ListModeMenu;
import sylarix.co.jp.bookviewer.entity.ModeMenuItem;
import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.entity.Title;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.widgets.SlideHolder;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class BaseMenuActivity extends BaseActivity{
	
	protected SlideHolder mSlideHolder;
	protected ListView mList,mCategoryListView,mSeachResultList;
	protected PageDao mPageDao;
	protected TitleDao mTitleDao;
	protected TitleAdapter mTitleAdpater;
	protected SlidingMenuAdapter mMenuApdapter;
	protected ArrayList<Title> mListTitle;
	protected ArrayList<Page> mListPage,mListBookMarkPage;
	protected ArrayList<ModeMenuItem> mListModeMenu;
	protected String mode = "learning";
	protected PageSearchResultAdapter mPageSearchAdapter;
	protected BookMarkTitleAdapter mBookMarkTitleAdapter;
	protected ArrayList<Integer> listContinuedPage;

	protected EditText edtSearchBox;
	protected Button btnClear;
	/**
	 * Holds the last searched text; initMenuItem writes it back into the search box.
	 */
	protected String mSearchText = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageDao = new PageDao(this);
		mTitleDao = new TitleDao(this);
		mListPage = new ArrayList<Page>();
		listContinuedPage = PreferenceUtils.readContinuedPage();
	}
	public void initMenuItem(){
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setAllowInterceptTouch(false);
		mList = (ListView) findViewById(R.id.lvMenu);
		mList.requestFocus();
		mSeachResultList = (ListView) findViewById(R.id.lvPageSearchResult);
		edtSearchBox = (EditText)findViewById(R.id.edtSearchBox);
		btnClear = (Button)findViewById(R.id.btnClear);
		edtSearchBox.setOnKeyListener(mOnKeyListener);
		edtSearchBox.setOnClickListener(mSearchClickListenner);
		edtSearchBox.setOnFocusChangeListener(new FocusChangeListener());
		edtSearchBox.setText(mSearchText);
		ListModeMenu mMode = new ListModeMenu(PreferenceUtils.readLearningMode(0));
		mListModeMenu = mMode.getMenuModeList();
		mMenuApdapter = new SlidingMenuAdapter(this, mListModeMenu);
		mList.setAdapter(mMenuApdapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mSeachResultList.setOnItemClickListener(mPageItemClickListener);
		btnClear.setOnClickListener(mOnClickListener);
	}

	/**
	 * Info, guide, setting and back are started inside initInfoMenuItem, so only the transition is
	 * applied afterwards; schedule opens ScheduleActivity, and any other mode opens
	 * TitleListActivity with the ModeMenuItem attached.
	 */
	AdapterView.OnItemClickListener mModeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ModeMenuItem modeMenuItem = mListModeMenu.get(position);
			if(initInfoMenuItem(modeMenuItem.getMode())){
				overridePendingTransition(R.anim.slide_in_right,R.anim.no_animation);
			}else{
				if(modeMenuItem.getMode().equalsIgnoreCase("schedule")){
					startActivity(new Intent(BaseMenuActivity.this, ScheduleActivity.class));
					overridePendingTransition(R.anim.slide_in_right,R.anim.no_animation);
					finish();
				}else{
					Intent mIntent = new Intent(BaseMenuActivity.this, TitleListActivity.class);
					mIntent.putExtra("menu_item_mode", modeMenuItem);

					startActivity(mIntent);
					finish();
					overridePendingTransition(R.anim.slide_in_right,R.anim.no_animation);
				}
			}
		}
	};

	public void loadTitleList(String pStrMode){
		
	}

	/**
	 * Matches the mode without regard to case, starts the matching screen and finishes this one;
	 * for example "Guide" opens UserGuideActivtiy and returns true. Any mode not listed starts
	 * nothing and returns false.
	 */
	public boolean initInfoMenuItem(String mod){
		boolean isInfoMode = false;
		if (mod.equalsIgnoreCase("info")) {
			isInfoMode = true;
			Intent intent = new Intent(BaseMenuActivity.this, InformationActivity.class);
			startActivity(intent);
			finish();
		}else if(mod.equalsIgnoreCase("guide")){
			isInfoMode = true;
			Intent intent = new Intent(BaseMenuActivity.this, UserGuideActivtiy.class);
			startActivity(intent);
			finish();
		}else if(mod.equalsIgnoreCase("setting")){
			isInfoMode = true;
			Intent intent = new Intent(BaseMenuActivity.this, SettingActivity.class);
			startActivity(intent);
			finish();
		}else if(mod.equalsIgnoreCase("back")){
			isInfoMode = true;
			Intent intent = new Intent(BaseMenuActivity.this, TopScreenActivity.class);
			startActivity(intent);
			finish();
		}
		return isInfoMode;
	}

	/**
	 * The dialog cannot be cancelled with back or an outside tap; the empty OK handler still
	 * closes it, because an AlertDialog closes itself when a button is pressed.
	 */
	public void showDialog(String messageStr){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(messageStr)
		.setCancelable(false)
		.setNeutralButton(R.string.ok_jp,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		})
		.show();
	}
	public void onClickContentButton(View v){
		hideKeyboard();
		mSlideHolder.toggle();
	}
	public void hideKeyboard(){
		
	}
	protected boolean isClearText = true;

	/**
	 * Clears the search box when leaving, unless a search result was just chosen, which sets
	 * isClearText to false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(isClearText){
			edtSearchBox.setText("");
		}
	}
	/**
	 * Empty text does nothing. Otherwise the results list replaces the menu; with zero hits a
	 * message is shown and the stored keyword is cleared, so the content viewer removes its
	 * highlights instead of applying them.
	 */
	protected void startSearchKeyWord(){
		mSearchText = edtSearchBox.getText()+"";
		if(mSearchText != null && !mSearchText.equals("")){
			mSeachResultList.setVisibility(View.VISIBLE);
			mListPage = mPageDao.getPageListByKeySearch(edtSearchBox.getText()+"");
			
			mPageSearchAdapter = new PageSearchResultAdapter(BaseMenuActivity.this, mListPage);
			mSeachResultList.setAdapter(mPageSearchAdapter);
			
			mList.setVisibility(View.GONE);
			
			if(mSeachResultList.getCount() <= 0){
				showDialog(getString(R.string.no_seach_result));
				PreferenceUtils.saveKeyWord("");
			}else{
				PreferenceUtils.saveKeyWord(mSearchText);
			}
		}
	}
	View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter, D-pad centre and the search key run the search, hide the soft keyboard and
			// consume the event. Delete is consumed only when the box is already empty; otherwise
			// it falls through and returns false so the text field deletes normally.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_SEARCH:
					startSearchKeyWord();
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				case KeyEvent.KEYCODE_DEL:
					if(edtSearchBox.getText().toString().equals("")){
						return true;
					}
				default:break;
				}
			}
			return false;
		}
	};

	/**
	 * position indexes mListPage, the same list the results adapter was built from. The viewer
	 * receives the chosen page, its title looked up by group and classification number, the full
	 * result list and the search text.
	 */
	AdapterView.OnItemClickListener mPageItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			isClearText = false;
			Intent intent = new Intent(BaseMenuActivity.this, ContentViewerActivity.class);
			String titleName = mTitleDao.getTitleByGroupNoClassNo(mListPage.get(position).getTitleGroupNo(), mListPage.get(position).getTitleClassificationNo());
			intent.putExtra("pages", mListPage.get(position));
			intent.putExtra("title_name", titleName);
			intent.putExtra("search_result_page", mListPage);
			intent.putExtra("search_text", edtSearchBox.getText()+"");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.no_animation);
			finish();
		}
	};
	/**
	 * The clear button empties the box and the stored keyword, then puts the mode menu back in
	 * place of the results.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			edtSearchBox.setText("");
			PreferenceUtils.saveKeyWord("");
			mSeachResultList.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			edtSearchBox.clearFocus();
		}
	};
	
	View.OnClickListener mSearchClickListenner  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			edtSearchBox.setCursorVisible(true);
		}
	};
	/**
	 * Back always returns to TopScreenActivity and closes this screen, instead of returning to the
	 * previous activity.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(BaseMenuActivity.this, TopScreenActivity.class);
		startActivity(intent);
		finish();
	};
}
