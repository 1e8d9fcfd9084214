/*
 * Time units for SweepArmSpeed; UNDEFINED makes getMillis return -1.
 */
package app.weather.overlay;

public enum SweepArmSpeedUnit
{
	MSECONDS, SECONDS, MINUTES, UNDEFINED
}
