package app.video.model

/**
 * An entry that GuideRepository.moveEntry moves within an ItemHolder.
 */
class PlaylistEntry : VideoListBase()
