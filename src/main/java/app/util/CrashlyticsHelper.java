/*
 * Sends app and customer details to Firebase Crashlytics. The config is read once at class load.
 * sendClientInfoToCrashlytics sets collection from the crashlyticsEnabled flag. Only when that
 * flag is true does it set custom keys, the user id and the app version, then send unsent reports.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import app.config.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsHelper {

    /**
     * Captured once at class initialization, so the field keeps pointing at the same AppConfig
     * object afterwards.
     */
    static final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

    private static void flushUnsentReports() {
        FirebaseCrashlytics.getInstance().sendUnsentReports();
    }

    private static void setCrashKeys(Context context) {
        FirebaseCrashlytics.getInstance().setCustomKey("Client", appConfig.customer.name);
        FirebaseCrashlytics.getInstance().setCustomKey("Platform", "Android");
        FirebaseCrashlytics.getInstance().setCustomKey("AffiliateId", appConfig.customer.getAffiliateId());
        FirebaseCrashlytics.getInstance().setUserId(appConfig.customer.name);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            FirebaseCrashlytics.getInstance().setCustomKey("Version", version);
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage());
        }
    }

    public static void sendClientInfoToCrashlytics(Context context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(appConfig.crashlyticsEnabled);
        // The flag is a boxed Boolean, so the null check avoids unboxing null; a null flag skips
        // keys and flushing.
        if (appConfig.crashlyticsEnabled != null && appConfig.crashlyticsEnabled) {
            setCrashKeys(context);
            flushUnsentReports();
        }
    }

}
