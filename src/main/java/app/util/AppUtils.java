package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import app.res.BoolRes;
import app.res.StringRes;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;

public class AppUtils {

    /**
     * Return whether the App is on the foreground or background
     *
     * @return {@code true} if the app is in the foreground
     */

    public static boolean AppForegrounded() {
        // getMyMemoryState fills this object with the current process state; only importance is
        // read.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        int importance = myProcess.importance;
        // Both foreground and visible importance count as foregrounded.
        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) { //Foreground
            return true;
        } else return false;
    }

    /**
     * Performs conversion from {@code dp} to {@code px} units.
     *
     * @param dp      the {@code dip} dimension.
     * @param context an application context.
     * @return the number in {@code px} units, rounded to the nearest integer.
     */
    public static int dpToPx(int dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so 10 dp at 480 dpi is 10 * 3 = 30 px.
        float dpi = (float) dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(dpi);
    }

    public static String getAppName() {
        // Depends on App already holding a context.
        Context context = App.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public static String getAppVersionName() {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            Context context = App.getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtils", "Error in getting PackageInfo");
        }
        return versionName;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return "OS Version " + Build.VERSION.RELEASE;
    }

    public static String getFrameworkVersion() {
        return App.getContext().getString(StringRes.frameworkVersion);
    }

    public static boolean hasLollipopApi() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallowApi() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean hasNougatApi() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAdEnabled(Advertising advertising) {
        // A null config disables ads. Otherwise the enable_ads preference decides, and it defaults
        // to true.
        if (advertising == null) return false;
        return Prefs.getPref("enable_ads", true);
    }

    public static boolean isDebug() {
        String packageName = App.getContext().getPackageName();
        // Debug builds are recognised only by the package suffix .debug or .qa.
        return packageName != null && (packageName.endsWith(".debug") || packageName.endsWith(".qa"));
    }

    public static boolean isDebugFeaturesEnabled() {
        return App.getContext().getResources().getBoolean(BoolRes.debugFeaturesEnabled);
    }

    /**
     * Reports whether the device is a tablet or not.
     */
    public static boolean isTablet() {
        return App.getContext().getResources().getBoolean(BoolRes.isTablet);
    }

    public static void launchAppSettingPage(Activity activity) {
        // Opens the system details screen for this app's package.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        activity.startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri));
    }

    /**
     * Performs conversion from {@code px} to {@code dp} units.
     *
     * @param px      the {@code px} dimension.
     * @param context an application context.
     * @return the number in {@code dp} units.
     */
    public static float pxToDp(float px, Context context) {
        float density = (float) context.getResources().getDisplayMetrics().densityDpi;
        // The inverse of dpToPx, without rounding: 30 px at 480 dpi gives 10.0 dp.
        return px / (density / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
