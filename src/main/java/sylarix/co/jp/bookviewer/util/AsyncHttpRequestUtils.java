/*
 * Sends form-encoded POST requests to a configurable server through one shared static
 * AsyncHttpClient and turns each reply into an SPPResponse. Each instance request method builds
 * RequestParams for one endpoint, records in resultDataClass the type the reply should be parsed
 * into, and posts through callWebservice. WebserviceHttpResponseHandler then parses the body with
 * SPPResponse.parseWebserviceData, using this instance's requestId and resultDataClass, and passes
 * it to the AppWebserviceHandler. A failed request becomes an "NG" response whose message depends
 * on whether the network is up. The static get and post check the network first and, when offline,
 * report failure to their handler without sending anything.
 */
package sylarix.co.jp.bookviewer.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.entity.BarChart;
import sylarix.co.jp.bookviewer.entity.ClientIdentifierNoResponse;
import sylarix.co.jp.bookviewer.entity.ContentDescriptionFCS;
import sylarix.co.jp.bookviewer.entity.ContentFCSResult;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;
import sylarix.co.jp.bookviewer.entity.SPPResponse;
import sylarix.co.jp.bookviewer.entity.StudyResultResponse;
import sylarix.co.jp.pressurevessels.R;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncHttpRequestUtils {
	/**
	 * Milliseconds, so 60 seconds, used as both the connect timeout and the socket read timeout.
	 */
	private static final int TIME_OUT = 60000;

	/**
	 * Endpoint names that getAbsoluteUrl appends to the server base address; the private ones are
	 * used only by the request methods below.
	 */
	private static final String CHECK_LICENSES = "checkListLicense";
	private static final String GET_CHART_DATA = "getChartData";
	private static final String SEND_DEVICE_TOKEN = "sendDeviceToken";
	private static final String SEND_STUDY_DATA = "saveStudyInfo";
	private static final String CHECK_EXPIRED_LICENSES = "checkListLicense_Expire";
	
	public static final String GET_CONTENT_LIST = "getContentList";
	public static final String GET_INCORRECT_CONTENT_LIST = "getContentsInfo";
	public static final String GET_PULL_MESSAGE = "getNewestMessage";
	public static final String GET_CONTENT_BY_SET_ID = "getContentBySetId";
	public static final String GET_DESCRIPTION = "getDescriptionByPurchaseStatus";
	public static final String DOWNLOAD = "downloadContentFiles";
	public static final String ACTIVE_LINCENSE = "checklicense";
	
	/**
	 * Each nested class groups the form field names sent to one endpoint.
	 */
	public static final class ActiveLicenseParams {
		public static final String LICENSE_CODE = "licenseCode";
		public static final String CLIENT_INDENTIFIER_NO = "clientIdentifierNo";
	}

	public static final class GetChartDataParams {
		public static final String APPICATION_CODE = "application_code";
		public static final String CLIENT_CODE = "client_code";
		public static final String SCREEN_CODE = "screen_type";
		public static final String CHART_TYPE = "chart_type";
		public static final String VERSION_CLIENT = "version_client";
	}

	public static final class GetIncorrectQuizzesParams {
		public static final String APPLICATION_CODE = "application_code";
		public static final String VERSION_CLIENT = "version_client";
	}

	public static final class RegisterDeviceForGCM {
		public static final String REGISTRATION_ID = "deviceToken";
	}
	
	public static final class SendStudyDataParams {
		public static final String STUDY_DATA = "studyInfo";
	}

	public static final class GetIncorrectContentParams {
		public static final String CONTENT_ID = "content_id";
		public static final String LICENSES = "licenses";
	}
	
	public static final class CheckLicenseListParams {
		public static final String LICENSES = "licenses";
	}
	

	/**
	 * Shared by every instance and every static call, so the SSL factory, user agent and timeouts
	 * set on it apply to all requests; cancelRequests swaps in a new instance.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	public static final class GetPullMessageParams {
		public static final String msgId = "message_id";
	}

	/**
	 * Receives exactly one SPPResponse per posted request, whether it succeeded or failed,
	 * carrying the requestId given at construction.
	 */
	public interface AppWebserviceHandler {
		public void responseReceived(SPPResponse response);
	}

	private AppWebserviceHandler webserviceHandler;
	/**
	 * Copied into every SPPResponse so a handler that serves several instances can tell the
	 * replies apart.
	 */
	private int requestId;

	/**
	 * Read only when a reply arrives, so a reply is parsed with the class set by the latest
	 * request method called on this instance; downloadContentFiles sets it to null.
	 */
	private Class<?> resultDataClass;

	public static String USER_AGENT = "Android";

	/**
	 * With this constructor the handler stays null, so replies are parsed but never delivered
	 * because of the null checks in the response handler.
	 */
	public AsyncHttpRequestUtils() {
		HttpParams httpParameters = client.getHttpClient().getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
	}

	public AsyncHttpRequestUtils(AppWebserviceHandler webserviceHandler,
			int requestId) {
		super();
		this.webserviceHandler = webserviceHandler;
		this.requestId = requestId;
		HttpParams httpParameters = client.getHttpClient().getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
	}

	/*SSLSocketFactory with default verification*/
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Offline, nothing is sent: a non-null handler gets onFailure with the localized network
		// message, and with a null handler the call does nothing.
		boolean mNetworkAvaiable = ApplicationUtils.isNetworkAvailable();
		if (mNetworkAvaiable) {
			url = getAbsoluteUrl(url);
			// Factory, timeouts and user agent are applied on every call, so a client just
			// replaced by cancelRequests has them before its first request.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			client.setSSLSocketFactory(sf);
			HttpParams httpParameters = client.getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
			try {
				client.setUserAgent(USER_AGENT);
				client.get(url, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (null != responseHandler) {
			responseHandler.onFailure(new Throwable(StringUtils
					.getString(R.string.network_unavaiable_message)));
		}
	}

	/*SSLSocketFactory with default verification*/
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		boolean mNetworkAvaiable = ApplicationUtils.isNetworkAvailable();
		if (mNetworkAvaiable) {
			url = getAbsoluteUrl(url);
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			client.setSSLSocketFactory(sf);
			HttpParams httpParameters = client.getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
			try {
				client.setUserAgent(USER_AGENT);
				client.post(url, params, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (null != responseHandler) {
			responseHandler.onFailure(new Throwable(StringUtils
					.getString(R.string.network_unavaiable_message)));
		}
	}

	private void callWebservice(String url, RequestParams params,
			AppWebserviceHandler webserviceHandler) {
		// The reply goes to a new inner handler bound to this instance, which reports to the
		// webserviceHandler field rather than to the parameter passed here.
		post(url, params, new WebserviceHttpResponseHandler());
	}
	
	/**
	 * The server's address is the preference "server_url", by default the content server's.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		// The base and the endpoint name are joined with no separator, so a stored base must end
		// in a slash for a name such as getChartData to form a path segment.
		return PreferenceUtils.readStringPreference("server_url", "https://server.example/service/sppserver/") + relativeUrl;
	}

	public static void cancelRequests() {
		// Cancels the requests tied to the application context without interrupting running ones,
		// then installs a fresh client for later calls.
		client.cancelRequests(CustomApplication.getAppContext(), false);
		client = null;
		client = new AsyncHttpClient();
	}

	/**
	 * The study data string is sent unchanged under studyInfo and the reply is parsed into
	 * StudyResultResponse.
	 */
	public void sendStudyData(String data) {
		resultDataClass = StudyResultResponse.class;
		RequestParams params = new RequestParams();
		params.put(SendStudyDataParams.STUDY_DATA, data);
		callWebservice(SEND_STUDY_DATA, params, webserviceHandler);
	}
	
	public void getBarChartData(String appCode, String clientCode,
			String screenType, String chartType) {
		resultDataClass = BarChart.class;
		RequestParams params = new RequestParams();
		params.put(GetChartDataParams.APPICATION_CODE, appCode);
		params.put(GetChartDataParams.CLIENT_CODE, clientCode);
		params.put(GetChartDataParams.SCREEN_CODE, screenType);
		params.put(GetChartDataParams.CHART_TYPE, chartType);
		// The client version is always sent as the fixed text "3".
		params.put(GetChartDataParams.VERSION_CLIENT, "3");
		callWebservice(GET_CHART_DATA, params, webserviceHandler);
	}

	public void getContentList(Licenses licenses) {
		resultDataClass = ContentFCSResult.class;
		RequestParams params = new RequestParams();
		// Here the licenses go as plain toString text, while the other license-carrying requests
		// send them Base64-encoded.
		params.put(GetIncorrectContentParams.LICENSES, licenses.toString());
		callWebservice(GET_CONTENT_LIST, params, webserviceHandler);
	}
	
	public void getIncorrectContentList(Licenses licenses, String contentId) {
		resultDataClass = ContentFCSResult.class;
		RequestParams params = new RequestParams();
		// Encodes the bytes of licenses.toString() in the platform default charset.
		params.put(GetIncorrectContentParams.LICENSES, Base64.encode(licenses.toString().getBytes()));
		params.put(GetIncorrectContentParams.CONTENT_ID, contentId);
		callWebservice(GET_INCORRECT_CONTENT_LIST, params, webserviceHandler);
	}

	public void activeLicense(String activeLicense) {
		resultDataClass = ClientIdentifierNoResponse.class;
		RequestParams params = new RequestParams();
		params.put(ActiveLicenseParams.LICENSE_CODE, activeLicense);
		// The client identifier field is sent as an empty string.
		params.put(ActiveLicenseParams.CLIENT_INDENTIFIER_NO, "");
		callWebservice(ACTIVE_LINCENSE, params, webserviceHandler);
	}

	public void checkLicenses(Licenses licenses) {
		// The reply is parsed as an array of License.
		resultDataClass = License[].class;
		RequestParams params = new RequestParams();
		//Add Base64 for request's params
		params.put(CheckLicenseListParams.LICENSES, Base64.encode(licenses.toString().getBytes()));
		callWebservice(CHECK_LICENSES, params, webserviceHandler);
	}

	public void registerDevice(String registrarionId) {
		// A null id sends nothing and leaves the handler uncalled; resultDataClass keeps whatever
		// the previous request set.
		if (registrarionId != null) {
			RequestParams params = new RequestParams();
			params.put(RegisterDeviceForGCM.REGISTRATION_ID, registrarionId);
			callWebservice(SEND_DEVICE_TOKEN, params, webserviceHandler);
		}
	}

	public void getPullMessage(String msgId) {
		if (msgId != null) {
			RequestParams params = new RequestParams();
			params.put(GetPullMessageParams.msgId, msgId);
			callWebservice(GET_PULL_MESSAGE, params, webserviceHandler);
		}
	}
	
	public void filterExpireLicenseAndContents(Licenses licenses) {
		// With null licenses nothing is sent and the handler is not called.
		if (licenses != null) {
			RequestParams params = new RequestParams();
			params.put(CheckLicenseListParams.LICENSES, Base64.encode(licenses.toString().getBytes()));
			callWebservice(CHECK_EXPIRED_LICENSES, params, webserviceHandler);
		}
	}

	public void getDescription(String productId, int purchaseStatus) {
		resultDataClass = ContentDescriptionFCS.class;
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		// The purchase status is sent as decimal text, for example 1 becomes "1".
		params.put("purchaseStatus", String.valueOf(purchaseStatus));
		callWebservice(GET_DESCRIPTION, params, webserviceHandler);
	}

	/**
	 * The reply's response is the Base64 of the content's zip, which the handler decodes itself.
	 */
	public void downloadContentFiles(String productId) {
		resultDataClass = null;
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		// The licenses come from stored preferences rather than from a parameter.
		params.put("licenses", Base64.encode(PreferenceUtils.readLicenses().toString().getBytes()));
		callWebservice(DOWNLOAD, params, webserviceHandler);
	}

	private class WebserviceHttpResponseHandler
			extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(String responseString) {
			SPPResponse response = SPPResponse.parseWebserviceData(requestId,
					responseString, resultDataClass);
			if (null != webserviceHandler) {
				webserviceHandler.responseReceived(response);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			createResponseWhenRequestFail();
		}

		/**
		 * Network state is checked when the failure arrives: a timeout while online yields
		 * an_error_occured, being offline yields the network message; both carry status "NG", code
		 * "0" and this requestId.
		 */
		public void createResponseWhenRequestFail() {

			SPPResponse response;
			if (ApplicationUtils.isNetworkAvailable()) {
				response = new SPPResponse("NG", "0",
						StringUtils.getString(R.string.an_error_occured), "",
						requestId);
			} else {
				response = new SPPResponse("NG", "0",
						StringUtils
								.getString(R.string.network_unavaiable_message),
						"", requestId);
			}
			if (null != webserviceHandler) {
				webserviceHandler.responseReceived(response);
			}
		}
	}
}
