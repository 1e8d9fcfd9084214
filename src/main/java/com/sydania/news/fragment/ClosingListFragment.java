/*
 * Shows a refreshable list of closings fetched from the network, with organizations the user has
 * pinned in preferences listed first. Each load, started on resume, by swipe or by the retry
 * button, asks the API for closings and rebuilds one shared list. Every item in that list is
 * tagged as settings prompt (0), organization row (1) or header (2), and the adapter picks a
 * holder for each tag. A refreshing flag ties the swipe spinner to loads in flight, so overlapping
 * refreshes are dropped and the centre progress bar stays hidden while the swipe spinner shows.
 * Views are looked up in onCreateView and wired in onActivityCreated, which runs after it.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.widget.CustomTextView;

import app.config.AppConfigManager;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.ColorUtils;
import app.util.Prefs;

import app.endpoint.EndpointConfig;
import app.network.ApiClient;
import closings.ClosingOrganization;
import responses.ClosingsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ClosingListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private CustomTextView errorText;
    private CustomTextView settingsButton;
    /**
     * The same list instance is passed to the adapter, so clearing or filling it changes what the
     * adapter shows; notifyDataSetChanged in updateVisibility makes the change visible.
     */
    private List<ClosingItem> closings = new ArrayList<>();
    private ClosingAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from a swipe or retry until the request finishes; it blocks duplicate refreshes and
     * suppresses the centre progress bar.
     */
    private boolean refreshing = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ClosingAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View food) {
                Context context = food.getContext();
                context.startActivity(ClosingSettingActivity.newInstance(context));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.closingFragment, container, false);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(ViewIds.closingContainer);
        ColorUtils.setBackgroundColor(frameLayout, AppConfigManager
                .getInstance()
                .getAppConfig()
                .getClosingBackgroundColor());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        emptyLayout = (LinearLayout) view.findViewById(ViewIds.emptyLayout);
        errorText = (CustomTextView) view.findViewById(ViewIds.errorText);
        settingsButton = (CustomTextView) view.findViewById(ViewIds.settingsButton);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        ((CustomTextView) view.findViewById(ViewIds.retryButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadClosings();
    }

    /**
     * Chooses between the empty layout and the list by whether any items were built, then tells
     * the adapter the shared list changed.
     */
    private void updateVisibility() {

        if (closings.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Entry point for swipe and retry; a second call while a load is still pending does nothing.
     */
    private void refresh() {
        if (!refreshing) {
            refreshing = true;
            loadClosings();
        }
    }

    /**
     * Reuses the empty layout as the error view by swapping in the load-failed text.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        errorText.setText(StringRes.loadFailed);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Touches the swipe spinner only when a refresh was started through refresh().
     */
    private void stopRefreshing() {
        if (refreshing) {
            refreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides both content views while loading and shows the progress bar only for loads not started
     * by swipe or retry; the callback later restores visibility.
     */
    public void loadClosings() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        settingsButton.setVisibility(View.VISIBLE);
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }

        FranklyApiInterface apiInterface = ApiClient.getClient("frankly_platform")
                .create(FranklyApiInterface.class);
        apiInterface.getClosings(EndpointConfig.getAffiliateHost()).enqueue(new Callback<ClosingsResponse>() {
            @Override
            public void onFailure(Call<ClosingsResponse> call, Throwable t) {
                Log.e("ClosingListFragment", "Error loading organizations", t);
                showError();
                stopRefreshing();
            }

            @Override
            public void onResponse(Call<ClosingsResponse> call, Response<ClosingsResponse> response) {
                // Retrofit leaves the body null for non-2xx responses, so that case is treated as
                // an error.
                if (response.body() != null) {
                    List<ClosingsResponse.Closing> organizations = response.body().closings;

                    closings.clear();
                    boolean closingViewed = Prefs.getPref("closing_setting_viewed", false);

                    // With no organizations nothing is added, and the cleared list leads
                    // updateVisibility to show the empty layout.
                    if (organizations.size() > 0) {
                        // Stored as comma-separated UUIDs; pinned rows follow this stored order,
                        // and UUIDs matching no organization are skipped.
                        String uuids = Prefs.getPref("checked_organization", null);

                        // Display checked organisations first
                        if (!TextUtils.isEmpty(uuids)) {
                            String[] pinnedUUIDs = uuids.split(",");

                            for (String uuid : pinnedUUIDs) {
                                for (ClosingsResponse.Closing organization : organizations) {
                                    if (organization.organization.uuid.equals(uuid)) {
                                        ClosingItem viewItem = new ClosingItem(organization, null, 1);
                                        closings.add(viewItem);
                                        // The break is required: removing from the list being
                                        // iterated and then continuing would throw
                                        // ConcurrentModificationException. Removing also keeps a
                                        // pinned organization out of the unpinned section, and a
                                        // repeated UUID finds nothing the second time.
                                        organizations.remove(organization);
                                        break;
                                    }
                                }
                            }
                            // Having any saved selection counts as having seen the settings, even
                            // if none of the UUIDs matched.
                            closingViewed = true;
                        }
                        Resources resources = App.getContext().getResources();

                        // Show empty item for notification if user has never viewed notification settings
                        if (!closingViewed) {
                            ClosingItem emptyViewItem = new ClosingItem(null, null, 0);
                            closings.add(0, emptyViewItem);
                            // The prompt row carries its own settings button, so the fragment's
                            // button is hidden while the prompt shows.
                            settingsButton.setVisibility(View.GONE);
                        }
                        // Show header for checked
                        else if (closings.size() > 0) {
                            String checkedHeader = resources.getString(StringRes.checkedHeader);
                            ClosingItem headerItem = new ClosingItem(null, checkedHeader, 2);
                            // Example: pinned "a,b" with organizations a, b and c gives [checked
                            // header, a, b] here, leaving c for the section below.
                            closings.add(0, headerItem);
                        }

                        if (organizations.size() > 0) {
                            // The size is taken before any header is appended, so the two checks
                            // below are mutually exclusive.
                            int size = closings.size();
                            // Show other header unless the list starts with the settings item
                            if (size > 0 && closings.get(0).viewType != 0) {
                                String otherHeader = resources.getString(StringRes.otherHeader);
                                ClosingItem headerItem = new ClosingItem(null, otherHeader, 2);
                                closings.add(headerItem);
                            }
                            // When nothing is pinned and the settings were already viewed, the
                            // list is empty, so a different header introduces all organizations.
                            if (size == 0) {

                                String emptyHeader = resources.getString(StringRes.emptyHeader);
                                ClosingItem headerItem = new ClosingItem(null, emptyHeader, 2);
                                closings.add(headerItem);
                            }
                            for (ClosingsResponse.Closing organization : organizations) {
                                ClosingItem viewItem = new ClosingItem(organization, null, 1);
                                closings.add(viewItem);
                            }
                        }
                        // Hands over the same list object on every load, so the adapter keeps
                        // pointing at the fragment's list.
                        adapter.setClosings(closings);
                    }
                    // Clears the swipe spinner and progress bar before updateVisibility reveals
                    // either the list or the empty layout.
                    stopRefreshing();
                    progressBar.setVisibility(View.GONE);
                    updateVisibility();
                } else {
                    showError();
                    stopRefreshing();
                }
            }
        });
    }

    /**
     * One row of the list: organization is set only for type 1, text only for type 2, and type 0
     * carries neither.
     */
    final class ClosingItem {
        ClosingsResponse.Closing organization;
        String text;
        int viewType;

        ClosingItem(ClosingsResponse.Closing organization, String text, int viewType) {
            this.organization = organization;
            this.text = text;
            this.viewType = viewType;
        }
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            headerText = (CustomTextView) view.findViewById(ViewIds.headerText);
        }

        void bind(String text) {
            headerText.setText(text);
        }
    }

    private static final class SettingsViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView settingsButton;

        SettingsViewHolder(View view) {
            super(view);
            settingsButton = (CustomTextView) view.findViewById(ViewIds.closingSettingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View food) {
                    // Recording the visit makes later loads skip the prompt row and show the
                    // fragment's own settings button instead.
                    Prefs.setPref("closing_setting_viewed", true);
                    Context context = food.getContext();
                    context.startActivity(new Intent(context, ClosingSettingActivity.class));
                }
            });
        }
    }

    private static final class ClosingViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView nameView;
        private CustomTextView detailView;
        private CustomTextView locationView;
        private CustomTextView summaryView;

        ClosingViewHolder(View view) {
            super(view);
            nameView = (CustomTextView) view.findViewById(ViewIds.nameText);
            detailView = (CustomTextView) view.findViewById(ViewIds.detailText);
            locationView = (CustomTextView) view.findViewById(ViewIds.locationText);
            summaryView = (CustomTextView) view.findViewById(ViewIds.summaryText);
        }

        /**
         * Detail and location are hidden when empty and shown again when set, because a recycled
         * holder would otherwise keep the visibility or text of an earlier row.
         */
        void bind(ClosingsResponse.Closing closing) {
            ClosingOrganization.Info organization = closing.organization;
            nameView.setText(organization.name);
            String detail = organization.detail;
            if (!TextUtils.isEmpty(detail)) {
                detailView.setText(detail);
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }

            String location = closing.location;
            if (!TextUtils.isEmpty(location)) {
                locationView.setText(location);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
            summaryView.setText(closing.summary);
        }
    }

    private static final class ClosingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<ClosingItem> items = new ArrayList<>();

        ClosingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * The stored type codes drive both onCreateViewHolder and onBindViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 0 needs no binding; its click handling is set once in the holder's constructor.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 0:
                    break;
                case 1:
                    ClosingItem item = items.get(position);
                    ((ClosingViewHolder) holder).bind(item.organization);
                    break;
                case 2:
                    item = items.get(position);
                    ((HeaderViewHolder) holder).bind(item.text);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View settingsView = inflater.inflate(LayoutRes.settingsItem, parent, false);
                    viewHolder = new SettingsViewHolder(settingsView);
                    break;
                case 1:
                    View closingView = inflater.inflate(LayoutRes.closingItem, parent, false);
                    viewHolder = new ClosingViewHolder(closingView);
                    break;
                case 2:
                    View headerView = inflater.inflate(LayoutRes.headerItem, parent, false);
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
            }

            return viewHolder;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Stores the reference without notifying; updateVisibility calls notifyDataSetChanged
         * afterwards.
         */
        public void setClosings(List<ClosingItem> items) {
            this.items = items;
        }
    }
}
