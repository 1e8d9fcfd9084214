/*
 * Makes one blocking platform API call that subscribes the current user to closings pushes and
 * reports the result through a two-method callback. A refused status and any exception both end in
 * onError. Success returns early so onError is skipped.
 */
package provider;

import android.util.Log;

import com.sydania.news.network.endpoint.FranklyApiInterface;

import app.endpoint.EndpointConfig;
import app.network.ApiClient;
import app.user.UserManager;
import subscriptions.ClosingsSubscription;

import java.util.List;

import retrofit2.Response;

/** The user's push subscriptions on the platform API. */
public final class SubscriptionService
{
    public interface SubscriptionCallback
    {
        void onSuccess();

        void onError();
    }

    private SubscriptionService()
    {
    }

    /** Subscribes the user to closings pushes of the given organisations; blocking, call it off the UI thread. */
    public static void subscribeClosingPushInFrankly(List<String> organizationIds, SubscriptionCallback callback)
    {
        try
        {
            // Any failure from here on, such as a missing user or a network error, is caught below
            // and ends in onError.
            String userId = UserManager.getInstance().getUser().getId();
            Response<Object> response = ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class)
                    .subscribeClosingsPushNotification(EndpointConfig.getAffiliateHost(), userId,
                            new ClosingsSubscription(organizationIds))
                    .execute();
            if (response.isSuccessful())
            {
                // If onSuccess itself throws, the catch runs and onError is called as well.
                callback.onSuccess();
                return;
            }
            Log.e("SubscriptionService", "Closings subscription refused: " + response.code());
        }
        catch (Exception e)
        {
            Log.e("SubscriptionService", "Error subscribing to closings pushes", e);
        }
        // Reached after a non-2xx status or any caught exception.
        callback.onError();
    }
}
