/*
 * A RelativeLayout overlay that inflates the loading_dialog layout into itself from whichever
 * constructor runs. Callers keep one instance and show or hide it by switching its visibility.
 */
package tv.floatleft.flicore.ui.custom.dialog.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.base.AppResources
import kotlinx.android.synthetic.main.loading_dialog.view.*

open class LoadingDialog : RelativeLayout {

    constructor(context: Context): super(context) {
        inflateLayout(context)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflateLayout(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(AppResources.Layout.loading_dialog, this)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no space in its parent's layout.
        visibility = View.GONE
    }

    fun initViews() {
        // Looks the child views up once so they are cached
        loading_txt
        loading_spinner
        loading_spinner
    }

    // Android calls this only when the view is inflated from XML. Creating the view in code skips
    // this lookup.
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }
}
