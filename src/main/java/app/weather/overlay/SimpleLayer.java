package app.weather.overlay;

/** A basemap layer: static (no time frames), never primary; the first one is the default basemap. */
public class SimpleLayer extends Layer
{
	@Override
	public boolean isStatic() {
		// Static layers keep their id as their key in both directions and go into CacheKey's
		// static keys.
		return true;
	}

	@Override
	public boolean isPrimary() {
		return false;
	}

	@Override
	public boolean isDefault() {
		return true;
	}
}
