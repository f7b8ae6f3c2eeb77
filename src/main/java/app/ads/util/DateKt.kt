/*
 * Formats Dates into fixed text patterns for display and for server exchange, shifts Dates by
 * calendar units, and converts between seconds and milliseconds. Every shift goes through add,
 * which works on a fresh Calendar, so the receiving Date is left unchanged and a new Date is
 * returned.
 */
package app.ads.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each formatter builds a new SimpleDateFormat per call, using the device's default locale and
 * time zone; noon on 5 March 2021 gives 05/03/2021.
 */
fun Date.formatToViewDateDefaults() = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(this)

fun Date.formatToServerDateDefaults() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this)

fun Date.formatToServerTimeDefaults() = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(this)

fun Date.formatToViewDateTimeDefaults() =
		SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(this)

fun Date.formatToServerDateTimeDefaults() =
		SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(this)

/**
 * Digits only, with no separators, such as 20210305120000, so strings in this form sort by time as
 * plain text.
 */
fun Date.formatToTruncatedDateTime() =
		SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(this)

/**
 * Calendar.add carries overflow into larger fields, so adding one day to 31 December gives 1
 * January of the next year; negative amounts move backwards.
 */
fun Date.add(field: Int, amount: Int): Date = Calendar.getInstance().apply {
	time = this@add
	add(field, amount)
}.time

fun Date.addSeconds(seconds: Int) = add(Calendar.SECOND, seconds)

fun Date.addMinutes(minutes: Int) = add(Calendar.MINUTE, minutes)

fun Date.addHours(hours: Int) = add(Calendar.HOUR_OF_DAY, hours)

fun Date.addDays(days: Int) = add(Calendar.DAY_OF_MONTH, days)

fun Date.addYears(years: Int) = add(Calendar.YEAR, years)

/**
 * Month shifts clamp the day to the target month's length, so 31 January plus one month lands on
 * the last day of February.
 */
fun Date.addMonths(months: Int) = add(Calendar.MONTH, months)

/**
 * Seconds to milliseconds, called both as toMillis(seconds) and as seconds.toMillis().
 */
@JvmName("secondsToMillis")
fun toMillis(seconds: Int): Long = seconds * 1000L

/**
 * Shares its JVM name with the Int overload; the parameter types differ, so the two signatures do
 * not clash.
 */
@JvmName("secondsToMillis")
fun toMillis(seconds: Long): Long = seconds * 1000L

/**
 * Multiplying by 1000L widens to Long first, so 3000000 seconds gives 3000000000 without Int
 * overflow.
 */
fun Int.toMillis(): Long = this * 1000L

fun Long.toMillis(): Long = this * 1000L

/**
 * Milliseconds to whole seconds (truncated), called as toSeconds(millis).
 */
fun toSeconds(millis: Long): Long = millis.toSec()
