/*
 * Drives the Google Play subscription paywall. On attach it asks the backend, through the
 * activity, whether the account already has a subscription; if not, it fetches the product ids,
 * connects a BillingClient and fills the view with SKU details, while it also checks for purchases
 * already owned. A tap in the view comes back through purchaseProduct, which opens a fresh
 * connection and launches the billing flow. The shared billingListener receives the flow result,
 * and each purchase is verified through the activity before a success dialog rewrites the
 * navigation history. The connection is ended after the SKU query result and after each purchase
 * result.
 */
package app.purchase.subscriptions.presenter

import android.os.Handler
import android.view.ViewGroup
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import app.R
import app.base.AppResources
import app.purchase.subscriptions.view.SubscriptionsView
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.buildGenericError
import app.ui.overlay.buildSuccessDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.Screen
import java.util.Deque
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen

class SubscriptionsPresenterImpl(private val activity: BaseActivity?):
    BasePresenter<SubscriptionsView, SubscriptionsPresenter>(activity),
    SubscriptionsPresenter {

    /**
     * Assigned only in startBillingConnection, and only when activity is non-null; each call
     * replaces the previous client, and a read before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleBillingClient: BillingClient
    /**
     * The SKUs of the current purchase, set to the single tapped SKU by purchaseProduct and passed
     * to backend verification in acknowledgePurchase; empty until then.
     */
    private var products: List<SkuDetails>? = ArrayList()

    /**
     * Supplies the navigator for every dialog dismiss action and history rewrite; while null,
     * those navigations do nothing.
     */
    var screen: PurchaseGooglePlaySubscriptionsScreen? = null

    /**
     * Loading is shown here and hidden by whichever dialog or product result ends the sequence
     * below.
     */
    override fun onViewAttached(view: SubscriptionsView) {
        activity?.showLoading()

        // Nothing below runs without an activity and stored credentials.
        activity?.let { activity ->
            activity.authService?.credentials?.let { creds ->
                activity.checkSubscription(creds) { error, data ->
                    error?.let {
                        activity.hideLoading()
                        // Falls back to a localized message when the error carries none.
                        val message = it.message ?: activity.resources.getString(AppResources.StringIds.purchase_registration_error_message)
                        activity.showDialog(buildGenericError(activity)
                                .withTitle(activity.resources.getString(R.string.purchase_registration_error_title))
                                .withMessage(message))
                    }
                    data?.let { wasAlreadyRegistered ->
                        val navigator = screen?.navigator
                        // A true result shows the already-registered dialog instead of fetching
                        // products.
                        if (wasAlreadyRegistered) {
                            activity.hideLoading()
                            activity.showDialog(buildGenericError(activity)
                                    .withTitle(activity.resources.getString(R.string.purchase_subscriptions_registered_title))
                                    .withMessage(activity.resources.getString(R.string.purchase_subscriptions_registered_message))
                                    .withDismissAction {
                                        // Goes back to the screen before the current one, leaving
                                        // the purchase screen.
                                        navigator?.goBackBefore(navigator.currentScreen())
                                    })
                        } else {
                            // An error and a product list are handled independently, so both
                            // branches could run for one callback.
                            activity.getSubscriptionProducts { e, skuList ->
                                e?.let {
                                    showProductsRetrievalError()
                                }
                                skuList?.let { list ->
                                    startBillingConnection(object : BillingClientStateListener, PurchasesResponseListener {
                                        override fun onBillingServiceDisconnected() {
                                            // Reconnects with the same listener, which reruns
                                            // setup and both queries once connected.
                                            googleBillingClient.startConnection(this)
                                        }

                                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                                            if (billingResult.responseCode ==
                                                    BillingClient.BillingResponseCode.OK) {
                                                // The owned-purchase query and the SKU details query
                                                // below run concurrently; an owned subscription
                                                // redirects through handleExistingSubscriptions.
                                                googleBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this)

                                                val params = SkuDetailsParams.newBuilder()
                                                params.setSkusList(list).setType(BillingClient.SkuType.SUBS)

                                                googleBillingClient.querySkuDetailsAsync(params.build()) { skuResult, products ->
                                                    activity.hideLoading()
                                                    // The query's own result decides; a null or
                                                    // empty product list counts as an error.
                                                    if (skuResult.responseCode == BillingClient.BillingResponseCode.OK
                                                            && products != null && !products.isEmpty()) {
                                                        // Posts the button creation to the UI thread because
                                                        // the view inflates and adds child views.
                                                        activity.runOnUiThread {
                                                            view.setGooglePlayProducts(products)
                                                        }
                                                    } else {
                                                        showProductsRetrievalError()
                                                    }
                                                    // Ended here because purchaseProduct opens its own
                                                    // connection for the purchase flow.
                                                    googleBillingClient.endConnection()
                                                    activity.hideLoading()
                                                }
                                            } else {
                                                // A failed setup shows the connection error, whose
                                                // dismiss action navigates to the options and
                                                // account screens.
                                                showBillingConnectionError()
                                            }
                                        }

                                        override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: List<Purchase>) {
                                            handleExistingSubscriptions(purchasesList)
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // A subscription is already owned: tell the user and leave the purchase screen
    private fun handleExistingSubscriptions(list: List<Purchase>?) {
        // A null or empty list means nothing is owned and the paywall stays as loaded.
        list?.let {
            if (!it.isEmpty()) {
                showAlreadyPurchased()
                activity?.runOnUiThread {
                    // Replaces the history with the account and options screens.
                    screen?.navigator?.navigate(NavigateToOptionsAndAccountScreens)
                }
            }
        }
    }

    private fun startBillingConnection(listener: BillingClientStateListener) {
        activity?.let {
            // Builds a new client on each call, wired to billingListener for purchase results,
            // with pending purchases enabled as the builder requires; the caller's listener only
            // handles connection state.
            googleBillingClient = BillingClient.newBuilder(it.applicationContext).enablePendingPurchases().setListener(billingListener).build()
            googleBillingClient.startConnection(listener)
        }
    }

    private fun launchBillingFlow(skuDetail: SkuDetails) {
        val params = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetail)
                .build()
        // Opens the Play purchase UI over the activity; the outcome arrives in billingListener,
        // not as a return value here.
        activity?.let { googleBillingClient.launchBillingFlow(it, params) }
    }


    /**
     * Records the tapped SKU for later verification, then launches the flow only after the new
     * connection reports OK.
     */
    override fun purchaseProduct(skuDetail: SkuDetails) {
        products = listOf(skuDetail)
        startBillingConnection(object :BillingClientStateListener{
            override fun onBillingServiceDisconnected() {
              googleBillingClient.startConnection(this)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    launchBillingFlow(skuDetail)
                } else {
                    showBillingConnectionError()
                }
            }
        })
    }

    // Receives the outcome of the purchase flow
    private val billingListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            // OK with at least one purchase verifies each one; USER_CANCELED shows the canceled
            // dialog; anything else, including OK with a null or empty list, shows the error
            // titled with the response code.
            when {
                billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && purchases != null && !purchases.isEmpty() -> {
                    for (purchase in purchases) {
                        acknowledgePurchase(purchase)
                    }
                }
                billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> showPurchaseCanceledError()
                else -> showBillingError(billingResult.responseCode)
            }
            // Closed on every outcome, so a later purchaseProduct call connects again.
            googleBillingClient.endConnection()
        }
    }

    /**
     * Runs after backend verification succeeds; the dismiss action rewrites the history.
     */
    private fun showPurchaseSuccess() {
        FliAnalytics.trackScreenView("/devicelinking/success", "Link Device - Successful")

        val navigator = screen?.navigator
        activity?.showDialog(buildSuccessDialog(activity)
                .withTitle(activity.resources.getString(R.string.purchase_success_title))
                .withMessage(activity.resources.getString(R.string.purchase_success_msg))
                .withDismissAction {
                    navigator?.navigate(object :HistoryRewriter{
                        override fun rewriteHistory(screens: Deque<Screen<*>>) {
                            // A history of 3 or more loses its head element, so 3 screens become
                            // 2; with 2 or fewer the history becomes just HomeScreen and the menu
                            // selection is set to match.
                            if (screens.size > 2) {
                                screens.pop()
                            } else {
                                screens.clear()
                                screens.add(HomeScreen())
                               activity?.setScreenOnMenu("HomeScreen")
                            }
                        }
                    })
                })
    }

    /**
     * Verification is done by the activity against the recorded products, falling back to an empty
     * list if products is null.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        activity?.showLoading()
        val currentProducts = products ?: ArrayList<SkuDetails>()
        activity?.let {
            // On a response the stored credentials are re-authenticated before the success dialog;
            // an error shows the billing error with no code.
            it.verifyGoogleBillingPurchase(purchase, currentProducts) { e, response ->
                activity?.hideLoading()
                e?.let {
                    showBillingError()
                }
                response?.let {
                    activity?.authService?.credentials?.let { creds ->
                        activity?.authenticate(creds)
                    }
                    showPurchaseSuccess()
                }
            }
        }
    }

    private fun showBillingError(responseCode: Int? = null) {
        // A null responseCode puts an empty string in the title, while a code of 6 puts "6"; the
        // dialog is posted 20 ms later on the Looper of the thread that calls this.
        val code = responseCode?.toString() ?: ""
        Handler().postDelayed({
            activity?.let {
                it.showDialog(buildGenericError(it)
                        .withTitle(it.resources.getString(R.string.purchase_subscriptions_error_title, code))
                        .withMessage(it.resources.getString(R.string.purchase_subscriptions_error_message)))
            }
        }, 20L)
    }

    private fun showBillingConnectionError() {
        activity?.hideLoading()
        activity?.let {
            it.showDialog(buildGenericError(it)
                    .withTitle(it.resources.getString(R.string.billing_connection_error_title))
                    .withMessage(it.resources.getString(R.string.billing_connection_error_message))
                    .withDismissAction {
                        // Replaces the whole history through NavigateToOptionsAndAccount.
                        screen?.navigator?.navigate(NavigateToOptionsAndAccount)
                    })
        }
    }

    /**
     * Clears the history; addLast(OptionsScreen) gives [Options] and addFirst(AccountScreen) gives
     * [Account, Options], so Account is at the head.
     */
    object NavigateToOptionsAndAccount :HistoryRewriter{
        override fun rewriteHistory(screens: Deque<Screen<*>>) {
                screens.clear()
                screens.addLast(OptionsScreen())
                screens.addFirst(AccountScreen())
            screens.first
        }
    }

    private fun showProductsRetrievalError() {
        // Hides loading before the dialog because this ends the product-loading sequence.
        activity?.hideLoading()
        activity?.let {
            it.showDialog(buildGenericError(it)
                    .withTitle(it.resources.getString(R.string.products_retrieval_error_title))
                    .withMessage(it.resources.getString(R.string.products_retrieval_error_message)))
        }
    }

    private fun showAlreadyPurchased() {
        // Runs on the UI thread because it is reached from the owned-purchases query callback.
        activity?.runOnUiThread {
            activity?.hideLoading()
            activity?.let {
                it.showDialog(buildGenericError(it)
                        .withTitle(it.resources.getString(R.string.already_purchased_title))
                        .withMessage(it.resources.getString(R.string.subscription_already_purchased_msg)))
            }
        }
    }

    private fun showPurchaseCanceledError() {
        // Same 20 ms delayed posting as showBillingError, on the calling thread's Looper.
        val handler = Handler()
        handler.postDelayed({
            activity?.let {
                it.showDialog(buildGenericError(it)
                        .withTitle(it.resources.getString(R.string.purchase_canceled_error_title))
                        .withMessage(it.resources.getString(R.string.purchase_canceled_error_message)))
            }
        }, 20L)
    }

    /**
     * Produces the same history as NavigateToOptionsAndAccount: [Account, Options] with Account at
     * the head.
     */
    object NavigateToOptionsAndAccountScreens : HistoryRewriter {
        override fun rewriteHistory(screens: Deque<Screen<*>>) {
            screens.clear()
            screens.addLast(OptionsScreen())
            screens.addFirst(AccountScreen())
            screens.first
        }
    }

}
