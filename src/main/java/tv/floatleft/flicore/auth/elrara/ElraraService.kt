/*
 * Wraps the Elrara account service: logging in, registering users, checking subscription status
 * and sending Amazon or Google Play purchase receipts, with results saved into SubscriptionPrefs.
 * Each public call builds a request, sends it through the Retrofit interface, turns HTTP failures
 * into plain exceptions, and maps the response to a Boolean. applySchedulers then runs the network
 * work on the IO scheduler and delivers results on the Android main thread. When a login fails
 * with a "not found"-style code, a nested locale client looks up country and currency from the
 * device IP and registers the user with them.
 */
package tv.floatleft.flicore.auth.elrara

import app.billing.model.PurchaseReceipt
import app.base.ApiClient
import app.config.getApiConfig
import app.base.MainApplication
import account.auth.SubscriptionPrefs
import app.elrara.model.ElraraAndroidPurchaseRequest
import app.elrara.model.ElraraAndroidReceipt
import app.elrara.model.ElraraAuthRequest
import app.elrara.model.ElraraAuthResult
import app.elrara.model.ElraraIpAddress
import app.elrara.model.ElraraLocaleResult
import app.elrara.model.ElraraPurchaseRequest
import app.elrara.model.ElraraRegisterRequest
import app.elrara.model.ElraraSubscriptionRequest
import app.elrara.model.ElraraSubscriptionResult
import app.elrara.model.JsonRpcRequest
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.google.gson.Gson
import com.android.billingclient.api.Purchase
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.util.IpService
import java.util.Currency
import java.util.Locale
import java.util.UUID

class ElraraService(app: MainApplication, baseUrl: String) : ApiClient(app, null) {

    /**
     * Kotlin runs init blocks and property initializers in source order, so this must stay above
     * elraraAPI, which reads retrofit with !! and would throw if Retrofit were not built yet.
     */
    init {
        initRetrofit(baseUrl)
    }

    private val ipService: IpService = IpService(app)

    private val localeService: ElraraLocaleService = ElraraLocaleService(app)

    private val elraraAPI: ElraraAPI = retrofit!!.create(ElraraAPI::class.java)

    private val authStorage: SubscriptionPrefs = SubscriptionPrefs(app)

    interface ElraraAPI {

        // Only this endpoint sends an explicit header map; callers normally rely on the default
        // value rather than passing their own.
        @POST("register")
        fun register(@Body body: ElraraRegisterRequest, @HeaderMap headers: Map<String,String> = mapOf("API_TOKEN" to "ELRARA_API_TOKEN_PLACEHOLDER", "Content-Type" to "application/json"))
                : Single<ElraraAuthResult>

        @POST("token")
        fun authenticate(@Body body: ElraraAuthRequest,
                         @Header("Content-Type") contentType: String = "application/json")
                : Single<ElraraAuthResult>

        // encoded = true keeps the slash in values such as "purchase/amazon", so the path becomes
        // two URL segments instead of one escaped segment.
        @POST("{path}")
        fun registerAmazonPurchase(@Path(value = "path", encoded = true) path: String,
                                   @Body body: ElraraPurchaseRequest,
                                   @Header("Content-Type") contentType: String = "application/json")
                : Single<ElraraAuthResult>

        @POST("{path}")
        fun registerAndroidPurchase(@Path(value = "path", encoded = true) path: String,
                                    @Body body: ElraraAndroidPurchaseRequest,
                                    @Header("Content-Type") contentType: String = "application/json")
                : Single<ElraraAuthResult>

        @POST("{path}")
        fun checkSubscription(@Path(value = "path", encoded = true) path: String,
                              @Body body: ElraraSubscriptionRequest,
                              @Header("Content-Type") contentType: String = "application/json")
                : Single<ElraraSubscriptionResult>

    }

    /**
     *  Used to fetch locale data for an IP address.
     */
    class ElraraLocaleService(app: MainApplication) : ApiClient(app, null) {

        /**
         * As in the outer class, this must run before localeApi is initialized below.
         */
        init {
            initRetrofit(getApiConfig().endpoints.getValue("localeLookup").baseUrl)
        }

        private val localeApi: ElraraLocaleAPI = retrofit!!.create(ElraraLocaleAPI::class.java)

        /** Used to get locale info from ip */
        fun getLocale(ip: String) : Single<ElraraLocaleResult> {
            // The arguments are the JSON-RPC method name, its parameter object, protocol version
            // "2.0" and a fixed request id of 1.
            val request = JsonRpcRequest("getLocaleDataFromIp", ElraraIpAddress(ip), "2.0", 1)
            return localeApi.getLocale(request)
        }

        interface ElraraLocaleAPI {
            /**
             * The leading slash makes Retrofit resolve this path from the host root, ignoring any
             * path in the configured base URL.
             */
            @POST("/3.0/json-rpc/")
            fun getLocale(@Body body: JsonRpcRequest,
                          @Header("Content-Type") contentType: String = "application/json")
                    : Single<ElraraLocaleResult>
        }

    }

    /** Elrara request paths and keys. */
    object AuthConstants {

        const val tokenKey = "token"
        const val statusKey = "status"
        const val activeKey = "active"
        const val registerKey = "register"
        const val registerAmazonPath = "register/amazon"
        const val registerAndroidPath = "register/android"
        const val purchaseAmazonPath = "purchase/amazon"
        const val purchaseAndroidPath = "purchase/android"

    }

    /**
     * subscribeOn puts the request on the IO scheduler, and observeOn delivers success or error on
     * the main thread.
     */
    private fun <T> applySchedulers(source: Single<T>) : Single<T> {
        return source.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    /** Simply logs user in. */
    fun login(username: String, pass: String?): Single<Boolean> {
        // HTTP failures are rethrown with only the HTTP status message. The stored password is an
        // empty string when pass is null. Success means only that a non-blank token came back;
        // saveAuthResult's own result, which also checks the id, is ignored here.
        return elraraAPI.authenticate(ElraraAuthRequest(username, pass))
                .onErrorResumeNext { (it as? HttpException)?.run { Single.error<ElraraAuthResult>(Exception(this.message())) } ?: Single.error(it) }
                .map {
                    val password = pass ?: ""
                    saveAuthResult(username, password, it)
                    !it.result?.token.isNullOrBlank() }
                .run(::applySchedulers)
    }

    /** Registers anonymous user. */
    fun registerAnonymous(username: String): Single<Boolean> {
        // The random password is sent once and never stored, because transformAuthResult saves
        // only the user id and token. On an HTTP error, the response body text becomes the
        // exception message.
        val password = UUID.randomUUID().toString()
        return elraraAPI.authenticate(ElraraAuthRequest(username, password))
                .onErrorResumeNext { (it as? HttpException)?.run {
                    Single.error(Exception(response()?.errorBody()?.string()))
                } ?: Single.error<ElraraAuthResult>(it) }
                .map(::transformAuthResult)
                .run(::applySchedulers)
    }

    /** Use to check subscription status. */
    fun checkSubscription4(username: String, transactionId: String?): Single<Boolean> {
        // The path is chosen by whether a transaction id was given. For example, null gives
        // "active" and "abc" gives "status". HTTP errors become an exception whose message is only
        // the status code, such as "401". A missing status maps to false.
        val httpCheck = if ( transactionId == null )
            AuthConstants.activeKey
        else
            AuthConstants.statusKey

        return elraraAPI.checkSubscription(httpCheck, ElraraSubscriptionRequest(username, transactionId))
                .onErrorResumeNext { (it as? HttpException)?.run {
                    Single.error(Exception(code().toString()))
                } ?: Single.error<ElraraSubscriptionResult>(it) }
                .map { it.status ?: false }
                .run(::applySchedulers)
    }

    /** Logs user into elrara; on error code 10 registers the user instead. */
    fun loginOrRegister(username: String, password: String): Single<Boolean> {
        // On an HTTP error, the error body is parsed as an ElraraAuthResult. Code 15 fails with
        // "Account Already Exists". Code 10 switches to registerFromIp, whose result then goes
        // through saveAuthResult like a normal login. An unparsable body, any other code, or a
        // non-HTTP error passes the original error on.
        return elraraAPI.authenticate(ElraraAuthRequest(username, password)).onErrorResumeNext{
            val exc = (it as? HttpException)?.let { Exception(it.response()?.errorBody()?.string()) }
            if ( exc != null) {
                val error = exc.message
                val gson = Gson()
                val authError = runCatching { gson.fromJson(error, ElraraAuthResult::class.java) }.getOrNull()
                when (authError?.code) {
                    15 -> Single.error(Exception("Account Already Exists"))
                    10 -> registerFromIp(username, password)
                    else -> Single.error(it)
                }
            }
            else
                Single.error(it)

        }
                .map { saveAuthResult(username, password, it) }
                .run(::applySchedulers)
    }

    /** Whether a token is stored. */
    fun hasUsername(): Boolean {
        // Despite the name, this checks the stored token, not the stored user name.
        return authStorage.getToken().isNotBlank()
    }

    /**
     * Reads the flag straight from prefs; none of the methods here set it.
     */
    fun isStoredFlagSet() : Boolean {
        return authStorage.isSubscriptionActive
    }

    /** registers amazon receipt. */
    fun registerAmazon(active: Boolean, user: String, receipt: Receipt, userData: UserData): Single<Boolean> {
        // The receipt id is paired with the Amazon user id, not with the Elrara user name.
        val purchasedReceipt = PurchaseReceipt(receipt.receiptId, userData.userId)

        val locale = Locale.getDefault()
        // Currency.getInstance throws IllegalArgumentException if the default locale's country has
        // no currency, and this happens before any request is built.
        val currency = Currency.getInstance(locale)

        val purchaseRequest = ElraraPurchaseRequest(user,
                receipt.sku,
                purchasedReceipt,
                locale.toString(),
                locale.country,
                currency.currencyCode)

        // An active subscription sends the receipt to the purchase path; otherwise it goes to the
        // register path.
        val path = if (active) AuthConstants.purchaseAmazonPath else AuthConstants.registerAmazonPath

        // HTTP errors are wrapped as the cause of a new Exception, so the response stays reachable
        // through the exception's cause.
        return elraraAPI.registerAmazonPurchase(path, purchaseRequest).onErrorResumeNext{
            (it as? HttpException)?.let{ Single.error(Exception(it)) } ?: Single.error<ElraraAuthResult>(it)
        }.map(::transformAuthResult)
            .run(::applySchedulers)
    }

    /** registers android receipt. */
    fun registerAndroid(active: Boolean, user: String, purchase: Purchase): Single<Boolean> {

        // Only the first SKU is sent, and first() throws if the purchase lists none. Purchase
        // state and time are sent as their string forms.
        val purchaseRquest = ElraraAndroidReceipt(purchase.getSkus().first(),
                                                  purchase.getPurchaseToken(),
                                                  purchase.getPackageName(),
                                                  purchase.getOrderId(),
                                                  "${purchase.getPurchaseState()}",
                                                  "${purchase.getPurchaseTime()}",
                                                  purchase.getDeveloperPayload())

        val locale = Locale.getDefault()
        val currency = Currency.getInstance(locale)

        val purchaseBody = ElraraAndroidPurchaseRequest(user,
                                                        purchase.getSkus().first(),
                                                        purchaseRquest,
                                                        locale.toString(),
                                                        locale.country,
                                                        currency.currencyCode)

        // Same rule as registerAmazon: active sends to purchase/android, otherwise
        // register/android.
        val path = if (active) AuthConstants.purchaseAndroidPath else AuthConstants.registerAndroidPath

        return elraraAPI.registerAndroidPurchase(path, purchaseBody).onErrorResumeNext{
            (it as? HttpException)?.let{ Single.error(Exception(it)) } ?: Single.error<ElraraAuthResult>(it)
        }.map(::transformAuthResult)
            .run(::applySchedulers)

    }

    fun clearStoredAuth() {
        authStorage.clear()
    }

    /** Registers the user with locale data looked up from the device's IP. */
    private fun registerFromIp(email: String, pass: String): Single<ElraraAuthResult> {
        // The steps are IP, then locale lookup, then a register call carrying the locale, country
        // and currency, each of which may be null. toSingle turns the chain back into a Single for
        // loginOrRegister.
        return ipService.fetchIp()
                .flatMapSingle(localeService::getLocale)
                .flatMapSingle {
                    elraraAPI.register(ElraraRegisterRequest(email,
                            pass,
                            it.result?.locale,
                            it.result?.country,
                            it.result?.currency))
                }
                .toSingle()
                .run(::applySchedulers)
    }

    /** saves auth result to prefs.  */
    private fun saveAuthResult(user: String, pass: String, result: ElraraAuthResult): Boolean {
        // Missing id or token values are stored as empty strings, so any earlier values are
        // overwritten rather than kept.
        authStorage.setUser(user)
        authStorage.setPassword(pass)
        authStorage.setUserId(result.id ?: "")
        authStorage.setToken(result.result?.token ?: "")
        // Returns true only when both token and id are non-blank; for example, a token with a null
        // id gives false.
        return !result.result?.token.isNullOrBlank() && !result.id.isNullOrBlank()
    }

    /** saves auth result to prefs.  */
    private fun transformAuthResult(result: ElraraAuthResult): Boolean {
        // Unlike saveAuthResult, this leaves the stored user name and password as they were.
        authStorage.setUserId(result.id ?: "")
        authStorage.setToken(result.result?.token ?: "")
        return !result.result?.token.isNullOrBlank() && !result.id.isNullOrBlank()
    }

}
