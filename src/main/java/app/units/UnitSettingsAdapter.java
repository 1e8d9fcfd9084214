/*
 * Subclasses registered through UnitSetting.addListener receive all five callbacks; since each has
 * a void return, a callback left unoverridden simply does nothing.
 */
package app.units;

import units.HeightUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import units.WindUnit;

/** A {@link UnitSettingsListener} that ignores every change; override the ones of interest. */
public class UnitSettingsAdapter implements UnitSettingsListener {

    /**
     * For example, override only this method to react to a distance change and ignore the other
     * four.
     */
    @Override
    public void onDistanceUnitChanged(final DistanceUnit unit) {
    }

    @Override
    public void onHeightUnitChanged(final HeightUnit unit) {
    }

    @Override
    public void onPressureUnitChanged(final PressureUnit unit) {
    }

    @Override
    public void onWindUnitChanged(final WindUnit unit) {
    }

    @Override
    public void onTemperatureUnitChanged(final TemperatureUnit unit) {
    }
}
