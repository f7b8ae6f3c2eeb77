// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.AbstractComponent
// (not served by any registry): base of a player component that holds the host's event emitter
// and registers its listeners on it.
package com.brightcove.player.event;

public abstract class AbstractComponent implements Component {

    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter eventEmitter, Class<? extends Component> componentClass) {
        this.eventEmitter = eventEmitter;
    }

    protected void addListener(String eventType, EventListener listener) {
        eventEmitter.on(eventType, listener);
    }
}
