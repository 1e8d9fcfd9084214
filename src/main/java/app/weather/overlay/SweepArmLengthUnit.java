/*
 * Units a sweep arm length can be given in; UNDEFINED gives -1 meters in SweepArmLength.
 */
package app.weather.overlay;

public enum SweepArmLengthUnit
{
	KILOMETERS, MILES, NAUTICAL_MILES, UNDEFINED
}
