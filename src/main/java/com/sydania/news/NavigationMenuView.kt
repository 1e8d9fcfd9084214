/*
 * Shows a navigation drawer whose only child added here is a RecyclerView, listing rows built from
 * MenuItem objects; each row's type decides its indentation, badges and what a click does. The
 * host fills the list with setNavigationMenuItems, registers a MenuListener with setEventListener
 * and calls bindMenu to redraw. Clicks in MenuItemViewHolder either start another activity, tell
 * the listener to switch pages, load a section or change region, or, on the expand icon, ask
 * MenuAdapter to rebuild its list with a node opened or closed. The adapter stores the tree as one
 * flat ArrayList in which every row keeps its own position in index and its depth in childLevel.
 * Expand and collapse therefore cut that list at a position and append rows back after it. The
 * selected title is shared between the two classes: clicks write it, and setItem compares it with
 * each row to draw the selector bar.
 */
package com.sydania.news

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.InboxActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.RainRadarMapActivity
import com.sydania.news.activity.SearchArticleActivity
import com.sydania.news.activity.SectionActivity
import com.sydania.news.activity.SettingsActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.model.config.Region
import com.sydania.news.model.config.Section
import com.google.android.material.navigation.NavigationView
import app.config.AppConfigManager
import app.res.ColorRes
import app.res.DimenIds
import app.res.Drawable2
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.text.StringUtils
import app.util.AppUtils
import app.util.ColorUtils

/**
 * A select menu View for Fragment Navigation.
 */
class NavigationMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NavigationView(context, attrs, defStyleAttr) {

    /**
     * Created in init and added as a child of this NavigationView; it draws every menu row.
     */
    private val recyclerView: RecyclerView
    /**
     * Holds the flat row list; it is assigned only in init, so each public setter here forwards to
     * the same adapter.
     */
    private var adapter: MenuAdapter
    /**
     * Set by clicks on section rows, cleared by menu and select rows, and set to the first pager
     * section of a newly chosen region.
     */
    private var selectedSection: Section? = null
    /**
     * Title of the highlighted row. setItem shows the selector only when a row's title equals this
     * exactly, so rows sharing a title all highlight and null highlights none.
     */
    private var selectedItemTitle: String? = null

    /**
     * Most callbacks go through safe calls and are skipped when no listener is set. Opening a
     * section row of type parent or section unwraps getSectionPosition with !!, so a listener must
     * be set before such rows can be clicked.
     */
    private var eventListener: MenuListener? = null

    /**
     * Returns true only when the default provider name is exactly "wsi" and getConditionsProvider
     * returns a provider that reports an SDK key; any other name, including null, gives false. The
     * radar click uses it to choose between RadarMapActivity and RainRadarMapActivity.
     */
    private fun hasWsiSdkKey(): Boolean {
        val appConfig = AppConfigManager.getInstance().appConfig
        val providerName: String? = appConfig.weather.defaultProviderName
        val hasSdkKey = if (providerName == "wsi") {
            val weatherProvider = appConfig.getConditionsProvider(providerName)
            weatherProvider != null && weatherProvider.hasSdkKey()
        } else {
            false
        }
        return hasSdkKey
    }

    /**
     * Stored in the adapter. setItem gives parent and child-child rows the plain base padding
     * whenever this value is not -1.
     */
    fun setRegionIndex(regionIndex: Int) {
        adapter.setRegionIndex(regionIndex)
    }

    /**
     * Updates the count on the inbox row the adapter remembers and redraws the whole list; when
     * there is no inbox row only the redraw happens.
     */
    fun setInboxCount(count: Int) {
        adapter.setInboxCount(count)
    }

    /**
     * The adapter keeps this ArrayList itself, so later edits by the caller change the menu.
     * Nothing is redrawn until bindMenu is called.
     */
    fun setNavigationMenuItems(menuItems: ArrayList<MenuItem>) {
        adapter.setMenuItems(menuItems)
    }

    /**
     * Rebinds every row, which is how a changed selection or count becomes visible.
     */
    fun bindMenu() {
        adapter.notifyDataSetChanged()
    }

    fun setSectionIndex(sectionIndex: Int) {
        adapter.setRegionIndex(sectionIndex)
    }

    fun getSelectedItemTitle(): String? {
        return this.selectedItemTitle
    }

    /**
     * Data for one row. type picks both the view type and the click path, childLevel is the depth
     * used for indentation and collapsing, and isExpanded decides whether an icon click opens or
     * closes the row. index must equal the row's position in the adapter list, because clicks pass
     * it to openRegion and closeSubSection. count of -1 means no badge. It is a plain class, so
     * equality is identity and indexOf finds the exact instance.
     */
    class MenuItem @JvmOverloads constructor(var title: String, var titleLeftImageIcon: Int, var type: Int, var childLevel: Int? = 1,
                   var isExpanded: Boolean? = false, var description: String = "", val regionItems: List<Any>? = null, var section: Section? = null,
                   var iconId: Int = 0, var count: Int = -1, var index: Int = 0, val childItemsMap: Section? = null)

    /**
     * Callbacks from the menu to its host. The click code treats -1 from getSectionPosition as not
     * being a pager page. closeDrawer runs after every click except expand-icon clicks and rows
     * with an empty title.
     */
    interface MenuListener {
        fun closeDrawer()
        fun getSectionPosition(section: Section): Int
        fun loadSectionFragment(section: Section)
        fun needPopulateMenu()
        fun regionChanged(region: Region)
        fun sectionChanged(section: Section)
        fun setCurrentItem(position: Int)
    }

    /**
     * Only stores the title; call bindMenu for the selector bar to move.
     */
    fun setSelectedItemTitle(title: String) {
        this.selectedItemTitle = title
    }

    fun setEventListener(eventListener: MenuListener) {
        this.eventListener = eventListener
    }

    /**
     * The adapter starts with an empty list, so the menu shows nothing until
     * setNavigationMenuItems and bindMenu are called.
     */
    init {

        recyclerView = RecyclerView(context)
        adapter = MenuAdapter(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        addView(recyclerView)
    }

    /**
     * Binds one MenuItem into an inflated row. The whole row and its icon share one onClick, which
     * tells them apart by the class of the clicked view.
     */
    private inner class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val selectorView: View
        private val titleView: TextView
        private val makeDefaultView: TextView
        private val descriptionView: TextView
        private val counterView: TextView
        private val iconView: ImageView
        /**
         * Set by setItem. onClick and the dialog unwrap it with !!, so they rely on the row having
         * been bound first.
         */
        private var menuItem: MenuItem? = null
        /**
         * Application context whose resources setItem uses for padding and the dimmed-title
         * string.
         */
        private val appContext: Context

        init {
            appContext = App.getContext()
            selectorView = itemView.findViewById(ViewIds.viewSelector)
            titleView = itemView.findViewById(ViewIds.textTitle)
            makeDefaultView = itemView.findViewById(ViewIds.textMakeDefault)
            descriptionView = itemView.findViewById(ViewIds.textDescription)
            counterView = itemView.findViewById(ViewIds.counter)
            iconView = itemView.findViewById(ViewIds.imageIcon)

            // The make-default label opens a confirmation dialog for the region named on this row.
            makeDefaultView.setOnClickListener { v -> showMakeDefaultDialog(this@NavigationMenuView, this@MenuItemViewHolder, v) }

            // Default content descriptions; setItem overwrites the title's on each bind.
            titleView.contentDescription = context.getString(StringRes.titleContentDescription)
            descriptionView.contentDescription = context.getString(StringRes.descriptionContentDescription)
            makeDefaultView.contentDescription = context.getString(StringRes.makeDefaultContentDescription)
            iconView.contentDescription = context.getString(StringRes.iconContentDescription)

            // Giving the icon its own listener makes icon clicks arrive with the icon as the view,
            // which onClick uses to detect expand and collapse.
            itemView.setOnClickListener(this)
            iconView.setOnClickListener(this)
        }

        /**
         * Both the title and the message are formatted with the row's title. Cancel only
         * dismisses; confirm makes the selected region the default.
         */
        private fun showMakeDefaultDialog(containerView: NavigationMenuView,
                                          menuItemHolder: MenuItemViewHolder,
                                          view: View) {
            val message = containerView.context.getString(StringRes.makeDefaultDialogTitle, menuItemHolder.menuItem!!.title)
            val message2 = containerView.context.getString(StringRes.makeDefaultDialogMessage, menuItemHolder.menuItem!!.title)

            AlertDialog.Builder(view.context)
                    .setCancelable(true)
                    .setTitle(message)
                    .setMessage(message2)
                    .setNegativeButton(StringRes.dialogCancel) { di: DialogInterface, which: Int -> dismissDialog(di, which) }
                    .setPositiveButton(StringRes.dialogConfirm) { di: DialogInterface, which: Int -> makeRegionDefault(di, which) }
                    .show()
        }

        private fun dismissDialog(di: DialogInterface, which: Int) {
            di.dismiss()
        }

        /**
         * Hides the label on this row at once. Other rows change only on their next bind, when
         * setItem compares the selected and default region names again.
         */
        private fun makeRegionDefault(di: DialogInterface, which: Int) {
            AppConfigManager.getInstance().makeSelectedRegionDefault()
            makeDefaultView.visibility = View.GONE
        }

        /**
         * An empty title returns at once, so the drawer stays open. The when sits inside run so
         * that branches can leave with return@run and still reach the drawer-closing step.
         */
        override fun onClick(v: View) {
            val context = v.context
            val title = menuItem!!.title
            val type = menuItem!!.type

            if (TextUtils.isEmpty(title)) {
                return
            }

            // Only expand and collapse clicks clear this flag.
            var shouldCloseMenu = true;
            run {
                when (type) {

                    // Parent and section rows either toggle their children or navigate to their
                    // section.
                    ITEM_TYPE_PARENT, ITEM_TYPE_SECTION -> {

                        val item = menuItem ?: return@run
                        val view = v
                        val layout = this@NavigationMenuView

                        // A click counts as a toggle only when the clicked view's runtime class is
                        // exactly androidx.appcompat.widget.AppCompatImageView; clicks from the
                        // row itself fall through to navigation.
                        if (view.javaClass.name.equals("androidx.appcompat.widget.AppCompatImageView", false)) {
                            // A false or null isExpanded opens the row and true closes it. Both
                            // row types make the same adapter call, using the row's stored index
                            // as its list position.
                            if (item.isExpanded != true) {
                                if (type == ITEM_TYPE_SECTION) {
                                    layout.adapter.openRegion(item.index)

                                } else {
                                    layout.adapter.openRegion(item.index)
                                }
                            } else {
                                if (type == ITEM_TYPE_PARENT) {
                                    layout.adapter.closeSubSection(item.index)

                                } else if (type == ITEM_TYPE_SECTION) {
                                    layout.adapter.closeSubSection(item.index)
                                } else {
                                    layout.eventListener?.needPopulateMenu()
                                }
                            }
                            // Toggling keeps the drawer open so the user can see the rebuilt list.
                            shouldCloseMenu = false
                            return@run
                        }
                        // Rows without a section, such as the region parent, only close the drawer
                        // here.
                        val section = item.section
                        if (section != null) {
                            layout.selectedSection = section

                            // The homepage is always pager page 0.
                            if (section.isHomepage) {
                                layout.eventListener?.setCurrentItem(0)
                                updateSelectedTitle(section)
                            } else {
                                // A section is acted on only when it has a non-empty feed URL, has
                                // subsections, is kept out of the pager, or is a closing section;
                                // any other section only reports sectionChanged.
                                if ((section.feed != null && !StringUtils.isNullOrEmpty(section.feed.feedUrl)) || (section.subsections != null && section.subsections.size > 0) || !section.includeInPager || section.isClosing()) {

                                    // internalBrowser opens WebActivity and externalBrowser opens
                                    // LinkActivity, both with the section's feed URL.
                                    if (section.targetDisplay.equals("internalBrowser", true) || section.targetDisplay.equals("externalBrowser", true)) {

                                        if (section.targetDisplay == "internalBrowser") {

                                            // The fourth argument is the negation of showAds.
                                            context.startActivity(WebActivity.newInstance(context, section.title, section.feed.feedUrl, !section.showAds()))
                                        } else if (section.targetDisplay == "externalBrowser") {

                                            context.startActivity(LinkActivity.newInstance(context, section.title, section.feed.feedUrl))
                                        }
                                    } else {
                                        var sectionIndex: Int

                                        // For a row deeper than level 1, this finds the nearest
                                        // earlier row whose childLevel is 1 or less, with null
                                        // counted as 1. For example, with rows A(1), B(2), C(3),
                                        // clicking C gives A. childLevel must not be null here.
                                        val parentSection: MenuItem? = if (item.childLevel!! > 1) {
                                            val parentPosition = layout.adapter.getMenuItems().indexOf(item)
                                            layout.adapter.getMenuItems().subList(0, parentPosition).lastOrNull { (it.childLevel ?: 1) <= 1 }
                                        } else {
                                            null
                                        }

                                        // The position is first looked up for the clicked section,
                                        // then replaced by the parent's position when there is a
                                        // parent, so nested rows move the pager to their top-level
                                        // ancestor's page.
                                        sectionIndex = layout.eventListener?.getSectionPosition(section)!!
                                        if (parentSection != null) {
                                            sectionIndex = layout.eventListener?.getSectionPosition(parentSection.section!!)!!
                                        }

                                        // A top-level section found in the pager switches page.
                                        // Otherwise a closing section opens ClosingActivity. A
                                        // standard section first switches to its parent's page,
                                        // then loads its own fragment, and the last
                                        // updateSelectedTitle leaves the clicked section
                                        // highlighted.
                                        if (sectionIndex != -1 && parentSection == null) {
                                            layout.eventListener?.setCurrentItem(sectionIndex)
                                            updateSelectedTitle(section)
                                        } else if (section.isClosing) {
                                            context.startActivity(ClosingActivity.newIntent(context, section))
                                        } else if (section.isStandard) {
                                            if (parentSection != null) {
                                                layout.eventListener?.setCurrentItem(sectionIndex)
                                                updateSelectedTitle(parentSection.section!!)
                                            }
                                            layout.eventListener?.loadSectionFragment(section)
                                            updateSelectedTitle(section)
                                        }
                                    }
                                }

                                // Reported for every non-homepage section click, even when the
                                // checks above started nothing.
                                layout.eventListener?.sectionChanged(section)
                            }
                        }
                    }

                    // These rows are matched by comparing their title with localized strings in
                    // order, and the first match wins, so a row title must equal the resource text
                    // exactly to get its special action.
                    ITEM_TYPE_PARENT_CHILD, ITEM_TYPE_CHILD_CHILD, ITEM_TYPE_INBOX ->
                        if (StringUtils.isSame(title, context.getString(StringRes.inbox))) {

                            context.startActivity(Intent(context, InboxActivity::class.java))

                        } else if (StringUtils.isSame(title,
                                        context.getString(StringRes.search))) {
                            context.startActivity(Intent(context, SearchArticleActivity::class.java))
                        } else if (StringUtils.isSame(title,
                                        context.getString(StringRes.weather))) {

                            context.startActivity(Intent(context, WeatherActivity::class.java))
                        } else if (StringUtils.isSame(title,
                                        context.getString(StringRes.traffic))) {
                            // When traffic is disabled nothing opens, but the drawer still closes.
                            val appConfig = AppConfigManager.getInstance().appConfig
                            if (appConfig.trafficEnabled()) {
                                context.startActivity(Intent(context, TrafficMapActivity::class.java))
                            }
                        } else if (StringUtils.isSame(title,
                                        context.getString(StringRes.radar))) {
                            // With weather enabled and a radar block configured, the map screen is
                            // chosen by hasWsiSdkKey; without a radar block a toast is shown
                            // instead.
                            val appConfig = AppConfigManager.getInstance().appConfig
                            if (appConfig.weatherEnabled()) {

                                val radarBlock = appConfig.weather.radarBlock

                                if (radarBlock != null) {
                                    if (hasWsiSdkKey()) {
                                        context.startActivity(Intent(context, RadarMapActivity::class.java))
                                    } else {
                                        context.startActivity(Intent(context, RainRadarMapActivity::class.java))
                                    }
                                } else {
                                    //show message for not available now
                                    Toast.makeText(context, StringRes.radarUnavailable, Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else if (StringUtils.isSame(title,
                                        context.getString(StringRes.settings))) {

                            context.startActivity(Intent(context, SettingsActivity::class.java))
                        } else {

                            // Any other titled row with a section uses the same checks as above
                            // but does no parent lookup. A standard section that is not a pager
                            // page opens in its own SectionActivity instead of loading a fragment.
                            val section = menuItem!!.section

                            if (section != null) {

                                selectedSection = section

                                if (section.isHomepage) {
                                    eventListener?.setCurrentItem(0)
                                    updateSelectedTitle(section)
                                } else {

                                    if ((section.feed != null && !StringUtils.isNullOrEmpty(section.feed.feedUrl)) || (section.subsections != null && section.subsections.size > 0) || !section.includeInPager || section.isClosing) {

                                        if (section.targetDisplay.equals("internalBrowser", true) || section.targetDisplay.equals("externalBrowser", true)) {

                                            if (section.targetDisplay == "internalBrowser") {
                                                context.startActivity(WebActivity.newInstance(context, section.title, section.feed.feedUrl, !section.showAds()))
                                            } else if (section.targetDisplay == "externalBrowser") {
                                                context.startActivity(LinkActivity.newInstance(context, section.title, section.feed.feedUrl))
                                            }

                                        } else {
                                            // This is null when no listener is set, and the code
                                            // then falls through to the closing and standard
                                            // checks.
                                            val sectionPosition = eventListener?.getSectionPosition(section)

                                            if (sectionPosition != null && sectionPosition != -1) {
                                                eventListener?.setCurrentItem(sectionPosition)
                                                updateSelectedTitle(section)
                                            } else if (section.isClosing) {
                                                context.startActivity(ClosingActivity.newIntent(context, section))
                                            } else if (section.isStandard) {
                                                context.startActivity(SectionActivity.newIntent(context, section))
                                            }
                                        }
                                    }

                                    eventListener?.sectionChanged(section)
                                }
                            }
                        }

                    // Menu and select rows with a section load that fragment directly, with no
                    // pager lookup. Rows without a section are region names.
                    ITEM_TYPE_MENU, ITEM_TYPE_SELECT -> {
                        selectedSection = null

                        val appConfigManager = AppConfigManager.getInstance()
                        val item = menuItem

                        if (item != null && item.section != null) {

                            eventListener?.loadSectionFragment(item.section!!)
                            updateSelectedTitle(item.section!!)
                        } else if (appConfigManager.selectedRegion != null && appConfigManager.selectedRegion!!.name != title) {
                            // first throws NoSuchElementException when no configured region has
                            // exactly this title.
                            val selectedRegion = appConfigManager.parentAppConfig.regions.first { it.name == title }
                            appConfigManager.selectRegion(selectedRegion)

                            // The new region's first section that is included in the pager becomes
                            // selected; first throws if there is none.
                            selectedSection = appConfigManager.getRegionConfig(selectedRegion).sections.first { it.includeInPager }

                            // Clearing the title removes every highlight until the host sets a new
                            // one.
                            selectedItemTitle = null

                            eventListener?.regionChanged(selectedRegion)
                        } else {
                            // Reached when the clicked region is already selected or no region is
                            // selected; the host is asked to rebuild the menu.
                            eventListener?.needPopulateMenu()
                        }

                    }
                }
            }

            // Close the drawer
            if (shouldCloseMenu) {
                // Skipped only for expand and collapse clicks.
                eventListener?.closeDrawer()

            }
        }

        /**
         * Stores the title and rebinds all rows so the selector bar moves to the matching row.
         */
        private fun updateSelectedTitle(section: Section) {
            selectedItemTitle = section.title
            bindMenu()
        }

        // ----------------------------- Set values -----------------------------


        fun setItem(menuItem: MenuItem) {
            // RecyclerView reuses holders across rows of the same type, so each bind sets the
            // visual state again, including hidden and reset views.
            this.menuItem = menuItem

            // The title is uppercased for display only; all comparisons use the stored title.
            titleView.text = menuItem.title.toUpperCase()

            // On API 21 and later, a non-zero left icon is drawn tinted with the foreground color;
            // on older versions the resource id is set directly, and 0 clears it.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                if (menuItem.titleLeftImageIcon != 0) {

                    val titleDrawable = resources.getDrawable(menuItem.titleLeftImageIcon, null)
                    val shadowDrawable = resources.getDrawable(Drawable2.shadow, null)
                    DrawableCompat.setTint(titleDrawable, ColorUtils.getPrimaryForegroundColor())
                    DrawableCompat.setTint(shadowDrawable, ColorUtils.darker(ColorUtils.getPrimaryBackgroundColor(), 0.9f))
                    titleView.setCompoundDrawablesWithIntrinsicBounds(titleDrawable, null, null, null)
                }
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(menuItem.titleLeftImageIcon, 0, 0, 0)
            }

            titleView.setTextColor(ColorUtils.getPrimaryForegroundColor())

            val itemType = menuItem.type

            // Base left padding in pixels; the indentation rules below are built from it.
            val leftPadding = appContext.resources.getDimensionPixelOffset(DimenIds.menuItemPadding)

            // The first matching rule wins. With a base of 16 px, a section row at level 2 gets 16
            // + 32 + 6 = 54 px and a menu row at level 2 gets 16 + 32 + 12 = 60 px. Parent and
            // child-child rows get only the base while the region index is not -1. childLevel must
            // not be null for section and menu rows.
            if (adapter.getRegionIndex() != -1 && (itemType == ITEM_TYPE_CHILD_CHILD || itemType == ITEM_TYPE_PARENT)) {

                titleView.setPadding(leftPadding, 0, 0, 0)

                titleView.contentDescription = context.getString(StringRes.titleContentDescription)

            } else if (itemType == ITEM_TYPE_SECTION) {

                titleView.setPadding(leftPadding + leftPadding * menuItem.childLevel!! + menuItem.childLevel!! * 3, 0, 0, 0)
                titleView.contentDescription = context.getString(StringRes.subsectionContentDescription)


            } else if (itemType == ITEM_TYPE_MENU) {

                titleView.setPadding(leftPadding + leftPadding * menuItem.childLevel!! + menuItem.childLevel!! * 6, 0, 0, 0)
                titleView.contentDescription = context.getString(StringRes.childContentDescription)


            } else {
                titleView.setPadding(appContext.resources.getDimensionPixelOffset(DimenIds.menuItemPadding), 0, 0, 0)
                titleView.contentDescription = context.getString(StringRes.titleContentDescription)
            }

            // A row whose title equals the dimmed-title string is drawn at 60% opacity.
            if (menuItem.title == appContext.resources.getString(StringRes.dimmedTitle)) {
                titleView.alpha = 0.6f

            } else {
                titleView.alpha = 1.0f

            }

            // Description
            if (itemType == ITEM_TYPE_PARENT && !TextUtils.isEmpty(menuItem.description)) {
                // A description shows only on parent rows. openRegion clears it on the opened row,
                // so it is hidden once that row is expanded.
                descriptionView.text = menuItem.description
                descriptionView.visibility = View.VISIBLE
                descriptionView.setTextColor(ColorUtils.getPrimaryForegroundColor())
            } else {
                descriptionView.visibility = View.GONE
            }

            // Icon
            iconView.setImageResource(menuItem.iconId)
            // The icon is shown by default and hidden below only when an inbox badge replaces it.
            iconView.visibility = View.VISIBLE
            iconView.setColorFilter(ColorUtils.getPrimaryForegroundColor())

            // Count
            counterView.visibility = View.GONE
            counterView.setTextColor(ColorUtils.getPrimaryForegroundColor())

            // An inbox row with count 3 shows "3" in place of its icon, and a count of 0 shows
            // "0". With the default -1 it keeps the icon unless its section has subsections.
            val count = menuItem.count
            val subsectionsCount = if (menuItem.section != null && menuItem.section!!.subsections != null) menuItem.section!!.subsections.size else null

            if (count > -1 || subsectionsCount != null && subsectionsCount > 0) {
                if (menuItem.type == ITEM_TYPE_INBOX) {
                    counterView.text = count.toString()
                    counterView.visibility = View.VISIBLE
                    iconView.visibility = View.GONE
                }
            }


            // Compares the raw title with the shared selected title.
            if (selectedItemTitle == menuItem.title) {
                selectorView.visibility = View.VISIBLE

            } else {
                selectorView.visibility = View.INVISIBLE

            }
            selectorView.setBackgroundColor(ColorUtils.getPrimaryForegroundColor())

            val appConfigManager = AppConfigManager.getInstance()

            makeDefaultView.visibility = View.GONE


            // The make-default label appears only on parent rows without a section, when both the
            // selected and default regions exist and their names differ.
            if (menuItem.section == null && appConfigManager.selectedRegion != null && appConfigManager.defaultRegion != null) {

                val isDefaultRegion = appConfigManager.selectedRegion!!.name == appConfigManager.defaultRegion!!.name
                val hasTypeRegion = itemType == ITEM_TYPE_PARENT
                makeDefaultView.visibility = if (hasTypeRegion && !isDefaultRegion) View.VISIBLE else View.GONE
                makeDefaultView.setTextColor(ColorUtils.getPrimaryForegroundColor())
            }


            // Settings, search and inbox rows get their own names as content description instead
            // of the generic title text.
            if (StringUtils.isSame(menuItem.title, context.getString(StringRes.settings))) {
                titleView.contentDescription = context.getString(StringRes.settings)
            } else if (StringUtils.isSame(menuItem.title,
                            context.getString(StringRes.search))) {
                titleView.contentDescription = context.getString(StringRes.search)
            } else if (StringUtils.isSame(menuItem.title,
                            context.getString(StringRes.inbox))) {
                titleView.contentDescription = context.getString(StringRes.inbox)
            }
        }

    }

    /**
     * A plain View with the divider color and a minimum height of 1 dp, which does not react to
     * taps or take focus.
     */
    private inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.divider))
            itemView.minimumHeight = AppUtils.dpToPx(1, itemView.context)
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.isFocusableInTouchMode = false
        }
    }

    /**
     * Keeps the rows as one flat list and rebuilds it for expand and collapse. Each rebuild keeps
     * the rows before the touched position and appends the rest again, so index stays equal to
     * position.
     */
    private inner class MenuAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater
        private var menuItems: ArrayList<MenuItem> = ArrayList()
        /**
         * Always the inbox row, not a selection: setMenuItems and addMenuItems point it at the
         * current inbox instance so setInboxCount updates the row that is shown.
         */
        private var selectedItem: MenuItem? = null
        /**
         * Starts at 0, so the plain-padding rule in setItem applies until the host sets -1.
         */
        private var regionIndex: Int = 0

        init {

            this.inflater = LayoutInflater.from(context)

        }


        /**
         * The row type is the view type, so onCreateViewHolder builds a divider only for type 1.
         */
        override fun getItemViewType(position: Int): Int {
            return menuItems[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
            if (itemType == ITEM_TYPE_DIVIDER) {
                val view = View(parent.context)
                return DividerViewHolder(view)
            } else {
                val view = inflater.inflate(LayoutRes.navigationMenuItem, parent, false)
                return MenuItemViewHolder(view)
            }
        }

        /**
         * Every non-divider type gets a MenuItemViewHolder, so the cast holds; divider rows need
         * no binding.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = menuItems[position]
            if (item.type != ITEM_TYPE_DIVIDER) {
                (holder as MenuItemViewHolder).setItem(item)
            }
        }

        override fun getItemCount(): Int {
            return menuItems.size
        }

        /**
         * Keeps the rows before index, appends the clicked row in expanded form through
         * addMenuItems with true, then appends every later row again. For example, with Home,
         * News, Sports, opening News with subsections Local and World gives Home, News, Local,
         * World, Sports, each carrying its new position as index.
         */
        internal fun openRegion(index: Int) {
            val menuItem = menuItems[index]
            val menuItemsCount = menuItems.size

            val childElements: ArrayList<MenuItem>

            if (menuItemsCount > index + 1) {
                childElements = ArrayList(menuItems.subList(index + 1, menuItemsCount))
            } else {
                childElements = ArrayList()
            }

            menuItems = ArrayList(menuItems.subList(0, index))

            addMenuItems(menuItem, true)

            for (subItem in childElements) {
                addMenuItems(subItem, false)
            }

            // The reopened row sits at index again, so this clears its description and setItem
            // hides it.
            menuItems[index].description = ""

            notifyDataSetChanged()
        }

        /**
         * Keeps the rows before pos, appends the row in collapsed form, then drops the following
         * rows that are deeper than it until the first row at the same or a lower level, after
         * which all rows are kept. For example, closing News(1) in Home(1), News(1), Local(2),
         * World(2), Sports(1) gives Home, News, Sports.
         */
        internal fun closeSubSection(pos: Int) {
            val subItem = menuItems[pos]
            val size = menuItems.size
            val afterItemList: ArrayList<MenuItem>
            afterItemList = if (size > pos + 1) {
                ArrayList(menuItems.subList(pos + 1, size))
            } else ArrayList()
            val beforeItemList = menuItems.subList(0, pos)
            menuItems = ArrayList(beforeItemList)

            val count = menuItems.size
            val item: MenuItem

            // A region parent is restored with the selected region's name, level 0 and the same
            // region list so it can open again; a region must be selected, because of !!.
            if (subItem.section == null) {
                val selectedRegion = AppConfigManager.getInstance().selectedRegion
                item = MenuItem(selectedRegion!!.name, 0, ITEM_TYPE_PARENT, 0, false, "", subItem.regionItems, null, Drawable2.iconCollapsed, -1, 0, null)
                item.index = count
                menuItems.add(item)
                menuItems[count].title = selectedRegion.name

            } else {
                item = MenuItem(subItem.section!!.title, 0, subItem.type, subItem.childLevel, false, "", subItem.section!!.subsections, subItem.section, Drawable2.iconCollapsed, -1, 0, subItem.childItemsMap)
                item.index = count
                menuItems.add(item)
                menuItems[count].title = subItem.section!!.title

            }

            // The closed row and every later row need a non-null childLevel because of the !!
            // calls below.
            var parent = subItem.childLevel
            var child: Boolean
            child = true

            for (subSectionItem in afterItemList) {
                if ((subSectionItem.childLevel!! <= parent!! || !child)) {
                    if (subSectionItem.childLevel!! <= parent) {
                        child = false
                    }
                    // Re-added with isSubSection false, so expandable rows come back as single
                    // rows without re-expanding.
                    addMenuItems(subSectionItem)
                }
            }

            notifyDataSetChanged()
        }

        /**
         * Remembers the first inbox row for setInboxCount; it does not redraw.
         */
        internal fun setMenuItems(menuItems: ArrayList<MenuItem>) {
            this.menuItems = menuItems
            this.selectedItem = menuItems.firstOrNull { it.type == ITEM_TYPE_INBOX }
        }

        internal fun setInboxCount(count: Int) {
            if (selectedItem != null) {
                selectedItem!!.count = count
            }
            notifyDataSetChanged()
        }

        /**
         * Appends one row by type. Menu rows keep the given level and are marked expanded,
         * child-child rows use level 1 with the section attached, and section rows go one level
         * deeper with a collapsed icon. Any other type appends nothing.
         */
        internal fun setChildItems(title: String, type: Int, section: Section? = null, childLevel: Int? = 1) {
            var menuIndex: Int
            var childElement: MenuItem

            when (type) {

                ITEM_TYPE_MENU -> {

                    menuIndex = menuItems.size
                    childElement = MenuItem(title, 0, ITEM_TYPE_MENU, childLevel!!, true, "", null, section)
                    childElement.index = menuIndex
                    menuItems.add(childElement)
                    return
                }

                ITEM_TYPE_CHILD_CHILD -> {
                    menuItems.add(MenuItem(title, 0, ITEM_TYPE_CHILD_CHILD, index = menuItems.size))
                    menuItems.get(menuItems.size - 1).section = section
                    return
                }

                ITEM_TYPE_SECTION -> {

                    menuIndex = menuItems.size
                    childElement = MenuItem(title, 0, ITEM_TYPE_SECTION, childLevel!! + 1, false, "", null, section, Drawable2.iconCollapsed, -1, menuIndex, section)
                    menuItems.add(childElement)
                    return
                }

                else -> return
            }
        }

        /**
         * Appends the expanded header row, then one row per subsection: subsections that have
         * their own subsections become collapsed section rows, and the others become menu rows. It
         * ends with bindMenu, which redraws all rows.
         */
        internal fun expandMenu(section: Section?, title: String, level: Int? = 1, type: Int) {
            val list = if (section != null) section.subsections else null
            val childList = ArrayList<Any>()
            val subsectionList = ArrayList<Section>()

            val index = menuItems.size
            val childLevel: Int

            var childItems: MenuItem

            if (list != null) {
                for (child in list) {

                    // childList holds either the Section or only its title. subsectionList runs in
                    // parallel, so subsectionList[i] recovers the Section for title entries.
                    if (child.subsections != null && child.subsections.size > 0) {
                        childList.add(child)
                    } else {
                        childList.add(child.title)
                    }
                    subsectionList.add(child)
                }
            }
            // The value stored here is a row type: a section header stays a section, and any other
            // type becomes a parent.
            childLevel = if (type == ITEM_TYPE_SECTION) type else ITEM_TYPE_PARENT
            childItems = MenuItem(title, 0, childLevel, level!!, true, "", if (section != null) section.subsections else null, section, Drawable2.iconExpanded, -1, 0, section)
            childItems.index = index
            menuItems.add(childItems)
            menuItems[index].title = title

            var i = 0
            for (child in childList) {
                // Title entries become menu rows one level deeper. Section entries always have
                // subsections here, so they take the section branch, which adds the level itself:
                // a header at level 1 gives level-2 children either way.
                if (child is String) {
                    setChildItems(child, ITEM_TYPE_MENU, subsectionList[i], level + 1)
                } else if (child is Section) {

                    if (child.subsections == null || child.subsections.size <= 0) {
                        setChildItems(child.title, ITEM_TYPE_MENU, subsectionList[i], level + 1)
                    } else {
                        setChildItems(child.title, ITEM_TYPE_SECTION, child as Section?, level)
                    }
                }
                i++
            }
            bindMenu()
        }


        /**
         * Re-creates one row at the end of the list from its content. An expandable section is
         * expanded when isSubSection is true, and otherwise is added as one row that keeps its
         * isExpanded flag and matching icon. Leaf sections go through setChildItems, region lists
         * become a header with their children, and anything else becomes a plain level-1 row
         * keeping its icon and count.
         */
        internal fun addMenuItems(menuItem: MenuItem, isSubSection: Boolean? = false) {
            var item: MenuItem
            val itemCount: Int
            if (menuItem.section != null && menuItem.section!!.subsections != null && menuItem.section!!.subsections.size > 0) {
                if (isSubSection == true) {

                    expandMenu(menuItem.section, menuItem.title, menuItem.childLevel, menuItem.type)
                    return
                } else {
                    itemCount = menuItems.size

                    item = MenuItem(menuItem.section!!.title, 0, menuItem.type, menuItem.childLevel, menuItem.isExpanded, "", menuItem.section!!.subsections, menuItem.section, if (menuItem.isExpanded == true) Drawable2.iconExpanded else Drawable2.iconCollapsed, -1, 0, menuItem.childItemsMap)
                    item.index = itemCount
                    menuItems.add(item)

                    menuItems[itemCount].title =menuItem.section!!.title
                }
            } else if (menuItem.section != null) {
                setChildItems(menuItem.title, menuItem.type, menuItem.section, menuItem.childLevel!!)
            } else if (menuItem.regionItems != null) {

                itemCount = menuItems.size
                // The opened region parent is titled with this fixed text; closeSubSection puts
                // the selected region's name back. Only String entries of regionItems become
                // level-2 child rows.
                item = MenuItem("choose Region", 0, menuItem.type, 1, true, "", menuItem.regionItems, null, Drawable2.iconExpanded, -1, 0, null)
                item.index = itemCount
                menuItems.add(item)
                menuItems[itemCount].title = "choose Region"
                for (s in menuItem.regionItems) {
                    if (s is String) {
                        setChildItems(s, ITEM_TYPE_MENU, null, 2)
                    }
                }
            } else if (menuItem.type == ITEM_TYPE_MENU) {
                setChildItems(menuItem.title, ITEM_TYPE_MENU, null, menuItem.childLevel!!)
            } else {
                // Divider, inbox and other rows without a section or region list arrive here as
                // new instances.
                menuItems.add(MenuItem(menuItem.title, menuItem.titleLeftImageIcon, menuItem.type, 1, count = menuItem.count, index = menuItems.size))
                if (menuItem.type == ITEM_TYPE_INBOX) {
                    // Without this, setInboxCount would update the instance that was discarded by
                    // the rebuild.
                    selectedItem = menuItems[menuItems.size - 1]
                }


            }
        }


        /**
         * Returns the live list; onClick searches it to find a nested row's parent.
         */
        internal fun getMenuItems(): ArrayList<MenuItem> {
            return menuItems
        }

        internal fun setRegionIndex(regionIndex: Int) {
            this.regionIndex = regionIndex
        }

        fun getRegionIndex(): Int {
            return regionIndex
        }
    }

    /**
     * Row types, used both as MenuItem.type and as the RecyclerView view type; type 1, the
     * divider, is the only type with its own holder.
     */
    companion object {
        private const val ITEM_TYPE_MENU = 0
        private const val ITEM_TYPE_DIVIDER = 1
        private const val ITEM_TYPE_PARENT = 2
        private const val ITEM_TYPE_PARENT_CHILD = 3
        private const val ITEM_TYPE_CHILD_CHILD = 4
        private const val ITEM_TYPE_INBOX = 5
        private const val ITEM_TYPE_SECTION = 6
        private const val ITEM_TYPE_SELECT = 7
    }


}
