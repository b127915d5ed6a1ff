/*
 * Carries the same three JSON fields and constructor defaults as StudyInfo, plus license fields
 * and quiz totals, all mapped by Gson. License code and client identifier have both setters and
 * getters, so they can be filled in before sending. The quiz totals and achievement have getters
 * only, so within this class they get values solely from Gson reading a response.
 */
package sylarix.co.jp.bookviewer.entity;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import sylarix.co.jp.bookviewer.util.ApplicationUtils;

import java.util.ArrayList;

public class StudyInfoLicensed {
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

	public void setLearningTimes(ArrayList<LearningLogResponse> learningTimes) {
		this.learningTimes = learningTimes;
	}

	@SerializedName("client_code")
	private String clientCode = null;
	
	@SerializedName("learning_times")
	private ArrayList<LearningLogResponse> learningTimes;
	
	/**
	 * These keys are camelCase while the first three are snake_case; each must match the JSON key
	 * exactly, or Gson leaves the field null.
	 */
	@SerializedName("licenseCode")
	private String licenseCode = null;
	@SerializedName("clientIdentifierNo")
	private String clientIdentifierNo = null;
	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	public void setClientIdentifierNo(String clientIdentifierNo) {
		this.clientIdentifierNo = clientIdentifierNo;
	}

	public String getLicenseCode() {
		return this.licenseCode;
	}
	public String getClientIdentifierNo() {
		return this.clientIdentifierNo;
	}

	public StudyInfoLicensed(Context context) {
		this.applicationCode = "11111";
		this.clientCode = ApplicationUtils.readAppPreference(context, "client_code", "");
		this.learningTimes = new ArrayList<LearningLogResponse>();
	}

	@SerializedName("categoryInfos")
	private ArrayList<CategoryInfo> categoryInfos;

	/*Số lượng câu hỏi.*/
	@SerializedName("allQuizCount")
	private String allQuizCount = null;
	/*Số lượng thử.*/
	@SerializedName("allTryCount")
	private String allTryCount = null;
	/*Số lượng sai.*/
	@SerializedName("allMissCount")
	private String allMissCount = null;
	/*Mức độ hoàn thành.*/
	@SerializedName("achievement")
	private String achievement = null;

	/**
	 * The totals stay as the strings received: callers must parse them to numbers and handle null
	 * when the response lacked the key.
	 */
	public String getAllQuizCount() {
		return this.allQuizCount;
	}
	public String getAllTryCount() {
		return this.allTryCount;
	}
	public String getAllMissCount() {
		return this.allMissCount;
	}
	public String getAchievement() {
		return this.achievement;
	}


}
