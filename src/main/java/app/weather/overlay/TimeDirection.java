package app.weather.overlay;

/** Which frames of a layer are shown: observed (past) or forecast (future) ones. */
public enum TimeDirection
{
	PAST,
	FUTURE;

	/** @return the data key of the layer in this direction, null when the layer has no data for it */
	public String keyFor(final Layer layer) {
		if (layer == null) {
			return null;
		}
		// Static layers have a FUTURE key. Time-dependent ones have one only when the source names
		// forecast frames.
		if ((this == FUTURE) && !layer.isStatic() && !layer.supportsFuture()) {
			return null;
		}
		return layer.getLayerId();
	}

	public boolean isApplicable(final Layer layer, final LayerManager manager) {
		if (this == PAST) {
			return true;
		}
		// FUTURE needs forecast frames and the manager looping over past and future; a null layer
		// never qualifies.
		return (layer != null) && layer.supportsFuture() && manager.isPastFutureLooping();
	}
}
