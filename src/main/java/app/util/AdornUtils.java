package app.util;

import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;

import app.config.AppConfigManager;

/** Ad targets (DFP paths) for stories and videos, from the configured advertising.adTargets. */
public final class AdornUtils {

    private AdornUtils() {
    }

    /** The configured ad target whose type is the CMS ad classification (wn:adClassification), or null. */
    public static String getAdornAdTarget(String adClassification) {
        // Throws on null adClassification, since equalsIgnoreCase is called on it.
        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
        if (advertising != null && advertising.adTargets != null) {
            for (Advertising.AdTarget adTarget : advertising.adTargets) {
                // The first target whose type matches, ignoring case, wins.
                if (adClassification.equalsIgnoreCase(adTarget.type)) {
                    return adTarget.target;
                }
            }
        }
        return null;
    }

    /** The section's ad target, else the app's default one, else null. */
    public static String getAdTarget(Section section) {
        // A null section, or one without a target, falls back to the app-wide target.
        Advertising.AdTarget adTarget = section != null ? section.getAdTarget() : null;
        if (adTarget == null) {
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            adTarget = advertising != null ? advertising.getAdTarget() : null;
        }
        return adTarget != null ? adTarget.target : null;
    }
}
