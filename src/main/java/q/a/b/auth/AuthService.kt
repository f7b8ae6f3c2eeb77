/*
 * Contract for account and TV-provider authentication, purchase checks and entitlement lookup
 * around playback. Only userToken, getContentSubject, loginWithPassword and credentials must be
 * implemented. Every other member has a default that does nothing, returns null or reports false,
 * so an implementation overrides just the flows it supports. Most asynchronous methods report
 * through a callback that takes an optional error and an optional result. Many also return an rx
 * Subscription the caller can unsubscribe; a null return means the default ran and started no
 * work.
 */
package q.a.b.auth

import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.VideoInfo
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.android.billingclient.api.Purchase as o_2
import com.android.billingclient.api.SkuDetails as v
import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

interface AuthService {

    val country: MvpdCountry? get() = null

    val userToken: String

    fun logout() {}

    fun reset() {}

    /**
     * Takes two callbacks: one receives the provider list or an error, the other the selection
     * string; the default calls neither.
     */
    fun selectProvider(
        providerListCallback: (Throwable?, List<MvpdProvider>?) -> Unit,
        selectionCallback: (selection: String?) -> Unit
    ) {
    }

    fun setRedirectUrl(redirectUrl: String) {}

    fun setContent(content: PlaybackDetails) {}

    fun fetchProviders(
        country: MvpdCountry,
        callback: (throwable: Throwable?, providers: List<MvpdProvider>?) -> Unit
    ) {
    }

    fun fetchCountries(countryListCallback: (throwable: Throwable?, countries: List<MvpdCountry>?) -> Unit) {}

    /**
     * The default returns null and never invokes the callback, as do the other
     * Subscription-returning defaults.
     */
    fun fetchAuthenticatedDevices(callback: (throwable: Throwable?, devices: ArrayList<String>?) -> Unit): Subscription? = null

    /**
     * Required, like userToken, loginWithPassword and credentials.
     */
    fun getContentSubject(content: PlaybackDetails?): BehaviorSubject<PlaybackDetails>?

    fun authenticateMvpd(
        callback: (throwable: Throwable?, result: Boolean?) -> Unit,
        force: Boolean = true
    ) {
    }

    fun updateSession(session: Any?) {}

    fun checkAuthorization(callback: (throwable: Throwable?, result: Boolean?) -> Unit): Subscription? = null

    fun setCountry(country: MvpdCountry?) {}

    fun setProvider(provider: MvpdProvider?) {}

    fun getEntitlements(content: PlaybackDetails?): Observable<VideoInfo>? = null

    fun fetchLogoUrl(callback: (throwable: Throwable?, url: String?) -> Unit): Subscription? = null

    fun requestActivationCode(callback: (throwable: Throwable?, code: String?) -> Unit): Subscription? = null

    val isTokenValid: Boolean get() = false

    val isAuthenticated: Boolean get() = false

    fun loginWithCredentials(credentials: UserCredentials, callback: (Throwable?, Boolean?) -> Unit): Subscription? = null

    fun loginWithPassword(email: String, password: String, callback: (Throwable?, Boolean?) -> Unit): Subscription?

    fun refreshCredentials(user: UserCredentials, callback: (Throwable?, Boolean?) -> Unit): Subscription? = null

    /**
     * Unlike isAuthenticated this is nullable, so an implementation may return null; the default
     * is false.
     */
    val authenticationStatus: Boolean? get() = false

    val isSubscribed: Boolean get() = false

    fun fetchLinkInfo(callback: (throwable: Throwable?, linkInfo: LinkInfo?) -> Unit): Subscription? = null

    fun setAutoLogin(autoLogin: Boolean?) {}

    val credentials: UserCredentials

    /**
     * Checks a purchase from the Amazon in-app purchasing SDK, given the product SKU, its receipt
     * and the store's user data.
     */
    fun verifyPurchase(
        productSku: String,
        receipt: Receipt,
        userData: UserData,
        callback: (Throwable?, Boolean?) -> Unit
    ): Subscription? = null

    /**
     * Syncs a Google Play Billing purchase against the listed product details, reporting success
     * through the callback.
     */
    fun syncPurchases(
        purchase: o_2,
        products: List<v>,
        callback: (Throwable?, Boolean?) -> Unit
    ): Subscription? = null

    /** Asked after playback (VideoScreen): a purchase is required unless the account is subscribed. */
    val requiresPurchase: Boolean get() = !isSubscribed

    fun onPlaybackFinished(content: PlaybackDetails) {}

}
