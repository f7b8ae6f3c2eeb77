/*
 * Common base for events. Each default value reads global app, auth, provider or label state when
 * the event is built, so it reflects that moment. session stays mutable.
 */
package app.analytics.event

import q.a.b.auth.ProviderState
import app.config.getAppInfo
import app.config.getAuthConfig
import app.labels.Labels
import app.video.model.Card

abstract class BaseEvent(
    val publisher: String = getAppInfo().publisher,
    val version: String = getAuthConfig().formattedVersion,
    val platform: String = getAuthConfig().platform,
    val deviceId: String? = ProviderState.provider?.id,
    val userId: String? = Labels.currentLabel,
    var session: Card? = null,

) : Event2
