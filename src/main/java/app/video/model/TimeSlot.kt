/*
 * Models a scheduled slot as playback details with a live flag, a start time string, a duration
 * and display text. It converts timestamps written as yyyy-MM-dd'T'HH:mm:ss and read in GMT.
 */
package app.video.model

import app.net.AppBase
import app.video.model.ContentItem2 as PlaybackDetails
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * This class represents a programming time slot.
 */
open class TimeSlot(
    id: String = "",
    title: String = "",
    subtitle: String = "",
    description: String = "",
    cellThumbnail: String = "",
    rating: String = "",
    index: Int = -1,
    thirdParty: AppBase = AppBase(),
    enabled: Boolean = true,
    var live2: Boolean = false,
    var startTime: String = "",
    val durationMillis: Long = 0,
    var displayedTimeBlock: String = ""
) : PlaybackDetails(id = id, title = title, subtitle = subtitle, description = description,
    cellThumbnail = cellThumbnail, rating = rating, sortOrder = index, thirdParty = thirdParty, enabled = enabled) {

  private fun getCurrentTimeInMillis(): Long {
    return Date().time
  }

  /**
   * Returns the end time minus the current time in milliseconds. The result is negative once the
   * end has passed.
   */
  fun getMillisUntil(endTime: String): Long {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")

    val endDate = dateFormat.parse(endTime)
    // Unparseable text throws ParseException rather than reaching this 0 fallback.
    val endTimeMillis = endDate?.time ?: 0L
    return endTimeMillis - getCurrentTimeInMillis()
  }

  /**
   * Converts a GMT timestamp to device-local 12-hour time. For example, input ending in T18:30:00
   * shows as 6:30 PM on a device set to GMT. Bad input throws.
   */
  fun formatTime(time: String): String {
    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    utcFormat.timeZone = TimeZone.getTimeZone("GMT")
    val displayFormat = SimpleDateFormat("h:mm a", Locale.US)
    displayFormat.timeZone = TimeZone.getDefault()
    return displayFormat.format(utcFormat.parse(time)!!)
  }
}
