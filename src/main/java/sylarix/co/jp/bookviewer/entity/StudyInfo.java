/*
 * Holds a study report that Gson writes to or reads from JSON under the keys application_code,
 * client_code and learning_times. The constructor sets a fixed application code and reads
 * client_code from the app preferences, falling back to an empty string. It also starts an empty
 * learning log list, which callers can add to through getLearningTimes or replace with
 * setLearningTimes.
 */
package sylarix.co.jp.bookviewer.entity;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import sylarix.co.jp.bookviewer.util.ApplicationUtils;

import java.util.ArrayList;

public class StudyInfo {
	@SerializedName("application_code")
	private String applicationCode = null;

	public String getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public ArrayList<LearningLogResponse> getLearningTimes() {
		return learningTimes;
	}

	public void setLearningTimes(ArrayList<LearningLogResponse> learningTimes) {
		this.learningTimes = learningTimes;
	}

	@SerializedName("client_code")
	private String clientCode = null;
	
	
	
	@SerializedName("learning_times")
	private ArrayList<LearningLogResponse> learningTimes;


	public StudyInfo(Context context) {
		this.applicationCode = "11111";
		this.clientCode = ApplicationUtils.readAppPreference(context, "client_code", "");
		this.learningTimes = new ArrayList<LearningLogResponse>();
	}



}
