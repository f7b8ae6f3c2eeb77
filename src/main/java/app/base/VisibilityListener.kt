/*
 * Tracks whether the app is in the foreground and, on each transition, resumes or stops the config
 * manager and tells the ads adapter. appContext must be set before the first callback, or the
 * lateinit read throws.
 */
package app.base

import android.content.Context
import app.analytics.FliAnalytics
import app.common.ApplicationVisibility
import app.config.FLIConfig

class VisibilityListener : ApplicationVisibility.VisibilityObserver() {
    companion object {
        const val TAG = "BaseAppVisibleListener"
    }

    lateinit var appContext: Context

    private var visible = true

    var isVisible: Boolean
        get() = visible
        set(value) { visible = value }

    override fun onForeground() {
        visible = true
        FLIConfig.getManager(appContext).resume()
        FliAnalytics.adsAdapter.setInBackground(false)
    }

    override fun onBackground() {
        visible = false
        FLIConfig.getManager(appContext).stop()
        FliAnalytics.adsAdapter.setInBackground(true)
    }
}
