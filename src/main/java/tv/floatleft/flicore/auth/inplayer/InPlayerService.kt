/*
 * Wraps a Retrofit interface for an account service covering sign-in, sign-up, subscription lookup
 * and purchase-receipt validation. Each public method returns an Observable that subscribes on the
 * IO scheduler and delivers results on the Android main thread. The constructor must set up
 * Retrofit before it creates the API proxy. Callers pass a bearer token to fetchSubscriptions
 * themselves, while verifyAmazonPurchase2 gets one by signing in with the user held in the stored
 * session.
 */
package tv.floatleft.flicore.auth.inplayer

import app.base.ApiClient
import app.base.MainApplication
import q.a.b.auth.UserCredentials
import app.auth.inplay.AuthPrefs
import app.player.model.InPlayerAccountResponse
import app.player.model.InPlayerSubscriptionResponse
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InPlayerService(app: MainApplication, private val clientId: String) : ApiClient(app, null) {
    private val sessionStore: AuthPrefs
    private val api: InPlayerApi

    init {
        this.initRetrofit("https://services.inplayer.com")
        sessionStore = AuthPrefs(app)
        api = retrofit!!.create(InPlayerApi::class.java)
    }

    fun login(userCredentials: UserCredentials): Observable<InPlayerAccountResponse> {
        // emailAddress!! throws immediately, before any Observable exists, if the credentials have
        // no email. grant_type is not passed here, so it takes its default of "password".
        return this.api.authenticate(clientId, userCredentials.emailAddress!!, userCredentials.secret)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun fetchSubscriptions(token: String): Observable<InPlayerSubscriptionResponse> {
        // Pass the raw token here, because the prefix is added for the Authorization header; for
        // example, "abc" is sent as "Bearer abc".
        return this.api.getSubscriptions("Bearer $token")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun register(userCredentials: UserCredentials): Observable<InPlayerAccountResponse> {
        // The full name joins the given and family names with one space, and a Kotlin template
        // writes "null" for either one if it is null. The type, grant_type and
        // password_confirmation values come from the interface defaults, so the confirmation
        // always equals the password.
        return this.api.registerAccount(clientId, "${userCredentials.givenName} ${userCredentials.familyName}", userCredentials.emailAddress!!, userCredentials.secret)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    // Authenticates with the stored user to obtain a fresh token, then validates the receipt with it.
    fun verifyAmazonPurchase2(receipt: String, amazonUserId: String, itemId: Int, accessFeeId: Int): Observable<ResponseBody> {
        // flatMap sends the validation request only after authentication emits, and it uses that
        // response's access token. If authentication fails, the error passes straight to the
        // subscriber and no receipt is sent. subscribeOn covers the whole chain, so both requests
        // run on IO.
        return this.api.authenticate(clientId, this.sessionStore.user2.userName, this.sessionStore.user2.secret)
                .flatMap { account -> api.verifyAmazonPurchase("Bearer ${account.accessToken}", receipt, amazonUserId, itemId, accessFeeId) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    /**
     * The Kotlin default parameter values fill the fields that callers in this class leave out.
     */
    interface InPlayerApi {
        @FormUrlEncoded
        @POST("/accounts/authenticate")
        fun authenticate(@Field("client_id") clientId: String,
                         @Field("username") username: String,
                         @Field("password") password: String,
                         @Field("grant_type") grantType: String = "password"
        ): Observable<InPlayerAccountResponse>

        @GET("/subscriptions")
        fun getSubscriptions(@Header("Authorization") token: String): Observable<InPlayerSubscriptionResponse>

        @FormUrlEncoded
        @POST("/accounts")
        fun registerAccount(@Field("client_id") clientId: String,
                            @Field("full_name") fullName: String,
                            @Field("username") email: String,
                            @Field("password") password: String,
                            @Field("type") type: String = "consumer",
                            @Field("grant_type") grantType: String = "password",
                            @Field("password_confirmation") passwordConfirmation: String = password
        ): Observable<InPlayerAccountResponse>

        /**
         * itemId and accessFeeId are form-encoded as decimal text.
         */
        @FormUrlEncoded
        @POST("/v2/external-payments/amazon/validate")
        fun verifyAmazonPurchase(
                @Header("Authorization") token: String,
                @Field("receipt") receipt: String,
                @Field("amazon_user_id") amazonUserId: String,
                @Field("item_id") itemId: Int,
                @Field("access_fee_id") accessFeeId: Int): Observable<ResponseBody>
    }
}
