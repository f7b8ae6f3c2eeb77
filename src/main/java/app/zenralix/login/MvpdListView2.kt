/*
 * Shows the provider-selection step of sign-in: a country list, an optional two-column grid of
 * provider logos, and a searchable one-column list of every provider, all inflated from one layout
 * in the init block. showItems fills the country list, and updateLists hides it and builds fresh
 * provider adapters. Every row or tile reports taps through the nullable delegate, so taps do
 * nothing while no delegate is set. Typing in the search bar runs the list adapter's Filter, which
 * narrows only the full list and never the grid. The provider-list button swaps the grid out for
 * the search bar and the list.
 */
package app.zenralix.login

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.util.inflate
import app.ads.util.loadSrc
import app.config.getItemsConfig
import app.zenralix.login.presenter.ProviderSelectionView
import app.webview.SectionsView
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

class MvpdListView2 constructor(ctx: Context) : RelativeLayout(ctx), SectionsView, SearchView.OnQueryTextListener {

    /**
     * Binds each logo tile by position to the given list; a null list counts as empty, so no
     * binding is attempted.
     */
    inner class ProviderGridAdapter constructor(val providers: List<MvpdProvider>?) : RecyclerView.Adapter<ProviderGridAdapter.ProviderGridHolder>() {

        inner class ProviderGridHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {

            fun bindProvider(provider: MvpdProvider?) {

                // An image is loaded only when a logo URL exists; otherwise the ImageView is left
                // as it is.
                provider?.logoUrl?.let { logoUrlNullable ->
                    view.findViewById<ImageView>(app.R.id.logo)!!.loadSrc(logoUrlNullable)
                }
                // The listener is set again on every bind, so a recycled view always reports the
                // provider it now shows, even a null one.
                view.setOnClickListener {
                    this@MvpdListView2.delegate?.onMvpdSelected(provider)
                }
            }
        }

        override fun onBindViewHolder(holder: ProviderGridHolder, i: Int) {
            holder.bindProvider(providers?.get(i))
        }

        override fun getItemCount(): Int {
            return providers?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ProviderGridHolder {
            val itemView = parent.inflate(app.R.layout.provider_grid_item, false)
            return ProviderGridHolder(itemView)
        }
    }

    /**
     * Keeps the unfiltered list in providers and the shown list in filteredProviders; positions
     * and counts come only from the latter.
     */
    inner class ProviderListAdapter constructor(providers1: List<MvpdProvider>?): RecyclerView.Adapter<ProviderListAdapter.ProviderHolder>(), Filterable {
        private var providers: List<MvpdProvider>? = providers1
        var providerFilter: ProviderFilter = ProviderFilter()
        /**
         * Declared after providers so it starts as the full list, and every provider is shown
         * before any search.
         */
        private var filteredProviders: List<MvpdProvider>? = providers

        inner class ProviderFilter constructor(): Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Null or blank text, such as "  ", restores the whole list; otherwise matching
                // ignores case, so "ab" keeps a provider named "Cable".
                val fProviders = if(constraint != null && !constraint.isBlank()) {
                    providers?.filter { provider -> provider.displayName.contains(constraint, true) }
                } else {
                    providers
                }

                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. The list is only set there, just before the adapter is notified.
                results.count = fProviders?.size ?: 0
                results.values = fProviders

                return results
            }

            override fun publishResults(query: CharSequence?, results: FilterResults?) {
                // A null results object leaves filteredProviders null, which getItemCount reports
                // as zero rows.
                filteredProviders = results?.values as List<MvpdProvider>?
                notifyDataSetChanged()
            }
        }

        override fun getFilter(): Filter {
            return providerFilter
        }

        override fun onBindViewHolder(holder: ProviderHolder, i: Int) {
            holder.bindProvider(filteredProviders?.get(i))
        }

        override fun getItemCount(): Int {
            return filteredProviders?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ProviderHolder {
            val itemView = parent.inflate(app.R.layout.provider_list_item, false)
            return ProviderHolder(itemView)
        }

        inner class ProviderHolder constructor(val view: View): RecyclerView.ViewHolder(view) {

            fun bindProvider(provider: MvpdProvider?) {
                view.findViewById<TextView>(app.R.id.title)!!.setText(provider?.displayName)
                view.setOnClickListener { this@MvpdListView2.delegate?.onMvpdSelected(provider) }
            }
        }

    }

    inner class CountryAdapter constructor(items: List<MvpdCountry>?): RecyclerView.Adapter<CountryAdapter.CountryHolder>() {
        val countries = items


        inner class CountryHolder constructor(val view: View): RecyclerView.ViewHolder(view) {


            fun bindCountry(country: MvpdCountry?) {
                view.findViewById<TextView>(app.R.id.label)!!.setText(country?.displayName)
                view.setOnClickListener { this@MvpdListView2.delegate?.onCountrySelected(country) }
            }
        }

        override fun onBindViewHolder(holder: CountryHolder, i: Int) {
            holder.bindCountry(countries?.get(i))
        }

        override fun getItemCount(): Int {
            return countries?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): CountryHolder {
            val itemView = parent.inflate(app.R.layout.country_item, false)
            return CountryHolder(itemView)
        }

    }

    var delegate: MvpdSelectionListener? = null
    override var presenter: ProviderSelectionView? = null

    /**
     * Each call builds new adapters, so the list restarts unfiltered with allProviders. The grid,
     * shown only when the config flag is set, uses providers while the list uses allProviders. The
     * loading view is hidden only on the grid path; otherwise it stays as setLoading last left it.
     */
    override fun updateLists(
        providers: List<MvpdProvider>?,
        allProviders: List<MvpdProvider>?
    ) {
        // INVISIBLE rather than GONE keeps the country list's space in the layout.
        findViewById<CustomRecyclerView>(app.R.id.countryList)!!.visibility = View.INVISIBLE

        if(getItemsConfig().showProviderGrid) {
            findViewById<RelativeLayout>(app.R.id.providerGridContainer)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(app.R.id.loadingProvider)!!.visibility = View.GONE


            findViewById<CustomRecyclerView>(app.R.id.providerGrid)!!.adapter = ProviderGridAdapter(providers)
            // Two columns, so five providers fill three rows, the last one half-filled.
            findViewById<RecyclerView>(app.R.id.providerGrid)!!.layoutManager = GridLayoutManager(context, 2 , RecyclerView.VERTICAL, false)
        }

        findViewById<CustomRecyclerView>(app.R.id.providerList)!!.visibility = View.VISIBLE
        findViewById<CustomRecyclerView>(app.R.id.providerList)!!.adapter = ProviderListAdapter(allProviders)
        // A one-column GridLayoutManager lays the rows out like a vertical list.
        findViewById<RecyclerView>(app.R.id.providerList)!!.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)


    }

    override fun showItems(items: List<MvpdCountry>?) {
        findViewById<CustomRecyclerView>(app.R.id.countryList)!!.visibility = View.VISIBLE
        findViewById<CustomRecyclerView>(app.R.id.countryList)!!.adapter = CountryAdapter(items)
        findViewById<RecyclerView>(app.R.id.countryList)!!.layoutManager = VerticalLinearLayoutManager(context)

    }

    /**
     * Returning true marks the change as handled here; filtering runs on every change of the text.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        filterProviders(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        filterProviders(query)
        // Clearing focus takes the cursor off the search bar once a search is submitted.
        findViewById<SearchView>(app.R.id.searchBar)!!.clearFocus()
        return true
    }

    private fun filterProviders(query: String?) {
        // Before updateLists sets an adapter the lookup finds none and nothing happens; after it,
        // providerList always holds a ProviderListAdapter, so the cast holds.
        findViewById<RecyclerView>(app.R.id.providerList)?.adapter?.let { adapter ->
            (adapter as Filterable).filter?.filter(query)
        }
    }

    /**
     * Runs from the provider-list button: hides the grid and that button, then shows the search
     * bar, the full list and the no-provider button, whose tap calls the delegate's onBack.
     */
    private fun showProviderList() {
        findViewById<RelativeLayout>(app.R.id.providerGridContainer)!!.visibility = View.GONE

        findViewById<Button>(app.R.id.providerListButton)!!.visibility = View.GONE

        findViewById<SearchView>(app.R.id.searchBar)!!.visibility = View.VISIBLE
        findViewById<CustomRecyclerView>(app.R.id.providerList)!!.visibility = View.VISIBLE

        findViewById<Button>(app.R.id.noProviderButton)!!.visibility = View.VISIBLE
    }

    override fun setLoading(isLoading: Boolean) {
        findViewById<RelativeLayout>(app.R.id.loadingProvider)!!.visibility = if(isLoading) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    init {
        // Inflates the layout into this view first, because every findViewById below and in the
        // other methods depends on it.
        View.inflate(ctx, app.R.layout.mvpd_list_view, this)
        findViewById<TextView>(app.R.id.login_header)!!.text = context.resources.getString(
            app.R.string.tve_signin_instructions_step1
        )
        // Marks step one as selected so its view can draw its selected state.
        findViewById<TextView>(app.R.id.step_1)!!.isSelected = true
        findViewById<SearchView>(app.R.id.searchBar)!!.setOnQueryTextListener(this)

        findViewById<Button>(app.R.id.providerListButton)!!.setOnClickListener { showProviderList() }

        findViewById<Button>(app.R.id.noProviderButton)!!.setOnClickListener { delegate?.onBack() }
    }


}
