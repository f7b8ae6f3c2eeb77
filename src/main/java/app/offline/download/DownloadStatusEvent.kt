package app.offline.download

/**
 * Progress of the whole download queue: the current item's percent and how many of the queued
 * items have started or finished.
 */
class DownloadStatusEvent(val percent: Int, val total: Int, val downloaded: Int)
