/*
 * Holds privacy consent state in one process-wide object. initialize stores the activity and
 * installs the adapter. The two query methods keep the adapter's first answer in nullable fields
 * until accept, decline or initialize clears them. privacyConsentAdapter is lateinit, so any query
 * or action before initialize throws UninitializedPropertyAccessException.
 */
package app.privacy

import app.config.getPrivacyConfig
import app.ui.base.BaseActivity

object PrivacyConsent {

    interface ConsentAdapter {
        /**
         * The defaults count personalization and consent as granted unless the privacy config
         * marks launch as blocked.
         */
        fun isPersonalized(): Boolean = !getPrivacyConfig().launchBlocked
        fun acceptConsent() {}
        fun declineConsent() {}
        fun isConsentGiven(): Boolean = !getPrivacyConfig().launchBlocked
        fun showConsentDialog(activity: BaseActivity) {}
    }

    lateinit var privacyConsentAdapter: ConsentAdapter

    private var activity: BaseActivity? = null

    /**
     * Called by BaseActivity when privacy consent is enabled: takes the activity that shows the
     * consent dialog and installs the consent service's adapter (ConsentDialogAdapter, stubs/).
     */
    fun initialize(baseActivity: BaseActivity) {
        activity = baseActivity
        privacyConsentAdapter = ConsentDialogAdapter(baseActivity)
        clearCache()
    }

    /**
     * Shows the consent dialog on the activity given to initialize.
     */
    fun requestConsent() {
        activity?.let { showConsentDialog(it) }
    }

    /**
     * Null means the adapter has not been asked yet since the last clear.
     */
    private var cachedPersonalized: Boolean? = null
    private var cachedConsentGiven: Boolean? = null

    private fun clearCache() {
        cachedPersonalized = null
        cachedConsentGiven = null
    }

    fun isConsentGiven(): Boolean {
        // Only the first answer is kept, so later changes inside the adapter stay hidden until
        // clearCache runs.
        if (cachedConsentGiven == null) {
            cachedConsentGiven = privacyConsentAdapter.isConsentGiven()
        }
        return cachedConsentGiven as Boolean
    }

    fun isPersonalized(): Boolean {
        if (cachedPersonalized == null) {
            cachedPersonalized = privacyConsentAdapter.isPersonalized()
        }
        return cachedPersonalized as Boolean
    }

    fun showConsentDialog(baseActivity: BaseActivity) {
        privacyConsentAdapter.showConsentDialog(baseActivity)
    }

    fun acceptConsent() {
        privacyConsentAdapter.acceptConsent()
        // Clearing after the adapter call makes the next query read the new state.
        clearCache()
    }

    fun declineConsent() {
        privacyConsentAdapter.declineConsent()
        clearCache()
    }
}
