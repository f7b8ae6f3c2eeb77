// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.Event (not served
// by any registry): a player event of one type, carrying its properties in a public map.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    private final String type;

    public final Map<String, Object> properties = new HashMap<>();

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
