package app.weather.overlay;

/** Looping settings: frame delays and the most frames looped per network type (&lt;LoopingRestrictions&gt;). */
public class LoopingLimits
{
	/**
	 * Mutable statics: a change applies everywhere in the process.
	 */
	public static long frameDelay = 500L;
	public static long lastFrameDelay = 1500L;
	public static int wifiLimit = 12;
	public static int mobileLimit = 5;
}
