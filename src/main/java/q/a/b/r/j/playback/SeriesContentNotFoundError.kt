/*
 * Signals a series without content; the message includes the series title.
 */
package q.a.b.r.j.playback

import app.video.model.Show

class SeriesContentNotFoundError(series: Show) : Error("No content found for series " + series.title)
