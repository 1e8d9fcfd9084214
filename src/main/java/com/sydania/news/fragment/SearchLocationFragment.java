/*
 * Runs a remote city search for each query, cancelling any search still in flight so that only the
 * latest query can fill the list. Results are kept in a list parallel to the adapter's city names,
 * so a tapped row's position indexes the matching city. Tapping a row turns that city into a
 * conditions location, adds it to the config's locations and to the saved list, stores the saved
 * list as JSON under user_saved_locations, and then finishes the host activity.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydania.news.core.network.endpoint.FRNWeatherApiInterface;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfigManager;
import app.network.ApiClient;
import app.text.StringUtils;
import app.util.Prefs;
import locations.BaseLayerManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * City search of SearchLocationActivity: lists the FRN cities matching the query; picking one adds it to the
 * weather locations (and to pref {@code user_saved_locations}) and closes the screen.
 */
public class SearchLocationFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "SearchLocationFragment";

    /**
     * Same order as the adapter rows; onItemClick relies on that to look up a city by position.
     */
    private final List<BaseLayerManager> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The latest search. Responses are accepted only from this exact call object.
     */
    private Call<List<BaseLayerManager>> searchCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public void searchLocation(String query) {
        // Cancelling the old call stops a slower, older response from replacing newer results.
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
        // A null or blank query clears the list and skips the network call.
        if (StringUtils.isNullOrEmpty(query == null ? null : query.trim())) {
            showResults(new ArrayList<BaseLayerManager>());
            return;
        }
        String affiliateId = AppConfigManager.getInstance().getAppConfig().customer.getAffiliateId();
        searchCall = ApiClient.getClient("frn_weather").create(FRNWeatherApiInterface.class)
                .getLocations(query.trim(), affiliateId);
        searchCall.enqueue(new Callback<List<BaseLayerManager>>() {
            @Override
            public void onResponse(Call<List<BaseLayerManager>> call, Response<List<BaseLayerManager>> response) {
                // The identity check drops responses from calls superseded by a newer query.
                // Unsuccessful responses and empty bodies leave the list unchanged.
                if (call == searchCall && response.isSuccessful() && response.body() != null) {
                    showResults(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<BaseLayerManager>> call, Throwable t) {
                // Failures caused by cancelling are expected here, so only other failures are
                // logged.
                if (!call.isCanceled()) {
                    Log.e(TAG, "City search failed", t);
                }
            }
        });
    }

    private void showResults(List<BaseLayerManager> cities) {
        results.clear();
        results.addAll(cities);
        // The results list is updated even before the view exists. The adapter is only refilled
        // once onCreateView has created it.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (BaseLayerManager city : cities) {
            adapter.add(city.name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseLayerManager city = results.get(position);
        ConditionsLocation location = new ConditionsLocation(city.name, city.latitude, city.longitude, true, city.cityKey);
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        appConfig.addToGlobalLocation(location);
        List<ConditionsLocation> saveLocations = AppConfig.getSavedConditionsLocations();
        saveLocations.add(location);
        // The TypeToken keeps the generic element type, so Gson serialises each entry as a
        // ConditionsLocation.
        Type listType = new TypeToken<List<ConditionsLocation>>(){}.getType();
        Prefs.setPref("user_saved_locations", new Gson().toJson(saveLocations, listType));
        Activity activity = getActivity();
        // Finishing is skipped when the fragment is no longer attached to an activity.
        if (activity != null) {
            activity.finish();
        }
    }
}
