package wash.rocket.xor.draveren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared by the lists and the server calls.
 */
public class Util {

	/**
	 * Hours and minutes, e.g. "14:30".
	 */
	public static String dateToHM(Date date) {
		// A new format on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * Day and month, e.g. "05.06".
	 */
	public static String dateToddMM(Date date) {
		return new SimpleDateFormat("dd.MM", Locale.getDefault()).format(date);
	}

	/**
	 * The server's time format with the device's zone, e.g. "2024-06-05T14:30:00+0300".
	 */
	public static String dateToZZ(Date date) {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US).format(date);
	}

	/**
	 * Reads the wall-clock time of a server time, ignoring any zone after it; null when the text
	 * does not start with a date and time.
	 */
	public static Date getDatenoUTC(String date) {
		try {
			// Parsed in the device's zone, so the wall-clock digits come back as written.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
