package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import app.shared.core.analytics.tracking.AnalyticsManager
import app.shared.core.config.getItemsConfig
import app.privacy.PrivacyConsent
import app.shared.core.ui.common.screen.getAuthenticator
import app.menu.MenuSection
import app.menu.options.OptionsMenuScreen
import app.shared.core.ui.navigation.bridge.ErrorFallback
import app.navigation.bridge.ScreenDefinition

import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.menu.appinfo.AppInfoScreen
import tv.floatleft.flicore.ui.menu.legal.LegalScreen
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen
import tv.floatleft.flicore.ui.menu.support.SupportScreen
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

@Keep
class OptionsScreen : OptionsMenuScreen() {
    override fun onShow(ctx: Context?) {
        super.onShow(ctx)

        AnalyticsManager.getReportAdapter()
            .screenName("Options")
            .screenPath("/Options")
            .send()

    }

    /**
     * Tracks the click, then opens the screen for the section named by option.screenClassName. The
     * bundle carries extra data, such as the related app's link.
     */
    override fun showOption(option: ScreenDefinition, bundle: String?) {
        // Any exception in this block ends in the catch below, including valueOf rejecting a name
        // that is not a MenuSection.
        try {
            // Track menu button click
            when (MenuSection.valueOf(option.screenClassName)) {
                MenuSection.NIELSEN -> AnalyticsManager.getReportAdapter().trackClick("Nielsen Opt-out", "Nielsen Opt-out")
                MenuSection.USER_PREFERENCES -> AnalyticsManager.getReportAdapter().trackClick("User Preferences", bundle ?: "")
                MenuSection.PRIVACY -> AnalyticsManager.getReportAdapter().trackClick("Privacy", bundle ?: "")
                MenuSection.FAVORITES -> AnalyticsManager.getReportAdapter().trackClick("Favorites", "Favorites")
                MenuSection.ACCOUNT -> AnalyticsManager.getReportAdapter().trackClick("Account", "Account")
                MenuSection.SUBSCRIPTIONS -> AnalyticsManager.getReportAdapter().trackClick("Subscriptions", "Subscriptions")
                MenuSection.LEGAL -> AnalyticsManager.getReportAdapter().trackClick("Legal", "Legal")
                MenuSection.SUPPORT -> AnalyticsManager.getReportAdapter().trackClick("Support", "Support")
                MenuSection.INFO -> AnalyticsManager.getReportAdapter().trackClick("App Info", "App Info")
                MenuSection.RELATED_APP -> AnalyticsManager.getReportAdapter().trackClick("Related App", bundle ?: "")
            }

            // Tracking runs first, so the click is recorded even if opening the screen then
            // throws.
            when (MenuSection.valueOf(option.screenClassName)) {
                MenuSection.SUBSCRIPTIONS -> navigator.u(SubscriptionsScreen())
                MenuSection.FAVORITES -> navigator.u(FavoritesScreen())
                MenuSection.ACCOUNT -> {
                    // The authenticator is looked up only when auth is required. Without one, the
                    // account screen opens directly.
                    val authenticator = if (getItemsConfig().isAuthRequired()) getAuthenticator(this) else null
                    val showLogin = authenticator != null && !authenticator.isAuthenticated

                    // Device linking is shown only when an authenticator exists and reports the
                    // user as not authenticated.
                    if (showLogin) {
                        navigator.u(DeviceLinkingScreen())
                    } else {
                        navigator.u(AccountScreen())
                    }
                }
                MenuSection.LEGAL -> navigator.u(LegalScreen())
                MenuSection.SUPPORT -> navigator.u(SupportScreen())
                MenuSection.INFO -> navigator.u(AppInfoScreen())
                MenuSection.RELATED_APP -> {
                    // The bundle is the link to open. With no bundle nothing opens, though the
                    // click was already tracked with an empty label.
                    if (bundle != null) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(bundle))
                        activity.startActivity(browserIntent)
                    }
                }
                MenuSection.NIELSEN -> navigator.u(NielsenOptoutScreen())
                MenuSection.USER_PREFERENCES -> navigator.u(UserPreferencesScreen())
                // This section opens the consent options instead of pushing a screen.
                MenuSection.PRIVACY -> PrivacyConsent.getInstance().showPrivacyOptions()
            }
        } catch (e: Exception) {
            // Not a built-in menu section: let the generic handler open it
            if( option.isAuthRequired() )
            {
                // An auth-required option that is not a built-in section sends an unauthenticated
                // user to the account screen instead.
                val authenticator = getAuthenticator(this)
                if( authenticator != null && !authenticator.isAuthenticated)
                {
                    navigator?.u(AccountScreen())
                    return
                }
            }
            ErrorFallback.handle(navigator, option)
        }
    }
}
