/*
 * Closed set of download states: idle, done, or progress that carries an integer percent.
 */
package app.offline.download

sealed abstract class DownloadState {
    class Progress(val percent: Int): DownloadState()
    object Idle: DownloadState()
    object Done: DownloadState()
}
