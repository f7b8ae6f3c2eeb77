// Stand-in for the Brightcove Android player SDK's com.brightcove.player.model.CuePoint (not
// served by any registry): a cue point on the content timeline, of a type such as "AD".
package com.brightcove.player.model;

public class CuePoint {

    private final String type;

    public CuePoint(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
