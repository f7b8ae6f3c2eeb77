/*
 * Screen view for MVPD selection that wraps an inner list view and forwards the country list to
 * it.
 */
package app.zenralix.login

import android.content.Context
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.video.model.MvpdCountry
import com.wealthfront.magellan.BaseScreenView

class MvpdListView(ctx: Context, delegate: MvpdSelectionListener) : BaseScreenView<MvpdSelectionPresenter>(ctx), OrientationRequester {

    override val orientationRequestDelegate: OrientationDelegate? by lazy { ctx as? OrientationDelegate }

    internal val listView = MvpdListView2(ctx)

    init {
        updateForContext(context)
        addView(listView)
        // The inner list reports country, provider and back actions to this listener.
        listView.delegate = delegate
    }

    fun showCountries(countries: List<MvpdCountry>) {
        listView.showItems(countries)
    }
}
