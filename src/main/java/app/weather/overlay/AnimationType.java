package app.weather.overlay;

/** How a raster layer is shown: its latest frame, or a loop over its frames. */
public enum AnimationType
{
	STATIC,
	LOOPING;

	/** @return whether a layer can be shown this way (looping needs a layer configured with ShowLoop) */
	public boolean appliesTo(final Layer layer) {
		// STATIC applies to every layer, even null; LOOPING only to a layer set to loop.
		if (this == STATIC) {
			return true;
		}
		return (layer != null) && (layer.animation == LOOPING);
	}

	public boolean isApplicable(final Layer layer) {
		return this.appliesTo(layer);
	}
}
