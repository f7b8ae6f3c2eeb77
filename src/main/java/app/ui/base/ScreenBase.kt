package app.ui.base

import android.content.Context
import android.view.ViewGroup
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenView
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Base of the app's screens: onSubscribe/onUnsubscribe follow the screen being shown and hidden,
 * and subscriptions handed to autoUnsubscribe are released when the screen hides.
 */
abstract class ScreenBase<V> : Screen<V>() where V : ViewGroup, V : ScreenView<*> {

    private val subscriptions = CompositeSubscription()

    open fun onSubscribe(context: Context?) {}

    open fun onUnsubscribe(context: Context?) {}

    fun autoUnsubscribe(subscription: Subscription?) {
        if (subscription != null) subscriptions.add(subscription)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        onSubscribe(context)
    }

    override fun onHide(context: Context?) {
        onUnsubscribe(context)
        subscriptions.clear()
        super.onHide(context)
    }
}
