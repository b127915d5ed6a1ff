/*
 * Carries one learning period for Gson to write under the keys start_time, end_time, date and
 * duration. All four values are strings, set once in the constructor, and nothing reads them back.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One learning period as the study upload sends it, with the learning_logs columns as keys.
 */
public class LearningLogResponse {

	@SerializedName("start_time")
	private String timeStart;
	@SerializedName("end_time")
	private String timeEnd;
	@SerializedName("date")
	private String date;
	@SerializedName("duration")
	private String duration;

	public LearningLogResponse(String timeStart, String timeEnd, String date, String duration) {
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
		this.date = date;
		this.duration = duration;
	}
}
