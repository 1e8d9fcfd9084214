/*
 * Enumerates the three location modes: geolocation, zipcode and city.
 */
package app.weather;

enum LocationMode
{
    GEOLOCATION,
    ZIPCODE,
    CITY
}
