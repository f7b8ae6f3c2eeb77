/*
 * A menu view that starts hidden and holds four text buttons. Tapping any button hides the menu
 * again, then hands subscribe, favorites and flag content taps to the delegate's onDismiss,
 * onRefresh and onCancel; cancel only hides it. Tapping the layout itself toggles it as well.
 * bindInteraction sets the subscribe and favorites labels from the refreshing and closed flags of
 * a CommentPage.
 */
package tv.floatleft.flicore.ui.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.ui.favorites.listener.ItemActionListener
import app.video.model.CommentPage

class SocialMenu @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle) {
    /**
     * Can be null; taps then still toggle visibility but reach no listener.
     */
    var delegate: ItemActionListener? = null

    private fun onFavoritesClick() {
        delegate?.onRefresh()
    }

    private fun onFlagContentClick() {
        delegate?.onCancel()
    }

    init {
        View.inflate(ctx, R.layout.social_menu, this)

        findViewById<TextView>(R.id.subscribe).setOnClickListener { dispatchClick(it) }
        findViewById<TextView>(R.id.favorites).setOnClickListener { dispatchClick(it) }
        findViewById<TextView>(R.id.flag_content).setOnClickListener { dispatchClick(it) }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dispatchClick(it) }

        // Hidden until a caller invokes toggleVisibility.
        visibility = View.GONE
        // Taps that land on the layout outside the four buttons also open or close the menu.
        setOnClickListener { toggleVisibility() }
    }

    private fun dispatchClick(view: View?) {
        // Toggling comes first, so the menu closes no matter which button was tapped; the cancel
        // id has no branch below and so only closes it.
        toggleVisibility()
        when (view?.id) {
            R.id.subscribe -> onSubscribeClick()
            R.id.favorites -> onFavoritesClick()
            R.id.flag_content -> onFlagContentClick()
        }
    }

    private fun onSubscribeClick() {
        delegate?.onDismiss()
    }

    fun toggleVisibility() {
        visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
    }

    fun bindInteraction(interaction: CommentPage) {
        // For example, refreshing = true shows the unsubscribe label; false shows the subscribe
        // label.
        if (interaction.refreshing) {
            findViewById<TextView>(R.id.subscribe).text = resources.getString(R.string.unsubscribe_action)
        } else {
            findViewById<TextView>(R.id.subscribe).text = resources.getString(R.string.subscribe_action)
        }

        if (interaction.closed) {
            findViewById<TextView>(R.id.favorites).text = context.getString(R.string.remove_from_favorites)
        } else {
            findViewById<TextView>(R.id.favorites).text = context.getString(R.string.add_to_favorites)
        }
    }
}
