package sylarix.co.jp.bookviewer.util;

/**
 * Level thresholds that NumberUtils.getLevel compares a value against, ascending.
 */
public class AppKeys {

	/** Learning time as a percentage of the bar chart's maximum. */
	public static final String[] kBarCompare = { "0", "25", "50", "75", "100" };

	/** Minutes studied over the last day. */
	public static final String[] kDailyCompare = { "0", "15", "30", "60", "120" };

	/** Minutes studied over the last 7 days. */
	public static final String[] kWeeklyCompare = { "0", "60", "180", "420", "840" };

	/** Minutes studied over the last 30 days. */
	public static final String[] kMonthlyCompare = { "0", "300", "900", "1800", "3600" };
}
