package subscriptions;

/**
 * Body of the closings push-subscription POST (api/users/{userId}/preferences/...); its fields are not known yet.
 */
public class ClosingsSubscription
{
}
