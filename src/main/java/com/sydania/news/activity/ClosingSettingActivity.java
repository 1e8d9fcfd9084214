/*
 * Settings screen that lists organizations in a fragment declared in its layout, with a search
 * action in the menu. A boolean passed through the intent marks a start from the first-run flow.
 * The flag is handed to the fragment, and in that case the toolbar uses the parent config's colors
 * when regions exist. Query text changes are forwarded to the fragment only while the search view
 * is expanded.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.sydania.news.fragment.OrganizationListFragment;
import com.sydania.news.model.config.AppConfig;

import app.analytics.AnalyticsTracker;

import app.config.AppConfigManager;

import app.res.LayoutRes;
import app.res.MiscIds;
import app.res.StringRes;
import app.res.ViewIds;

public final class ClosingSettingActivity extends BaseActivity
{
    private static final String ARG_START_FROM_FTUE = "start_from_ftue";

    /**
     * Default entry point, which marks the screen as not started from the first-run flow.
     */
    public static Intent newInstance(Context context)
    {
        return ClosingSettingActivity.newInstance(context, false);
    }

    public static Intent newInstance(Context context, boolean fromFtue)
    {
        Intent intent = new Intent(context, ClosingSettingActivity.class);
        intent.putExtra(ARG_START_FROM_FTUE, fromFtue);
        return intent;
    }

    private SearchView searchView;

    private OrganizationListFragment organizationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityClosingSetting);

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);
        configureActionBar();

        setTitle(StringRes.closingSettingTitle);

        Intent intent = getIntent();
        boolean startFromFtue = intent.getBooleanExtra(ARG_START_FROM_FTUE, false);

        // The fragment is declared in the layout, so it can be found by id only after
        // setContentView. The cast assumes that fragment type.
        organizationFragment = (OrganizationListFragment) this.getSupportFragmentManager().findFragmentById(ViewIds.organizationList);
        organizationFragment.setStartFromFtue(startFromFtue);

        if (startFromFtue)
        {
            // Apply color based on parent color
            if (AppConfigManager.getInstance().getRegions() != null)
            {
                AppConfig parentConfig = AppConfigManager.getInstance().getParentAppConfig();
                // Runs after setSupportActionBar has applied the current config's colors, so the
                // parent colors replace them.
                applyToolbarColors(parentConfig);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(MiscIds.closingSettingMenu, menu);

        final MenuItem searchMenuItem = menu.findItem(ViewIds.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(StringRes.searchHint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Changes that arrive while the search view is collapsed are not forwarded to the
                // fragment.
                if (!searchView.isIconified())
                {
                    organizationFragment.searchOrganization(query);
                }

                // Returning false leaves the search view's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit is not handled, because filtering already happens as text changes.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Tracked on every start, including returns from other screens.
        AnalyticsTracker.INSTANCE.trackScreenViewClosingPreference();
    }
}
