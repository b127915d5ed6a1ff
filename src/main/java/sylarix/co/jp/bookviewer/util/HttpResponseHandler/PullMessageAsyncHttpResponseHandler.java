/*
 * Handles the server reply to a pull-message request by parsing it as JSON into SPPResponse and
 * branching on its result. The caller sets code, the listener, threadArray and activity before the
 * request runs. A successful pull-message reply holds a Base64 payload, which is decoded and then
 * parsed on a new worker thread. That thread stores the message id in preferences and passes the
 * message text to the listener. Any other non-OK reply shows a warning dialog on the activity.
 */
package sylarix.co.jp.bookviewer.util.HttpResponseHandler;

import android.app.Activity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import sylarix.co.jp.bookviewer.BaseActivity;
import sylarix.co.jp.bookviewer.app_interface.GetPullMessageListener;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.Base64DecoderException;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;

public class PullMessageAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Selects the branch in onSuccess; left unset it is 0, which equals GET_PULL_MESSAGE.
     */
    private int code;
    public Activity activity;
    public static final int GET_PULL_MESSAGE = 0;
    public GetPullMessageListener getPullMessageListener;
    public ArrayList<Thread> threadArray;

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void onFailure(Throwable throwable) {
        super.onFailure(throwable);
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        // parsing json
        Gson gson = new Gson();
        SPPResponse sppResponseObject;
        try {
            String responseStr = new String(response);
            // A parse failure prints the stack trace and ends handling with no callback.
            sppResponseObject = gson.fromJson(responseStr, SPPResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Check if data is null or in case an error occurred during the request
        if (sppResponseObject == null)
            return;
        // Replies whose code is ERR0002 also take this branch, so they never open the error
        // dialog.
        if ("OK".equals(sppResponseObject.getResult()) || "ERR0002".equals(sppResponseObject.getCode())) {
            switch (code) {
                case GET_PULL_MESSAGE:
                    try {
                        String responseContentStr = sppResponseObject.getResponse();
                        // An ERR0002 reply or a null payload ends here, so the listener is not
                        // called.
                        if (responseContentStr == null || "ERR0002".equals(sppResponseObject.getCode()))
                            return;
                        String messageContentStr = sppResponseObject.getResponse();
                        if (messageContentStr == null || messageContentStr.equalsIgnoreCase(""))
                            return;
                        // A Base64DecoderException from this call lands in the empty catch below,
                        // so bad payloads are dropped silently.
                        final String finalJsonStr = new String(Base64.decode(messageContentStr));
                        Thread thread = new Thread() {

                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                BaseActivity.SppPullMessage pullOBject = gson.fromJson(finalJsonStr, BaseActivity.SppPullMessage.class);
                                PreferenceUtils.writeStringPreference("pull_message_id", pullOBject.id);
                                // Runs on the worker thread, not the UI thread, so the listener
                                // must switch threads before touching views.
                                getPullMessageListener.finishGetPullMessage(pullOBject.message);
                            }
                        };
                        try {
                            // threadArray must be non-null; if the add throws, the exception is
                            // caught and the thread never starts.
                            threadArray.add(thread);
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Base64DecoderException e) {
                    }
                    break;
                default:
                    break;
            }
        } else {
            try {
                String error_occured_title = activity.getResources().getString(R.string.an_error_occured_title);
                // Needs a non-null activity; any failure building or showing the dialog is only
                // printed.
                DialogUtils.createWarningDialog(activity, error_occured_title, sppResponseObject.getMessage()).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
