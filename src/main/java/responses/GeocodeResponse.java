package responses;

/**
 * Google Geocoding answer (geocode/json); no field is read by the app yet.
 */
public class GeocodeResponse
{
}
