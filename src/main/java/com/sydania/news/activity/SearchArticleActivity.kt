/*
 * Shows article search results for a query that arrives in a search intent, both when the activity
 * is created and when a later intent is delivered. The activity connects a SearchView, a
 * RecyclerView and an inner adapter. The adapter runs the search through an android.widget.Filter:
 * SearchUtils.searchArticle runs on the filter's worker thread, and publishResults then refreshes
 * the list, the message view and the loading indicator on the UI thread. The adapter's loading
 * indicator and message view must be set before its first search, which onCreate does before it
 * handles the intent. A soft keyboard watcher hides the bottom navigation while the keyboard is
 * open.
 */
package com.sydania.news.activity

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.config.AppConfigManager
import app.feed.ContentType
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.util.DateUtils
import util.SearchUtils
import util.SoftKeyboardStateWatcher
import app.text.StringUtils
import app.util.ViewUtils
import com.sydania.news.widget.CustomTextView
import com.squareup.picasso.Picasso
import java.util.ArrayList
import java.util.Date
import navigation.Navigator

class SearchArticleActivity : BaseActivity() {

    /**
     * Stays false until the first onStart, so focus moves to the result list only on later starts.
     */
    private var hasStarted = false
    private lateinit var searchView: SearchView
    private lateinit var searchResultAdapter: SearchResultAdapter
    private lateinit var resultRecyclerView: RecyclerView
    private var articleClicked: Boolean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val searchConfig = AppConfigManager.getInstance().appConfig.search
        applyAdsPreference(!searchConfig.showAds)
        bannerAdTarget = searchConfig.adTarget

        setContentView(LayoutRes.searchArticle)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        configureActionBar()

        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Gives the SearchView this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent.
        val searchableInfo = searchManager.getSearchableInfo(componentName)

        searchView = findViewById<SearchView>(ViewIds.searchView).apply {

            setSearchableInfo(searchableInfo)
            // Keeps the search field expanded instead of showing it as an icon.
            setIconifiedByDefault(false)
        }

        val resultMessageView = findViewById<TextView>(ViewIds.searchMessage)
        val loadingIndicator = findViewById<View>(ViewIds.loadingIndicator)

        resultRecyclerView = findViewById<RecyclerView>(ViewIds.resultList).apply {
            layoutManager = LinearLayoutManager(this@SearchArticleActivity)
        }

        // The indicator and message view are set here because search and publishResults use these
        // lateinit fields, which throw if they are read while unset.
        val searchResultAdapter = SearchResultAdapter(this@SearchArticleActivity).apply {
            setLoadingIndicator(loadingIndicator)
            setSearchMessageView(resultMessageView)
        }
        this.searchResultAdapter = searchResultAdapter

        resultRecyclerView.adapter = searchResultAdapter

        val intent = intent
        // Runs only after the adapter is assigned, because searchArticles reaches it through the
        // searchResultAdapter field.
        handleSearchIntent(intent)

        val contentContainer = findViewById<View>(ViewIds.contentContainer)
        val stateWatcher = SoftKeyboardStateWatcher(contentContainer)
        stateWatcher.addSoftKeyboardStateListener(object : SoftKeyboardStateWatcher.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeight: Int) {
                bottomNavigationVisible = false
            }

            override fun onSoftKeyboardClosed() {
                bottomNavigationVisible = true
            }
        })
    }
    private fun searchArticles(query: String) {
        searchResultAdapter.search(query)
    }

    /**
     * Only ACTION_SEARCH intents start a search. A missing query becomes "", which
     * performFiltering skips, so zero results are published and the no-results message appears.
     */
    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY) ?: ""
            searchArticles(query)
        }
    }
    override fun onNewIntent(intent: Intent) {
        // Stores the new intent so that later calls to getIntent return the latest search rather
        // than the first one.
        setIntent(intent)
        handleSearchIntent(intent)
    }
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.trackScreenViewSearch()

        // On the first start only the flag is set. On each later start the result list requests
        // focus.
        if (hasStarted) {
            resultRecyclerView.requestFocus()
        } else {
            hasStarted = true
        }
    }

    /**
     * Holds the view lookups for one result row, so binding does not search the view tree again.
     */
    private class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mImageContainer: ViewGroup = view.findViewById(ViewIds.imageContainer)
        val mImage: ImageView = view.findViewById(ViewIds.image)
        val mPlayIndicatorImage: ImageView = view.findViewById(ViewIds.playIndicator)
        val mHeadline: CustomTextView = view.findViewById(ViewIds.headline)
        val mUpdateTime: CustomTextView = view.findViewById(ViewIds.updateTime)
        val mAgoText: CustomTextView = view.findViewById(ViewIds.agoText)
    }

    private inner class SearchResultAdapter(private val context: Context): RecyclerView.Adapter<ResultViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private val searchResults = ArrayList<SearchUtils.Result>()
        private lateinit var loadingIndicator: View
        private lateinit var searchMessageView: TextView

        /**
         * Filter.filter runs performFiltering off the UI thread and then runs publishResults on
         * it. Calling filter again drops earlier requests that have not yet run.
         */
        private val resultFilter = object : Filter() {
            override fun performFiltering(keyword: CharSequence): FilterResults {
                val results = FilterResults()

                // An empty keyword returns count 0 and null values. On failure the exception is
                // stored in values, still with count 0, so publishResults can tell a failed search
                // from an empty one.
                if (StringUtils.isNotEmpty(keyword)) {
                    try {
                        val searchResults = SearchUtils.searchArticle(context, keyword.toString())
                        results.count = searchResults.size
                        results.values = searchResults
                    } catch (ex: Exception) {
                        results.count = 0
                        results.values = ex
                        Log.e(TAG, "Failed to search articles.", ex)
                    }
                }

                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {

                // Each publish replaces the whole list rather than adding to it.
                searchResults.clear()

                // For example, 3 results fill the list with 3 rows and hide the message. A count
                // of 0 shows searchFailedMessage if values holds an exception, or noResultsMessage
                // otherwise.
                if (results.count > 0) {
                    @Suppress("UNCHECKED_CAST")
                    searchResults.addAll(results.values as List<SearchUtils.Result>)

                    searchMessageView.visibility = View.GONE
                } else {
                    if (results.values is Exception) {
                        searchMessageView.setText(StringRes.searchFailedMessage)
                    } else {
                        searchMessageView.setText(StringRes.noResultsMessage)
                    }

                    searchMessageView.visibility = View.VISIBLE
                }

                notifyDataSetChanged()
                // The indicator is hidden after every publish, whether the search succeeded,
                // failed or returned nothing.
                loadingIndicator.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return searchResults.size
        }

        /**
         * Prefers publishedDate, falls back to updatedDate, and returns null when neither is set.
         */
        private fun getResultDate(result: SearchUtils.Result): Date? {
            if (result.publishedDate != null) {
                return result.publishedDate
            }

            if (result.updatedDate != null) {
                return result.updatedDate
            }

            return null
        }

        fun search(query: String) {
            // Shown here and hidden only in publishResults, so it stays visible for the whole
            // asynchronous search.
            loadingIndicator.visibility = View.VISIBLE

            resultFilter.filter(query)
        }

        fun setLoadingIndicator(loadingIndicator: View) {
            this.loadingIndicator = loadingIndicator
        }

        fun setSearchMessageView(searchMessageView: TextView) {
            this.searchMessageView = searchMessageView
        }

        /**
         * Articles open the story route when newsItemId is set and fall back to the link
         * otherwise. Video clips open the clip route. Other content types open nothing.
         */
        private fun openResult(view: View, result: SearchUtils.Result) {
            articleClicked = true

            if (result.contentType == ContentType.ARTICLE) {
                if (null != result.newsItemId) {
                    Navigator.navigate(context, Navigator.buildStoryRoute(result.newsItemId))
                } else if (null != result.link) {
                    Navigator.navigate(context, result.link.toString());
                }
            } else if (result.contentType == ContentType.VIDEO_CLIP) {
                Navigator.navigate(context, Navigator.buildClipRoute(result.newsItemId))
            }
        }

        private fun onItemClick(holder: ResultViewHolder, view: View) {
            // Reads the position at click time, so the row maps to the current contents of
            // searchResults.
            val result = searchResults[holder.adapterPosition]
            openResult(view, result)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val v = inflater.inflate(LayoutRes.searchResultItem, parent, false)
            val holder = ResultViewHolder(v)

            // The listener is attached once for each created holder, and the result is looked up
            // again on every click.
            v.setOnClickListener { view ->
                onItemClick(holder, view)
            }

            return holder
        }

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {

            val result = searchResults[position]

            holder.mHeadline.text = result.headline

            val resultDate = getResultDate(result)

            // With a date, the relative time is shown, and the "ago" text appears only when the
            // date is less than a day old.
            if (null != resultDate) {
                val isLessThanADay = DateUtils.isLessThanADay(resultDate)

                holder.mUpdateTime.text = DateUtils.getRelativeDateTime(resultDate)
                holder.mUpdateTime.visibility = View.VISIBLE

                if (isLessThanADay) {
                    holder.mAgoText.visibility = View.VISIBLE
                } else {
                    holder.mAgoText.visibility = View.GONE
                }
            } else {
                // INVISIBLE rather than GONE keeps the row's layout space when there is no date.
                holder.mUpdateTime.visibility = View.INVISIBLE
                holder.mAgoText.visibility = View.INVISIBLE
            }

            // With no image URL the whole container is hidden, and the play indicator is left as
            // it was.
            if (StringUtils.isEmpty(result.imageUrl)) {
                holder.mImageContainer.visibility = View.GONE
            } else {
                // The image is resized to the view's measured size and then center-cropped into
                // it.
                val imageSize = ViewUtils.getSize(holder.mImage)

                Picasso.get()
                        .load(result.imageUrl)
                        .resize(imageSize.width, imageSize.height)
                        .centerCrop()
                        .into(holder.mImage)

                holder.mImageContainer.visibility = View.VISIBLE

                // The play overlay appears only on images of video clips.
                if (result.contentType == ContentType.VIDEO_CLIP) {
                    holder.mPlayIndicatorImage.visibility = View.VISIBLE
                } else {
                    holder.mPlayIndicatorImage.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        private val TAG = SearchArticleActivity::class.java.simpleName
    }
}
