/*
 * Static helpers with no shared state: copying a stream, logging a pixel value as dip, parsing a
 * feed's count field, capitalizing the first letter, and formatting millisecond durations and
 * epoch times as text.
 */
package lt.talrevio.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception ends the copy silently, so
	 * the caller cannot tell a partial copy from a full one, and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
	
	/**
	 * Mano fnc paverciam pix i dip
	 * @param c - context
	 * @param val - reiksme px
	 */
	public static void PxToDip(Context c, int val) {
		
		float SCALE = c.getResources().getDisplayMetrics().density;
		
		float valuePix = val;
		// Divides by density and rounds to two decimals, for example 300 px at density 2.0 gives
		// 150.0 dp; the result is only logged, not returned.
		float valueDp = Math.round((valuePix / SCALE) * 100) / 100f;

		Log.e("mano", "PxToDip - " + valuePix + "px = " + valueDp + "dp");
	}
    
    /**
     * A feed's count field: blank text counts as 0, other text is parsed trimmed, and non-numeric
     * text throws NumberFormatException.
     */
    public static int parseCount(String text) {
    	// Trimming first lets " 12 " parse as 12; null text throws from trim.
    	String str = text.trim();
    	return str.length() > 0 ? Integer.parseInt(str) : 0;
    }
    
    public static String UcFirst(String str) {
    	// The string must be non-empty, since substring(0, 1) throws on ""; "abc" becomes "Abc".
    	return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
    
    public static String msToString(long ms) {
    	// Example: 125042 ms gives 125 seconds, 2 minutes, 5 seconds and 42 ms, formatted as
    	// "02:05:042"; minutes are not capped, so an hour shows as 60 minutes.
    	int seconds = (int) (ms / 1000);
        int minutes = seconds / 60;
        seconds     = seconds % 60;
        int miliss = (int) (ms % 1000);


        String Sminutes = minutes + "";
        String Sseconds = seconds + "";
        String Smiliss = miliss + "";
        if(minutes<10) {
        	Sminutes = "0" + minutes;
        }
        if(seconds<10) {
        	Sseconds = "0" + seconds;
        }
        if(miliss<10) {
        	Smiliss = "00" + miliss;
        } else if(miliss<100) {
        	Smiliss = "0" + miliss;
        }

        return Sminutes + ":"+Sseconds + ":" + Smiliss;
    }
    
    public static String dateFromTime(long time, String format)
    {
		Date d = new Date(time);
		// A null format falls back to year-month-day hours:minutes, formatted in the default time
		// zone.
		if(format == null)
			format = "yyyy-MM-dd HH:mm";
		SimpleDateFormat outputFormat = new SimpleDateFormat(format);
		return outputFormat.format(d);
    }
    
}
