/*
 * Shows a provider logo on an ImageView and makes a tap on it open the provider's redirect link.
 * showAuthAppLogo looks up the available provider whose id matches the chosen one, ignoring case,
 * and merges the two, giving the chosen provider's fields priority. It then loads the logo and
 * attaches the click handler. The logo URL comes from resolveLogoUrlWithFallback, which uses
 * configured URLs for two special ids and skips the placeholder logo.
 */
package q.a.b.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.ads.util.loadSrc
import app.config.itemsConfig
import app.video.model.MvpdProvider
import java.util.Locale

object AuthLogoUtils {

    const val noLogoUrl = "http://entitlement.auth.adobe.com/entitlement/noLogo.png"

    fun setLogoClickListener(
        provider: MvpdProvider,
        view: ImageView,
        activityContext: Activity
    ) {
        // The URL is read once, here, so later changes to the provider never reach the listener; a
        // null URL leaves the logo clickable but inert.
        val redirectUrl = provider.redirectUrl
        view.setOnClickListener {
            if (redirectUrl != null) {
                val redirectIntent = Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))
                activityContext.startActivity(redirectIntent)
            }
        }
    }

    fun showAuthAppLogo(
        availableProviders: List<MvpdProvider>?,
        chosenProvider: MvpdProvider?,
        authAppLogo: ImageView,
        activity: Activity
    ) {
        // Ids are compared after lower-casing with the default locale; a null list or no match
        // hides the logo below.
        val fallbackProvider = availableProviders?.firstOrNull {
            it.id?.toLowerCase(Locale.getDefault()) == chosenProvider?.let {
                chosenProvider.id?.toLowerCase(Locale.getDefault())
            }
        }

        if (fallbackProvider != null) {
            // Each field takes the chosen provider's value, or the matched entry's value when that
            // is null.
            val resolvedProvider = MvpdProvider(
                chosenProvider?.id ?: fallbackProvider.id,
                chosenProvider?.displayName ?: fallbackProvider.displayName,
                resolveLogoUrlWithFallback(chosenProvider, fallbackProvider),
                chosenProvider?.redirectUrl ?: fallbackProvider.redirectUrl
            )

            authAppLogo.visibility = View.VISIBLE
            authAppLogo.loadSrc(resolvedProvider.logoUrl)
            setLogoClickListener(resolvedProvider, authAppLogo, activity)
        } else {
            authAppLogo.visibility = View.GONE
        }
    }

    fun isSpectrum(provider: MvpdProvider?): Boolean = provider?.id.equals("Spectrum", ignoreCase = true)

    fun isComcastSso(provider: MvpdProvider?): Boolean = provider?.id.equals("COMCAST_SSO", ignoreCase = true)

    /**
     * For the two special ids the configured URL wins; if that config value is null, the
     * provider's own logoUrl is used, as for any other id.
     */
    fun resolveLogoUrl(provider: MvpdProvider): String {
        return when {
            isComcastSso(provider) -> itemsConfig.comcastLogoUrl
            isSpectrum(provider) -> itemsConfig.spectrumLogoUrl
            else -> provider.logoUrl
        } ?: provider.logoUrl
    }

    // Falls back to the other provider's logo when none is set or only the placeholder logo is given
    fun resolveLogoUrlWithFallback(
        provider: MvpdProvider?,
        fallbackProvider: MvpdProvider?
    ): String {
        // Any null outcome becomes an empty string through orEmpty, so callers always get a
        // String.
        return when {
            isComcastSso(provider) -> itemsConfig.comcastLogoUrl ?: fallbackProvider?.logoUrl
            isSpectrum(provider) -> itemsConfig.spectrumLogoUrl ?: fallbackProvider?.logoUrl
            // This check runs only after the two special ids. A logoUrl equal to noLogoUrl with
            // surrounding spaces is trimmed and matches, so the result is the fallback's logo, or
            // an empty string when there is none.
            provider?.logoUrl?.trim().equals(noLogoUrl, ignoreCase = true) -> {
                fallbackProvider?.logoUrl ?: ""
            }

            else -> provider?.logoUrl ?: fallbackProvider?.logoUrl
        }.orEmpty()
    }
}
