/*
 * Answers connectivity questions about the active network: whether it is connected, whether it
 * counts as broadband, and whether it is Wi-Fi, mobile or none. Broadband requires a connection,
 * then accepts Wi-Fi or the EVDO_0, EVDO_A and LTE mobile subtypes.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sydania.news.App;

public class NetworkUtils {

    /**
     * Looked up once from the app context at class initialization and shared by isBroadband and
     * isNetworkConnected; getNetworkType queries the context it is given instead.
     */
    private final static ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    public static boolean isBroadband() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The short circuit matters: with no active network isNetworkConnected is false, so the
        // then-null networkInfo is never dereferenced.
        return isNetworkConnected() && isBroadbandType(networkInfo.getType(), networkInfo.getSubtype());
    }

    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static util.NetworkType getNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return util.NetworkType.NONE;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? util.NetworkType.WIFI : util.NetworkType.MOBILE;
    }

    private static boolean isBroadbandType(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                default:
                    // do nothing
                    break;
            }
        }

        // Any other connection type, or an unlisted mobile subtype, counts as not broadband.
        return false;
    }
}
