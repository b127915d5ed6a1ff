/*
 * Application class that keeps a static application Context for code that has none, and registers
 * the device's GCM key with the content server as its own response handler. registerDeviceForGCM
 * sends a request only when none is pending. responseReceived logs the result, marks the device as
 * registered on success and clears the pending request.
 */
package sylarix.co.jp.bookviewer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;

public class CustomApplication extends Application implements AsyncHttpRequestUtils.AppWebserviceHandler {
	/**
	 * getAppContext returns null before onCreate and after onTerminate.
	 */
	private static Context context;
	private AsyncHttpRequestUtils httpRequestUtils;
	public void onCreate() {
		context = getApplicationContext();
	}
	
	public static Context getAppContext() {
        return CustomApplication.context;
    }
	
	 public void onTerminate() {
		this.context = null;
		super.onTerminate();
    }
	
	public void registerDeviceForGCM(String registrationKey) {
		if(httpRequestUtils == null) {
			httpRequestUtils = new AsyncHttpRequestUtils(this, 0);
			httpRequestUtils.registerDevice(registrationKey);
		}
	}
	
	@Override
	public void responseReceived(SPPResponse response) {
		if(response == null) {
			Log.e("GCM", "Unknown error");
		}
		else {
			if(response.isSuccess()){
				Log.i("GCM", "Device registered with content server");
				GCMRegistrar.setRegisteredOnServer(getAppContext(), true);
			}
			else {
				Log.e("GCM", "Registration's fail with error: " + response.getMessage() +"!");
			}
		}
		httpRequestUtils = null;
		
	}
}
