/*
 * Formats a millisecond count as zero-padded fields joined by a separator, one field for each
 * requested unit, in the order given.
 */
package app.time

object DurationFormatter {

    const val MILLIS_PER_SECOND = 1000
    const val SECONDS_PER_MINUTE = 60
    const val MINUTES_PER_HOUR = 60
    const val HOURS_PER_DAY = 24

    fun format(
        millis: Long,
        separator: String = ":",
        vararg units: TimeUnit2
    ): String {
        // Division truncates, so 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, and the four
        // units print 01:01:01:01.
        val totalSeconds = millis / MILLIS_PER_SECOND

        val totalMinutes = totalSeconds / SECONDS_PER_MINUTE
        val totalHours = totalMinutes / MINUTES_PER_HOUR
        val totalDays = totalHours / HOURS_PER_DAY

        val values = units.map { unit ->
            when (unit) {
                // Days never wrap, so this field can run past two digits.
                TimeUnit2.DAYS -> totalDays
                TimeUnit2.HOURS -> totalHours % HOURS_PER_DAY
                TimeUnit2.MINUTES -> totalMinutes % MINUTES_PER_HOUR
                TimeUnit2.SECONDS -> totalSeconds % SECONDS_PER_MINUTE
            }
        }

        // With no units the result is an empty string.
        return values.joinToString(separator) {
            "%02d".format(it)
        }
    }


    enum class TimeUnit2 {
        DAYS,
        HOURS,
        MINUTES,
        SECONDS
    }
}
