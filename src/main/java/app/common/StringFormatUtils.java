/*
 * Static, stateless helpers that turn text and durations into display strings or answer yes/no
 * questions about strings and URLs.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import org.joda.time.Duration;
import org.joda.time.Period;

public class StringFormatUtils {
	public static String capitalizeWords(final String text) {
		return capitalizeWordsBy(text, ' ');
	}

	/**
	 * null and "" come back as given. Otherwise only the first character after each delimiter run
	 * is title-cased and the rest is left alone, so "hello  wORLD" becomes "Hello  WORLD".
	 */
	public static String capitalizeWordsBy(final String text, final char delimiter) {
		String result;
		if (text != null) {
			result = text;
			if (!text.equals("")) {
				char[] chars = text.toCharArray();
				boolean capitalizeNext = true;

				for (int i = 0; i < chars.length; ++i) {
					char ch = chars[i];
					if (delimiter == ch) {
						capitalizeNext = true;
					} else if (capitalizeNext) {
						chars[i] = Character.toTitleCase(ch);
						capitalizeNext = false;
					}
				}

				result = new String(chars);
			}
		} else {
			result = text;
		}

		return result;
	}

	/**
	 * Takes milliseconds and wraps hours at 24: 90,061,000 ms is 25h 1m 1s and prints "01:01:01".
	 */
	public static String formatPaddedHms(final long millis) {
		long seconds = millis / 1000L % 60L;
		long minutes = millis / 1000L / 60L % 60L;
		long hours = millis / 1000L / 3600L % 24L;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Takes seconds; hours are unpadded and also wrap at 24, so 3,725 prints "1:02:05".
	 */
	public static String formatHms(final long totalSeconds) {
		long seconds = totalSeconds % 60L;
		long minutes = totalSeconds / 60L % 60L;
		long hours = totalSeconds / 3600L % 24L;
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Minutes are not capped, so 3,725 seconds prints "62:05".
	 */
	public static String formatMinutesSeconds(final long totalSeconds) {
		long seconds = totalSeconds % 60L;
		long minutes = totalSeconds / 60L;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Shows at most two units. 3,725,000 ms gives "1h 2m" with seconds dropped, 600,000 gives
	 * "10m", and 125,000 gives "2m 5s". Without hours, minutes are always printed, so 5,000 gives
	 * "0m 5s".
	 */
	public static String formatHumanDuration(final long millis) {
		Period period = (new Duration(millis)).toPeriod();
		long hours = period.getHours();
		long minutes = period.getMinutes();
		long seconds = period.getSeconds();
		boolean hasMinutes = minutes > 0L;
		boolean hasSeconds = seconds > 0L;
		boolean hasHours = hours > 0L;
		boolean manyMinutes;
		if (minutes >= 10L) {
			manyMinutes = true;
		} else {
			manyMinutes = false;
		}

		StringBuilder builder = new StringBuilder();
		if (hasHours) {
			builder.append(hours);
			builder.append("h");
			if (hasMinutes) {
				builder.append(" ");
				builder.append(minutes);
				builder.append("m");
			}
		} else if (manyMinutes) {
			builder.append(minutes);
			builder.append("m");
		} else {
			builder.append(minutes);
			builder.append("m");
			if (hasSeconds) {
				builder.append(" ");
				builder.append(seconds);
				builder.append("s");
			}
		}

		return builder.toString();
	}

	/**
	 * "-3.5" passes, while "1.", ".5" and "+2" do not; a null text throws NullPointerException.
	 */
	public static boolean isNumeric(final String text) {
		return text.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * The extension checks are case-sensitive, so "sub.SRT" is rejected.
	 */
	public static Boolean isSubtitleFile(final String url) {
		String lastPathSegment = Uri.parse(url).getLastPathSegment();
		return lastPathSegment != null && (lastPathSegment.endsWith(".srt") || lastPathSegment.endsWith(".vtt") || lastPathSegment.endsWith(".dfxp"));
	}

	public static Boolean isSubtitleUrl(final String url) {
		boolean result;
		if (URLUtil.isValidUrl(url) && isSubtitleFile(url)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * For an unknown name getIdentifier returns 0 and getString throws, which the catch turns into
	 * "".
	 */
	public static String getStringResourceByName(final Context context, final String name) {
		String result;
		try {
			result = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
