/*
 * Builds the push-topic onboarding screen in code: a title and subtitle from the push prompt, one
 * checkbox per visible segmentation tag, then a continue button. Pressing continue writes each
 * box's state into its tag, asks the push segmentation registry to register the tags with its
 * default provider, and then tells the host activity.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydania.news.model.config.FtueCustomization;
import com.sydania.news.model.config.PushBehavior;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfigManager;
import app.res.StringRes;
import push.PushSegmentationRegistry;

/**
 * Onboarding: the user picks the push topics (the config's pushSegmentationTags, texts of its
 * pushNotificationPrompt); the choice is registered with the push provider.
 */
public class PushTagFragment extends Fragment {

    public interface Listener {
        void onPushTagsSelected(boolean fromPushTagFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AppConfigManager manager = AppConfigManager.getInstance();
        FtueCustomization prompt = manager.getPushNotificationPrompt();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(prompt.primaryMessage);
        layout.addView(title);
        TextView subtitle = new TextView(getContext());
        subtitle.setText(prompt.secondaryMessage);
        layout.addView(subtitle);

        // Parallel lists: the box at index i belongs to the tag at index i, which is how the click
        // maps box states back to tags.
        final List<PushBehavior.PushSegmentationTag> tags = new ArrayList<>();
        final List<CheckBox> boxes = new ArrayList<>();
        for (PushBehavior.PushSegmentationTag tag : manager.getPushSegmentationTags()) {
            // Hidden tags get no checkbox, so their selected value is left as it was.
            if (!tag.visible) continue;
            CheckBox box = new CheckBox(getContext());
            box.setText(tag.title);
            box.setChecked(tag.status);
            layout.addView(box);
            tags.add(tag);
            boxes.add(box);
        }

        Button done = new Button(getContext());
        done.setText(StringRes.onboarding_continue);
        // The hosting activity must implement Listener; otherwise the cast after registration
        // throws ClassCastException.
        done.setOnClickListener(v -> {
            for (int i = 0; i < tags.size(); i++) {
                // The choice is stored on the tag objects themselves; the registry call receives
                // only the provider.
                tags.get(i).selected = boxes.get(i).isChecked();
            }
            PushSegmentationRegistry registry = PushSegmentationRegistry.getInstance(getContext());
            registry.registerPushSegmentationTags(registry.getDefaultProvider());
            ((Listener) getActivity()).onPushTagsSelected(true);
        });
        layout.addView(done);
        return layout;
    }
}
