/*
 * Models a web service reply whose result, code, message and response string fields Gson fills
 * from JSON keys of the same names. parseWebserviceData is the entry point. It parses the JSON and
 * stamps the caller's request id. On an OK result it decodes the Base64 response into an object of
 * the requested class and stores it in responseObject. Any failure becomes an NG response carrying
 * a localized error message, so callers always get an object back and check isSuccess.
 */
package sylarix.co.jp.bookviewer.entity;

import sylarix.co.jp.bookviewer.util.Base64;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.pressurevessels.R;

public class SPPResponse {

    public class SPPResponseResult {
        public static final String OK = "OK";
        public static final String NOT_GOOD = "NG";
    }

    @SerializedName("result")
    private String result = null;

    @SerializedName("code")
    private String code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("response")
    private String response = null;

    // result object
    private Object responseObject = null;

    /**
     * -1 means no request id was given; the four-argument and result-data constructors leave it at
     * -1.
     */
    private int requestId = -1;

    public SPPResponse(String result, String code, String message, String response) {
        super();
        this.result = result;
        this.code = code;
        this.message = message;
        this.response = response;
    }

    public SPPResponse(String result, String code, String message, String response, int requestId) {
        super();
        this.result = result;
        this.code = code;
        this.message = message;
        this.response = response;
        this.requestId = requestId;
    }
    public SPPResponse(String result, String code, String message, String response, Object resultData) {
        super();
        this.result = result;
        this.code = code;
        this.message = message;
        this.response = response;
        this.responseObject = resultData;
    }

    /**
     * Only an exact "OK" counts as success; a null result gives false instead of throwing.
     */
    public boolean isSuccess() {
        return result == null ? false : result.equals(SPPResponseResult.OK);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object resultData) {
        this.responseObject = resultData;
    }

    /**
     * Alias of getResponseObject; both pairs of accessors read and write the same field.
     */
    public Object getResultObject() {
        return responseObject;
    }

    public void setResultObject(Object resultObject) {
        this.responseObject = resultObject;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public static SPPResponse parseWebserviceData(int requestId, String data,
                                                  Class<?> resultDataClass) {
        SPPResponse res = null;
        try {
            // Parse json
            Gson gson = new Gson();
            // Gson returns null for empty input, which makes the next line throw and sends control
            // to the NG branch.
            res = gson.fromJson(data, SPPResponse.class);
            res.requestId = requestId;
            if (resultDataClass != null) {
                // A JSON reply without a result field leaves it null, so this call throws and also
                // ends in the NG branch. Non-OK replies keep responseObject null.
                if (res.result.equals(SPPResponseResult.OK)) {
                    // The response payload is Base64-encoded json
                    String strResult =
                            new String(Base64.decode(res.response));
                    Object resData = gson.fromJson(strResult, resultDataClass);
                    res.responseObject = resData;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String messsage = StringUtils.getString(R.string.an_json_error_occured);
            // Replaces any partly parsed reply with code "0" and an empty response, keeping the
            // caller's request id.
            res = new SPPResponse(SPPResponseResult.NOT_GOOD, "0", messsage, "", requestId);
        }
        return res;
    }
}
