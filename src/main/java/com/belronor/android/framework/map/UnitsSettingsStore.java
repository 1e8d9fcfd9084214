/*
 * Supplies the user's unit choices. Each unit is read from shared preferences, falling back to a
 * default parsed from the Units XML section. createHandler returns a SAX parser that collects
 * units into its own fields, and apply() copies them into the store, where they serve only as
 * defaults for the preference lookups. Listeners sit in an insertion-ordered set, and each new
 * listener is told the current distance, height, pressure, wind and temperature units at once.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import java.util.LinkedHashSet;
import java.util.Set;

import app.mapapi.XmlElementHandler;
import app.res.StringRes;
import app.map.core.ServiceLocator;
import app.units.DistanceUnit;
import units.HeightUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import app.units.UnitSetting;
import app.units.UnitSettingsListener;
import units.WindUnit;
import org.xml.sax.Attributes;
import measurement.MeasurementUnits;

class UnitsSettingsStore extends BaseLayerManager implements UnitSetting {

	/**
	 * Guarded by synchronizing on the set itself in addListener and removeListener.
	 */
	private final Set<UnitSettingsListener> listeners = new LinkedHashSet<UnitSettingsListener>();
	private DistanceUnit distanceUnit;
	private HeightUnit heightUnit;
	private PressureUnit pressureUnit;
	private MeasurementUnits measurementUnits;
	private WindUnit windUnit;
	private TemperatureUnit temperatureUnit;
	/**
	 * Preference keys come from string resources, resolved through the base class's context during
	 * field initialization.
	 */
	private final String temperatureUnitKey = context.getString(StringRes.prefTemperatureUnit);
	private final String windUnitKey = context.getString(StringRes.prefWindUnit);
	private final String distanceUnitKey = context.getString(StringRes.prefDistanceUnit);
	private final String heightUnitKey = context.getString(StringRes.prefHeightUnit);
	private final String pressureUnitKey = context.getString(StringRes.prefPressureUnit);

	UnitsSettingsStore(Context context, ServiceLocator serviceLocator,
	    SharedPreferences preferences) {
		super(context, serviceLocator, preferences);
	}

	@Override
	public void removeListener(UnitSettingsListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public DistanceUnit getDistanceUnit() {
		// The parsed default reaches preferences by enum name, so a stored preference always wins.
		// When nothing is stored and nothing was parsed, fromString receives null; the other
		// getters follow the same pattern.
		String defaultValue = distanceUnit == null ? null : distanceUnit.name();
		return DistanceUnit.fromString(preferences.getString(distanceUnitKey,
		    defaultValue));
	}

	@Override
	public WindUnit getWindUnit() {
		String defaultValue = windUnit == null ? null : windUnit.name();
		return WindUnit.fromString(preferences.getString(windUnitKey, defaultValue));
	}

	@Override
	public XmlElementHandler createHandler() {
		return new UnitsParser();
	}

	private class UnitsParser extends XmlConfigParser<String> {
		/**
		 * Parser-local copies, so a parse writes nothing into the store until apply().
		 */
		private DistanceUnit distanceUnit;
		private HeightUnit heightUnit;
		private PressureUnit pressureUnit;
		private MeasurementUnits measurementUnits;
		private WindUnit windUnit;
		private TemperatureUnit temperatureUnit;

		private void parseUnits(Element rootElement) {
			// Registration order does not matter, because SAX fires listeners in document order.
			// That order decides whether a MeasurementUnits element overrides individual unit
			// elements or is overridden by them.
			parseTemperatureUnit(rootElement);
			parseWindUnit(rootElement);
			parseMeasurementUnits(rootElement);
			parseDistanceUnit(rootElement);
			parseHeightUnit(rootElement);
			parsePressureUnit(rootElement);
		}

		@Override
		public void apply() {
			// All six fields are overwritten, so units missing from the parsed XML become null
			// defaults in the store.
			UnitsSettingsStore.this.windUnit = this.windUnit;
			UnitsSettingsStore.this.temperatureUnit = this.temperatureUnit;
			UnitsSettingsStore.this.distanceUnit = this.distanceUnit;
			UnitsSettingsStore.this.heightUnit = this.heightUnit;
			UnitsSettingsStore.this.pressureUnit = this.pressureUnit;
			UnitsSettingsStore.this.measurementUnits = this.measurementUnits;
		}

		private void parseTemperatureUnit(Element rootElement) {
			rootElement.getChild("TemperatureUnit").setTextElementListener(
			    new TextElementListener() {
				    @Override
				    public void start(Attributes attributes) {
					    // Each single-unit element resets its value at start and sets it from the
					    // text at end.
					    UnitsParser.this.temperatureUnit = null;
				    }

				    @Override
				    public void end(String name) {
					    UnitsParser.this.temperatureUnit = TemperatureUnit.fromString(name);
				    }
			    });
		}

		private void parseWindUnit(Element rootElement) {
			rootElement.getChild("WindUnit").setTextElementListener(
			    new TextElementListener() {

				    @Override
				    public void start(Attributes attributes) {
					    UnitsParser.this.windUnit = null;
				    }

				    @Override
				    public void end(String name) {
					    UnitsParser.this.windUnit = WindUnit.fromString(name);
				    }
			    });
		}

		private void parseMeasurementUnits(Element rootElement) {
			rootElement.getChild("MeasurementUnits").setTextElementListener(
			    new TextElementListener() {
				    @Override
				    public void start(Attributes attributes) {
					    // Clearing everything at start means the preset chosen in end fully
					    // replaces any unit elements that came earlier in the document.
					    UnitsParser.this.temperatureUnit = null;
					    UnitsParser.this.windUnit = null;
					    UnitsParser.this.distanceUnit = null;
					    UnitsParser.this.heightUnit = null;
					    UnitsParser.this.pressureUnit = null;
					    UnitsParser.this.measurementUnits = null;
				    }

				    @Override
				    public void end(String name) {
					    // A measurement system presets every individual unit
					    MeasurementUnits value = MeasurementUnits.fromString(name);
					    // Any result other than ENGLISH, null included, selects the metric preset.
					    // For example, ENGLISH gives F, MPH, MILES, FEET and INCHES.
					    if (MeasurementUnits.ENGLISH == value) {
						    UnitsParser.this.temperatureUnit = TemperatureUnit.F;
						    UnitsParser.this.windUnit = WindUnit.MPH;
						    UnitsParser.this.distanceUnit = DistanceUnit.MILES;
						    UnitsParser.this.heightUnit = HeightUnit.FEET;
						    UnitsParser.this.pressureUnit = PressureUnit.INCHES;
					    } else {
						    UnitsParser.this.temperatureUnit = TemperatureUnit.C;
						    UnitsParser.this.windUnit = WindUnit.KPH;
						    UnitsParser.this.distanceUnit = DistanceUnit.KM;
						    UnitsParser.this.heightUnit = HeightUnit.METER;
						    UnitsParser.this.pressureUnit = PressureUnit.MILLIBARS;
					    }
					    // measurementUnits is set only here; no single-unit element changes it.
					    UnitsParser.this.measurementUnits = value;
				    }
			    });
		}

		private void parseDistanceUnit(Element rootElement) {
			rootElement.getChild("DistanceUnit").setTextElementListener(
			    new TextElementListener() {
				    @Override
				    public void start(Attributes attributes) {
					    UnitsParser.this.distanceUnit = null;
				    }

				    @Override
				    public void end(String name) {
					    // A DistanceUnit element after MeasurementUnits replaces just that unit.
					    // For example, ENGLISH followed by DistanceUnit keeps F, MPH, FEET and
					    // INCHES but swaps MILES for the element's value.
					    UnitsParser.this.distanceUnit = DistanceUnit.fromString(name);
				    }
			    });
		}

		private void parseHeightUnit(Element rootElement) {
			rootElement.getChild("HeightUnit").setTextElementListener(new TextElementListener() {
				@Override
				public void start(Attributes attributes) {
					UnitsParser.this.heightUnit = null;
				}

				@Override
				public void end(String name) {
					UnitsParser.this.heightUnit = HeightUnit.fromString(name);
				}
			});
		}

		private void parsePressureUnit(Element rootElement) {
			rootElement.getChild("PressureUnit").setTextElementListener(
			    new TextElementListener() {
				    @Override
				    public void start(Attributes attributes) {
					    UnitsParser.this.pressureUnit = null;
				    }

				    @Override
				    public void end(String name) {
					    UnitsParser.this.pressureUnit = PressureUnit.fromString(name);
				    }
			    });
		}

		@Override
		protected String getSectionName() {
			// Overrides the base section name with Units.
			return "Units";
		}

		@Override
		protected void parseElement(Element root) {
			parseUnits(root);
		}
	}

	@Override
	public void addListener(UnitSettingsListener listener) {
		synchronized (listeners) {
			// Set.add returns false for a listener already registered, so a duplicate gets no
			// second entry and no initial callbacks.
			if (listeners.add(listener)) {
				// Initial callbacks run while the listeners lock is held, in the order distance,
				// height, pressure, wind, temperature.
				listener.onDistanceUnitChanged(getDistanceUnit());
				listener.onHeightUnitChanged(getHeightUnit());
				listener.onPressureUnitChanged(getPressureUnit());
				listener.onWindUnitChanged(getWindUnit());
				listener.onTemperatureUnitChanged(getTemperatureUnit());
			}
		}
	}

	@Override
	public HeightUnit getHeightUnit() {
		String defaultValue = heightUnit == null ? null : heightUnit.name();
		return HeightUnit
		    .fromString(preferences.getString(heightUnitKey, defaultValue));
	}

	@Override
	public PressureUnit getPressureUnit() {
		String defaultValue = pressureUnit == null ? null : pressureUnit.name();
		return PressureUnit.fromString(preferences.getString(pressureUnitKey,
		    defaultValue));
	}

	@Override
	public TemperatureUnit getTemperatureUnit() {
		String defaultValue = temperatureUnit == null ? null : temperatureUnit
		    .name();
		return TemperatureUnit.fromString(preferences.getString(temperatureUnitKey,
		    defaultValue));
	}
}
