package app.analytics.event

import q.a.b.auth.ProviderState
import app.config.getAppInfo
import app.config.getAuthConfig
import app.labels.Labels
import app.video.model.Card

abstract class BaseEvent(
    val publisher: String = getAppInfo().publisher,
    val version: String = getAuthConfig().version(),
    val platform: String = getAuthConfig().platform(),
    val deviceId: String? = ProviderState.getProvider()?.getProviderId(),
    val userId: String? = Labels.getCurrentLabel(),
    var session: Card? = null,

) : Event2
