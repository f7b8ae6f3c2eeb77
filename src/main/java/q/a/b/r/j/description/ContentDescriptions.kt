/*
 * Turns a Card into a description text. A non-empty pre-formatted text is returned as is.
 * Otherwise fields chosen by the card's subtype fill a ' | '-joined first line, and for
 * VideoContent optional director and cast lines follow below it. Strings and the date pattern come
 * from the activity of the navigator's current screen, so a screen must be current when
 * buildDescription runs.
 */
package q.a.b.r.j.description

import app.common.StringFormatUtils as StringUtils
import app.video.model.Card
import app.video.model.Show
import app.video.model.TimeSlot
import app.video.model.ContentItem2 as VideoContent
import com.wealthfront.magellan.support.SingleActivity
import java.text.SimpleDateFormat
import java.util.Locale

object ContentDescriptions {
    /**
     * Upper bound on names in the cast line; extra names are dropped, not summarised.
     */
    fun getCastLimit(): Int {
        return 6
    }

    fun buildDescription(content: Card): String {
        if (content.formattedDetails.isNotEmpty()) {
            return content.formattedDetails
        }

        // Needs a current screen with an activity; its resources supply the labels and the date
        // pattern.
        val context = SingleActivity.getNavigator().currentScreen().getActivity()
        val resources = context.getResources()
        val dateFormat = resources.getString(app.R.string.simple_date_format_pattern)
        val details = mutableListOf<String>()
        val extraDetails = mutableListOf<String>()

        // No else branch: any other Card subtype adds nothing, so the result is an empty string.
        when (content) {
            is TimeSlot -> {
                if (content.subtitle.isNotBlank()) {
                    details.add(content.subtitle)
                }
                if (content.durationMillis > 0) {
                    details.add(StringUtils.formatHumanDuration(content.durationMillis))
                }
                // Only values above 1900 are shown: 2015 is added, 3 is skipped.
                if (content.episodeNumber > 1900) {
                    details.add(content.episodeNumber.toString())
                }
            }
            is VideoContent -> {
                // Keeps at most the first six names; eight cast members give six.
                val cast = content.cast.take(getCastLimit())

                if (content.rating.isNotBlank()) {
                    details.add(content.rating)
                }
                if (content.videoInfo.msDuration > 0) {
                    details.add(StringUtils.formatHumanDuration(content.videoInfo.msDuration))
                }
                if (content.episodeNumber > 1900) {
                    details.add(content.episodeNumber.toString())
                }
                content.releaseDate?.let { pubDate ->
                    details.add(SimpleDateFormat(dateFormat, Locale.getDefault()).format(pubDate))
                }
                if (content.director.isNotBlank()) {
                    extraDetails.add(resources.getString(
                        app.R.string.director,
                        content.director
                    ))
                }
                if (cast.isNotEmpty()) {
                    extraDetails.add(resources.getString(
                        app.R.string.cast,
                        cast.joinToString(", ")
                    ))
                }
            }
            is Show -> {
                if (content.contentCreator.isNotBlank()) {
                    details.add(content.contentCreator)
                }
                // Null or non-positive durations are skipped, so the !! below only runs after a
                // positive value was read.
                if ((content.durationMs ?: 0) > 0) {
                    details.add(StringUtils.formatHumanDuration(content.durationMs!!))
                }
                content.releaseDate?.let { pubDate ->
                    details.add(SimpleDateFormat(dateFormat, Locale.getDefault()).format(pubDate))
                }
            }
        }

        val builder = StringBuilder()
        builder.append(details.joinToString(" | "))
        // Each extra detail gets its own line; if details is empty the result starts with a
        // newline.
        if (extraDetails.size > 0) {
            builder.append("\n" + extraDetails.joinToString("\n"))
        }

        return builder.toString()
    }
}
