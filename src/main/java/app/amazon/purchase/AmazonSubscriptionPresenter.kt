/*
 * Runs the Amazon subscription purchase screen: on attach it asks the activity's checkSubscription
 * whether the user is registered, and either shows a registered dialog or loads subscription SKUs
 * and their store product data into the view. A purchase first pages through the store's purchase
 * updates and passes each receipt to handleReceipt; only after the last page does it start buying
 * the chosen SKU. handleReceipt verifies through the activity, then reports fulfillment to the
 * store, re-authenticates and shows a success dialog. All Rx results are observed on the main
 * thread, and every dialog, loading call and navigation step depends on the nullable activity and
 * screen fields.
 */
package app.amazon.purchase

import android.os.Handler
import app.R
import app.base.AppResources
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.purchase.amazon.AmazonBillingClient
import app.purchase.amazon.AmazonStoreProductsView
import app.ui.overlay.buildGenericError
import app.ui.overlay.buildSuccessDialog
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.Navigator
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen

/**
 * The presenter is also its own ProductPurchaseCallback, so purchase requests come back to
 * purchaseProduct below.
 */
class AmazonSubscriptionPresenter(activity: BaseActivity?) : BasePresenter<AmazonStoreProductsView, ProductPurchaseCallback>(
    activity
), ProductPurchaseCallback {
    /**
     * Nullable field; every loading, dialog and verification call through it is skipped when it is
     * null.
     */
    private val activity: BaseActivity? = activity
    /**
     * Assigned from outside; it supplies the navigator for dialog button actions, which do nothing
     * while it is null.
     */
    var screen: PurchaseAmazonStoreSubscriptionsScreen? = null
    /**
     * Built lazily from the base presenter's context, on the first product request or purchase.
     */
    private val repository: AmazonBillingClient by lazy {
        AmazonBillingClient(context)
    }

    /**
     * Nothing past showLoading runs when authService or its credentials are null.
     */
    override fun onViewAttached(view: AmazonStoreProductsView) {
        activity?.showLoading()
        activity?.authService?.credentials?.let { credentials ->
            activity?.checkSubscription(credentials) { throwable, registeredUser ->
                if (throwable != null) {
                    activity?.hideLoading()

                    // Falls back to the generic registration error text when the throwable carries
                    // no message.
                    val message = throwable.message
                                  ?: activity.resources
                                          .getString(AppResources.StringIds.purchase_registration_error_message)

                    activity?.showDialog(buildGenericError(activity)
                                                 .withTitle(activity.resources
                                                                   .getString(AppResources.StringIds.purchase_registration_error_title))
                                                 .withMessage(message))
                }

                // The callback may carry both an error and a result; this check is independent of
                // the error branch above, so both can run.
                if (registeredUser != null) {
                    val navigator: Navigator? = screen?.let { it.navigator }
                    // For a registered user the dialog's button goes back to the screen before the
                    // current one.
                    if (registeredUser) {
                        activity?.let {
                            activity.hideLoading()
                            activity.showDialog(buildGenericError(activity)
                                                        .withTitle(activity.resources
                                                                          .getString(AppResources.StringIds.purchase_subscriptions_registered_title))
                                                        .withMessage(activity.resources
                                                                            .getString(AppResources.StringIds.purchase_subscriptions_registered_message))
                                                        .withPositiveButtonAction { navigator?.goBackBefore(navigator.currentScreen()) })
                        };


                    } else {
                        // An unregistered user gets the subscription SKU list from the activity,
                        // then the store's product data for it.
                        activity?.getSubscriptionProducts { skuThrowable, skus ->
                            if (skuThrowable != null) {
                                showProductsError()
                            }
                            // Like the outer callback, this runs even after showProductsError if a
                            // SKU list also came back.
                            if (skus != null) {
                                // toSet drops duplicate SKUs; the request runs on the io scheduler
                                // and results arrive on the main thread.
                                repository.requestProductData(skus.toSet())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ productDataResponse ->
                                                       activity?.hideLoading()
                                                       view.setAmazonStoreProducts(productDataResponse.productData)
                                                       activity?.hideLoading()
                                                   }, {
                                                       showProductsError()
                                                       activity?.hideLoading()
                                                   })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The purchase itself waits until every page of purchase updates has been read, so existing
     * receipts are handled first.
     */
    override fun purchaseProduct(product: Product) {
        val updatesSubscriber = object : Subscriber<PurchaseUpdatesResponse>() {
            override fun onCompleted() {}
            override fun onError(e: Throwable?) {}
            // Each receipt on the page is handled with the SKU of the product being bought,
            // together with the page's user data.
            override fun onNext(purchaseUpdatesResponse: PurchaseUpdatesResponse) {
                purchaseUpdatesResponse.receipts?.let {
                    it.forEach { receipt ->
                        handleReceipt(product.sku,
                                      receipt,
                                      purchaseUpdatesResponse.userData)
                    }
                }

                // Keep paging through the purchase updates before starting the purchase itself
                if (purchaseUpdatesResponse.hasMore()) {
                    // Subscribing this same subscriber again makes the next page come back through
                    // this onNext, looping until hasMore is false.
                    repository.requestPurchaseUpdates(false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this)

                } else {
                    // Loading is shown when this subscription starts, before the store's purchase
                    // request runs.
                    repository.purchaseSku(product.sku)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                activity?.showLoading()
                            }
                            .subscribe({ purchaseResponse ->
                                           when (purchaseResponse.requestStatus) {
                                               PurchaseResponse.RequestStatus.SUCCESSFUL -> handleReceipt(product.sku,
                                                                                                          purchaseResponse.receipt,
                                                                                                          purchaseResponse.userData)

                                               PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                                                   activity?.showDialog(buildSuccessDialog(activity)
                                                                                .withTitle(activity.resources
                                                                                                  .getString(AppResources.StringIds.already_purchased_title))
                                                                                .withMessage(activity.resources
                                                                                                    .getString(AppResources.StringIds.subscription_already_purchased_msg))
                                                                                .withPositiveButtonAction {
                                                                                    val navigator: Navigator? = screen?.let { it.navigator }
                                                                                    // At the root there is nothing to go back to, so the
                                                                                    // button opens HomeScreen instead.
                                                                                    if (navigator != null && navigator.atRoot()) {
                                                                                        navigator.goTo(HomeScreen())
                                                                                    } else {
                                                                                        navigator?.goBackBefore(navigator.currentScreen())
                                                                                    }
                                                                                })
                                               }

                                               else -> {
                                               }
                                           }
                                       }, {

                                       })
                }
            }
        }

        // Starts the chain with the first page of purchase updates; the subscriber above drives
        // the rest.
        repository.requestPurchaseUpdates(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatesSubscriber)
    }

    /**
     * Shows loading, then either reports a canceled receipt or verifies it through the activity
     * with the SKU, receipt and user data.
     */
    private fun handleReceipt(sku: String, receipt: Receipt, userData: UserData) {
        activity?.showLoading()
        if (receipt.isCanceled) {
            showCanceledError()
        } else {
            activity?.let {
                activity.verifyAmazonStorePurchase(sku, receipt, userData) { throwable, fulfilledSubscription ->
                    activity.hideLoading()
                    if (throwable != null) {
                        showSubscriptionsErrorDialog()
                    }
                    if (fulfilledSubscription != null) {
                        // The store is told the receipt is FULFILLED only after verification
                        // returned a subscription.
                        repository.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
                        activity.authService?.credentials?.let { credentials ->
                            activity.authenticate(credentials) { _, _ -> showPurchaseSuccess() }
                        }
                    }
                }
            };
        }
    }

    private fun showCanceledError() {
        // A no-argument Handler uses the calling thread's looper, so the dialog is shown 20 ms
        // later on that thread rather than at once.
        Handler().postDelayed({
                                  activity?.showDialog(buildGenericError(activity)
                                                               .withTitle(activity.resources
                                                                                 .getString(AppResources.StringIds.purchase_canceled_error_title))
                                                               .withMessage(activity.resources
                                                                                   .getString(AppResources.StringIds.purchase_canceled_error_message)))
                              }, 20)
    }

    private fun showSubscriptionsErrorDialog() {
        // Uses the same 20 ms posted delay as showCanceledError.
        Handler().postDelayed({
                                  activity?.showDialog(buildGenericError(activity)
                                                               .withTitle(activity.resources
                                                                                 .getString(AppResources.StringIds.purchase_subscriptions_error_title, ""))
                                                               .withMessage(activity.resources
                                                                                   .getString(AppResources.StringIds.purchase_subscriptions_error_message)))
                              }, 20)
    }

    private fun showPurchaseSuccess() {
        FliAnalytics.trackScreenView("/devicelinking/success", "Link Device - Successful")
        // The navigator is read when the dialog is built, not when its button is pressed.
        val navigator: Navigator? = screen?.navigator
        activity?.showDialog(buildSuccessDialog(activity)
                                     .withTitle(activity.resources
                                                       .getString(AppResources.StringIds.purchase_success_title))
                                     .withMessage(activity.resources
                                                         .getString(AppResources.StringIds.purchase_success_msg))
                                     .withPositiveButtonAction {
                                         // The back stack is rewritten: with more than two entries
                                         // the top is popped, e.g. [A, B, C] becomes [A, B]; with
                                         // two or fewer, e.g. [A, B], it becomes [HomeScreen] and
                                         // the menu is set to HomeScreen.
                                         navigator?.navigate(HistoryRewriter {
                                             if (it.size > 2) {
                                                 it.pop()
                                             } else {
                                                 it.clear()
                                                 it.add(HomeScreen())
                                                 activity.setScreenOnMenu("HomeScreen")
                                             }
                                         }) })
    }

    /**
     * Hides loading first, since it is reached from both the SKU callback and the product data
     * error path.
     */
    private fun showProductsError() {
        activity?.hideLoading()
        activity?.showDialog(buildGenericError(activity)
                                     .withTitle(activity.resources.getString(R.string.products_retrieval_error_title))
                                     .withMessage(activity.resources.getString(R.string.products_retrieval_error_message)))
    }
}
