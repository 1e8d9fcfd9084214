/*
 * Builds the region onboarding screen in code: the prompt texts, a radio group with one button per
 * configured region, and a start button. The buttons are added in region-list order, so the
 * checked button's index picks the region. That region is selected and made the default before the
 * host activity is told to start reading.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydania.news.model.config.FtueCustomization;
import com.sydania.news.model.config.Region;

import java.util.List;

import app.config.AppConfigManager;
import app.res.StringRes;

/** Onboarding: the user picks a region (texts of the config's regionalizationPrompt), then starts reading. */
public class RegionFragment extends Fragment {

    public interface Listener {
        void onStartReadingClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AppConfigManager manager = AppConfigManager.getInstance();
        final List<Region> regions = manager.getRegions();
        FtueCustomization prompt = manager.getRegionalizationPrompt();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(prompt.primaryMessage);
        layout.addView(title);
        TextView subtitle = new TextView(getContext());
        subtitle.setText(prompt.secondaryMessage);
        layout.addView(subtitle);

        final RadioGroup regionGroup = new RadioGroup(getContext());
        for (int i = 0; i < regions.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // A unique id per button lets the group check it and report it by id.
            button.setId(View.generateViewId());
            button.setText(regions.get(i).name);
            regionGroup.addView(button);
            // Regions are compared by identity; with no selected region the first one is checked.
            // E.g. for regions A, B, C, no selection checks A, while a selection of B checks B.
            if (regions.get(i) == manager.getSelectedRegion() || (i == 0 && manager.getSelectedRegion() == null)) {
                regionGroup.check(button.getId());
            }
        }
        layout.addView(regionGroup);

        Button startReading = new Button(getContext());
        startReading.setText(StringRes.onboarding_start_reading);
        // The hosting activity must implement Listener, or the cast in this handler throws
        // ClassCastException.
        startReading.setOnClickListener(v -> {
            View checked = regionGroup.findViewById(regionGroup.getCheckedRadioButtonId());
            // With an empty region list nothing is checked, the selection is left unchanged and
            // reading still starts.
            if (checked != null) {
                manager.selectRegion(regions.get(regionGroup.indexOfChild(checked)));
                manager.makeSelectedRegionDefault();
            }
            ((Listener) getActivity()).onStartReadingClicked();
        });
        layout.addView(startReading);
        return layout;
    }
}
