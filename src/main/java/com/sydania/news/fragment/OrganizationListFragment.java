/*
 * Shows a pull-to-refresh list of organizations fetched from the platform API. The user ticks
 * organizations with checkboxes, and Done saves the ticked IDs and subscribes to their closing
 * push notifications. onActivityCreated restores the saved IDs into both checkedIds and
 * initialCheckedIds, then starts the fetch. The response is copied into organizations with a null
 * header row at index 0, which the adapter renders as view type 0. searchOrganization rebuilds
 * that same list from the unfiltered response, so it needs a completed load first. After a
 * successful subscription, the two ID lists are compared to add and remove push-provider category
 * filters.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FastScrollRecyclerView;

import app.analytics.AnalyticsTracker;

import app.config.AppConfigManager;

import app.util.ColorUtils;
import app.util.Prefs;

import app.text.StringUtils;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.endpoint.EndpointConfig;

import app.network.ApiClient;

import responses.OrganizationsResponse;

import app.push.PushProvider;
import app.push.PushProviderManager;
import provider.SubscriptionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays a list of organizations that you can choose closing notifications from.
 */
public final class OrganizationListFragment extends Fragment {

    /**
     * Unfiltered server response, kept so searchOrganization can rebuild the visible list from it;
     * null until the first successful load.
     */
    private OrganizationsResponse organizationList;
    /**
     * This same list object is handed to the adapter, so clearing and refilling it here and then
     * calling notifyDataSetChanged updates the screen; index 0 is a null header entry whenever the
     * list is non-empty.
     */
    private List<OrganizationsResponse.Organization> organizations; // each item contains name, description, ID

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.Adapter adapter;
    private FastScrollRecyclerView recyclerView;
    private LinearLayout emptyView;
    private CustomTextView statusText;
    private ProgressBar progressBar;
    private CustomTextView doneButton;
    private CustomTextView refreshButton;
    private FrameLayout contentFrame;

    private boolean startFromFtue;
    /**
     * True while a user-started refresh is running; it blocks overlapping refreshes and tells
     * loadOrganizations to rely on the swipe indicator instead of the progress bar.
     */
    private boolean loading = false;

    /**
     * IDs that were ticked when the screen opened, read from preferences; compared with checkedIds
     * to find category filters to add or remove.
     */
    private final List<String> initialCheckedIds = new ArrayList<>();
    /**
     * IDs currently ticked, updated by every checkbox change and joined with commas when saved;
     * onCheckedChanged keeps it free of duplicates.
     */
    private final List<String> checkedIds = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.fragmentOrganizationList, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipeRefreshLayout);
        recyclerView = (FastScrollRecyclerView) rootView.findViewById(ViewIds.organizationList);
        emptyView = (LinearLayout) rootView.findViewById(ViewIds.emptyView);
        statusText = (CustomTextView) rootView.findViewById(ViewIds.statusText);
        statusText.setContentDescription(getString(StringRes.statusDescription));
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        doneButton = (CustomTextView) rootView.findViewById(ViewIds.doneButton);
        doneButton.setContentDescription(getString(StringRes.doneDescription));
        // The selection is saved and the subscription thread started before the activity finishes;
        // the local broadcast then tells receivers of the update-closings action that the
        // selection may have changed.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSubscriptions();
                getActivity().finish();
                final Intent intent = new Intent("broadcast_update_closings");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                if (startFromFtue) {
                    AnalyticsTracker.instance.trackFtueStepComplete("closings", "success");
                }
            }
        });

        contentFrame = (FrameLayout) rootView.findViewById(ViewIds.contentFrame);
        // Applied here with whatever startFromFtue holds at view creation; setStartFromFtue
        // reapplies it if the flag changes later.
        applyBackgroundColor();

        // Hidden until a load succeeds, so Done cannot save a selection before the list has
        // arrived.
        doneButton.setVisibility(View.GONE);

        refreshButton = (CustomTextView) rootView.findViewById(ViewIds.refreshButton);
        refreshButton.setContentDescription(getString(StringRes.refreshDescription));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        return rootView;
    }

    /**
     * Acts only when a refresh set loading, so after the initial load it does nothing; resetting
     * loading here lets refresh() start another load.
     */
    private void hideRefreshing() {
        if (loading) {
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Saves the ticked IDs as one comma-separated preference, e.g. ["12", "40"] becomes "12,40",
     * which restoreCheckedOrganizations later splits back. The subscription runs on a new
     * background thread, and only when closing push notifications are enabled; category filters
     * change only after it succeeds.
     */
    private void saveSubscriptions() {
        // Closing push notifications
        Prefs.setPref("checked_organization", StringUtils.join(checkedIds, ','));
        if (Prefs.getPref("closing_push_notification_enabled", true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The service receives the full current checkedIds list, not just the IDs that
                    // changed.
                    SubscriptionService.subscribeClosingPushInFrankly(checkedIds, new SubscriptionService.SubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            // Uses initialCheckedIds from when the screen opened, so the
                            // add/remove diff covers every change made during this visit.
                            applyCategoryFilters();
                        }

                        @Override
                        public void onError() {
                            // Show toast on the main thread to avoid errors
                            final android.os.Handler mainHandler;
                            mainHandler = new android.os.Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(App.getContext(), App.getContext().getResources().getString(StringRes.subscriptionError), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Uses the parent app config's closing color only when started from the first-time flow and
     * regions are configured; every other case uses the current app config.
     */
    private void applyBackgroundColor() {
        Integer color = null;
        if (startFromFtue && AppConfigManager.getInstance().getRegions() != null) {
            color = AppConfigManager.getInstance().getParentAppConfig().getClosingBackgroundColor();
        } else {
            color = AppConfigManager.getInstance().getAppConfig().getClosingBackgroundColor();
        }
        ColorUtils.setBackgroundColor(contentFrame, color);
    }

    /**
     * Maps each first letter to the index of the first organization starting with it, for the
     * fast-scroll index. The LinkedHashMap keeps letters in list order. Example: [null, Alpha,
     * Apex, Beta] gives A→1, B→3; the null header at 0 is skipped but still counts toward the
     * indices.
     */
    private HashMap<String, Integer> buildIndexMap(final List<OrganizationsResponse.Organization> orgs) {
        // Save all the letters along with their position
        final HashMap<String, Integer> indexMap = new LinkedHashMap<>();
        for (int i = 0; i < orgs.size(); i++) {
            final OrganizationsResponse.Organization org = orgs.get(i);
            if (org != null) {
                // Precondition: names are non-empty, since substring(0, 1) throws on an empty
                // string; uppercasing merges "a" and "A" into one section.
                final String letter = orgs.get(i).name.substring(0, 1).toUpperCase();
                if (!indexMap.containsKey(letter)) { // Only need the first occurrence
                    indexMap.put(letter, i);
                }
            }
        }
        return indexMap;
    }

    /**
     * Fetches the organizations asynchronously through Retrofit. On success it replaces the list
     * and adapter; on a null body or a failure it shows the error state. Both paths call
     * hideRefreshing, so a refresh can start again.
     */
    private void loadOrganizations() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (!loading) { // While refreshing, the swipe refresh indicator is shown instead
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request is parameterized by the affiliate host taken from EndpointConfig.
        final FranklyApiInterface apiService = ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class);
        final Call<OrganizationsResponse> call = apiService.getOrganizations(EndpointConfig.getAffiliateHost());
        call.enqueue(new Callback<OrganizationsResponse>() {
            @Override
            public void onResponse(Call<OrganizationsResponse> call, Response<OrganizationsResponse> response) {
                // Callbacks can arrive after the fragment has detached; returning early avoids
                // touching views of a fragment with no activity.
                if (getActivity() == null) {
                    return;
                }
                // A null body, as Retrofit gives for a non-2xx response, is handled as a load
                // error.
                organizationList = response.body();
                if (organizationList != null) {
                    // Save the list to be able to filter
                    organizations = new ArrayList<>();
                    // Copied into a new list so searchOrganization can clear it without losing the
                    // originals held in organizationList.
                    organizations.addAll(organizationList.organizations);

                    // Position 0 holds the header row
                    if (organizations.size() > 0) { // Don't add it here unless we have at least one organization
                        organizations.add(0, null);
                    }

                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);

                    // key = letter, value = position in organizations
                    final HashMap<String, Integer> alphabetIndexMap = buildIndexMap(organizations);
                    // A new adapter is built on every successful load, wrapping the organizations
                    // list by reference.
                    adapter = new OrganizationAdapter(getActivity(), organizations, alphabetIndexMap);
                    recyclerView.setAdapter(adapter);

                    final FastScrollRecyclerView.SectionDecoration sectionDecoration = new FastScrollRecyclerView.SectionDecoration(getActivity());
                    recyclerView.addItemDecoration(sectionDecoration);
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

                    updateListVisibility();

                    hideRefreshing();
                    progressBar.setVisibility(View.GONE);
                    // Done appears only after a successful load.
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    showLoadError();
                    hideRefreshing();
                }
            }

            @Override
            public void onFailure(Call<OrganizationsResponse> call, Throwable t) {
                Log.e("OrganizationListFrag", "Error loading organizations", t);
                showLoadError();
                hideRefreshing();
            }
        });
    }

    /**
     * Shows the empty view when nothing is listed; because the header is added only to non-empty
     * lists, an empty list means no organizations. notifyDataSetChanged is needed because the
     * adapter holds this same list object and was not told about the edits.
     */
    private void updateListVisibility() {
        if (organizations.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills both ID lists from the saved comma-separated preference; an unset or empty value
     * leaves them empty. Called before the first load, so checkboxes bind with the saved state.
     */
    private void restoreCheckedOrganizations() {
        final String checkedOrganizations = Prefs.getPref("checked_organization", null);
        if (!TextUtils.isEmpty(checkedOrganizations)) {
            final List<String> checkedOrganizationItems = Arrays.asList(checkedOrganizations.split(","));
            checkedIds.addAll(checkedOrganizationItems);
            initialCheckedIds.addAll(checkedOrganizationItems);
        }
    }

    /**
     * Ignored while a refresh is already running; loading stays true until a load callback calls
     * hideRefreshing.
     */
    private void refresh() {
        if (!loading) {
            loading = true;
            loadOrganizations();
        }
    }

    /**
     * Diffs the two ID lists: IDs ticked at the start but no longer ticked lose their category
     * filter, and newly ticked IDs gain one. Example: initial [1, 2] and current [2, 3] removes 1
     * and adds 3. Nothing happens without a default provider that supports category filters.
     */
    private void applyCategoryFilters() {
        final PushProvider provider = PushProviderManager.getInstance(App.getContext()).getDefaultProvider();
        if (provider != null && provider.supportsCategoryFilter()) {
            // Sync the provider's category filters with the checked organizations.
            // If unchecked, we need to remove the category filter
            for (final String checkedId : initialCheckedIds) {
                if (!checkedIds.contains(checkedId)) { // If not checked any more
                    provider.removeCategoryFilter(checkedId);
                }
            }
            // If checked, we need to add a category filter if it didn't exist before
            for (final String checkedId : checkedIds) {
                if (!initialCheckedIds.contains(checkedId)) { // If just checked
                    provider.addCategoryFilter(checkedId);
                }
            }
        }
    }

    /**
     * Reuses the empty view to show the error text, hiding the list and the progress bar.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        statusText.setText(StringRes.loadErrorText);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored before the load starts, so bound checkboxes reflect the saved selection.
        restoreCheckedOrganizations();
        loadOrganizations();

        // Mark the closings settings as viewed
        Prefs.setPref("closing_setting_viewed", true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Rebuilds organizations in place from the unfiltered response, matching the term
     * case-insensitively against name, description or category. Precondition: a load has
     * succeeded, because organizationList is read. Example: "sch" matches an organization named
     * "Elm School" or one in category "School".
     */
    public void searchOrganization(final String searchTerm) {
        organizations.clear();
        if (!TextUtils.isEmpty(searchTerm)) {
            for (final OrganizationsResponse.Organization organization : organizationList.organizations) {
                final String name = organization.name.toLowerCase();
                // A missing description or category becomes an empty string, so contains() can be
                // called on it.
                final String description = TextUtils.isEmpty(organization.description) ? "" : organization.description.toLowerCase();
                final String category = TextUtils.isEmpty(organization.category) ? "" : organization.category.toLowerCase();
                if (name.contains(searchTerm.toLowerCase()) || description.contains(searchTerm.toLowerCase())
                        || category.contains(searchTerm.toLowerCase())) {
                    organizations.add(organization);
                }
            }
            // Show or hide the "No results" view
            if (organizations.isEmpty()) {
                statusText.setText(StringRes.noResultsText);
                // Refresh is hidden while a search finds nothing.
                refreshButton.setVisibility(View.GONE);
            } else {
                statusText.setText(StringRes.resultsText);
                refreshButton.setVisibility(View.VISIBLE);
            }
        } else { // No search query entered. Show all organizations
            organizations.addAll(organizationList.organizations);
            statusText.setText(StringRes.resultsText);
            refreshButton.setVisibility(View.VISIBLE);
        }

        // Position 0 holds the header row
        if (organizations.size() > 0) { // Don't add it here unless we have at least one organization
            // Re-inserts the null header at index 0 after filtering, matching the adapter's rule
            // that position 0 is the header.
            organizations.add(0, null);
        }
        updateListVisibility();
    }

    /**
     * Also reapplies the background color, because the chosen color depends on this flag.
     */
    public void setStartFromFtue(final boolean startFromFtue) {
        this.startFromFtue = startFromFtue;
        applyBackgroundColor();
    }

    /**
     * Binds the organizations list with row 0 as a header (view type 0) and every other row as an
     * organization (type 1); it also supplies the letter index to the fast-scroll view.
     */
    private final class OrganizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            FastScrollRecyclerView.IndexProvider {
        private List<OrganizationsResponse.Organization> items;
        private LayoutInflater inflater;
        private HashMap<String, Integer> indexMap;

        OrganizationAdapter(final Context context, final List<OrganizationsResponse.Organization> items,
                            final HashMap<String, Integer> indexMap) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.indexMap = indexMap;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Position 0 is always the header, matching the null stored at index 0 of the list.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view;
            // Type 0 inflates the header row layout; type 1 inflates an organization row backed by
            // OrganizationViewHolder.
            switch (viewType) {
                case 0: {
                    view = inflater.inflate(LayoutRes.itemHeader, parent, false);
                    vh = new HeaderViewHolder(view);
                }
                break;
                case 1: {
                    view = inflater.inflate(LayoutRes.itemOrganization, parent, false);
                    vh = new OrganizationViewHolder(view);
                }
                case 2: {
                    break;
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Header rows have nothing to bind, so the null item at position 0 is never read.
            if (holder.getItemViewType() == 1) {
                final OrganizationsResponse.Organization organization = items.get(position);
                // Checked state comes from checkedIds rather than from the view, so recycled rows
                // show the correct state.
                final boolean checked = checkedIds.contains(organization.id);
                ((OrganizationViewHolder) holder).bind(organization, checked);
            }
        }

        /**
         * Returns the letter-to-position map built when this adapter was created.
         */
        @Override
        public HashMap<String, Integer> getMapIndex() {
            return indexMap;
        }
    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            headerText = (CustomTextView) view.findViewById(ViewIds.headerText);
            headerText.setContentDescription(getString(StringRes.headerDescription));
        }
    }

    /**
     * Row for one organization. A click anywhere on the row toggles the checkbox, and each
     * checkbox change updates checkedIds.
     */
    private final class OrganizationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private CustomTextView nameText;
        private CustomTextView descriptionText;
        private CustomTextView categoryText;
        private CheckBox checkBox;

        private OrganizationsResponse.Organization organization;

        OrganizationViewHolder(final View view) {
            super(view);

            nameText = (CustomTextView) view.findViewById(ViewIds.organizationName);
            descriptionText = (CustomTextView) view.findViewById(ViewIds.organizationDescription);
            categoryText = (CustomTextView) view.findViewById(ViewIds.organizationCategory);
            checkBox = (CheckBox) view.findViewById(ViewIds.organizationCheckBox);
            nameText.setContentDescription(getString(StringRes.nameDescription));
            descriptionText.setContentDescription(getString(StringRes.descriptionDescription));
            categoryText.setContentDescription(getString(StringRes.categoryDescription));
            checkBox.setContentDescription(getString(StringRes.checkBoxDescription));

            view.setOnClickListener(this);
        }

        /**
         * Replaces three known server category names with localized strings; any other value is
         * returned unchanged.
         */
        private String localizeCategory(String category) {
            switch (category) {
                case "School":
                    category = App.getContext().getString(StringRes.schoolCategory);
                    break;
                case "Churches":
                    category = App.getContext().getString(StringRes.churchesCategory);
                    break;
                case "Business":
                    category = App.getContext().getString(StringRes.businessCategory);
                    break;
            }
            return category;
        }

        void bind(final OrganizationsResponse.Organization organization, final boolean checked) {
            this.organization = organization;
            nameText.setText(organization.name);

            final String description = organization.description;
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            String category = organization.category;
            if (!TextUtils.isEmpty(category)) {
                category = localizeCategory(category);
                categoryText.setText(category);
                categoryText.setVisibility(View.VISIBLE);
            } else {
                categoryText.setVisibility(View.GONE);
            }

            // On a recycled row the earlier listener (this same holder) is still attached, so
            // setChecked may call onCheckedChanged. Because organization is already updated and
            // the value comes from checkedIds, that call leaves checkedIds unchanged.
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * Adds the ID only if it is absent, keeping checkedIds free of duplicates; unchecking
         * removes the first matching entry.
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                if (!checkedIds.contains(organization.id)) {
                    checkedIds.add(organization.id);
                }
            } else {
                checkedIds.remove(organization.id);
            }
        }

        /**
         * Toggling the checkbox goes through onCheckedChanged, so row clicks keep checkedIds in
         * sync.
         */
        @Override
        public void onClick(View view) {
            final boolean currentlyChecked = checkBox.isChecked();
            checkBox.setChecked(!currentlyChecked);
        }
    }


}
