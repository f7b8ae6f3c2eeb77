package app.main.base.service.playback

/** The player event types that ads/impl/PlayerEventSwitchMap maps for a switch over them. */
class PlayerEvent {
    enum class Type { Error, Start, Complete }
}
