/*
 * Client for the Elrara account service: it links devices by code, lists TV providers, signs users
 * in or registers them, posts store purchases and checks entitlements, and every call returns an
 * Rx stream built on the Retrofit interface ElraraAPI. Each response passes through an
 * error-handler object that reshapes HTTP failures, then through a map step that writes user, id,
 * token or entitlement flags into the shared SubscriptionPrefs. isSubscribed, hasToken and logout
 * read or clear those same prefs. The Single-returning public methods all run on the IO scheduler
 * and deliver on the main thread, but the products Observable does not. Locale data for new
 * registrations comes from the nested JSON-RPC client, which is fed by an IP lookup.
 */
package tv.floatleft.flicast.lucasoil.auth

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import com.google.gson.JsonElement
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.model.catalog.SubscriptionResponse
import app.auth.elrara.SubscriptionPrefs
import app.billing.model.PurchaseReceipt
import app.base.ApiClient
import app.base.MainApplication
import app.elrara.model.ElraraAndroidPurchaseRequest
import app.elrara.model.ElraraAndroidReceipt
import app.elrara.model.ElraraAuthRequest
import app.elrara.model.ElraraAuthResult
import app.elrara.model.ElraraIpAddress
import app.elrara.model.ElraraLocaleResult
import app.elrara.model.ElraraPurchaseRequest
import app.elrara.model.ElraraRegisterRequest
import app.elrara.model.ElraraSubscriptionRequest
import app.elrara.model.ElraraSubscriptionResultClient
import app.elrara.model.JsonRpcRequest
import app.config.getApiConfig
import tv.floatleft.flicore.util.IpService
import java.util.Currency
import java.util.Locale

class ElraraServiceClient(app: MainApplication, baseUrl: String) : ApiClient(app, null) {

    private val ipService: IpService
    private val localeService: ElraraLocaleService
    private val elraraAPI: ElraraAPI
    /**
     * Shared login state: the sign-in, link, purchase and subscription paths write here, and
     * isSubscribed, hasToken and logout read or clear it.
     */
    private val authStorage: SubscriptionPrefs

    /**
     * Last products payload seen by extractProductIds, replaced on each fetch; it is null before
     * the first fetch or when the response was null.
     */
    var productsResponse: SubscriptionResponse? = null

    init {
        // Must run first, because retrofit is read with !! a few lines below and would throw if it
        // were still null.
        initRetrofit(baseUrl)
        ipService = IpService(app)
        localeService = ElraraLocaleService(app)
        elraraAPI = retrofit!!.create(ElraraAPI::class.java)
        authStorage = SubscriptionPrefs(app)
    }

    /**
     * These are constants so they can sit in Retrofit annotations; some are also passed at runtime
     * as the encoded {path} value, so "register/amazon" keeps its slash.
     */
    object Endpoints {
        const val TOKEN = "token"
        const val STATUS = "status"
        const val ACTIVE = "active"
        const val REGISTER = "register"
        const val REGISTER_AMAZON = "register/amazon"
        const val REGISTER_ANDROID = "register/android"
        const val PURCHASE_AMAZON = "purchase/amazon"
        const val PURCHASE_ANDROID = "purchase/android"
        const val DEVICE_CODE = "device/code"
        const val DEVICE_STATUS = "device/status"
        const val DEVICE_INFO = "device/info"
        const val MVPD_COUNTRIES = "mvpd/countries"
        const val MVPD_PROVIDERS = "mvpd/providers"
    }

    // Device linking and TV-provider lists. The bodies are read with a plain Gson, whose field
    // names match the JSON keys as they are.
    fun requestDeviceCode(): Single<String> = elraraAPI.deviceCode()
            .map { it.asJsonObject.get("code").asString }.applySchedulers()

    fun deviceStatus(code: String): Single<Boolean> = elraraAPI.deviceStatus(code)
            .map {
                // A missing "linked" key counts as not linked; when linked, "user", "id" and
                // "token" must all be present, since asString on a missing key throws and fails
                // the Single.
                val linked = it.asJsonObject.get("linked")?.asBoolean ?: false
                if (linked) {
                    authStorage.setUser(it.asJsonObject.get("user").asString)
                    authStorage.setUserId(it.asJsonObject.get("id").asString)
                    authStorage.setToken2(it.asJsonObject.get("token").asString)
                }
                linked
            }.applySchedulers()

    /**
     * Both "provider" and "userId" must be in the body, or the Single fails.
     */
    fun deviceInfo(code: String): Single<q.a.b.auth.LinkInfo> = elraraAPI.deviceInfo(code)
            .map { q.a.b.auth.LinkInfo(it.asJsonObject.get("provider").asString, it.asJsonObject.get("userId").asString) }
            .applySchedulers()

    /**
     * The body must be a JSON array; an empty array gives an empty list.
     */
    fun mvpdCountries(): Single<List<app.video.model.MvpdCountry>> = elraraAPI.mvpdCountries()
            .map { Gson().fromJson(it, Array<app.video.model.MvpdCountry>::class.java).toList() }.applySchedulers()

    /**
     * A null country is sent with no country query parameter at all.
     */
    fun mvpdProviders(country: String?): Single<List<app.video.model.MvpdProvider>> = elraraAPI.mvpdProviders(country)
            .map { Gson().fromJson(it, Array<app.video.model.MvpdProvider>::class.java).toList() }.applySchedulers()

    /** Keeps the account that the provider's login page signed this device in with. */
    fun providerSession(device: String): Single<Boolean> = elraraAPI.providerSession(device)
            .map {
                authStorage.setUser(it.asJsonObject.get("user").asString)
                authStorage.setUserId(it.asJsonObject.get("user").asString)
                authStorage.setToken2(it.asJsonObject.get("token").asString)
                // Emits true whenever the body has "user" and "token"; a missing key fails the
                // Single instead of emitting false.
                true
            }.applySchedulers()

    fun isSubscribed() = authStorage.isSubscriptionActive()

    /**
     * Null and blank tokens both count as absent.
     */
    fun hasToken() = !authStorage.getToken2().isNullOrBlank()

    fun logout() = authStorage.clear()

    fun getSubscriptionProducts(): Observable<ArrayList<String>> {
        // getValue throws if the "subscriptionProducts" key is absent from the config.
        initRetrofit(getApiConfig().endpoints.getValue("subscriptionProducts").baseUrl)
        // Returned as an Observable without applySchedulers, so the subscriber picks the threads;
        // basePath is encoded, so it may contain slashes.
        return elraraAPI.subscriptionProducts(getApiConfig().endpoints.getValue("subscriptionProducts").basePath)
                .onErrorResumeNext(ErrorProductsHandler)
                .map {
                    // Also caches the whole response in productsResponse as a side effect.
                    extractProductIds(it)
                }
    }

    /**
     * The error body text becomes the exception message; on success only id and token are stored,
     * not the username, and true needs both to be non-blank.
     */
    fun authenticateWithUsername(username: String, password: String?): Single<Boolean> {
        return elraraAPI.authenticate(ElraraAuthRequest(username, password))
                .onErrorResumeNext(ErrorBodyHandler)
                .map(::storeAuthToken)
                .applySchedulers()
    }

    fun registerAndroid(register: Boolean, user: String, purchase: Purchase): Single<Boolean> {
        // Only the first SKU is used; a purchase with no SKUs throws here.
        val productId = purchase.skus[0]
        val androidReceipt = ElraraAndroidReceipt(productId, purchase.purchaseToken, purchase.packageName, purchase.orderId, purchase.purchaseState.toString(), purchase.purchaseTime.toString(), purchase.developerPayload)
        // The store's developer payload is replaced by the stored user name before sending.
        androidReceipt.developerPayload = authStorage.getUser()
        val locale = Locale.getDefault()
        // Currency.getInstance throws IllegalArgumentException for a locale without a country,
        // such as plain "en", so the method throws directly instead of returning a failing Single.
        val currency = Currency.getInstance(locale)
        val registerRequest = ElraraAndroidPurchaseRequest(user, purchase.skus[0], androidReceipt, locale.toString(), locale.country, currency.currencyCode)
        // register = true posts to purchase/android, false posts to register/android.
        val purchaseEndpoint = if (register) Endpoints.PURCHASE_ANDROID else Endpoints.REGISTER_ANDROID
        return elraraAPI.registerAndroidPurchase(purchaseEndpoint, registerRequest)
                .onErrorResumeNext(PrintingErrorHandler)
                .map(::storeAuthToken)
                .applySchedulers()
    }

    fun registerAmazon(register: Boolean, user: String, receipt: Receipt, userData: UserData): Single<Boolean> {
        // Only the receipt id and the store user id are forwarded.
        val amazonReceipt = PurchaseReceipt(receipt.receiptId, userData.userId)
        val locale = Locale.getDefault()
        val currency = Currency.getInstance(locale)
        val registerRequest = ElraraPurchaseRequest(user, receipt.sku, amazonReceipt, locale.toString(), locale.country, currency.currencyCode)
        // Same choice as on the Android path: true selects purchase/amazon, false selects
        // register/amazon.
        val purchaseEndpoint = if (register) Endpoints.PURCHASE_AMAZON else Endpoints.REGISTER_AMAZON
        return elraraAPI.registerAmazonPurchase(purchaseEndpoint, registerRequest)
                .onErrorResumeNext(ErrorResponseHandler)
                .map(::storeAuthToken)
                .applySchedulers()
    }

    fun checkSubscription2(username: String, customerToken: String? = null): Single<Boolean> {
        // A customer token selects status, no token selects active; the token still goes in the
        // body either way, as null when absent.
        val endpoint = if (customerToken != null) Endpoints.STATUS else Endpoints.ACTIVE
        return elraraAPI.checkSubscription(endpoint, ElraraSubscriptionRequest(username, customerToken))
                .onErrorResumeNext(ErrorCodeHandler)
                .map {
                    // A missing entitlement list clears all three flags; otherwise each flag is
                    // set from whether its fixed ID appears, so a list holding only the second ID
                    // sets yearly to true and the other two to false.
                    val entitlements = it.entitlements ?: emptyList()
                        authStorage.setMonthlyEntitlement(entitlements.contains("S390481660_US"))
                        authStorage.setYearlyEntitlement(entitlements.contains("S896888089_US"))
                        authStorage.setLegacyEntitlement(entitlements.contains("S264413348_US"))
                    // A null status is stored and emitted as false.
                    authStorage.setSubscriptionActive(it.status ?: false)
                    it.status ?: false
                }.applySchedulers()
    }

    fun authenticateWithPassword(username: String, password: String? = null): Single<Boolean> = elraraAPI.authenticate(ElraraAuthRequest(username, password))
            .onErrorResumeNext(ErrorToExceptionHandler)
            .map {
                storeAuthResult(username, password, it)
                // The emitted value checks only the token; storeAuthResult's own result, which
                // also needs a non-blank id, is discarded.
                !it.result?.token.isNullOrBlank()
            }.applySchedulers()

    fun authenticateOrRegister(username: String, password: String) = elraraAPI.authenticate(ElraraAuthRequest(username, password))
            .onErrorResumeNext { throwable: Throwable? ->
                if (throwable is retrofit2.HttpException) {
                    // The error body must be JSON shaped like ElraraAuthResult; it is parsed here
                    // to read the service's error code.
                    val body = throwable.response()?.errorBody()?.string()
                    // Wrapping the body in an Exception and reading its message back yields the
                    // same body text.
                    val jErrorResult = Exception(body)
                    val authResult = Gson().fromJson<ElraraAuthResult>(jErrorResult.message, ElraraAuthResult::class.java)
                    val authCode = authResult.code
                    // Error code 10 registers the account, 15 fails with "Account Already Exists"
                    return@onErrorResumeNext when (authCode) {
                        // The registration result flows into the same map as a successful login,
                        // so the new token and id get stored.
                        10 -> registerWithIpLocale(username, password)
                        15 -> Single.error<ElraraAuthResult>(Exception("Account Already Exists"))
                        else -> Single.error(throwable)
                    }
                }
                // Non-HTTP failures, such as a lost connection, are passed on unchanged.
                return@onErrorResumeNext Single.error<ElraraAuthResult>(throwable)
            }.map {
        // Emits true only when both token and id are non-blank, yet stores the username and
        // password either way.
        storeAuthResult(username, password, it)
    }.applySchedulers()

    /**
     * Three chained calls: look up this device's IP, resolve it to locale data over JSON-RPC, then
     * register with that locale, country and currency. A null lookup result sends those three as
     * null. toSingle fails the chain unless exactly one IP flows through.
     */
    private fun registerWithIpLocale(username: String, password: String) = ipService.fetchIp()
            .flatMapSingle(localeService::getLocaleFromIp)
            .flatMapSingle {
                elraraAPI.register(ElraraRegisterRequest(username, password, it.result?.locale, it.result?.country, it.result?.currency))
            }.toSingle()
            .applySchedulers()

    /**
     * Stores empty strings in place of a null password, id or token; returns true only when token
     * and id are both non-blank.
     */
    private fun storeAuthResult(username: String, password: String?, it: ElraraAuthResult): Boolean {
        authStorage.setUser(username)
        authStorage.setPassword(password ?: "")
        authStorage.setUserId(it.id ?: "")
        authStorage.setToken2(it.result?.token ?: "")
        return it.result?.token.isNullOrBlank().not() && it.id.isNullOrBlank().not()
    }

    /**
     * Same as storeAuthResult, but leaves the stored user and password untouched.
     */
    private fun storeAuthToken(it: ElraraAuthResult): Boolean {
        authStorage.setUserId(it.id ?: "")
        authStorage.setToken2(it.result?.token ?: "")
        return it.result?.token.isNullOrBlank().not() && it.id.isNullOrBlank().not()
    }

    /**
     * Collects every product's entryId across all subscriptions in order, skipping null ids and
     * keeping duplicates; a null response or a null subscriptions list gives an empty list.
     */
    private fun extractProductIds(response: SubscriptionResponse?): ArrayList<String> {
        productsResponse = response
        val products = arrayListOf<String>()
        productsResponse?.subscriptions?.forEach {
            it.products.forEach {
                it.entryId?.let { products.add(it) }
            }
        }
        return products
    }

    /**
     * Work subscribes on the IO pool, while results and errors are delivered on the Android main
     * thread.
     */
    private fun <T> Single<T>.applySchedulers(): Single<T> = this.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

    /**
     * Routes are relative to the client's Retrofit base URL; the {path} routes take an Endpoints
     * value encoded, so its slash is kept rather than escaped.
     */
    interface ElraraAPI {

        @POST(Endpoints.DEVICE_CODE)
        fun deviceCode(): Single<JsonElement>

        @GET(Endpoints.DEVICE_STATUS)
        fun deviceStatus(@Query("code") code: String): Single<JsonElement>

        @GET(Endpoints.DEVICE_INFO)
        fun deviceInfo(@Query("code") code: String): Single<JsonElement>

        @GET(Endpoints.MVPD_COUNTRIES)
        fun mvpdCountries(): Single<JsonElement>

        @GET("mvpd/session")
        fun providerSession(@Query("device") device: String): Single<JsonElement>

        @GET(Endpoints.MVPD_PROVIDERS)
        fun mvpdProviders(@Query("country") country: String?): Single<JsonElement>

        @GET("{basePath}")
        fun subscriptionProducts(@Path(value = "basePath", encoded = true) basePath: String): Observable<SubscriptionResponse>

        @POST(Endpoints.REGISTER)
        fun register(@Body request: ElraraRegisterRequest,
                     @HeaderMap headers: Map<String, String> = mapOf("API_TOKEN" to "YOUR_ELRARA_API_TOKEN", "Content-Type" to "application/json")
        ): Single<ElraraAuthResult>

        @POST("{path}")
        fun registerAmazonPurchase(@Path(value = "path", encoded = true) route: String, @Body request: ElraraPurchaseRequest,
                                   @Header("Content-Type") contentType: String = "application/json"
        ): Single<ElraraAuthResult>

        @POST("{path}")
        fun registerAndroidPurchase(@Path(value = "path", encoded = true) route: String, @Body request: ElraraAndroidPurchaseRequest,
                                    @Header("Content-Type") contentType: String = "application/json"
        ): Single<ElraraAuthResult>

        // Shared by all three sign-in methods, which differ only in their error handler and map
        // step.
        @POST(Endpoints.TOKEN)
        fun authenticate(@Body request: ElraraAuthRequest, @Header("Content-Type") contentType: String = "application/json"): Single<ElraraAuthResult>

        @POST("{path}")
        fun checkSubscription(@Path(value = "path", encoded = true) endpoint: String,
                              @Body request: ElraraSubscriptionRequest, @Header("Content-Type") contentType: String = "application/json"): Single<ElraraSubscriptionResultClient>

    }

    /**
     * A separate Retrofit client built from the "localeLookup" base URL in the config; getValue
     * throws if that key is missing.
     */
    class ElraraLocaleService(app: MainApplication) : ApiClient(app, null) {

        private val localeApi: ElraraLocaleAPI

        init {
            initRetrofit(getApiConfig().endpoints.getValue("localeLookup").baseUrl)
            localeApi = retrofit!!.create<ElraraLocaleAPI>(ElraraLocaleAPI::class.java)
        }

        /**
         * Sends a JSON-RPC 2.0 call with method getLocaleDataFromIp, the IP as params and a fixed
         * id of 1.
         */
        fun getLocaleFromIp(ip: String) = localeApi.getLocale(JsonRpcRequest("getLocaleDataFromIp", ElraraIpAddress(ip), "2.0", 1))

        interface ElraraLocaleAPI {

            // The leading slash makes Retrofit resolve this path from the host root, replacing any
            // path in the base URL.
            @POST("/3.0/json-rpc/")
            fun getLocale(@Body request: JsonRpcRequest, @Header("Content-Type") contentType: String = "application/json"): Single<ElraraLocaleResult>
        }
    }

}
