/*
 * Holds one health sign's attributes in public fields that MyXMLParse fills from XML and writes
 * back, and turns the stored timestamp into a short display label.
 */
package com.vellanex.Ucare.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthObj {
	public String strTypecode;
	public String strDeviceid;
	public String strUnit;
	public String strName;
	public String strDate;
	public boolean isConfig;
	public String strSigncode;
	public int Type;
	public boolean isVisable;
	public int resureImageid;
	public int indImageId;
	public int status;
	public String memo;
	public double dMax, dMin;
	public String strSigntype;
	public String strValue;
	public static final int STATUS_NO_ANALYSIS = 0;
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_ALARM = 3;
	public static final int STATUS_STALE = 4;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	
	/**
	 * Returns null when strDate is null, empty or fails to parse. Otherwise it returns "昨天 HH:mm"
	 * for yesterday, "今天 HH:mm" for today, and month-day text for any other day.
	 */
	public String getDate() {
		String result = null;
		if (strDate == null || strDate.length() == 0) {
			return result;
		}

		Date today = new Date();

		// Yesterday is the calendar day of the instant exactly 24 hours before now. Days are
		// compared by year, month and day in the default time zone.
		Date yesday = new Date(today.getTime() - 1 * 24 * 60 * 60 * 1000L);
		Date befday = new Date(yesday.getTime() - 1 * 24 * 60 * 60 * 1000L);
		SimpleDateFormat mformatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat mtoformatter = new SimpleDateFormat("MM月dd");
		Date oday = null;
		try {
			// A parse failure is printed and leaves oday null, so the method returns null.
			oday = mformatter.parse(this.strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (oday != null) {
			String odat = this.strDate;
			// Yesterday is tested before today. A date in the future, or more than a day back,
			// falls through to the month-day label.
			if (oday.getYear() == yesday.getYear()
					&& oday.getMonth() == yesday.getMonth()
					&& oday.getDate() == yesday.getDate()) {
				result = "昨天 "
						+ String.format("%02d:%02d", oday.getHours(),
								oday.getMinutes());
			} else if (oday.getYear() == today.getYear()
					&& oday.getMonth() == today.getMonth()
					&& oday.getDate() == today.getDate()) {
				result = "今天 "
						+ String.format("%02d:%02d", oday.getHours(),
								oday.getMinutes());
			} else {
				result = mtoformatter.format(oday);
			}
		}
		return result;
	}
}
