/*
 * Footer for the options menu that adds nothing to FooterView; its overloaded constructors allow
 * XML inflation.
 */
package tv.floatleft.flicore.ui.menu.options.view

import android.content.Context
import android.util.AttributeSet

import app.footer.view.FooterView

class OptionsFooterView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FooterView(ctx, attrs, defStyleAttr) {
}
