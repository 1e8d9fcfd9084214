/*
 * Lazily created singleton that keeps the application context and looks up the default push
 * provider. It also syncs every configured segmentation tag to a provider: selected tags are added
 * as category filters and the rest are removed, so each call mirrors the current selection.
 */
package push;

import android.content.Context;

import com.sydania.news.model.config.PushBehavior;

import app.config.AppConfigManager;
import app.push.PushProvider;
import app.push.PushProviderManager;

/** Sends the user's choice of push segmentation tags to the push provider as category filters. */
public final class PushSegmentationRegistry {
    private static PushSegmentationRegistry instance;

    private final Context context;

    private PushSegmentationRegistry(Context context) {
        this.context = context;
    }

    public static synchronized PushSegmentationRegistry getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding an activity alive.
            instance = new PushSegmentationRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public PushProvider getDefaultProvider() {
        return PushProviderManager.getInstance(context).getDefaultProvider();
    }

    public void registerPushSegmentationTags(PushProvider provider) {
        // A null provider, or one without category filter support, is left untouched.
        if (provider == null || !provider.supportsCategoryFilter()) {
            return;
        }
        for (PushBehavior.PushSegmentationTag tag : AppConfigManager.getInstance().getPushSegmentationTags()) {
            if (tag.selected) {
                provider.addCategoryFilter(tag.tag);
            } else {
                provider.removeCategoryFilter(tag.tag);
            }
        }
    }
}
