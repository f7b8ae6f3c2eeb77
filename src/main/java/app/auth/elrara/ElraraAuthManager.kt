/*
 * Implements the AuthService contract for one backend through two ElraraServiceClient instances,
 * one on the given base URL and one on the configured subscription products endpoint, with
 * SubscriptionPrefs and ProviderState holding state between calls. Password and credential logins,
 * device-code linking and TV provider sign-in go through authClient, and their Rx results are
 * turned into (error, value) callbacks. The provider flow runs in order: a country is fetched and
 * stored, a provider is chosen and given a login URL carrying a persisted device key, then
 * authenticateMvpd checks the session for that same key. Purchases are registered after a probe
 * login, and getContentSubject gates playback on the server's subscription check plus stored
 * entitlement flags.
 */
package app.auth.elrara

import app.base.MainApplication
import q.a.b.auth.AuthService
import q.a.b.auth.UserCredentials
import q.a.b.auth.LinkInfo
import q.a.b.auth.ProviderState
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.config.getItemsConfig
import app.elrara.model.ElraraAuthResult
import app.config.getApiConfig
import app.video.model.ContentItem2
import q.a.b.r.j.playback.GenericPlaybackError
import app.model.catalog.SubscriptionResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.google.gson.Gson
import app.R
import retrofit2.HttpException
import rx.Observer
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import tv.floatleft.flicast.lucasoil.auth.ElraraServiceClient
import java.util.UUID

class ElraraAuthManager(val app: MainApplication, private val baseUrl: String) : AuthService {
    private val authClient = ElraraServiceClient(app, baseUrl)
    /**
     * Map.getValue throws NoSuchElementException when the config has no "subscriptionProducts"
     * endpoint, so building this manager fails in that case.
     */
    private val productsClient = ElraraServiceClient(app, getApiConfig().endpoints.getValue("subscriptionProducts").baseUrl)
    private val prefs: SubscriptionPrefs = SubscriptionPrefs(app)
    var listener: SubscriptionResponse? = null
    /**
     * Replaced on each getContentSubject call; the subscription check's observer writes to
     * whichever subject the latest call set.
     */
    private var contentSubject: BehaviorSubject<ContentItem2>? = null
    private var currentContent: ContentItem2? = null
    /**
     * Set by requestActivationCode and read by checkAuthorization and fetchLinkInfo, so a code has
     * to be requested before those two calls.
     */
    private var activationCode: String? = null
    private var mvpdCountry: MvpdCountry? = null
    private var redirect: String? = null


    override fun loginWithPassword(user: String, password: String, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        // Overwritten with the login result in flatMap; the starting value only matters if the
        // password call fails before emitting.
        var authenticated = isAuthenticated
        // Logs out again when the password login did not authenticate, then reports the result
        val done : ()->Unit = {
            if(!authenticated)
                authClient.logout()
            callback(null, authenticated)
        }

        return  authClient.authenticateWithPassword(user, password)
                .flatMap {
                    // The login result is kept, and the subscription check then runs whether or
                    // not the login succeeded.
                    authenticated =  it
                    authClient.checkSubscription2(user)
                }.subscribe(
                    {
                        val subscribed = it
                        // The subscription flag is stored before done() runs, so isSubscribed
                        // reflects it by the time the callback fires.
                        prefs.setSubscriptionActive(subscribed)
                       done()
                    },
                    { e ->
                        // Errors are passed on to the callback with no login result.
                        if(!authenticated)
                            authClient.logout()
                        callback(e, null)
                    }
                )
    }

    override fun logout() {
        // Clears the stored subscription state and the chosen TV provider.
        prefs.clear()
        ProviderState.provider = null
        ProviderState.providerId = null
    }

    override fun requestActivationCode(callback: (Throwable?, String?) -> Unit): Subscription? {
        // The code is stored before the callback so that a linking screen polling right away
        // already sends it.
        return authClient.requestDeviceCode().subscribe({ activationCode = it; callback(null, it) }, { callback(it, null) })
    }

    /** Polled by the device linking screen: true once the code is linked to an account. */
    override fun checkAuthorization(callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        return authClient.deviceStatus(activationCode ?: "").subscribe({ callback(null, it) }, { callback(it, null) })
    }

    override fun fetchLinkInfo(callback: (Throwable?, LinkInfo?) -> Unit): Subscription? {
        return authClient.deviceInfo(activationCode ?: "").subscribe({ callback(null, it) }, { callback(it, null) })
    }

    override fun fetchLogoUrl(callback: (Throwable?, String?) -> Unit): Subscription? {
        // Answers synchronously from the session or stored provider and returns no Subscription,
        // since there is nothing to cancel.
        callback(null, getProvider()?.logoUrl)
        return null
    }

    override fun fetchCountries(countryListCallback: (Throwable?, List<MvpdCountry>?) -> Unit) {
        authClient.mvpdCountries().subscribe({ countryListCallback(null, it) }, { countryListCallback(it, null) })
    }

    override fun fetchProviders(country: MvpdCountry, callback: (Throwable?, List<MvpdProvider>?) -> Unit) {
        // Kept so that selectProvider can list providers again for the same country later.
        mvpdCountry = country
        authClient.mvpdProviders(country.id).subscribe({ callback(null, it) }, { callback(it, null) })
    }

    /** Lists the providers of the chosen country; a provider already chosen goes to its login page. */
    override fun selectProvider(providerListCallback: (Throwable?, List<MvpdProvider>?) -> Unit, selectionCallback: (String?) -> Unit) {
        val chosen = getProvider()
        if (chosen != null) {
            selectionCallback(loginUrl(chosen))
        } else {
            // If no country has been set, a null id is passed to the provider list call.
            authClient.mvpdProviders(mvpdCountry?.id).subscribe({ providerListCallback(null, it) }, { providerListCallback(it, null) })
        }
    }

    override val country: MvpdCountry? get() = mvpdCountry

    override fun setCountry(country: MvpdCountry?) {
        mvpdCountry = country
    }

    /**
     * The provider chosen in this session comes first; the persisted one is the fallback after a
     * restart.
     */
    fun getProvider(): MvpdProvider? = ProviderState.provider ?: prefs.getMvpd()

    /** The provider's login page is where its sign-in starts; it also becomes the navigation state. */
    override fun setProvider(provider: MvpdProvider?) {
        // The login URL is written onto the provider object itself; a null provider clears the
        // session state, the stored provider and the navigation state together.
        provider?.redirectUrl = provider?.let { loginUrl(it) }
        ProviderState.provider = provider
        ProviderState.providerId = provider?.id
        prefs.setMvpd(provider)
        app.navigationState = provider
    }

    fun getRedirectUrl(): String? = redirect

    override fun setRedirectUrl(redirectUrl: String) {
        redirect = redirectUrl
    }

    override fun reset() {
        redirect = null
    }

    /** Asks whether the provider's login page signed this device in, and keeps that account. */
    override fun authenticateMvpd(callback: (Throwable?, Boolean?) -> Unit, force: Boolean) {
        authClient.providerSession(deviceKey()).subscribe({
            // The callback reports whether a token is held, not the value the session call
            // emitted.
            callback(null, isAuthenticated)
            // Re-emits the stored navigation state so whoever listens on navigationSubject can
            // continue after sign-in.
            app.navigationState?.let { app.navigationSubject?.onNext(it) }
        }, { callback(it, false) })
    }

    /**
     * Creates a random UUID once and persists it, so the login URL and the later session check
     * send the same key.
     */
    private fun deviceKey(): String {
        if (prefs.getSession().isBlank()) prefs.setSession(UUID.randomUUID().toString())
        return prefs.getSession()
    }

    private fun loginUrl(provider: MvpdProvider): String =
            baseUrl + "mvpd/login/" + provider.id + "?device=" + deviceKey() + "&redirect=" +
                    java.net.URLEncoder.encode(java.net.URLDecoder.decode(getItemsConfig().tveAppRedirectUrl, "UTF-8"), "UTF-8")

    override fun refreshCredentials(credentials: UserCredentials, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        return authClient.checkSubscription2(credentials.userName).subscribe({callback(null, it)}, {
            // An error message of "400" means no subscription rather than a failure
            if(it.message?.toIntOrNull()!= 400) {
                // Any other message, including null or non-numeric text such as "timeout", reaches
                // the callback as an error.
                callback(it, null)
            } else
                callback(null, false)
        })
    }

    override val credentials: UserCredentials get() {
        return prefs.buildUser()
    }

    override val isAuthenticated: Boolean get() {
        return authClient.hasToken()
    }

    override fun fetchAuthenticatedDevices(callback: (Throwable?, ArrayList<String>?) -> Unit): Subscription? {
        // onNext keeps only the latest emitted list, and onCompleted hands that list over, or an
        // empty list if nothing was emitted.
        return productsClient.getSubscriptionProducts().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                        object: Observer<ArrayList<String>> {
                            private var devices : ArrayList<String> = ArrayList()

                            override fun onNext(products: ArrayList<String>) {
                                devices = products
                            }

                            override fun onCompleted() {
                                callback(null, devices)
                            }

                            override fun onError(e: Throwable?) {
                                callback(e, null)
                            }
                        }

                )
    }

    override val userToken: String get() {
        return prefs.getUser()
    }

    override val isTokenValid: Boolean get() {
        return authClient.isSubscribed()
    }

    override val isSubscribed: Boolean get() {
        return prefs.isSubscriptionActive()
    }

    override fun loginWithCredentials(user: UserCredentials, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        return authClient.authenticateOrRegister(user.userName, user.secret).subscribe(
                {
                    callback(null, it)
                },{ e->
                    var error : Throwable = e
                    if(e is HttpException) {
                        // Only 422 is rewritten into a readable message; every other HTTP or
                        // non-HTTP error is passed on unchanged.
                        when ((e as HttpException).code()) {
                            422 -> error = Throwable("Password must contain at least 6 characters")
                        }
                    }

                    callback(error, null)
                }
        )
    }

    override fun verifyPurchase(productSku: String, receipt: Receipt, userData: UserData,  callback: (Throwable?, Boolean?) -> Unit): Subscription? {

        val user = credentials.userName
        val secret = credentials.secret

        var authenticated = false
        // A login with a random password is used as a probe; if it succeeds, no registration
        // happens and the callback gets false.
        return authClient.authenticateWithUsername(user, UUID.randomUUID().toString())
                .onErrorResumeNext {
                    // Error codes 15 and 10 lead to registering the purchase; only 15 counts as authenticated
                    val result = runCatching { Gson().fromJson(it?.message, ElraraAuthResult::class.java) }.getOrNull() ?: return@onErrorResumeNext Single.error<Boolean>(it)
                    // With code 15 registerAmazon gets true, with 10 it gets false; any other code
                    // ends with false, and an error message that is not parseable JSON is passed
                    // on as the original error.
                    if(result.code == 15 || result.code == 10) {
                        authenticated = result.code == 15
                        authClient.registerAmazon(authenticated, user, receipt, userData)
                    }
                    else
                        Single.just(authenticated)
                }.subscribe({
                    // The registration's own result is ignored; only the flag derived from the
                    // error code is reported, and the error path reports it too.
                    callback(null, authenticated)
                }, {
                    callback(it, authenticated)
                })
    }

    override fun syncPurchases(purchase: com.android.billingclient.api.Purchase, products: List<com.android.billingclient.api.SkuDetails>, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        val user = credentials.userName
        val secret = credentials.secret

        var authenticated = false
        // Same probe as verifyPurchase, but the purchase is registered through registerAndroid
        // with the Play Billing purchase.
        return authClient.authenticateWithUsername(user, UUID.randomUUID().toString())
                .onErrorResumeNext {
                    // Error codes 15 and 10 lead to registering the purchase; only 15 counts as authenticated
                    val result = runCatching { Gson().fromJson(it?.message, ElraraAuthResult::class.java) }.getOrNull() ?: return@onErrorResumeNext Single.error<Boolean>(it)
                    if(result.code == 15 || result.code == 10) {
                        authenticated = result.code == 15
                        authClient.registerAndroid(authenticated, user, purchase)
                    }
                    else
                        Single.just(authenticated)
                }.subscribe({
                    callback(null, authenticated)
                }, {
                    callback(it, authenticated)
                })
    }

    override  fun getContentSubject(content: ContentItem2?): BehaviorSubject<ContentItem2>? {
        // Stored in fields because the observer below reads currentContent and contentSubject
        // rather than the arguments.
        currentContent = content
        // BehaviorSubject.create with a default value gives each subscriber the content at once,
        // before the subscription check has finished.
        contentSubject = BehaviorSubject.create(content)
        authClient.checkSubscription2(credentials.userName, prefs.getToken2())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object: Observer<Any> {
                    private var authenticated = false
                    override fun onNext(t: Any?) {
                        // The server's status decides. A non-Boolean emission throws on the cast.
                        authenticated = t  as Boolean
                    }

                    override fun onCompleted() {
                        // For example, a passing check, a saved token and the genre
                        // "Entitlement_Yearly_Only" (matched ignoring case) with only the monthly
                        // flag set ends in a subscription-required error.
                        if(authenticated) {
                            if(currentContent?.locked ?: false) {
                                if(currentContent?.videoInfo?.isLive == false)
                                {
                                    contentSubject?.onError(GenericPlaybackError(app!!.resources.getString(R.string.content_not_live_msg)))
                                }
                            }
                            if(prefs.getToken2().isNotBlank()) {
                                // Monthly-only content accepts any of the three entitlement flags,
                                // while yearly-only content needs the yearly or legacy flag.
                                if (currentContent?.genre?.contains("entitlement_monthly_only", true) ?: false) {
                                    if (prefs.hasMonthlyEntitlement() || prefs.hasYearlyEntitlement() || prefs.hasLegacyEntitlement()) {
                                        contentSubject?.onNext(currentContent)
                                        contentSubject?.onCompleted()
                                    } else {
                                        contentSubject?.onError(GenericPlaybackError(app.resources.getString(R.string.content_sub_req_msg)))
                                    }
                                } else if (currentContent?.genre?.contains("entitlement_yearly_only", true) ?: false) {
                                    if (prefs.hasYearlyEntitlement() || prefs.hasLegacyEntitlement()) {
                                        contentSubject?.onNext(currentContent)
                                        contentSubject?.onCompleted()
                                    } else {
                                        contentSubject?.onError(GenericPlaybackError(app.resources.getString(R.string.content_sub_req_msg)))
                                    }
                                } else {
                                    contentSubject?.onNext(currentContent)
                                    contentSubject?.onCompleted()
                                }
                            } else {
                                // A passing check without a saved second token still blocks
                                // playback and asks for an account.
                                contentSubject?.onError(GenericPlaybackError("An Active Account is required to view this content. Please create an account and try again."))
                            }
                        }
                        else {
                            contentSubject?.onError(GenericPlaybackError(app!!.resources.getString(R.string.content_sub_req_msg)))
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // A failed check wipes all stored subscription state before reporting the
                        // error.
                        prefs.clear()
                        contentSubject?.onError(GenericPlaybackError(app!!.resources.getString(R.string.content_sub_req_msg)))
                    }
                })
        return contentSubject
    }
}
