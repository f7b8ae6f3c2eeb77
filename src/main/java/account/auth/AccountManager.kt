/*
 * Adapts ElraraService's Rx Singles to AuthService's callback style and keeps login and
 * subscription state in SubscriptionPrefs. Each call starts a chain on elraraService and
 * subscribes small Action classes, which turn the outcome into a (Throwable?, Boolean?) callback.
 * In the purchase flows, the error-recovery function and the result actions share a
 * Ref.BooleanRef, so the callback gets that flag rather than the emitted value. getContentSubject
 * makes playback depend on a live subscription check.
 */
package account.auth

import app.base.MainApplication
import app.R
import q.a.b.auth.AuthService
import q.a.b.auth.UserCredentials
import app.elrara.model.ElraraAuthResult
import q.a.b.r.j.playback.GenericPlaybackError
import app.video.model.ContentItem2 as ContentItem
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import rx.Observer
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import kotlin.jvm.internal.Ref
import tv.floatleft.flicore.auth.elrara.ElraraService

/**
 * Implements AuthService on top of ElraraService. Every callback takes (error, result), and the
 * result is a Boolean.
 */
class AccountManager(private val app: MainApplication, baseUrl: String) : AuthService {

    /**
     * Hold the last item passed to getContentSubject and the subject built for it; each call
     * replaces both.
     */
    private var content: ContentItem? = null
    private var contentSubject: BehaviorSubject<ContentItem>? = null
    internal val elraraService = ElraraService(app, baseUrl)
    private val prefs = SubscriptionPrefs(app)
    /**
     * Read from the service's stored flag, not from the has_active_subscription_key preference
     * that loginWithPassword writes.
     */
    override val isSubscribed: Boolean
        get() = elraraService.isStoredFlagSet()
    override val userToken: String
        get() = prefs.getUser()

    override val isAuthenticated: Boolean get() = elraraService.hasUsername()

    override val credentials: UserCredentials get() = prefs.userCredentials

    /**
     * Errors go through PasswordLengthErrorAction, which turns an HTTP 422 into a password-length
     * message.
     */
    override fun loginWithCredentials(user: UserCredentials, callback: (Throwable?, Boolean?) -> Unit) =
        elraraService.loginOrRegister(user.userName, user.secret).subscribe(UserResultAction(callback), PasswordLengthErrorAction(callback))

    override fun loginWithPassword(user: String, password: String, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        // Starts at the current auth state, so if login itself fails the callback reports whether
        // a user was already logged in, and stored auth is cleared when that is false.
        val authenticated = Ref.BooleanRef()
        authenticated.element = isAuthenticated
        val action = AuthenticatedAction(this, authenticated, callback)
        // After login emits, a subscription check follows whose result goes only to prefs, while
        // the callback gets the login result; errors from either step still finish with (null,
        // authenticated), so this callback never receives a Throwable.
        return elraraService.login(user, password).flatMap<Boolean>(object : Func1<Boolean, Single<out Boolean>> {
            override fun call(loggedIn: Boolean): Single<out Boolean> {
                authenticated.element = loggedIn
                return elraraService.checkSubscription4(user, prefs.getToken())
            }
        }).subscribe({ subscribed ->
            prefs.setSubscriptionActive(subscribed)
            action.finish()
        }, CompleteOnErrorAction(action))
    }

    override fun verifyPurchase(productSku: String, receipt: Receipt, userData: UserData, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        val userName = credentials.userName
        // Stays false unless anonymous registration fails with code 15; the callback reports this
        // flag instead of the emitted value.
        val flag = Ref.BooleanRef()
        flag.element = false
        // A failed anonymous registration carries a JSON ElraraAuthResult in its message; a
        // message that fails to parse or yields null rethrows the original error. Example: code 15
        // sets the flag and registers the Amazon receipt with true, code 10 registers with false,
        // and code 3 succeeds at once with false.
        return elraraService.registerAnonymous(userName).onErrorResumeNext(object : Func1<Throwable, Single<out Boolean>> {
            override fun call(e: Throwable?): Single<out Boolean> {
                val result: Single<out Boolean>
                val authResult = try {
                    Gson().fromJson(e?.message, ElraraAuthResult::class.java)
                } catch (ex: JsonParseException) {
                    null
                } ?: return Single.error<Boolean>(e)
                // Error codes 15 and 10 lead to a store registration; the result flag is set only for 15
                if (authResult.code == 15 || authResult.code == 10) {
                    flag.element = authResult.code == 15
                    result = elraraService.registerAmazon(flag.element, userName, receipt, userData)
                } else {
                    result = Single.just<Boolean>(flag.element)
                }
                return result
            }
        }).subscribe(SubscriptionResultAction(callback, flag), SubscriptionErrorAction(callback, flag))
    }

    override fun refreshCredentials(credentials: UserCredentials, callback: (Throwable?, Boolean?) -> Unit) =
        elraraService.checkSubscription4(credentials.userName, prefs.getToken()).subscribe(CredentialsResultAction(callback), BadRequestErrorAction(callback))

    /**
     * The subject is seeded with content so subscribers see it at once; the check runs on io and
     * reports on the main thread, re-emitting and completing only if the last value was true. A
     * false result or an error ends the subject with the locked-content message, and an error also
     * clears prefs.
     */
    override fun getContentSubject(content: ContentItem?): BehaviorSubject<ContentItem>? {
        this.content = content
        val subject: BehaviorSubject<ContentItem> = BehaviorSubject.create(content)
        contentSubject = subject
        elraraService.checkSubscription4(credentials.userName, prefs.getToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : Observer<Boolean> {
            var subscribed = false

            override fun onCompleted() {
                if (subscribed) {
                    subject.onNext(content)
                    subject.onCompleted()
                } else {
                    subject.onError(GenericPlaybackError(app.resources.getString(R.string.content_locked_msg)))
                }
            }

            override fun onError(e: Throwable?) {
                prefs.clear()
                subject.onError(GenericPlaybackError(app.resources.getString(R.string.content_locked_msg)))
            }

            override fun onNext(o: Boolean) {
                subscribed = o
            }
        })
        return contentSubject
    }

    /**
     * Same recovery as verifyPurchase, but codes 10 and 15 register the Play Billing purchase
     * instead of an Amazon receipt.
     */
    override fun syncPurchases(purchase: Purchase, products: List<SkuDetails>, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        val userName = credentials.userName
        val flag = Ref.BooleanRef()
        flag.element = false
        return elraraService.registerAnonymous(userName).onErrorResumeNext(object : Func1<Throwable, Single<out Boolean>> {
            override fun call(e: Throwable?): Single<out Boolean> {
                val result: Single<out Boolean>
                val authResult = try {
                    Gson().fromJson(e?.message, ElraraAuthResult::class.java)
                } catch (ex: JsonParseException) {
                    null
                } ?: return Single.error<Boolean>(e)
                // Error codes 15 and 10 lead to a store registration; the result flag is set only for 15
                if (authResult.code == 15 || authResult.code == 10) {
                    flag.element = authResult.code == 15
                    result = elraraService.registerAndroid(flag.element, userName, purchase)
                } else {
                    result = Single.just<Boolean>(flag.element)
                }
                return result
            }
        }).subscribe(PurchaseResultAction(callback, flag), PurchaseErrorAction(callback, flag))
    }

    /**
     * Clears stored preferences synchronously, without any request to the service.
     */
    fun logout(callback: (Throwable?, String?) -> Unit): Subscription? {
        prefs.clear()
        return null
    }
}
