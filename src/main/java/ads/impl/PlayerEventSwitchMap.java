/*
 * Keeps a lookup table, filled once when the class loads, that turns each PlayerEvent.Type ordinal
 * into the small integer a switch branches on.
 */
package ads.impl;

import app.main.base.service.playback.PlayerEvent;

// Maps PlayerEvent.Type constants to the case labels of a switch over them.
public final class PlayerEventSwitchMap {
    /**
     * Sized to the enum, so any constant not assigned below reads as zero, a value none of the
     * three labels uses.
     */
    public static final int[] $SwitchMap$app$main$base$service$playback$PlayerEvent$Type = new int[PlayerEvent.Type.values().length];

    static {
        $SwitchMap$app$main$base$service$playback$PlayerEvent$Type[PlayerEvent.Type.Error.ordinal()] = 1;
        $SwitchMap$app$main$base$service$playback$PlayerEvent$Type[PlayerEvent.Type.Start.ordinal()] = 2;
        $SwitchMap$app$main$base$service$playback$PlayerEvent$Type[PlayerEvent.Type.Complete.ordinal()] = 3;
    }
}
