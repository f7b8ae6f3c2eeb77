/*
 * RelativeLayout that inflates the preferences screen and reveals the tracker-events section when
 * the presenter asks. A switch change goes to the presenter as a "status" map and is also posted
 * on the EventBus as a ToggleState.
 */
package app.ui.userpreferences.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import app.base.EventBus
import app.R
import app.ui.ToggleState
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.userpreferences.presenter.UserPreferencesPresenter
import app.ui.userpreferences.presenter.UserPreferencesPresenterImpl

class UserPreferencesLayout(ctx: Context) : RelativeLayout(ctx), OrientationRequester, UserPreferencesViewApi {

    /**
     * Assigned from outside; while null, switch changes are not saved but the ToggleState event is
     * still posted.
     */
    override var presenter: UserPreferencesPresenter? = null

    override val orientationRequestDelegate: OrientationDelegate? by lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationDelegate }

    init {
        // Inflates into this layout, so the findViewById lookups below search its own children.
        View.inflate(ctx, R.layout.user_preferences_view, this)
        updateForContext(context)
    }

    override fun showTrackerEvents(enabled: Boolean) {
        findViewById<TextView>(R.id.user_preferences_trackerEvents_title_section)
                .showView()
        findViewById<LinearLayout>(R.id.user_preferences_trackerEvents_container)
                .showView()

        // Set before this listener is attached, so on the first call the stored value does not
        // trigger a save or an event.
        findViewById<Switch>(R.id.user_preferences_trackerEvents_control)
                .isChecked = enabled

        findViewById<Switch>(R.id.user_preferences_trackerEvents_control)
                .setOnCheckedChangeListener { _, isChecked ->
                    val map = mapOf<String, Any>("status" to isChecked)
                    // Example: switching on sends mapOf("status" to true), which the presenter
                    // writes with setTrackerEnabled(true).
                    presenter?.updateProperty(UserPreferencesPresenterImpl.PreferenceProperty.TrackerEventsProperty, map)
                    // Posted after the presenter call, for other subscribers tracking the toggle.
                    EventBus.post(ToggleState(isChecked))
                }
    }

    private fun View.showView() {
        this.visibility = View.VISIBLE
    }
}
