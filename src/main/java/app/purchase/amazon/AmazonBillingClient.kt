/*
 * Turns the Amazon in-app purchasing listener callbacks into RxJava Observables. Each request
 * method keeps its subscriber's emitter in a field for that kind of request and then calls
 * PurchasingService. The matching callback sends either the response or an error to that emitter,
 * then clears the field. There is one field per kind, so a newer subscription overwrites the
 * stored emitter, and a response goes only to the latest subscriber of that kind. Results arrive
 * on the main thread.
 */
package app.purchase.amazon

import android.content.Context
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class AmazonBillingClient(context: Context?) : PurchasingListener {

    /**
     * Each field holds the emitter waiting for the next callback of its kind, and it is null when
     * no request is pending.
     */
    private var productDataEmitter: Emitter<ProductDataResponse>? = null
    private var purchaseEmitter: Emitter<PurchaseResponse>? = null
    private var purchaseUpdatesEmitter: Emitter<PurchaseUpdatesResponse>? = null
    private var userDataEmitter: Emitter<UserDataResponse>? = null

    init {
        // Registers at construction so that every PurchasingService callback reaches this
        // instance.
        PurchasingService.registerListener(context, this)
    }

    /**
     * subscribeOn makes the PurchasingService call run on the io scheduler. observeOn moves
     * emissions, errors included, to the main thread.
     */
    private fun <T> applySchedulers(observable: Observable<T>): Observable<T> {
        return observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun requestProductData(purchaseSet: Set<String>): Observable<ProductDataResponse> {
        // The action runs on each subscription, so nothing is requested until subscribe, and each
        // subscriber sends a new request.
        val observable = Observable.create(Action1<Emitter<ProductDataResponse>> {
            productDataEmitter = it
            PurchasingService.getProductData(purchaseSet)
        }, Emitter.BackpressureMode.NONE)
        return applySchedulers(observable)
    }

    fun requestPurchaseUpdates(fresh: Boolean): Observable<PurchaseUpdatesResponse> {
        val observable = Observable.create(Action1<Emitter<PurchaseUpdatesResponse>> {
            purchaseUpdatesEmitter = it
            PurchasingService.getPurchaseUpdates(fresh)
        }, Emitter.BackpressureMode.NONE)
        return applySchedulers(observable)
    }

    fun requestUserData(): Observable<UserDataResponse> {
        val observable = Observable.create(Action1<Emitter<UserDataResponse>> {
            userDataEmitter = it
            PurchasingService.getUserData()
        }, Emitter.BackpressureMode.NONE)
        return applySchedulers(observable)
    }

    /**
     * Fire-and-forget: no emitter is stored, and no result is passed back.
     */
    fun notifyFulfillment(s: String, fulfillmentResult: FulfillmentResult) {
        PurchasingService.notifyFulfillment(s, fulfillmentResult)
    }

    fun purchaseSku(sku: String): Observable<PurchaseResponse> {
        val observable = Observable.create(Action1<Emitter<PurchaseResponse>> {
            purchaseEmitter = it
            PurchasingService.purchase(sku)
        }, Emitter.BackpressureMode.NONE)
        return applySchedulers(observable)
    }

    override fun onProductDataResponse(response: ProductDataResponse?) {
        // Success needs SUCCESSFUL status and non-empty product data. Null product data becomes
        // false through the elvis, so an empty or missing map is reported as an error.
        if (response != null && response.requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL && response.productData?.isNotEmpty() ?: false) {
            productDataEmitter?.onNext(response)
            // Cleared after one delivery, so a later callback of this kind with no new request is
            // ignored.
            productDataEmitter = null
        } else {
            // A plain Throwable, so subscribers cannot tell which status or null response caused
            // the failure.
            productDataEmitter?.onError(Throwable(""))
            productDataEmitter = null
        }
    }

    override fun onPurchaseResponse(response: PurchaseResponse?) {
        // ALREADY_PURCHASED is treated as success and emitted like a new purchase.
        if (response != null && (response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL || response.requestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
            purchaseEmitter?.onNext(response)
            purchaseEmitter = null
        } else {
            purchaseEmitter?.onError(Throwable(""))
            purchaseEmitter = null
        }
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse?) {
        // Any status other than SUCCESSFUL, or a null response, goes to onError.
        if (response != null && response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            purchaseUpdatesEmitter?.onNext(response)
            purchaseUpdatesEmitter = null
        } else {
            purchaseUpdatesEmitter?.onError(Throwable(""))
            purchaseUpdatesEmitter = null
        }
    }

    override fun onUserDataResponse(response: UserDataResponse?) {
        // Same single-delivery rule: emit or fail once, then drop the emitter.
        if (response != null && response.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) {
            userDataEmitter?.onNext(response)
            userDataEmitter = null
        } else {
            userDataEmitter?.onError(Throwable(""))
            userDataEmitter = null
        }
    }

}
