/*
 * Shows the user's learning time as a line chart in three WebViews: the chart itself, an info
 * panel and a fixed y-axis column, with daily, weekly and monthly buttons to switch between them.
 * A button press blanks the pages, lights the chosen button, shows a progress dialog and starts a
 * background thread. That thread builds a LineChart from LearningLogDao, writes JavaScript data
 * files through GraphDataFileUtils, then on the UI thread sizes the y column and scroller view and
 * reloads the pages, which read those files. The currentMode field is shared by the click handler,
 * loadViewData and refreshWebPage. Each of the three chart builders keeps its data, x-axis and
 * tooltip lists the same length, with one entry per period.
 */
package sylarix.co.jp.bookviewer.fragmentview;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import lorrabex.co.wisdom.android.utils.GraphDataFileUtils;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.dao.BaseDao;
import sylarix.co.jp.bookviewer.dao.LearningLogDao;
import sylarix.co.jp.bookviewer.entity.ChartDataArray;
import sylarix.co.jp.bookviewer.entity.LineChart;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FontUtils;
import sylarix.co.jp.bookviewer.util.NumberUtils;
import sylarix.co.jp.pressurevessels.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class TransitionFragment extends BaseFragment {
	public static final String KEY_CONTENT = "BaseFragment:TransitionFragment";
    public static final int GET_CHART_DATA_CODE = 0;

 	private WebView webView = null;
 	private WebView infoWebView = null;
 	/**
 	 * Draws the y-axis column from line_monthly_y_colum_data.js in every mode; it is hidden while
 	 * a load runs and shown once the new file is written.
 	 */
 	private WebView yColum = null;
 	private LearningLogDao learningLogDao;
 	private Button dailyBtn;
 	private Button weeklyBtn;
 	private Button monthlyBtn;


 	public enum TransitionMode {DAILY, WEEKLY, MONTHLY}
 	/**
 	 * Written by onActivityCreated and the click handler, read on the UI thread by loadViewData
 	 * and refreshWebPage.
 	 */
 	private TransitionMode currentMode;
 	/**
 	 * Given the same pixel width as yColum after every load.
 	 */
 	private View dumView;
 	/**
 	 * Non-null only while a dialog is showing; showProgressDialog and dismissProgressDialog use
 	 * null to mean none is open, so at most one is created at a time.
 	 */
 	private ProgressDialog progressDialog;

 	public static BaseFragment newInstance() {
 		return new TransitionFragment();
 	}

 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 			Bundle savedInstanceState) {
 		// Inflated without a parent; the FrameLayout becomes the fragment's root view.
 		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragment_transition, null);
 		webView = (WebView) layout.findViewById(R.id.webView);
 		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

 		//dummy view for horizontal scroller
 		dumView = layout.findViewById(R.id.dumView);

 		infoWebView = (WebView) layout.findViewById(R.id.infoWebView);
 		// Returning true consumes every long press, so the WebView's own long-press handling never
 		// runs on the info panel.
 		infoWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
 		
 		yColum = (WebView) layout.findViewById(R.id.yColum);

 		dailyBtn = (Button) layout.findViewById(R.id.dailyBtn);
 		dailyBtn.setOnClickListener(onClickListener);

 		weeklyBtn = (Button) layout.findViewById(R.id.weeklyBtn);
 		weeklyBtn.setOnClickListener(onClickListener);

 		monthlyBtn = (Button) layout.findViewById(R.id.monthlyBtn);
 		monthlyBtn.setOnClickListener(onClickListener);

 		WebSettings webSettings = webView.getSettings();
 		webSettings.setJavaScriptEnabled(true);
 		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
 		
 		webSettings = infoWebView.getSettings();
 		webSettings.setJavaScriptEnabled(true);
 		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
 		
 		webSettings = yColum.getSettings();
 		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
 		webSettings.setJavaScriptEnabled(true);
 		// Stays hidden until loadViewData has written its data and sized it.
 		yColum.setVisibility(View.INVISIBLE);		
 		// Consuming every touch keeps the axis column from being scrolled or clicked on its own.
 		yColum.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

 		// Default mode; onActivityCreated sets it again before the first load.
 		currentMode = TransitionMode.DAILY;
 		// Built with the application context; onDestroyView releases the activity's database
 		// through BaseDao.
 		learningLogDao = new LearningLogDao(CustomApplication.getAppContext());
 		
		webView.clearCache(true);
 		// Transparent backgrounds let the layout behind the three pages show through.
 		webView.setBackgroundColor(Color.TRANSPARENT);
 		infoWebView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 		infoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 		yColum.setBackgroundColor(Color.TRANSPARENT);
 		
 		TextView tv = (TextView) layout.findViewById(R.id.fragment_title);
 		Typeface face = FontUtils.getTypeface(getActivity().getApplicationContext());

 		if(face != null){
 			tv.setTypeface(face);
 		}

 		return layout;
 	}
 	
 	@Override
 	public void onDestroyView() {
 		// The activity is still attached here, so getActivity() gives the context whose database
 		// is released.
 		BaseDao.releaseContextDatabase(getActivity());
 		// A load still running will not dismiss its dialog once the fragment is detached.
 		dismissProgressDialog();
 		super.onDestroyView();
 	}

 	@Override
 	public void onSaveInstanceState(Bundle outState) {
 		super.onSaveInstanceState(outState);
 	}

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);

 		// The daily pages are loaded at once, then loadViewData rewrites their data files and
 		// loads them again through refreshWebPage.
 		webView.loadUrl(getString(R.string.line_chart_url__daily));
 		infoWebView.loadUrl(getString(R.string.line_info_url__daily));
 		currentMode = TransitionMode.DAILY;
 		this.loadViewData();
 	}

 	/**
 	 * Any view other than the daily or weekly button selects MONTHLY. All buttons are set to their
 	 * off images and the pages blanked before loadViewData lights the chosen button and rebuilds
 	 * the data.
 	 */
 	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
 			resetAllButton();
 			unloadData();

 			if (v == dailyBtn) {
 				currentMode = TransitionMode.DAILY;
 			}
 			else if(v == weeklyBtn) {
 				currentMode = TransitionMode.WEEKLY;
 			}
 			else {
 				currentMode = TransitionMode.MONTHLY;
 			}
 			refreshBtnClicked(v);
 		}
 	};
 	
 	/**
 	 * ボダンを戻す
 	 */
 	private void resetAllButton() {
 		dailyBtn.setBackgroundResource(R.drawable.btn_daily_off);
 		weeklyBtn.setBackgroundResource(R.drawable.btn_weekly_off);
 		monthlyBtn.setBackgroundResource(R.drawable.btn_monthly_off);
 	}

 	/**
 	 * The view is ignored, which is why loadData can pass null; the reload always uses
 	 * currentMode.
 	 */
 	public void refreshBtnClicked(View v) {
 		this.loadViewData();
 	}

 	/**
 	 * グラフデータをロードする
 	 */
 	private void loadViewData() {
 		//yColumを見せないようにする
 		GraphDataFileUtils.writeData(CustomApplication.getAppContext(), "[]", "line_monthly_y_colum_data.js");
 		// With the empty array written just above, no old axis is drawn while the new data is
 		// built.
 		yColum.setVisibility(View.INVISIBLE);

 		// Dismissed on the UI thread once the files are written, or by onDestroyView if the view
 		// goes first.
 		showProgressDialog();

 		// On a click, resetAllButton has already set all three buttons off, so only the current
 		// mode's button shows as on.
 		switch (currentMode) {
 		case DAILY:
 			dailyBtn.setBackgroundResource(R.drawable.btn_daily_on);
 			break;
 		case WEEKLY:
 			weeklyBtn.setBackgroundResource(R.drawable.btn_weekly_on);
 			break;
 		case MONTHLY:
 			monthlyBtn.setBackgroundResource(R.drawable.btn_monthly_on);
 			break;
 		default:
 			break;
 		}

 		// Chart data is built from the database off the UI thread, so views are touched only
 		// inside runOnUiThread below. The mode is taken when the thread starts, so a later button
 		// press does not change this load's data or width.
 		final TransitionMode mode = currentMode;
 		new Thread(new Runnable() {

 				@Override
 				public void run() {
 						String fileName;
 		 				LineChart lineChart;

 		 				// Read once and used for both the y-column file and the chart file.
 		 				String dataTemplate = GraphDataFileUtils.readDataTemplate(CustomApplication.getAppContext(),
 		 					"data_line_chart_template.js");

 		 				// Each mode writes its chart data to its own file, while the y-column data
 		 				// always goes to one shared file.
 		 				switch (mode) {
 		 				case DAILY:
 		 					fileName = "line_daily_data.js";
 		 					lineChart = getLearningLogDaily();
 		 					break;
 		 				case WEEKLY:
 		 					fileName = "line_weekly_data.js";
 		 					lineChart = getLearningLogWeekly();
 		 					break;
 		 				case MONTHLY:
 		 					fileName = "line_monthly_data.js";
 		 					lineChart = getLearningLogMonthly();
 		 					break;
 		 				default:
 		 					fileName = "line_daily_data.js";
 		 					lineChart = getLearningLogDaily();
 		 					break;
 		 				}

 		 				{
 		 					//yColum表示準備
 		 					String dataStr = lineChart.makeDataYColumJsContent(dataTemplate);
 		 					// Written before the chart file, so both files are complete before the
 		 					// UI update below reloads the pages.
 		 					GraphDataFileUtils.writeData(CustomApplication.getAppContext(), dataStr,
 		 							"line_monthly_y_colum_data.js");
 		 				}

 		 				{
 		 					final LineChart fLineChart = lineChart;
 		 					String dataStr = lineChart.makeDataJsContent(dataTemplate);
 		 					GraphDataFileUtils.writeData(CustomApplication.getAppContext(), dataStr, fileName);

 		 					// If the fragment has been detached by now, the files are still
 		 					// written but no view is touched.
 		 					if(getActivity() != null) {
 		 						getActivity().runOnUiThread(new Runnable() {

 		 							@Override
 		 							public void run() {
 		 								//yColumの準備
 		 								int width = fLineChart.getWidth(mode)+1;
 		 								// The cast truncates: a chart width of 300 gives 301,
 		 								// which at a density of 1.5 becomes 451.5 and then 451.
 		 								width = (int)(width * ApplicationUtils.getDensity());
 		 								{
 		 									// yColum and dumView get the same width, so the
 		 									// scroller's extent matches the chart.
 		 									ViewGroup.LayoutParams layoutParams = yColum.getLayoutParams();
 		 									layoutParams.width = width;
 		 									yColum.setLayoutParams(layoutParams);
 		 								}
 		 								{
 		 									ViewGroup.LayoutParams layoutParams = dumView.getLayoutParams();
 		 									layoutParams.width = width;
 		 									dumView.setLayoutParams(layoutParams);

 		 								}
 		 								// The dialog is closed before the pages reload and read
 		 								// the new files.
 		 								dismissProgressDialog();
 		 								refreshWebPage();

 		 								//yColumの表示
 		 								yColum.setVisibility(View.VISIBLE);

 		 							}
 		 						});
 		 					}
 		 				}
 				}
 		}).start();
 	}
 	
 	private void showProgressDialog() {
 		// Does nothing if a dialog is already open or the fragment has no activity.
 		if (progressDialog == null && getActivity() != null) {
 			progressDialog = DialogUtils
 					.createProgressDialog(getActivity(), R.string.loading_message);
 			progressDialog.show();
 		}
 	}
 	
 	private void dismissProgressDialog() {
 		// Calling it again does nothing once the field has been cleared.
 		if(progressDialog != null) {
 			progressDialog.dismiss();
 			progressDialog = null;					
 		}
 	}

 	@Override
 	public void loadData() {
 		super.loadData();
 		// Reloads the current mode without calling resetAllButton or unloadData.
 		refreshBtnClicked(null);
 	}

 	/**
 	 * グラフデータをアンロードする
 	 */
 	@Override
 	public void unloadData() {
 		// Blanks all three pages so the old chart is not shown while new data is built.
 		webView.loadUrl("about:blank");
 		infoWebView.loadUrl("about:blank");
 		yColum.loadUrl("about:blank");
 		
 		webView.invalidate();
 		infoWebView.invalidate();
 		yColum.invalidate();
 	}

 	/**
 	 * 日別学習ログを取得
 	 * @return 日別学習ログ
 	 */
 	public LineChart getLearningLogDaily() {
 		// Makes one point per calendar day from the app start date up to today. The DAO map is
 		// keyed by "yyyy-MM-dd", and a day with no entry gets 0.
 		LineChart lineChart = new LineChart();

 		Map<String,Long> learningLogs = learningLogDao.getLearningLogDaily();

 		Date appStartDate = getAppStartDate();

 		lineChart.setLineChartType(LineChart.ChartType.DAILY);

 		ChartDataArray chartData = new ChartDataArray();
 		ChartDataArray xData = new ChartDataArray();
 		ArrayList<String> toolTips = new ArrayList<String>();

 		getHeaderData(lineChart);

 		Date currentDate = new Date();
 		while(DateUtils.compareDate(currentDate, appStartDate) >= 0) {
 			String strAppStartDate = DateUtils.formatDate(appStartDate, "yyyy-MM-dd");
 			// The x value is the day of the month, such as 15 for the fifteenth.
 			xData.add(Long.valueOf(appStartDate.getDate()));

 			if(learningLogs.containsKey(strAppStartDate)) {
 				Long duration = learningLogs.get(strAppStartDate);
 				// The duration is divided by DateUtils.MINUTE_SECOND and rounded up, so a quotient
 				// of 1.5 is plotted as 2.
 				BigDecimal durationBD = NumberUtils.divide(duration, DateUtils.MINUTE_SECOND, 10);
 				duration = (long)Math.ceil(durationBD.floatValue());
 				chartData.add(duration);
 			}
 			else {
 				chartData.add(Long.valueOf(0L));
 			}

 			String toolTip = DateUtils.formatDate(appStartDate, "yyyy/MM/dd");
 			toolTips.add(toolTip);
 			appStartDate = DateUtils.addDate(appStartDate, "DAY", 1);
 		}

 		// Pads to at least 6 points with zero-valued following days, so an app started today still
 		// draws a line.
 		while(chartData.size() < 6) {
 			xData.add(Long.valueOf(appStartDate.getDate()));
 			chartData.add(Long.valueOf(0L));
 			String toolTip = DateUtils.formatDate(appStartDate, "yyyy/MM/dd");
 			toolTips.add(toolTip);
 			appStartDate = DateUtils.addDate(appStartDate, "DAY", 1);
 		}

 		// Drops the oldest days first until the count is within MAX_DAILY_CHART_DATA_ARRAY,
 		// keeping all three lists in step.
 		while(chartData.size() > Consts.MAX_DAILY_CHART_DATA_ARRAY) {
 			chartData.remove(0);
 			xData.remove(0);
 			toolTips.remove(0);
 		}
 		lineChart.setChartData(chartData);
 		lineChart.setToolTips(toolTips);
 		lineChart.setxData(xData);

 		return lineChart;
 	}

 	/**
 	 * 週別学習ログを取得
 	 * @return 週別学習ログ
 	 */
 	public LineChart getLearningLogWeekly() {
 		// Makes one point per week, starting from the Sunday found from the app start date and
 		// ending at the one found from today. The DAO map is keyed by week index from 0, counted
 		// in step with index.
 		LineChart lineChart = new LineChart();

 		ArrayList<Integer> averageWeeks = new ArrayList<Integer>();
 		Date currentDate = new Date();
 		Date startDate = getAppStartDate();
 		Date startDateSunday = DateUtils.findSundayFollowDate(startDate);
 		Map<Integer,Long> learningLogs = learningLogDao.getLearningLogWeekly(CustomApplication.getAppContext());
 		Date appStartDate = getAppStartDate();
 		Date sunday =  DateUtils.findSundayFollowDate(appStartDate);

 		// 週別グラフを設定する
 		lineChart.setLineChartType(LineChart.ChartType.WEEKLY);

 		ChartDataArray chartData = new ChartDataArray();
 		ChartDataArray xData = new ChartDataArray();
 		ArrayList<String> toolTips = new ArrayList<String>();
 		int index = 0;
 		// 現在の週の初日（日曜日）を設定する
 		Date sundayNow = DateUtils.findSundayFollowDate(new Date());

 		getHeaderData(lineChart);
 		while(DateUtils.compareDate(sundayNow, sunday) >= 0) {
 			xData.add(Long.valueOf(sunday.getDate()));

 			Long duration = 0L;
 			if(learningLogs.containsKey(index)) {
 				duration = learningLogs.get(index);
 				BigDecimal durationBD = NumberUtils.divide(duration, DateUtils.MINUTE_SECOND, 10);
 				BigDecimal averageWeek = NumberUtils.divide(durationBD, "7", 10);
 				// The chart value is the week's duration over DateUtils.MINUTE_SECOND, then over
 				// 7, rounded up.
 				duration = (long)Math.ceil(averageWeek.floatValue());
 			}

 			// Counts the week's days that fall inside the usage period, with getDay() giving 0 for
 			// Sunday. If start and today share a week, a Tuesday start (2) and a Thursday today
 			// (4) give 3. In the current week a Wednesday (3) gives 4. In a first week starting on
 			// a Tuesday, 7 minus 2 gives 5.
 			int weekDay = 7;
 			if (DateUtils.compareDate(startDateSunday, sundayNow) == 0) {
 				weekDay = currentDate.getDay() - startDate.getDay() + 1;
 			} else if (DateUtils.compareDate(sundayNow, sunday) == 0) {
 				weekDay = currentDate.getDay() + 1;
 			}
 			// first week: count only the days from the start date
 			else if (sunday.compareTo(startDate) <= 0) {
 				weekDay = 7 - startDate.getDay();
 			}

 			// The per-day average divides the weekly value by weekDay to scale 0, giving a whole
 			// number.
 			averageWeeks.add(NumberUtils.divide(duration, new BigDecimal(weekDay), 0).intValue());

 			chartData.add(duration);
 			Date saturday = DateUtils.findSaturdayFollowDate(sunday);

 			String toolTip = "&nbsp;&nbsp;" + DateUtils.formatDate(sunday, "yyyy/MM/dd") + "～<br/>&nbsp;&nbsp;"
 					+ DateUtils.formatDate(saturday, "yyyy/MM/dd");
 			toolTips.add(toolTip);
 			sunday = DateUtils.getNextWeek(sunday);
 			index++;
 		}

 		// Pads to at least 11 weeks with zero values and averages, so averageWeeks stays the same
 		// length as chartData.
 		while(chartData.size() < 11) {
 			averageWeeks.add(0);
 			xData.add(Long.valueOf(sunday.getDate()));
 			chartData.add(Long.valueOf(0L));

 			Date saturday = DateUtils.findSaturdayFollowDate(sunday);

 			String toolTip = "&nbsp;&nbsp;" + DateUtils.formatDate(sunday, "yyyy/MM/dd") + "～<br/>&nbsp;&nbsp;"
 					+ DateUtils.formatDate(saturday, "yyyy/MM/dd");
 			toolTips.add(toolTip);
 			sunday = DateUtils.getNextWeek(sunday);
 		}

 		// Trims the oldest weeks from all four lists until within MAX_WEEKLY_CHART_DATA_ARRAY.
 		while(chartData.size() > Consts.MAX_WEEKLY_CHART_DATA_ARRAY) {
 			averageWeeks.remove(0);

 			chartData.remove(0);
 			xData.remove(0);
 			toolTips.remove(0);
 		}

 		// Only the weekly chart sets averageWeeks.
 		lineChart.setAverageWeeks(averageWeeks);

 		lineChart.setChartData(chartData);
 		lineChart.setToolTips(toolTips);
 		lineChart.setxData(xData);

 		return lineChart;
 	}

 	/**
 	 * 月別学習ログを取得
 	 * @return 月別学習ログ
 	 */
 	public LineChart getLearningLogMonthly() {
 		// Makes one point per month from the start month up to the current month. The DAO map is
 		// keyed by "yyyy-MM", and each value is the month's minutes spread over its days of use,
 		// rounded up.
 		LineChart lineChart = new LineChart();

 		Map<String,Long> learningLogs = learningLogDao.getLearningLogMonthly();

 		Date appStartDate = getAppStartDate();

 		lineChart.setLineChartType(LineChart.ChartType.MONTHLY);

 		ChartDataArray chartData = new ChartDataArray();

 		ChartDataArray xData = new ChartDataArray();

 		ArrayList<String> toolTips = new ArrayList<String>();

 		getHeaderData(lineChart);

 		String yearMonth = DateUtils.formatDate(appStartDate, "yyyy-MM");
 		String yearMonthNow = DateUtils.formatDate(new Date(), "yyyy-MM");

 		Date currentDate = new Date();
 		Date startDate = getAppStartDate();
 		// Fixed-width "yyyy-MM" strings sort like dates, so comparing the strings compares the
 		// months.
 		while(yearMonthNow.compareTo(yearMonth) >= 0) {
 			// getMonth() counts from 0, so 1 is added to plot January as 1.
 			xData.add(Long.valueOf(appStartDate.getMonth()+1));
 			String toolTip = DateUtils.formatDate(appStartDate, "yyyy/MM");

 			if(learningLogs.containsKey(yearMonth)) {
 				Long duration = learningLogs.get(yearMonth);
 				BigDecimal durationBD = NumberUtils.divide(duration, DateUtils.MINUTE_SECOND, 10);
 				String monthYearToolTip = DateUtils.getMonthYearString(toolTip);
 				int monthDays = DateUtils.getMaxDayOfMonth(monthYearToolTip);

 				Date date = DateUtils.monthYearToolTipToDate(toolTip);
 				// Narrows the month to its days of use. If start and today fall in the same month,
 				// a start on the 10th and today the 25th give 16 days. In the start month alone, a
 				// 30-day month started on the 10th gives 21. In the current month, today's date is
 				// the count. Any other month uses its full length.
 				if (DateUtils.equalsMonthYear(date, startDate) && DateUtils.equalsMonthYear(currentDate, startDate)) {
 					monthDays = currentDate.getDate() - startDate.getDate() + 1;
 				}
 				else if (DateUtils.equalsMonthYear(date, startDate)) {
 					monthDays = monthDays - startDate.getDate() + 1;
 				}
 				else if (DateUtils.equalsMonthYear(date, currentDate)) {
 					monthDays = currentDate.getDate();
 				}

 				duration = (long)Math.ceil(NumberUtils.divide(durationBD, new BigDecimal(monthDays), 10).floatValue());
 				chartData.add(duration);
 			}
 			else {
 				chartData.add(Long.valueOf(0L));
 			}

 			toolTips.add(toolTip);

 			appStartDate = DateUtils.addDate(appStartDate, "MONTH", 1);

 			yearMonth = DateUtils.formatDate(appStartDate, "yyyy-MM");
 		}

 		// Pads to at least 11 months with zero values.
 		while(chartData.size() < 11) {
 			xData.add(Long.valueOf(appStartDate.getMonth()+1));
 			chartData.add(Long.valueOf(0L));
 			String toolTip = DateUtils.formatDate(appStartDate, "yyyy/MM");
 			toolTips.add(toolTip);
 			appStartDate = DateUtils.addDate(appStartDate, "MONTH", 1);
 		}

 		// Trims the oldest months until within MAX_MONTHLY_CHART_DATA_ARRAY.
 		while(chartData.size() > Consts.MAX_MONTHLY_CHART_DATA_ARRAY) {
 			chartData.remove(0);
 			xData.remove(0);
 			toolTips.remove(0);
 		}
 		lineChart.setChartData(chartData);
 		lineChart.setToolTips(toolTips);
 		lineChart.setxData(xData);

 		return lineChart;
 	}

 	/**
 	 * The app start date, or the current time without a stored one.
 	 */
 	private static Date getAppStartDate() {
 		Date appStartDate = DateUtils.getAppStartDate();
 		// Parses the current time in the same pattern it is read with.
 		return appStartDate != null ? appStartDate : DateUtils.getDate(DateUtils.getNowDate(), "yyyy/MM/dd HH:mm:ss");
 	}

 	/**
 	 * ヘダーの情報を取得する
 	 * @param lineChart
 	 */
 	private void getHeaderData(LineChart lineChart){
 		// Fills the header figures shared by all three charts: total hours to 3 decimals, days of
 		// use, and average minutes per day rounded up. For example, 7200 seconds over 4 days is
 		// 120 minutes, or 30 a day.
 		Double studyTimeTotalSecond = learningLogDao.getStudyTimeTotal();

 		Date appStartDate = getAppStartDate();
 		long studyDateAmount = DateUtils.daysBetween(appStartDate, new Date());

 		// daysBetween gives 0 on the first day; using 1 keeps the average's divisor from being
 		// zero.
 		if(studyDateAmount == 0) {
 			studyDateAmount = 1L;
 		}
 		//秒を分に変換
 		BigDecimal studyTimeTotalMinute = NumberUtils.divide(studyTimeTotalSecond, new BigDecimal("60"), 10);
 		//秒を時に変換
 		BigDecimal studyTimeTotalHour = NumberUtils.divide(studyTimeTotalSecond, new BigDecimal("3600"), 3);
 		long studyTimeAverage = (long) Math.ceil(NumberUtils.divide(studyTimeTotalMinute, new BigDecimal(studyDateAmount), 10).floatValue());
 		float studyTimeTotal = studyTimeTotalHour.floatValue();


 		lineChart.setStudyDateAmount(studyDateAmount);
 		lineChart.setStudyTimeAverage(studyTimeAverage);
 		lineChart.setStudyTimeTotal(studyTimeTotal);

 		long duration = 0L;
 		// The level value is the study duration over the last 1, 7 or 30 days for the chart's
 		// type, from the date that many days back up to today.
 		switch (lineChart.getLineChartType()) {
 		case DAILY:
 			String dateNow = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
 			Date dBeforeDate = DateUtils.addDate(new Date(), "DAY", -1);
 			String sBeforeDate = DateUtils.formatDate(dBeforeDate, "yyyy-MM-dd");
 			duration = learningLogDao.getLearningDuration(sBeforeDate, dateNow);
 			break;
 		case WEEKLY:
 			dateNow = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
 			dBeforeDate = DateUtils.addDate(new Date(), "DAY", -7);
 			sBeforeDate = DateUtils.formatDate(dBeforeDate, "yyyy-MM-dd");
 			duration = learningLogDao.getLearningDuration(sBeforeDate, dateNow);
 			break;
 		case MONTHLY:
 			dateNow = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
 			dBeforeDate = DateUtils.addDate(new Date(), "DAY", -30);
 			sBeforeDate = DateUtils.formatDate(dBeforeDate, "yyyy-MM-dd");
 			duration = learningLogDao.getLearningDuration(sBeforeDate, dateNow);
 			break;
 		default:
 			dateNow = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
 			dBeforeDate = DateUtils.addDate(new Date(), "DAY", -1);
 			sBeforeDate = DateUtils.formatDate(dBeforeDate, "yyyy-MM-dd");
 			duration = learningLogDao.getLearningDuration(sBeforeDate, dateNow);
 		}

 		// Divided by 60 to scale 0, so 180 becomes 3.
 		duration = NumberUtils.divide(new BigDecimal(duration), new BigDecimal(60), 0).longValue();

 		lineChart.setLevelValue(duration);
 	}

 	private void refreshWebPage() {
 		// The y column loads the same page in every mode; it reads the shared file written in
 		// loadViewData.
 		yColum.loadUrl(getString(R.string.line_chart_url__monthly_y_colum));

 		// Picks the pages from the currentMode field when this runs on the UI thread.
 		switch (currentMode) {
 		case DAILY:
 			webView.loadUrl(getString(R.string.line_chart_url__daily));
 			infoWebView.loadUrl(getString(R.string.line_info_url__daily));
 			break;
 		case WEEKLY:
 			webView.loadUrl(getString(R.string.line_chart_url__weekly));
 			infoWebView.loadUrl(getString(R.string.line_info_url__weekly));
 			break;
 		case MONTHLY:
 			webView.loadUrl(getString(R.string.line_chart_url__monthly));
 			infoWebView.loadUrl(getString(R.string.line_info_url__monthly));
 			break;
 		default:
 			webView.loadUrl(getString(R.string.line_chart_url__daily));
 			infoWebView.loadUrl(getString(R.string.line_info_url__daily));
 			break;
 		}

 		// Forces the three pages to redraw after their new loads start.
 		webView.invalidate();
 		infoWebView.invalidate();
 		yColum.invalidate();
 	}
}
