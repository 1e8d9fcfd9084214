/*
 * Hosts a location search fragment and passes the text typed into the options-menu SearchView on
 * to it. onCreate finds the fragment in the inflated layout, and this must happen before the menu
 * is created, because the query listener calls into searchLocationFragment. The search menu item
 * is expanded as soon as the menu is built, so the search field is open when the screen appears.
 */
package com.sydania.news.activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.analytics.AnalyticsTracker
import app.res.LayoutRes
import app.res.MiscIds
import app.res.StringRes
import app.res.ViewIds
import app.ui.WeatherFragment
import com.sydania.news.fragment.SearchLocationFragment

class SearchLocationActivity : BaseActivity() {
    lateinit var searchLocationFragment: SearchLocationFragment
    var weatherFragmentInstance: WeatherFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.searchLocation)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        configureActionBar()
        setTitle(StringRes.locationTitle)
        // The cast throws if the layout has no fragment with this id or it is of another type.
        searchLocationFragment = supportFragmentManager
                .findFragmentById(ViewIds.searchLocationFragment)
                as SearchLocationFragment
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MiscIds.searchLocationMenu, menu)

        val searchMenuItem = menu.findItem(ViewIds.searchMenuItem)
        val searchView = searchMenuItem.actionView as SearchView
        searchView.queryHint = getString(StringRes.locationSearchHint)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                // Each text change is forwarded only while the SearchView is expanded. Returning
                // false leaves the SearchView's default handling in place.
                if (!searchView.isIconified()) {
                    searchLocationFragment.searchLocation(query)
                }
                return false
            }

            // Submitting is not handled here, because the results already follow each text change.
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
        })

        searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {

            }

            override fun onViewDetachedFromWindow(view: View) {

            }
        })

        // Expanding the item at once opens the search field without a tap.
        searchMenuItem.expandActionView()

        return true
    }

    override fun onStart() {
        super.onStart()
        // Logs a city search screen view on every start, not only the first.
        AnalyticsTracker.trackScreenViewCitySearch()
    }
}
