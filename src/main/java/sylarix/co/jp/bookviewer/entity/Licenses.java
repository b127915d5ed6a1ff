/*
 * Keeps a list of License objects and serializes it to a JSON array with Gson in toString. It
 * sends that list to the web service through AsyncHttpRequestUtils, either to check licenses or to
 * filter expired licenses and contents. Both request methods wrap the caller's handler, so each
 * response is stamped with the caller's request id before it is passed on.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.Gson;

import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils;

import java.util.ArrayList;
import java.util.List;

public class Licenses 
{
	
	private List<License> licenses = null;

	public Licenses(){
		licenses = new ArrayList<License>();
	}
	/**
	 * Copies each element into a new list; a null array gives an empty list.
	 */
	public Licenses(License[] licenses){
		this.licenses = new ArrayList<License>();
		if(licenses!=null){
			for(License license: licenses){
				this.licenses.add(license);
			}
		}
	}
	
	public License getLicense(int c){
		return licenses.get(c);
	}
	
	public void addLicense(License l){
		if(licenses!=null){
			licenses.add(l);
		}
	}
	
	public void removeLicense(License l){
		if(licenses!=null){
			licenses.remove(l);
		}
	}
	
	public void clear(){
		if(licenses!=null){
			licenses.clear();
		}
	}
	
	/**
	 * Stores the given list itself, which may be null; add, remove and clear then do nothing, and
	 * countLicenses returns 0.
	 */
	public Licenses(List<License> licenses) {
		super();
		this.licenses = licenses;
	}

	public List<License> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<License> licenses) {
		this.licenses = licenses;
	}
	
	@Override
	public String toString(){

		Gson gson = new Gson();
		// A null list serializes as []; otherwise each License becomes an object with the keys
		// clientIdentifierNo, licenseCode and contentList.
		String licenseStr = "[]";

		if (licenses != null) {
			licenseStr = gson.toJson(licenses);
		}

		return licenseStr;
	}

	public int countLicenses(){
		return (licenses==null)? 0 : licenses.size();
	}

	public void checkLicenses(final AsyncHttpRequestUtils.AppWebserviceHandler webserviceHandler, int reuestId){

		final int checkLicensesRequestId = reuestId;
		
		AsyncHttpRequestUtils.AppWebserviceHandler innearSPPWebserviceHandler = new AsyncHttpRequestUtils.AppWebserviceHandler(){

			@Override
			public void responseReceived(SPPResponse response) {
				// With no caller handler the response is dropped; otherwise its request id is
				// overwritten with the one passed to checkLicenses.
				if(webserviceHandler!=null){
					response.setRequestId(checkLicensesRequestId);
					webserviceHandler.responseReceived(response);
				}
			}
		};

		AsyncHttpRequestUtils httpRequestUtil = new AsyncHttpRequestUtils(innearSPPWebserviceHandler, 0);
		httpRequestUtil.checkLicenses(this);
	}

	public void checkExpireLicenses(final AsyncHttpRequestUtils.AppWebserviceHandler webServiceHandler, int reuestId){

		final int checkExpiredLicensesRequestId = reuestId;

		AsyncHttpRequestUtils.AppWebserviceHandler innearSPPWebserviceHandler = new AsyncHttpRequestUtils.AppWebserviceHandler() {
			@Override
			public void responseReceived(SPPResponse response) {
				if(webServiceHandler != null){
					response.setRequestId(checkExpiredLicensesRequestId);
					webServiceHandler.responseReceived(response);
				}
			}
		};

		AsyncHttpRequestUtils httpRequestUtil = new AsyncHttpRequestUtils(innearSPPWebserviceHandler, 0);
        httpRequestUtil.filterExpireLicenseAndContents(this);
	}

}
