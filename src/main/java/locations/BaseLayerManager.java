package locations;

/**
 * One result of the FRN city search (FRNWeatherApiInterface.getLocations): what SearchLocationFragment needs to make
 * a ConditionsLocation, i.e. a display name, a position and the city key of the WSI forecast URL
 * ({@code forecast/city/{cityKey}}).
 */
public class BaseLayerManager {
    public String name;
    /**
     * Stored as floats, so only about 7 significant digits of each coordinate survive.
     */
    public float latitude;
    public float longitude;
    public String cityKey;
}
