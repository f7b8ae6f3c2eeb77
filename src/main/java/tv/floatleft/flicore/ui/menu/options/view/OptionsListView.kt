/*
 * Renders the options menu list. The presenter hands over entries keyed by a label. Entries whose
 * value is a MenuItem become clickable rows, and all others become disabled header rows. Clicks on
 * MenuItem rows go back to the presenter's onOptionSelected.
 */
package tv.floatleft.flicore.ui.menu.options.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView

import app.base.AppResources
import app.common.StringFormatUtils
import app.footer.presenter.OptionsPresenter
import app.footer.view.OptionsView

import kotlinx.android.synthetic.main.options_list.view.optionsList

import tv.floatleft.flicore.config.FLIConfigModel

class OptionsListView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(ctx, attrs, defStyleAttr), OptionsView {

  override var presenter: OptionsPresenter? = null

  init {
    // Inflates the options_list layout into this FrameLayout; the optionsList synthetic property
    // depends on it.
    View.inflate(ctx,  AppResources.Layout.options_list, this)
  }

  /**
   * Each call builds a new adapter and replaces the click listener, so only the latest options are
   * shown and handled.
   */
  override fun showOptions(options: ArrayList<Map.Entry<String?, Any?>>) {
    val adapter = OptionsAdapter(context, options)
    // Lets focus move into views inside each row.
    optionsList.itemsCanFocus = true
    optionsList.adapter = adapter
    adapter.notifyDataSetChanged()
    // Starts with the first row selected, which may be a header.
    optionsList.setSelection(0)
    optionsList.setOnItemClickListener { _, _, position, _ ->
      val entry = options[position]
      // Header rows ignore clicks; only MenuItem entries reach the presenter.
      if (entry.value is FLIConfigModel.MenuItem)
        presenter?.onOptionSelected(entry as Map.Entry<String, FLIConfigModel.MenuItem>)
    }
  }

  /**
   * The layout resource passed to ArrayAdapter is -1 because getView inflates its own layouts and
   * never uses it.
   */
  class OptionsAdapter(context: Context, val options: ArrayList<Map.Entry<String?, Any?>>) : ArrayAdapter<Map.Entry<String?, Any?>>(context, -1, options) {

    internal class ViewHolder {
      internal var label: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

      // A new holder and a newly inflated view are made on every call; convertView is not reused.
      val holder = ViewHolder()
      var view: View
      val inflater = LayoutInflater.from(context)

      if (options[position].value is FLIConfigModel.MenuItem) {
        view = inflater.inflate(AppResources.Layout.option_item, parent, false)
        // The spoken description is the raw key followed by the button accessibility string, e.g.
        // key "Support" plus that string.
        view.contentDescription = options[position].key + context.resources.getString(AppResources.StringIds.button_accessibility)

        holder.label = view.findViewById<TextView>(AppResources.ViewIds.optionLabel)

      } else {
        view = inflater.inflate(AppResources.Layout.option_header, parent, false)
        // Headers get the raw key with no button suffix and are marked disabled.
        view.contentDescription = options[position].key
        view.isEnabled = false

        holder.label = view.findViewById<TextView>(AppResources.ViewIds.optionHeader)
      }

      // The key is looked up as a string resource name, while the contentDescription above uses
      // the raw key; a key with no string (such as the signed-in user's group) shows as it is.
      holder.label?.text = StringFormatUtils.getStringResourceByName(context, options[position].key).ifEmpty { options[position].key }

      return view

    }
  }
}
