// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.EventListener (not
// served by any registry): receives the events of the types it was registered for.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
