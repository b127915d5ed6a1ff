/*
 * Gives fragments a default full-screen green layout, empty loadData and unloadData hooks for
 * subclasses to override, and shared helpers that write app preferences. sendStudyData either
 * hands the study log's JSON to the given request helper or, when there is nothing to send,
 * records today's date as the send date.
 */
package sylarix.co.jp.bookviewer.fragmentview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sylarix.co.jp.bookviewer.dao.LearningLogDao;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;
import sylarix.co.jp.bookviewer.util.DateUtils;

import java.util.Date;

public class BaseFragment extends Fragment {
    public static final String BASE_KEY_CONTENT = "BaseFragment:Content";

    /**
     * create new instance for fragment view
     *
     * @return fragment object
     */
    public static BaseFragment newInstance() {
        return new BaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code rather than inflated, so subclasses that need real content
        // override onCreateView, as TotalFragment does.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.GREEN);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Empty here; TotalFragment overrides it to start an upload or a chart fetch, and overrides
     * unloadData to blank its web view.
     */
    public void loadData() {

    }

    public void unloadData() {

    }

    /**
     * send study data to server; when there is no data, only today's send date is written
     *
     * @return true if study data was sent
     */
    public boolean sendStudyData(AsyncHttpRequestUtils webserviceUtils) {
        boolean isDataExist = true;
        String studyInfo = LearningLogDao.createJsonStringForStudyData();

        // A null string means there is no study data to send; today's date in yyyyMMdd form is
        // stored so a same-day check treats today as already sent.
        if (studyInfo == null) {
            isDataExist = false;
            String dateNow = DateUtils.formatDate(new Date(), "yyyyMMdd");
            ApplicationUtils.writeAppPreference(getActivity(), "today_send_data_date", dateNow);
        } else {
            // send data to server
            webserviceUtils.sendStudyData(studyInfo);
        }

        // False means no request was made, so the caller must continue the flow on its own.
        return isDataExist;
    }

    /**
     * write client_code
     * @param clientCode
     */
    public void writeClientCode(String clientCode){
        // Write client_code
        ApplicationUtils.writeAppPreference(getActivity(), "client_code", clientCode);
    }
}
