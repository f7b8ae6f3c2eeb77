/*
 * Handles the options menu. Each time the screen is shown it reports a page view. When an option
 * is picked, its screenClass is matched to a MenuSection: a click is tracked first, then the
 * matching screen, dialog or link is opened. A name that is not a MenuSection makes valueOf throw.
 * The catch block then hands that option to BridgeNavigator, after an optional sign-in check. A
 * known section whose tracking or navigation throws is only logged.
 */
package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.annotation.Keep

import app.analytics.FliAnalytics
import app.config.getItemsConfig
import app.privacy.PrivacyConsent
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.menu.MenuSection
import app.menu.options.OptionsMenuScreen
import app.navigation.bridge.BridgeNavigator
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
    /**
     * Runs on every show, so returning to this menu reports another page view.
     */
    override fun onShow(ctx: Context?) {
        super.onShow(ctx)

        FliAnalytics.reportAdapter
            .setTitle("Options")
            .setPath("/Options")
            .track()

    }

    /**
     * Tracks the click, then opens the screen for the section named by option.screenClass. The
     * bundle carries extra data, such as the related app's link.
     */
    override fun showOption(option: ScreenDefinition, bundle: String?) {
        // Parsed once on its own so the catch block can tell an unknown name (null) from a failure
        // inside a known section. valueOf throws on any name that is not an enum constant.
        val section = try { MenuSection.valueOf(option.screenClass) } catch (e: Exception) { null }
        try {
            // Track menu button click
            when (MenuSection.valueOf(option.screenClass)) {
                MenuSection.NIELSEN_OPT_OUT -> FliAnalytics.reportAdapter.trackSub("Nielsen Opt-out", "Nielsen Opt-out")
                // A null bundle is reported with an empty label rather than skipped.
                MenuSection.USER_PREFERENCES -> FliAnalytics.reportAdapter.trackSub("User Preferences", bundle ?: "")
                MenuSection.PRIVACY_PREFERENCES -> FliAnalytics.reportAdapter.trackSub("Privacy", bundle ?: "")
                MenuSection.FAVORITES -> FliAnalytics.reportAdapter.trackSub("Favorites", "Favorites")
                MenuSection.ACCOUNT -> FliAnalytics.reportAdapter.trackSub("Account", "Account")
                MenuSection.SUBSCRIPTIONS -> FliAnalytics.reportAdapter.trackSub("Subscriptions", "Subscriptions")
                MenuSection.LEGAL -> FliAnalytics.reportAdapter.trackSub("Legal", "Legal")
                MenuSection.SUPPORT -> FliAnalytics.reportAdapter.trackSub("Support", "Support")
                MenuSection.APP_INFO -> FliAnalytics.reportAdapter.trackSub("App Info", "App Info")
                // For a related app the bundle, which is its link, becomes the tracked label.
                MenuSection.APP -> FliAnalytics.reportAdapter.trackSub("Related App", bundle ?: "")
            }

            when (MenuSection.valueOf(option.screenClass)) {
                MenuSection.SUBSCRIPTIONS -> navigator.goTo(SubscriptionsScreen())
                MenuSection.FAVORITES -> navigator.goTo(FavoritesScreen())
                MenuSection.ACCOUNT -> {
                    // The sign-in check applies only when the config requires login. Otherwise the
                    // authenticator is null and the account screen always opens. Example: login
                    // required and not signed in leads to DeviceLinkingScreen.
                    val authenticator = if (getItemsConfig().isLoginRequired()) this.authenticator else null
                    val showLogin = authenticator != null && !authenticator.isAuthenticated

                    if (showLogin) {
                        navigator.goTo(DeviceLinkingScreen())
                    } else {
                        navigator.goTo(AccountScreen())
                    }
                }
                MenuSection.LEGAL -> navigator.goTo(LegalScreen())
                MenuSection.SUPPORT -> navigator.goTo(SupportScreen())
                MenuSection.APP_INFO -> navigator.goTo(AppInfoScreen())
                MenuSection.APP -> {
                    // With no link nothing happens. A link no app can handle throws from
                    // startActivity, and that exception is logged below as this section.
                    if (bundle != null) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(bundle))
                        activity.startActivity(browserIntent)
                    }
                }
                MenuSection.NIELSEN_OPT_OUT -> navigator.goTo(NielsenOptoutScreen())
                MenuSection.USER_PREFERENCES -> navigator.goTo(UserPreferencesScreen())
                // Nothing is shown when there is no baseActivity.
                MenuSection.PRIVACY_PREFERENCES -> baseActivity?.let(PrivacyConsent::showConsentDialog)
            }
        } catch (e: Exception) {
            // The name matched a known section, so the failure came from tracking or navigation.
            // It is logged and no generic fallback is tried.
            if (section != null) {
                Log.e("OptionsScreen", "Could not open section $section", e)
                return
            }
            // Not a built-in menu section: let the generic handler open it
            if( option.authRequired )
            {
                val authenticator = this.authenticator
                if( authenticator != null && !authenticator.isAuthenticated)
                {
                    navigator?.goTo(AccountScreen())
                    return
                }
            }
            // Any other screenClass is opened by the shared bridge using the full option
            // definition.
            BridgeNavigator.pushScreen(navigator, option)
        }
    }
}
