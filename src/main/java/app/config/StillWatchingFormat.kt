package app.config

/**
 * How a grid sizes its rows: Original tells featured rows from standard rows, Final also sizes
 * rows by their items' state.
 */
enum class StillWatchingFormat { Final, Original }
