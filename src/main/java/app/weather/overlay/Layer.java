/*
 * Holds one raster layer's configuration and derives what the map asks of it. The data source
 * supplies the layer id, which drives the lazily built CacheKey, equality, hashing and the
 * future-frames check. Names and legend files sit in keyed maps and are resolved through fallback
 * chains, and the transparency filter is created on first read. setDataSource drops the cached key
 * so that the next getKeyBuilder call builds one from the new id. Subclasses such as SimpleLayer
 * override isStatic, isPrimary and isDefault, and the derived checks follow from those overrides.
 */
package app.weather.overlay;

import android.content.Context;
import android.text.TextUtils;
import app.map.style.GeoOverlay;
import app.units.UnitSetting;
import com.google.android.gms.maps.model.LatLng;
import common.PollingInterval;
import common.TimeRange;
import common.TransparencyUnit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One raster weather layer (radar, satellite, ...) from a &lt;Layer&gt; of the configuration: its data source,
 * localized names, legend and logo, transparency, polling interval, time range, the local-radar sweep arm and the
 * geo overlays tied to it.
 */
public class Layer
{
	/** Parameter of the data source naming the frame list of forecast frames. */
	static final String FUTURE_FRAMES = "futureFrames";

	/**
	 * Names keyed by language code, in insertion order, so the last fallback of getName picks the
	 * first name stored. Also part of equals and hashCode.
	 */
	protected Map<String, String> properties = new LinkedHashMap<>();
	/**
	 * Insertion-ordered extra attributes; getAttributes returns this very map, not a copy, once it
	 * has any entry.
	 */
	protected Map<String, String> extras = new LinkedHashMap<>();
	/**
	 * Only LOOPING lets AnimationType.LOOPING apply to this layer; setShowLoop is what changes it.
	 */
	protected AnimationType animation = AnimationType.STATIC;
	protected TimeDirection timeDirection = TimeDirection.PAST;
	/**
	 * CacheKey.getLegacyId prefers this value over the current layer id when it is set.
	 */
	protected String cachedKey;
	protected Set<GeoOverlay> overlays;
	protected LayerDataSource dataSource;

	/**
	 * Depends on the data source id, so setDataSource clears it and getKeyBuilder rebuilds it.
	 */
	private CacheKey cacheKey;
	private LatLng location;
	private SweepArmSpeed sweepArmSpeed;
	private int sweepArmColor;
	private SweepArmLength sweepArmLength;
	private float opacity = 1f;
	/**
	 * Null until getTransparencyFilter first creates the default filter.
	 */
	private DrawableFilter transparency;
	private TimeRange timeRange;
	private PollingInterval pollingInterval;
	private boolean showLegend;
	private boolean unitDependent;
	private final Map<String, String> legendFileNames = new HashMap<>();
	private int logoId = -1;
	private boolean bumpMapping;
	private String warningText;

	public boolean isPrimary() {
		return true;
	}

	/**
	 * Raster layers have time frames. SimpleLayer returns true here, which flips isTimeDependent
	 * and hasAnyTimeData and makes TimeDirection.FUTURE return the id without checking
	 * supportsFuture.
	 */
	public boolean isStatic() {
		return false;
	}

	public boolean isDefault() {
		return false;
	}

	public boolean isTimeDependent() {
		return !this.isStatic();
	}

	public boolean isComplete() {
		// A layer counts as complete only when both its data source and that source's tiles
		// provider are set.
		return (this.dataSource != null) && (this.dataSource.getTilesProvider() != null);
	}

	public boolean isComposite() {
		return false;
	}

	public boolean isMultiLayer() {
		return this.isComposite();
	}

	public boolean hasAnyTimeData() {
		return this.isTimeDependent();
	}

	public CompositeLayer getCompositeLayer() {
		return null;
	}

	public CompositeLayer asComposite() {
		return this.getCompositeLayer();
	}

	protected CacheKey createCacheKey() {
		return new CacheKey(this);
	}

	public CacheKey getKeyBuilder() {
		// Built through the overridable createCacheKey; the same instance comes back until
		// setDataSource resets it.
		if (this.cacheKey == null) {
			this.cacheKey = this.createCacheKey();
		}
		return this.cacheKey;
	}

	public CacheKey getCacheKey() {
		return this.getKeyBuilder();
	}

	// Names, keyed by language ("" for the default name).

	public void setName(final String language, final String name) {
		// A null name is ignored. A null language is stored under "", which getName uses as the
		// default name, and a later call for the same language replaces the earlier name.
		if (name != null) {
			this.properties.put((language == null) ? "" : language, name);
		}
	}

	public String getName(final Context context) {
		// Fallback order: the default locale's language, then "en", then "", then the first name
		// stored, then the layer id when there are no names. Example: names {"": "Radar", "de":
		// "Radarbild"} on a French locale give "Radar".
		final String name = this.properties.get(Locale.getDefault().getLanguage());
		if (name != null) {
			return name;
		}
		if (this.properties.containsKey("en")) {
			return this.properties.get("en");
		}
		if (this.properties.containsKey("")) {
			return this.properties.get("");
		}
		return this.properties.isEmpty() ? this.getLayerId() : this.properties.values().iterator().next();
	}

	public String getSubtitle() {
		return this.warningText;
	}

	public void setWarningText(final String warningText) {
		this.warningText = warningText;
	}

	/** @return this layer, whose attributes are the layer's details */
	public Layer getDetails() {
		return this;
	}

	/** @return the layer's extra attributes (e.g. the radar id), null when it has none */
	public Map<String, String> getAttributes() {
		// Returns null rather than an empty map, so callers must check for null.
		return this.extras.isEmpty() ? null : this.extras;
	}

	public void setAttribute(final String name, final String value) {
		this.extras.put(name, value);
	}

	// Data source.

	public void setDataSource(final LayerDataSource dataSource) {
		this.dataSource = dataSource;
		// Without this reset, the cached key would keep reporting the id of the previous data
		// source.
		this.cacheKey = null;
	}

	public LayerDataSource getDataSource() {
		return this.dataSource;
	}

	public LayerDataSource getLayerInfo() {
		return this.dataSource;
	}

	public LayerDataSource getId() {
		return this.dataSource;
	}

	public String getLayerId() {
		// Null when no data source is set. hashCode then uses 0 for the id, and TextUtils.equals
		// treats two null ids as equal.
		return (this.dataSource == null) ? null : this.dataSource.getId();
	}

	/** @return whether the data source names a list of forecast frames */
	public boolean supportsFuture() {
		// Needs a data source, its parameters and a non-empty futureFrames entry. Without it,
		// TimeDirection.FUTURE yields no key for a non-static layer.
		return (this.dataSource != null) && (this.dataSource.getParameters() != null)
				&& !TextUtils.isEmpty(this.dataSource.getParameters().get(FUTURE_FRAMES));
	}

	// Overlays tied to the layer.

	public void setOverlays(final Set<GeoOverlay> overlays) {
		this.overlays = overlays;
	}

	public Set<GeoOverlay> getOverlays() {
		return this.overlays;
	}

	public Set<GeoOverlay> getAllKeys() {
		return this.overlays;
	}

	public boolean hasOverlays() {
		// A null set and an empty set both count as no overlays.
		return (this.overlays != null) && !this.overlays.isEmpty();
	}

	// Time.

	public TimeRange getTimeRange() {
		return this.timeRange;
	}

	public void setTimeRange(final TimeRange timeRange) {
		this.timeRange = timeRange;
	}

	public PollingInterval getPollingInterval() {
		return this.pollingInterval;
	}

	public void setPollingInterval(final PollingInterval pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public void setShowLoop(final boolean showLoop) {
		this.animation = showLoop ? AnimationType.LOOPING : AnimationType.STATIC;
	}

	// Local radar and its sweep arm.

	public LatLng getLocation() {
		return this.location;
	}

	public LatLng getCenter() {
		return this.getLocation();
	}

	public void setLocation(final LatLng location) {
		this.location = location;
	}

	public SweepArmLength getDisplayMode() {
		return this.sweepArmLength;
	}

	public SweepArmLength getRadarRange() {
		return this.getDisplayMode();
	}

	public void setSweepArmLength(final SweepArmLength sweepArmLength) {
		this.sweepArmLength = sweepArmLength;
	}

	public SweepArmSpeed getSweepArmSpeed() {
		return this.sweepArmSpeed;
	}

	public SweepArmSpeed getSweepSettings() {
		return this.getSweepArmSpeed();
	}

	public void setSweepArmSpeed(final SweepArmSpeed sweepArmSpeed) {
		this.sweepArmSpeed = sweepArmSpeed;
	}

	public int getSweepArmColor() {
		return this.sweepArmColor;
	}

	public void setSweepArmColor(final int sweepArmColor) {
		this.sweepArmColor = sweepArmColor;
	}

	public boolean isSweepingRadar() {
		// Needs only a location and a sweep arm length; the sweep arm speed and color are not
		// checked.
		return (this.getLocation() != null) && (this.getDisplayMode() != null);
	}

	public boolean hasSweepArm() {
		return this.isSweepingRadar();
	}

	// Opacity and transparency.

	public float getOpacity() {
		return this.opacity;
	}

	public void setOpaqueness(final float opacity) {
		this.opacity = opacity;
	}

	public DrawableFilter getTransparencyFilter() {
		// Created once as PERCENT with value 0 and then kept, so every later read returns the same
		// filter, whose value can be changed through setValue.
		if (this.transparency == null) {
			this.transparency = new DrawableFilter(TransparencyUnit.PERCENT, 0);
		}
		return this.transparency;
	}

	public void setTransparencyFilter(final DrawableFilter transparency) {
		this.transparency = transparency;
	}

	public DrawableFilter getTransparency() {
		return this.getTransparencyFilter();
	}

	public void setTransparency(final DrawableFilter transparency) {
		this.setTransparencyFilter(transparency);
	}

	// Legend and logo.

	public void setShowLegend(final boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setUnitDependent(final boolean unitDependent) {
		this.unitDependent = unitDependent;
	}

	/** @param units the unit system of the legend ("imperial"/"metric"), null for any */
	public void setLegendFileName(final String units, final String fileName) {
		// Lowercasing with Locale.ROOT makes "Metric" and "metric" the same entry, and null units
		// go under "". A later call for the same units replaces the file name.
		this.legendFileNames.put((units == null) ? "" : units.toLowerCase(Locale.ROOT), fileName);
	}

	/** @return the resource name of the layer's legend for the user's units, null when it shows none */
	public String getZIndexKey(final UnitSetting units) {
		if (!this.showLegend) {
			return null;
		}
		// KM selects "metric" and any other distance unit selects "imperial". If that system has
		// no file, the lookup falls back to "", then to whichever file the HashMap iterates first,
		// then to null. Example: {"metric": "leg_m", "imperial": "leg_i"} with miles gives
		// "leg_i".
		if (this.unitDependent && (units != null)) {
			final String system = (units.getDistanceUnit() == app.units.DistanceUnit.KM) ? "metric" : "imperial";
			final String name = this.legendFileNames.get(system);
			if (name != null) {
				return name;
			}
		}
		return this.legendFileNames.containsKey("") ? this.legendFileNames.get("")
				: (this.legendFileNames.isEmpty() ? null : this.legendFileNames.values().iterator().next());
	}

	public int getLogoId() {
		return this.logoId;
	}

	public void setLogoId(final int logoId) {
		this.logoId = logoId;
	}

	public void setBumpMapping(final boolean bumpMapping) {
		this.bumpMapping = bumpMapping;
	}

	@Override
	public int hashCode() {
		final String id = this.getLayerId();
		// Combines the same two parts that equals compares, the layer id and the names, so equal
		// layers hash alike.
		return (31 * ((id == null) ? 0 : id.hashCode())) + this.properties.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (this.getClass() != obj.getClass())) {
			return false;
		}
		final Layer other = (Layer) obj;
		// Equal only with the same class, the same layer id and the same names; transparency, time
		// and sweep arm fields are not compared.
		return TextUtils.equals(this.getLayerId(), other.getLayerId()) && this.properties.equals(other.properties);
	}

	@Override
	public String toString() {
		return "Layer [" + this.getLayerId() + "]";
	}
}
