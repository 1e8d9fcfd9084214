package app.weather.overlay;

import res.DrawableIds;

public enum SweepArmStyle
{
	NONE,
	CIRCLE
	{
		@Override
		public int getArmValue() {
			return DrawableIds.CIRCLE_SWEEP_ARM;
		}
	},
	DIAGONAL
	{
		@Override
		public int getArmValue() {
			return DrawableIds.DIAGONAL_SWEEP_ARM;
		}
	};

	public int getArmValue() {
		return DrawableIds.NO_SWEEP_ARM;
	}

	public static SweepArmStyle fromString(final String name) {
		if (name != null) {
			try {
				return SweepArmStyle.valueOf(name.toUpperCase());
			}
			catch (final IllegalArgumentException ignore) {
			}
		}
		return SweepArmStyle.NONE;
	}
}
