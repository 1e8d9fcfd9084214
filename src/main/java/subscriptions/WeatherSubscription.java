package subscriptions;

/**
 * Body of the severe-weather push-subscription POST (api/users/{userId}/preferences/...); its fields are not known yet.
 */
public class WeatherSubscription
{
}
