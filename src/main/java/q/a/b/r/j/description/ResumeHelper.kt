package q.a.b.r.j.description

import android.view.View
import java.util.concurrent.TimeUnit
import app.config.getVideoConfig
import app.video.model.ContentItem2 as VideoContent

object ResumeHelper {

    /**
     * Bijzonder eigen logica:
     *  - video's die erg kort zijn worden niet voor hervatten in aanmerking genomen
     *  - video's waarvoor de afspeelpositie erg laag is worden niet voor hervatten in aanmerking genomen
     *  - video's waarvoor de afspeelpositie relatief ver gevorderd is (ruwweg) worden niet voor hervatten in aanmerking genomen
     */
    fun validResumePosition(content: VideoContent, position: Long): Long {
        // Any one condition gives 0, so playback starts from the beginning; the checks run left to
        // right and stop at the first match.
        return if (content.videoInfo.duration <= getVideoConfig().resumeMinDuration ||
            TimeUnit.MILLISECONDS.toSeconds(position) <= getVideoConfig().resumeMinPosition ||
            position.toFloat() / content.videoInfo.msDuration >= getVideoConfig().resumeMaximumProgress
        ) {
            0
        } else {
            position
        }
    }

    /**
     * Bereken de breedte van de voortgangsbalk voor de view.
     */
    fun progressBarWidth(view: View, mediaItem: VideoContent): Int {
        // Stays 0 if computing the ratio throws.
        var progressRatio = 0f
        try {
            progressRatio = (mediaItem.videoInfo.resumePosition.toFloat() / mediaItem.videoInfo.msDuration.toFloat()).takeIf { it.isFinite() } ?: 0f
        } catch (ignored: Exception) {
            // nop
        }

        val width: Int
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the screen width.
        if (view.layoutParams.width > 0) {
            width = view.layoutParams.width
        } else {
            // geen vaste waarde voor width - we schatten het met de schermbreedte
            width = view.resources.displayMetrics.widthPixels
        }
        // Example: a ratio of 0.25 on a width of 1080 gives 270 px.
        return (progressRatio * width).toInt()
    }
}
