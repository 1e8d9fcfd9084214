/*
 * Exposes one getter per unit kind (distance, wind, height, pressure, temperature) on top of
 * MapSetting, and lets UnitSettingsListener objects be added and removed.
 */
package app.units;

import core.MapSetting;
import units.HeightUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import units.WindUnit;

/** The user's units: preference value, else the configured default. */
public interface UnitSetting extends MapSetting {

    DistanceUnit getDistanceUnit();

    WindUnit getWindUnit();

    HeightUnit getHeightUnit();

    PressureUnit getPressureUnit();

    TemperatureUnit getTemperatureUnit();

    void addListener(UnitSettingsListener listener);

    void removeListener(UnitSettingsListener listener);
}
