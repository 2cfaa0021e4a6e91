/*
 * Formats and parses dates with SimpleDateFormat patterns and converts minute counts to hours for
 * display. Every current-time helper goes through convertByFormatter with a fixed pattern, and
 * convertStrToStr chains the parser and the formatter.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * Whole hours come back without a decimal; anything else is rounded to one place. "120" gives
     * "2", while "100" gives 100/60=1.666, which times 10 rounds to 17, so "1.7". A non-numeric
     * string makes parseInt throw to the caller.
     */
    public static String converMinuteToHour(String minute){
        int m=Integer.parseInt(minute);
        if(m%60==0){
            return String.valueOf(m/60);
        }else{
            return String.valueOf(Math.round( ( m / 60F ) *10) / 10.0 );
        }
    }

	/**
	 * @param format pattern eg: yyyy-MM-dd HH:mm:ss
	 */
	public static String convertByFormatter(Date date, String format){
		try{
			// A new formatter is built on each call, so no instance is shared between threads.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			return simpleDateFormat.format(date);
		}
		finally{
			
		}
	}
	
	public static Date convertStrToDate(String str, String format){
		Date date = null;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// A parse failure prints its message, and the method returns null.
			date = sdf.parse(str);
		}
		catch(Exception exp){
			System.out.println(exp.getMessage());
		}
		return date;
	}
	
	public static String convertStrToStr(String str, String format){
		String result = "";
		try{
			// If parsing fails, the date is null and formatting it throws; the catch then leaves
			// the result as the empty string.
			Date date = convertStrToDate(str,format);
			result = convertByFormatter(date,format);
		}
		catch(Exception exp){
			System.out.println(exp.getMessage());
		}
		finally{
			
		}
		return result;
	}
	
	/**
	 * @return yyyyMMddHHmmss
	 */
	public static String getDateTime(){
		return convertByFormatter(new Date(), "yyyyMMddHHmmss");
	}
	
	/**
	 * @return yyyyMMddHHmmssSSS
	 */
	public static String getDateTimeHM(){
		return convertByFormatter(new Date(), "yyyyMMddHHmmssSSS");
	}
	
	/**
	 * @return
	 * 1 -- yyyyMMddHHmmss
	 * 2 -- yyyy/MM/dd HH:mm:ss
	 * 3 -- yyyy-MM-dd HH:mm:ss
	 * 4 -- yyyy年MM月dd日 HH:mm:ss
	 * 5 -- yyyy-MM-dd
	 */
	public static String getDateTime(int format){
		String result = "";
		// Codes outside 1 to 5 match no case and return the empty string.
		switch (format) {
			case 1:
				result = convertByFormatter(new Date(),"yyyyMMddHHmmss");
				break;
			case 2:
				result = convertByFormatter(new Date(),"yyyy/MM/dd HH:mm:ss");
				break;
			case 3:
				result = convertByFormatter(new Date(),"yyyy-MM-dd HH:mm:ss");
				break;
			case 4:
				result = convertByFormatter(new Date(),"yyyy年MM月dd日 HH:mm:ss");
				break;
			case 5:
				result = convertByFormatter(new Date(),"yyyy-MM-dd");
				break;
			
		}
		return result;
	}
	
	public static String getDateTimeOfNow(){
		// The formatter and the calendar both use the China locale, while the time zone stays the
		// device default.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Calendar calendar  = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(System.currentTimeMillis());
		return simpledateformat.format(calendar.getTime());
	}
}
