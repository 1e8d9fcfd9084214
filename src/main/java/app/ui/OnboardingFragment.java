/*
 * Drives the last step of first-run onboarding: when the app config has a closing section it
 * offers enable and later buttons, otherwise it goes straight to a success state. The success
 * state swaps the title and subtitle text, hides the FTUE container and reveals a next button that
 * clears the "new_user" preference and opens the main activity. onResume checks the
 * "closing_setting_viewed" preference and the config's FTUE customizations, so coming back from
 * the closing settings screen lands on success. The view fields are set in onCreateView and used
 * by showSuccessState, so it may only run after inflation.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.widget.CustomTextView;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.Prefs;

public final class OnboardingFragment extends Fragment {
    /**
     * These view fields are assigned in onCreateView; showSuccessState and the click handlers rely
     * on them being set.
     */
    private LinearLayout ftueContainer;
    private CustomTextView titleView;
    private CustomTextView subtitleView;
    private CustomTextView nextButton;

    /**
     * Can run several times, from onCreateView, the later button and each onResume; every call
     * repeats the same text and visibility changes and logs another success screen view.
     */
    private void showSuccessState() {
        titleView.setText(StringRes.ftue_success_title);
        subtitleView.setText(StringRes.ftue_success_subtitle);
        ftueContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        AnalyticsTracker.instance.trackScreenViewOnBoardingSuccess();
    }

    /**
     * Finishing the host activity after starting the main one keeps onboarding off the back stack;
     * when getActivity returns null only the start happens.
     */
    private void openMainActivity(Context context) {
        startActivity(FranklyNewsActivity.newIntent(context));
        Activity activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_onboarding, container, false);

        ftueContainer = (LinearLayout) view.findViewById(ViewIds.ftueContainer);
        titleView = (CustomTextView) view.findViewById(ViewIds.titleView);
        subtitleView = (CustomTextView) view.findViewById(ViewIds.subtitleView);
        nextButton = (CustomTextView) view.findViewById(ViewIds.nextButton);
        // Accessibility descriptions come from string resources so they follow the app's locale.
        nextButton.setContentDescription(getString(StringRes.ftue_closing_next_button_cd));
        titleView.setContentDescription(getString(StringRes.ftue_success_title_cd));
        subtitleView.setContentDescription(getString(StringRes.ftue_success_subtitle_cd));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks onboarding as done before leaving, the same as the later button does.
                Prefs.setPref("new_user", false);
                AnalyticsTracker.instance.trackFtueStepComplete("success", "success");
                openMainActivity(view.getContext());
            }
        });
        // Stays hidden until showSuccessState reveals it.
        nextButton.setVisibility(View.GONE);

        // Only this branch wires the enable and later buttons; when there is no closing section
        // they get no listeners.
        if(AppConfigManager.getInstance().getAppConfig().hasClosingSection) {
            TextView enableButton = (CustomTextView) view.findViewById(ViewIds.enableButton);
            enableButton.setContentDescription(getString(StringRes.ftue_closing_enable_button_cd));
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // Opens the closing settings screen with true as its second argument;
                    // returning from it is handled in onResume.
                    context.startActivity(ClosingSettingActivity.newInstance(context, true));
                }
            });

            TextView laterButton = (CustomTextView) view.findViewById(ViewIds.laterButton);
            laterButton.setContentDescription(getString(StringRes.ftue_closing_later_button_cd));
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "Later" finishes onboarding without visiting the closing settings and
                    // switches to success in place.
                    Prefs.setPref("new_user", false);
                    AnalyticsTracker.instance.trackFtueStepComplete("closings", "later");
                    showSuccessState();
                }
            });

            // The closings screen view is logged only when that section is actually shown.
            AnalyticsTracker.instance.trackScreenViewOnBoardingClosings();
        } else {
            showSuccessState();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean closingSettingViewed = Prefs.getPref("closing_setting_viewed", false);
        // Any FTUE customization present in the config counts as reason enough to show success.
        boolean hasCustomization = !AppConfigManager.getInstance().getAppConfig().getFTUECustomizations().isEmpty();
        // if user visited the closing setting screen or backend did the custom population
        // navigate to Success state.
        if (closingSettingViewed || hasCustomization) {
            showSuccessState();
        }
    }
}
