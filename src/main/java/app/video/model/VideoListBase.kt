package app.video.model

/**
 * Common base of the guide's list holders (ItemHolder, ProgramHolder).
 */
open class VideoListBase
