package sylarix.co.jp.bookviewer.entity;

import android.text.TextUtils;

import sylarix.co.jp.bookviewer.fragmentview.TransitionFragment;
import sylarix.co.jp.bookviewer.util.AppKeys;
import sylarix.co.jp.bookviewer.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LineChart extends BaseChart {

    public enum ChartType {
        DAILY, WEEKLY, MONTHLY
    }

    // Default days of month
    private int dayOfMonth = 30;
    // Study date amount
    private long studyDateAmount;
    // Time average study contents
    private long studyTimeAverage;
    // Total time study contents
    private float studyTimeTotal;
    // Chart type
    private ChartType lineChartType;
    // Tooltip
    private ArrayList<String> toolTips;

    // level value
    private long levelValue;
    // Average weeks
    private ArrayList<Integer> averageWeeks;

    /**
     * Make chart data for the current chart type
     *
     * @param jsData
     * @return
     */
    public String makeDataJsContent(String jsData) {
        String html = jsData;
        String chartData;
        long maxY;
        TransitionFragment.TransitionMode currentMode;

        // Only MONTHLY uses the month series and month maximum. DAILY, WEEKLY and a null type all
        // take the line series and the DAILY width mode.
        if (lineChartType == ChartType.MONTHLY) {
            chartData = String.valueOf(this.chartData.toMonthLineDataString());
            maxY = this.chartData.getMonthMaxY();
            currentMode = TransitionFragment.TransitionMode.MONTHLY;
        } else {
            chartData = String.valueOf(this.chartData.toLineDataString());
            maxY = this.chartData.getMaxY();
            currentMode = TransitionFragment.TransitionMode.DAILY;
        }
        // Study time total
        this.studyTimeTotal = (float) Math.ceil(this.getStudyTimeTotal());

        // Put study date amount
        html = html.replace("@ROW1@", String.valueOf(this.studyDateAmount));

        // Put study time average
        html = html.replace("@ROW2@", String.valueOf(this.studyTimeAverage));

        // Put total time
        html = html.replace("@ROW3@", String.valueOf(this.studyTimeTotal));

        // Put y-axis max
        html = html.replace("@Y_MAX@", String.valueOf(maxY));

        // Put y-axis min and data
        html = html.replace("@Y_MIN@", String.valueOf("0")).replace("@DATA@",
                chartData);

        // Put x-axis content
        html = html.replace("@X@", String.valueOf(this.xData.toXLineDataString()));

        // Tool tip
        String[] array = new String[this.xData.size() + 1];
        // Slot 0 is a blank tooltip, so tooltip i lands at i + 1. The array has one slot per x
        // value plus one, so toolTips must not hold more entries than xData.
        array[0] = "' '";
        for (int i = 0; i < this.toolTips.size(); i++) {
            if (lineChartType == ChartType.DAILY) {
                // Each entry is wrapped in single quotes to form a JS string literal. Tooltip text
                // is inserted as is, so it must not contain a single quote.
                array[i + 1] = "'<center>" + this.toolTips.get(i)
                        + "<br/><font color=\"#119be2\">"
                        + this.chartData.get(i) + "分</font></center>'";
            } else if (lineChartType == ChartType.WEEKLY) {
                // Converts minutes to whole hours, rounding up; for example, 90 minutes gives 1.5,
                // which becomes 2.
                String educationHour = String.valueOf((int) Math.ceil(
                        NumberUtils.divide(this.chartData.get(i),
                                new BigDecimal(60), 10).floatValue()));

                array[i + 1] = "'<div ALIGN=LEFT>" + this.toolTips.get(i)
                        + "<br/><font color=\"#119be2\">"
                        + "&nbsp;&nbsp;平均:"
                        + this.chartData.get(i)
                        + "分<br/>" + "&nbsp;&nbsp;累計:"
                        + educationHour + "時間"
                        + "</font></div>'";
            } else {
                String educationHour = String.valueOf((int) Math.ceil(
                        NumberUtils.divide(this.chartData.get(i),
                                new BigDecimal(60), 10).floatValue()));

                array[i + 1] = "'<center>" + this.toolTips.get(i)
                        + "</center>"
                        + "<div ALIGN=LEFT><font color=\"#119be2\">平均:"
                        + this.chartData.get(i) + "分<br/>"
                        + "累計:"
                        + educationHour + "時間"
                        + "</font></div>'";
            }
        }
        // Produces a JS array literal, for example [' ','<center>…</center>'], which replaces
        // @TOOLTIP@.
        String tooltip = "[" + TextUtils.join(",", array) + "]";
        // Put tooltip
        html = html.replace("@TOOLTIP@", tooltip);

        // Put level Panda
        html = html.replace("@PANDA@", String.valueOf(this.getLevel()));

        // Put left width
        html = html.replace("@LEFT@", String.valueOf(getWidth(currentMode)));
        return html;
    }

    /**
     * Make empty data
     *
     * @param jsData
     * @return
     */
    public String makeDataYColumJsContent(String jsData) {
        // Fills the same placeholders with zeros and empty arrays. The y maximum and left width
        // still follow the real data, so the axis matches the data version. The single data point
        // -10 lies below the y minimum of 0.
        long maxY;
        TransitionFragment.TransitionMode currentMode;

        if (lineChartType == ChartType.MONTHLY) {
            maxY = this.chartData.getMonthMaxY();
            currentMode = TransitionFragment.TransitionMode.MONTHLY;
        } else {
            maxY = this.chartData.getMaxY();
            currentMode = TransitionFragment.TransitionMode.DAILY;
        }

        String html = jsData;

        // Put study date amount
        html = html.replace("@ROW1@", "0");

        // Put study time average
        html = html.replace("@ROW2@", "0");

        // Put total time
        html = html.replace("@ROW3@", "0");

        // Put y-axis max
        html = html.replace("@Y_MAX@", String.valueOf(maxY));

        // Put y-axis min and data
        html = html.replace("@Y_MIN@", String.valueOf("0")).replace("@DATA@",
                "[-10]");

        // Put x-axis content
        html = html.replace("@X@", "[]");

        // Put tooltip
        html = html.replace("@TOOLTIP@", "[]");

        // Put level Panda
        html = html.replace("@PANDA@", "0");

        // Put left width
        html = html.replace("@LEFT@", String.valueOf(getWidth(currentMode)));

        return html;
    }

    /**
     * @return the dayOfMonth
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * @param dayOfMonth the dayOfMonth to set
     */
    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * @return the studyDateAmount
     */
    public long getStudyDateAmount() {
        return studyDateAmount;
    }

    /**
     * @param studyDateAmount the studyDateAmount to set
     */
    public void setStudyDateAmount(long studyDateAmount) {
        this.studyDateAmount = studyDateAmount;
    }

    /**
     * @return the studyTimeAverage
     */
    public long getStudyTimeAverage() {
        return studyTimeAverage;
    }

    /**
     * @param studyTimeAverage the studyTimeAverage to set
     */
    public void setStudyTimeAverage(long studyTimeAverage) {
        this.studyTimeAverage = studyTimeAverage;
    }

    /**
     * @return the studyTimeTotal
     */
    public double getStudyTimeTotal() {
        return studyTimeTotal;
    }

    /**
     * @param studyTimeTotal the studyTimeTotal to set
     */
    public void setStudyTimeTotal(float studyTimeTotal) {
        this.studyTimeTotal = studyTimeTotal;
    }

    /**
     * Get LineChartType
     *
     * @return
     */
    public ChartType getLineChartType() {
        return lineChartType;
    }

    /**
     * Set LineChartType
     *
     * @param lineChartType
     */
    public void setLineChartType(ChartType lineChartType) {
        this.lineChartType = lineChartType;
    }

    /**
     * Get toolTips
     *
     * @return
     */
    public ArrayList<String> getToolTips() {
        return toolTips;
    }

    /**
     * Set toolTips
     *
     * @param toolTips
     */
    public void setToolTips(ArrayList<String> toolTips) {
        this.toolTips = toolTips;
    }

    /**
     * Get level for the current chart type
     *
     * @return
     */
    public int getLevel() {
        // Each chart type compares levelValue against its own threshold key; a null type uses the
        // monthly one.
        int level;
        if (ChartType.DAILY == this.lineChartType) {
            level = NumberUtils.getLevel(AppKeys.kDailyCompare, this.levelValue);
        } else if (ChartType.WEEKLY == this.lineChartType) {
            level = NumberUtils.getLevel(AppKeys.kWeeklyCompare, this.levelValue);
        } else {
            level = NumberUtils.getLevel(AppKeys.kMonthlyCompare, this.levelValue);
        }
        return level;
    }

    /**
     * Get level value
     *
     * @return
     */
    public long getLevelValue() {
        return this.levelValue;
    }

    /**
     * Set level value
     *
     * @param levelValue
     */
    public void setLevelValue(long levelValue) {
        this.levelValue = levelValue;
    }

    /**
     * Set average values of weeks
     *
     * @param averageWeeks
     */
    public void setAverageWeeks(ArrayList<Integer> averageWeeks) {
        this.averageWeeks = averageWeeks;
    }

    /**
     * Get average values of weeks
     *
     * @return
     */
    public ArrayList<Integer> getAverageWeeks() {
        return averageWeeks;
    }

    /**
     * Get width
     * @param currentMode
     * @return
     */
    public int getWidth(TransitionFragment.TransitionMode currentMode){
        // Picks the left margin from the digit count of the y maximum: 0–99 gives 22, 100–999
        // gives 29 and 1000–9999 gives 40. For example, a maximum of 450 gives 29. A negative
        // value or one of 10000 or more keeps the default of 22.
        long maxY;
        int width = 22;
        if (currentMode == TransitionFragment.TransitionMode.MONTHLY) {
            maxY = this.chartData.getMonthMaxY();
        } else {
            maxY = this.chartData.getMaxY();
        }

        // width for 2 digit numbers
        if(maxY >= 0 && maxY <= 99){
            width = 22;

        // width for 3 digit numbers
        } else if(maxY >= 100 && maxY <= 999){
            width = 29;

        // width for 4 digit numbers
        } else if(maxY >= 1000 && maxY <= 9999){
            width = 40;
        }

        return width;
    }
}
