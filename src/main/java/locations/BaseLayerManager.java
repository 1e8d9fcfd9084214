package locations;

/**
 * One result of the FRN city search (FRNWeatherApiInterface.getLocations). Nothing reads its fields yet
 * (the search screen is not in the repo), so none are declared.
 */
public class BaseLayerManager {
}
