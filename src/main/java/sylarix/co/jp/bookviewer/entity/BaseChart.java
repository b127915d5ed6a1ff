/*
 * Abstract base for chart responses parsed by Gson, holding the x axis values, the chart values
 * and a result code; subclasses read the protected lists directly, and the getters return those
 * same lists typed as List<Long>.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseChart {
	@SerializedName("data_x")
	protected ChartDataArray xData;
	@SerializedName("data_chart")
	protected ChartDataArray chartData;
	@SerializedName("result_code")
	protected String resultCode;

	public BaseChart() {
		super();
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public List<Long> getChartData() {
		return chartData;
	}

	public void setChartData(ChartDataArray inChartData) {
		chartData = inChartData;
	}

	public List<Long> getxData() {
		return xData;
	}

	public void setxData(ChartDataArray inxData) {
		xData = inxData;
	}
}
