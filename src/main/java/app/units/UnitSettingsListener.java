/*
 * Change callbacks, one per unit kind, each receiving the newly chosen unit; UnitSettingsAdapter
 * gives empty versions of all five.
 */
package app.units;

import units.HeightUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import units.WindUnit;

public interface UnitSettingsListener {

    void onDistanceUnitChanged(DistanceUnit unit);

    void onHeightUnitChanged(HeightUnit unit);

    void onPressureUnitChanged(PressureUnit unit);

    void onWindUnitChanged(WindUnit unit);

    void onTemperatureUnitChanged(TemperatureUnit unit);
}
