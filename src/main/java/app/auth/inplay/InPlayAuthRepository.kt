/*
 * Implements AuthService on top of InPlayerService and keeps login state in AuthPrefs rather than
 * a server session. Password login chains the login call into a subscription lookup: credentials
 * are saved before the lookup and the subscription flag after it. Registration saves credentials
 * once it succeeds. Amazon purchases are verified by splitting the SKU into an item id and a
 * quantity. Many members defer to the AuthService defaults, while login status, token and
 * credentials are read back from the stored email and password.
 */
package app.auth.inplay

import app.base.AppResources
import app.base.MainApplication
import q.a.b.auth.AuthService
import q.a.b.auth.LinkInfo
import q.a.b.auth.UserCredentials
import app.player.model.InPlayerAccountResponse
import app.player.model.InPlayerSubscriptionResponse
import q.a.b.r.j.playback.GenericPlaybackError
import app.video.model.ContentItem2
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.video.model.VideoInfo
import com.android.billingclient.api.SkuDetails as Product2
import com.android.billingclient.api.Purchase
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import retrofit2.HttpException
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.auth.inplayer.InPlayerService

/**
 * storedIds is handed back unchanged by fetchAuthenticatedDevices and may be null when not
 * supplied.
 */
open class InPlayAuthRepository(
	private val app: MainApplication,
	clientId: String,
	private val storedIds: ArrayList<String>? = null
) : AuthService {

	private val inPlayService = InPlayerService(app, clientId)
	private val prefs = AuthPrefs(app)

	override fun fetchProviders(country: MvpdCountry, callback: (Throwable?, List<MvpdProvider>?) -> Unit) =
			super.fetchProviders(country, callback)

	override fun loginWithPassword(
		user: String,
		password: String,
		callback: (Throwable?, Boolean?) -> Unit
	): Subscription? {

		prefs.isLoggedIn()
		val credentials = UserCredentials(null, user, user, password)

		// Credentials are persisted inside flatMap, so they stay saved once login emits, even if
		// the subscription fetch that follows fails.
		return inPlayService
			.login(credentials)
			.flatMap { response ->
				prefs.saveCredentials(credentials)
				inPlayService.fetchSubscriptions(response.accessToken)
			}
			.subscribe(object: Observer<InPlayerSubscriptionResponse> {
				// A null emission is skipped without calling back, and onCompleted does nothing,
				// so the caller hears of success only when a non-null response arrives.
				override fun onNext(response: InPlayerSubscriptionResponse?) {
					response?.let {
						prefs.hasActiveSubscription = response.hasActiveSubscription()
						callback(null, true)
					}
				}

				override fun onCompleted() {}

				override fun onError(e: Throwable?) {
					// Only an HttpException with status 403 becomes the localized auth error
					// message. A non-HTTP error makes ex null and falls to else with the original
					// throwable.
					val ex = (e as? HttpException)
					when (ex?.code()) {
						403 -> {
							callback(Throwable(app.resources.getString(AppResources.StringIds.auth_error_msg)), null)
						}

						else -> {
							callback(e, null)
						}
					}
				}
			})
	}

	/**
	 * No code is requested: it calls prefs.clear() and reports an empty string at once, returning
	 * no Subscription.
	 */
	override fun requestActivationCode(callback: (Throwable?, String?) -> Unit): Subscription? {
		prefs.clear()
		callback(null, "")
		return null
	}


	/**
	 * Rebuilt from preferences on each read, so it reflects the latest saveCredentials.
	 */
	override val credentials: UserCredentials get() = prefs.user2

	override fun checkAuthorization(callback: (Throwable?, Boolean?) -> Unit): Subscription? {
		return super.checkAuthorization(callback)
	}

	override val authenticationStatus: Boolean? get() {
		return super.authenticationStatus
	}

	/**
	 * True only when both the stored email and the password are non-blank; no network check is
	 * made.
	 */
	override val isAuthenticated: Boolean get() =
		prefs.isLoggedIn()

	override fun updateSession(session: Any?) =
		super.updateSession(session)

	override fun getEntitlements(content: ContentItem2?): Observable<VideoInfo>? =
		super.getEntitlements(content)

	override fun setCountry(country: MvpdCountry?) =
		super.setCountry(country)

	override val country: MvpdCountry? get() = super.country

	override fun setProvider(provider: MvpdProvider?) =
		super.setProvider(provider)

	override fun setContent(content: ContentItem2) = super.setContent(content)

	override fun fetchLinkInfo(callback: (Throwable?, LinkInfo?) -> Unit): Subscription? =
		super.fetchLinkInfo(callback)

	override fun refreshCredentials(
		credentials: UserCredentials,
		callback: (Throwable?, Boolean?) -> Unit
	): Subscription? {

		// Answers from the cached flag written at password login and ignores the passed
		// credentials; the callback runs synchronously.
		callback(null, prefs.hasActiveSubscription)

		return null
	}

	override fun fetchCountries(countryListCallback: (Throwable?, List<MvpdCountry>?) -> Unit) =
		super.fetchCountries(countryListCallback)

	override fun loginWithCredentials(
		user: UserCredentials,
		callback: (Throwable?, Boolean?) -> Unit
	): Subscription? {

		return inPlayService
			.register(user)
			.subscribe(object : Observer<InPlayerAccountResponse> {
				override fun onNext(response: InPlayerAccountResponse?) {
					response?.let {
						// Storing the same credentials after registration lets isAuthenticated and
						// credentials reflect the new account.
						prefs.saveCredentials(user)
						callback(null, true)
					}
				}

				override fun onCompleted() {
				}

				override fun onError(e: Throwable?) {
					val ex = (e as? HttpException)
					// 409 maps to the localized account-exists message; every other failure
					// reaches the caller as received.
					when (ex?.code()) {
						409 -> {
							callback(Throwable(app.resources.getString(AppResources.StringIds.err_account_exists)), null)
						}

						else -> {
							callback(e, null)
						}
					}
				}
			})
	}

	override fun logout() = super.logout()

	/**
	 * The stored email doubles as the user token.
	 */
	override val userToken: String get() = prefs.getEmail()

	override val isTokenValid: Boolean get() = super.isTokenValid

	override fun selectProvider(
		providerListCallback: (Throwable?, List<MvpdProvider>?) -> Unit,
		selectionCallback: (String?) -> Unit
	) =
		super.selectProvider(providerListCallback, selectionCallback)

	override fun fetchLogoUrl(callback: (Throwable?, String?) -> Unit): Subscription? =
		super.fetchLogoUrl(callback)

	/**
	 * Replies synchronously with the constructor's list, possibly null; no request is made.
	 */
	override fun fetchAuthenticatedDevices(callback: (Throwable?, ArrayList<String>?) -> Unit): Subscription? {
		callback(null, storedIds)
		return null
	}

	override fun reset() = super.reset()

	override fun authenticateMvpd(callback: (Throwable?, Boolean?) -> Unit, auth: Boolean) =
		super.authenticateMvpd(callback, auth)

	override val isSubscribed: Boolean get() = super.isSubscribed
	override fun setAutoLogin(autoLogin: Boolean?) {
		super.setAutoLogin(autoLogin)
	}
	override fun setRedirectUrl(redirectUrl: String) =
		super.setRedirectUrl(redirectUrl)

	override fun syncPurchases(
		purchase: Purchase,
		products: List<Product2>,
		callback: (Throwable?, Boolean?) -> Unit
	): Subscription? {
		return super.syncPurchases(purchase, products, callback)
	}

	override fun verifyPurchase(
		productSku: String,
		receipt: Receipt,
		userData: UserData,
		callback: (Throwable?, Boolean?) -> Unit
	): Subscription? {

		// For "42_3" the item id is 42 and the quantity is 3; an unparsable part yields null,
		// which is sent as 0 below.
		val sku = getSkuItemId(productSku)
		val quant = getSkuQuantity(productSku)
		val receiptId = receipt.receiptId
		val userId = userData.userId

		// ResponseObserver reports success only when the verification stream completes.
		return inPlayService
			.verifyAmazonPurchase2(receiptId, userId, sku ?: 0, quant ?: 0)
			.subscribe(ResponseObserver(callback))
	}

	// SKU format: "<itemId>_<quantity>"
	open fun getSkuQuantity(sku: String): Int? {
		// A SKU with no underscore yields one element, so index 1 throws
		// IndexOutOfBoundsException; with "42_3_x" only "3" is read.
		val strArr = sku.split("_")
		return strArr[1].toIntOrNull()
	}

	open fun getSkuItemId(sku: String): Int? {
		val strArr = sku.split("_")
		return strArr[0].toIntOrNull()
	}

	/**
	 * Returns null for null content; otherwise the subject is created with the item as its initial
	 * value.
	 */
	override fun getContentSubject(content: ContentItem2?): BehaviorSubject<ContentItem2>? {
		return content?.let {
			BehaviorSubject.create<ContentItem2>(content).apply {
				if (content.locked) {
					// A locked item puts the subject straight into an error, so every subscriber
					// receives only the playback error.
					this.onError(GenericPlaybackError(app.resources.getString(AppResources.StringIds.content_locked_msg)))
				} else {
					this.onNext(content)
					// Completion is posted to the main thread, so subscribers that attach before
					// that task runs still receive the item.
					AndroidSchedulers.mainThread().createWorker().schedule { this.onCompleted() }
				}
			}
		}
	}
}
