// Stand-in for the Brightcove Android player SDK's com.brightcove.player.event.ListensFor (not
// served by any registry): declares the event types a component listens for.
package com.brightcove.player.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ListensFor {
    String[] events();
}
