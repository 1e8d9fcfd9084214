package subscriptions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the closings push-subscription POST (api/users/{userId}/preferences/closings): the ids of the followed
 * organisations (the closings' organization uuids).
 */
public class ClosingsSubscription
{
    @SerializedName("organizations")
    public List<String> organizations;

    public ClosingsSubscription(List<String> organizations)
    {
        // Copies the list so later changes by the caller do not alter the body; a null list
        // throws.
        this.organizations = new ArrayList<>(organizations);
    }
}
