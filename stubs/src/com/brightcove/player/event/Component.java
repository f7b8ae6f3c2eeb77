// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.Component (not
// served by any registry): the marker interface that player components implement.
package com.brightcove.player.event;

public interface Component {
}
