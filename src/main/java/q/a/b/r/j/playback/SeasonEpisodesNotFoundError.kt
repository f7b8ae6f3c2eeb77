/*
 * Signals a season without episodes; the message includes the season's title.
 */
package q.a.b.r.j.playback

import app.video.model.Season

class SeasonEpisodesNotFoundError(season: Season) : Error("No episodes found for season " + season.title)
