/*
 * Fills an HTML/JS chart template for a bar chart that shows how many users fall in each range. It
 * replaces the @…@ placeholders with this user's time, the average, rank, user count, axis bounds,
 * bar data, x labels, the highlighted bar and per-bar tooltips. Fields come from Gson JSON, and
 * xData and chartData are inherited from BaseChart. makeDataJsContent rounds learningTime in
 * place, and getLevel, which it calls last, reads that rounded value, as does any later getLevel
 * call.
 */
package sylarix.co.jp.bookviewer.entity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.FloatMath;

import com.google.gson.annotations.SerializedName;

import sylarix.co.jp.bookviewer.util.AppKeys;
import sylarix.co.jp.bookviewer.util.NumberUtils;

import java.math.BigDecimal;

@SuppressLint("FloatMath")
public class BarChart extends BaseChart {
    @SerializedName("learning_times")
    private float  learningTime;
    @SerializedName("average_time")
    private float	averageLearning;
    @SerializedName("your_rank")
    private long  	yourRank;
    @SerializedName("user_number")
    private long  	userNumber;
    @SerializedName(("your_position"))
    private long    yourPosition;
    
    public String makeDataJsContent(String template, boolean yesterdayChartFlag)
    {  	
		// round the times up
    	String d = template;
    	// Ceiling is applied to the fields themselves, so 12.3 becomes 13.0 and String.valueOf
    	// later prints "13.0"; a second call sees the already rounded value.
    	learningTime = FloatMath.ceil(learningTime);
		averageLearning = FloatMath.ceil(averageLearning);
    	
        d = d.replace("@ROW1@", String.valueOf(learningTime));
        d = d.replace("@ROW2@", String.valueOf(averageLearning));
        d = d.replace("@ROW3@", String.valueOf(yourRank));
        d = d.replace("@ROW4@", String.valueOf(userNumber));
        
        d = d.replace("@Y_MAX@", String.valueOf(chartData.getMaxY()));
        d = d.replace("@Y_MIN@", String.valueOf("0"));
        d = d.replace("@DATA@", String.valueOf(chartData.toDataString()));
        d = d.replace("@X@", String.valueOf(xData.toXDataString()));
        
        String[] colorArray = new String[chartData.size()];
        for(int i = 0; i < colorArray.length; i++) {
        	// yourPosition is 1-based: position 3 marks index 2 with '1' and every other bar with
        	// '0'; a position of 0 or past the last bar leaves all bars '0'.
        	if(i == yourPosition-1) 
        		colorArray[i] = "'1'";	
        	else 
        		colorArray[i] = "'0'";	
        }
        String colorPositionStr = "[" + TextUtils.join(",", colorArray) + "]";        
        d = d.replace("@COLOR_POSITION@", colorPositionStr);
        
        // set tooltip
        String[] toolTipArray = new String[chartData.size()];
        // The tenth x value sets the tooltip scale, so xData must hold at least ten entries; bar i
        // covers i/10 to (i+1)/10 of it, cast to int, e.g. with maxX 100 bar 3 reads 30～40.
        Long maxX = xData.get(9);
        int i;
        for(i = 0; i < chartData.size(); i++) {
        	if(yesterdayChartFlag) { // 昨日の勉強分
        		toolTipArray[i] = "'<center>"
                          + (int)(i * 0.1 * maxX) + "～" + (int)((i + 1) * 0.1 * maxX)
                          + "分<br/>"
                          + "<font color=\"#eb3748\">" + String.valueOf(chartData.get(i))
                          + "人" + "</font>"
                          + "</center>'";
        	} else {
        		toolTipArray[i] = "'<center>"
                          + (int)(i * 0.1 * maxX) + "～" + (int)((i + 1) * 0.1 * maxX)
                          + "時間<br/>"
                          + "<font color=\"#eb3748\">" + String.valueOf(chartData.get(i))
                          + "人" + "</font>"
                          + "</center>'";	
        	}
        	
        }
        String toolTipStr = "[" + TextUtils.join(",", toolTipArray) + "]"; 
        d = d.replace("@TOOLTIP@", toolTipStr);
        d = d.replace("@PANDA@", String.valueOf(getLevel()));
        
        return d;
    }
    
    /**
     * Returns learningTime as a percentage of the y axis maximum, passed through
     * NumberUtils.getLevel with kBarCompare; e.g. learningTime 12 and max 25 give 1200/25 = 48.
     * Level stays 0 when either helper returns null.
     */
    public int getLevel()
    {
    	int level = 0;
		BigDecimal bigLearningTime = NumberUtils.multiply(
				learningTime, new BigDecimal(100));
		if (bigLearningTime != null) {
			BigDecimal result = NumberUtils.divide(bigLearningTime,
					chartData.getMaxY(), 0);
			if (result != null) {
				int value = result.intValue();
				level = NumberUtils.getLevel(AppKeys.kBarCompare, value);
			}
		}
    	return level;
    }    
    
    public long getYourPosition() {
		return yourPosition;
	}

	public void setYourPosition(long yourPosition) {
		this.yourPosition = yourPosition;
	}
}
