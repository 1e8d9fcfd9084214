/*
 * Sweep arm styles, each mapped to a Drawable2 constant by getArmValue; NONE uses the default
 * method.
 */
package app.weather.overlay;

import app.res.Drawable2;

public enum SweepArmStyle
{
	NONE,
	CIRCLE
	{
		@Override
		public int getArmValue() {
			return Drawable2.CIRCLE_SWEEP_ARM;
		}
	},
	DIAGONAL
	{
		@Override
		public int getArmValue() {
			return Drawable2.DIAGONAL_SWEEP_ARM;
		}
	};

	public int getArmValue() {
		return Drawable2.NO_SWEEP_ARM;
	}

	public static SweepArmStyle fromString(final String name) {
		if (name != null) {
			try {
				// The name is upper-cased first, e.g. "circle" gives CIRCLE. A null or unknown
				// name gives NONE.
				return SweepArmStyle.valueOf(name.toUpperCase());
			}
			catch (final IllegalArgumentException ignore) {
			}
		}
		return SweepArmStyle.NONE;
	}
}
