/*
 * Binds categories to list rows by inflating a row layout and setting its label to each category's
 * title.
 */
package app.ui.subcategory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.R
import app.video.model.ContentItem as VideoCategory

/**
 * The -1 resource id is never inflated, because getView supplies its own layout.
 */
class SubcategoryAdapter(ctx: Context,
                         private val categories: List<VideoCategory> = emptyList()) : ArrayAdapter<VideoCategory>(ctx, -1, categories) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled views are reused, so the label is set again on every call.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.subcategory_item, parent, false)

        view.findViewById<TextView>(R.id.label).text = categories[position].title
        return view
    }
}
