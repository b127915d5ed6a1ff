/*
 * List of Long chart values that renders itself as JavaScript array literals of quoted strings and
 * picks a rounded y axis maximum for the charts.
 */
package sylarix.co.jp.bookviewer.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class ChartDataArray extends ArrayList<Long>{
	private static final long serialVersionUID = 7765033844674785513L;

	public ChartDataArray() {
		super();
	}

	public String toDataString()
	{
    	String[] strArray = new String[this.size()];
    	int i = 0;
    	for(Long d: this) {    		
    		// Every value is quoted, so [3, 12] becomes ['3','12']; an empty list gives [].
    		strArray[i++] = "'" + d + "'";	        		
    	}
        return "[" + TextUtils.join(",", strArray) + "]";
    }

    public String toXDataString()
    {
    	int listSize = this.size();

    	String[] strArray = new String[listSize];
    	for(int i=0;i<listSize;i++) {
    		strArray[i] = "''";
    	}

    	// Only the first and last labels are kept and the rest are blank, e.g. [0,5,10] gives
    	// ['0','','10']; a one-item list stays [''].
    	if(listSize > 1) {
    		strArray[0] = "'" + this.get(0) + "'";
    		strArray[listSize-1] = "'" + this.get(listSize-1) + "'";
        }

    	return "[" + TextUtils.join(",", strArray) + "]";
    }

    // for line chart(use to this chart)
    public String toLineDataString()
    {
    	// A leading '0' precedes the values, e.g. [4,7] gives ['0','4','7'].
    	String[] strArray = new String[this.size()+1];
		strArray[0] = "'0'";
    	int i = 1;
    	for(Long d: this) {    		
    		strArray[i++] = "'" + d + "'";	        		
    	}
        return "[" + TextUtils.join(",", strArray) + "]";
    }
    
    // for line chart(use to this chart)
    public String toMonthLineDataString()
    {
    	String[] strArray = new String[this.size()+1];
		strArray[0] = "'0'";
    	int i = 1;
    	for(Long d: this) {    		
    		strArray[i++] = "'" + d + "'";	        		
    	}
        return "[" + TextUtils.join(",", strArray) + "]";
    }

    public String toXLineDataString()
    {
    	int listSize = this.size();

    	String[] strArray = new String[listSize+1];
    	// A blank first label makes the result one entry longer than the list, e.g. [1,2] gives
    	// ['','1','2'].
    	strArray[0] = "''";
    	for(int i=0;i<listSize;i++) {
    		strArray[i+1] = "'" + String.valueOf(this.get(i)) + "'";
    	}

    	return "[" + TextUtils.join(",", strArray) + "]";
    }

    public void convertToHourArray()
    {
    	for(int i = 0; i < this.size(); i++) {
    		// Integer division truncates, so 150 becomes 2, not 2.5.
    		Long number = this.get(i) / 60;
    		this.set(i, number);
    	}
    }

    public long getMonthMaxY()
    {
		// get(0) requires a non-empty list; the maximum is divided by 60 before rounding, e.g.
		// 1500 becomes 25.
		long max = get(0);
		for (Long d: this) if (d > max) max = d;
		return getMaxY(max / 60);
    }

	public long getMaxY()
	{
	    long max = get(0);
	    for(Long d: this) if (d > max) max = d;
	    return getMaxY(max);
	}

	private long getMaxY(long maxValue)
	{
		long k = 100;
		if( maxValue <= 25 ) { k = 25; }
		else if( maxValue <= 50 ) { k = 50; }
		else if( maxValue <= 100 ) { k = 100; }
		else {
			// Above 100, k grows 500, 1000, 5000, 10000, 50000 as t alternates 2 and 5; e.g. 730
			// stops at 1000, and the tenths loop then lowers it to 800.
			k = 500; int t = 2;
			while( maxValue > k ) {
				k = k * t;
				if(t == 2) { t = 5; } else { t = 2; }
			}
			// smallest tenth of k that still holds maxValue, else k itself
			for(int i = 1 ;i <= 9; i++) {
				if( maxValue <= k * i / 10) {
					k = k * i / 10;
					break;
				}
			}
		}
		return k;
	}

	public boolean isNoData()
	{
		for (Long d: this) {
			if (d != 0) return false;
		}
	    return true;
	}
}
