// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.EventEmitter (not
// served by any registry): the player's event bus, handed in by the host player. No class of the
// project creates one, so there is no implementation here; a test may implement it.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {

    /** Registers a listener for events of the given type (used by AbstractComponent.addListener). */
    void on(String eventType, EventListener listener);

    void emit(String eventType);

    void emit(String eventType, Map<String, Object> properties);
}
