package garveria;

import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date and time in the Solar Hijri (shamsi) calendar, written as the screens write
 * dates: year/month/day with month and day zero-padded, so that dates compare as text, and the
 * time as hour:minute.
 */
public class miladitoshamsi {

	private static final int[] DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151,
			181, 212, 243, 273, 304, 334 };

	/** Converts a Gregorian date to {year, month, day} of the Solar Hijri calendar. */
	static int[] toShamsi(int gy, int gm, int gd) {
		int gy2 = (gm > 2) ? gy + 1 : gy;
		long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100
				+ (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
		long jy = -1595 + 33 * (days / 12053);
		days %= 12053;
		jy += 4 * (days / 1461);
		days %= 1461;
		if (days > 365) {
			jy += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		int jm = (days < 186) ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
		int jd = 1 + (int) ((days < 186) ? days % 31 : (days - 186) % 30);
		return new int[] { (int) jy, jm, jd };
	}

	private static int[] today() {
		Calendar c = Calendar.getInstance();
		return toShamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	public static String getCurrentShamsidate() {
		int[] d = today();
		return shamsidate(d[0], d[1], d[2]);
	}

	/** A Solar Hijri date as the screens store it, month and day zero-padded: 1399/05/03. */
	public static String shamsidate(int year, int month, int day) {
		return String.format(Locale.US, "%d/%02d/%02d", year, month, day);
	}

	public static String getCurrentShamsiTime() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	public static String getCurrentShamsiyer() {
		return String.valueOf(today()[0]);
	}

	public static String getCurrentShamsimon() {
		return String.valueOf(today()[1]);
	}

	public static String getCurrentShamsiday() {
		return String.valueOf(today()[2]);
	}
}
