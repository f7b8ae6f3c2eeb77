/*
 * Runs the block at once and hands its possibly null Subscription to the screen's autoUnsubscribe
 * overload.
 */
package app.ui.dialogs

import android.view.ViewGroup
import app.ui.base.ScreenBase
import com.wealthfront.magellan.ScreenView
import rx.Subscription

fun <T> ScreenBase<T>.autoUnsubscribe(block: () -> Subscription?) where T : ViewGroup, T : ScreenView<*> =
        autoUnsubscribe(block())
