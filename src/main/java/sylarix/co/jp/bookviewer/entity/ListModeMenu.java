/*
 * Builds the ordered list of mode menu items. Depending on the view mode it may add learning, star
 * and, when any schedule exists, schedule entries, and it then always appends setting, back, info
 * and guide. Labels come from string resources through the application context. Schedule
 * availability is read from the master and user schedule tables only while the constructor runs,
 * so later schedule changes show up only in a new instance.
 */
package sylarix.co.jp.bookviewer.entity;

import android.content.Context;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.dao.MasterScheduleDao;
import sylarix.co.jp.bookviewer.dao.UserScheduleDao;
import sylarix.co.jp.bookviewer.helper.DatabaseHelper;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class ListModeMenu {

    /**
     * Application context taken when the instance is created; it supplies both the resource
     * strings and the database helper.
     */
    private Context context = CustomApplication.getAppContext();

    private ArrayList<ModeMenuItem> mListModeMenu = new ArrayList<ModeMenuItem>();

    public ListModeMenu(int viewMode) {

        // items at the top of the menu
        ModeMenuItem mLearning = new ModeMenuItem("learning",
                context.getString(R.string.learning_mode));
        ModeMenuItem mStar = new ModeMenuItem("star",
                context.getString(R.string.star_mode));
        ModeMenuItem mSchedule = new ModeMenuItem("schedule",
                context.getString(R.string.schedule_mode));

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        MasterScheduleDao mstScheduleDao = new MasterScheduleDao(
                dbHelper.getReadableDatabase());

        // Both schedule counts are queried for every view mode, including modes that add no top
        // items.
        int mstScheduleCount = mstScheduleDao.countScheduleList();

        UserScheduleDao usrScheduleDao = new UserScheduleDao(
                dbHelper.getReadableDatabase());
        int usrScheduleCount = usrScheduleDao.countScheduleList();

        // Modes 0 and 1 build the same top items. Example: mode 0 with no master schedules and 3
        // user schedules gives learning, star, schedule, setting, back, info, guide; any other
        // mode gives only the last four.
        switch (viewMode) {
            case 0:
                mListModeMenu.add(mLearning);
                mListModeMenu.add(mStar);
                if (mstScheduleCount > 0 || usrScheduleCount > 0) {
                    mListModeMenu.add(mSchedule);
                }
                break;
            case 1:
                mListModeMenu.add(mLearning);
                mListModeMenu.add(mStar);
                if (mstScheduleCount > 0 || usrScheduleCount > 0) {
                    mListModeMenu.add(mSchedule);
                }
                break;

            default:
                break;
        }
        addInfoItem();
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this menu's list.
     */
    public ArrayList<ModeMenuItem> getMenuModeList() {
        return mListModeMenu;
    }


    private void addInfoItem() {

        // items at the end of the menu
        ModeMenuItem mInfo = new ModeMenuItem("info",
                context.getString(R.string.info_mode));
        ModeMenuItem mSetting = new ModeMenuItem("setting",
                context.getString(R.string.setting_mode));
        ModeMenuItem mBack = new ModeMenuItem("back",
                context.getString(R.string.back_mode));
        // The order is setting, back, info, guide, which differs from the order the items are created in.
        mListModeMenu.add(mSetting);
        mListModeMenu.add(mBack);
        mListModeMenu.add(mInfo);
        mListModeMenu.add(new ModeMenuItem(Consts.USER_GUIDE_MODE, context.getString(R.string.guide_mode)));
    }
}
