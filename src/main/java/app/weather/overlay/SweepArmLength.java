/*
 * Length of a sweep arm, converted to meters once at construction while keeping the unit it was
 * given in. Equality and hash use both, so the same meters in different units are not equal.
 */
package app.weather.overlay;

import util.DistanceConverter;

public class SweepArmLength
{
	private final int meters;
	private final SweepArmLengthUnit unit;

	public SweepArmLength(final SweepArmLengthUnit unit, final int length) {
		this.unit = unit;
		// UNDEFINED matches no case and leaves -1; a null unit makes the switch throw
		// NullPointerException. Miles and nautical miles go through kilometers before meters, so
		// rounding follows DistanceConverter's two steps.
		int value = -1;
		switch (unit) {
			case NAUTICAL_MILES:
				value = DistanceConverter.kilometersToMeters(DistanceConverter.nauticalMilesToKilometers(length));
				break;
			case MILES:
				value = DistanceConverter.kilometersToMeters(DistanceConverter.milesToKilometers(length));
				break;
			case KILOMETERS:
				value = DistanceConverter.kilometersToMeters(length);
				break;
		}
		this.meters = value;
	}

	public int getMeters() {
		return this.meters;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.meters;
		result = (prime * result) + ((this.unit == null) ? 0 : this.unit.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final SweepArmLength other = (SweepArmLength) obj;
		if (this.meters != other.meters) {
			return false;
		}
		if (this.unit != other.unit) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(SweepArmLength.class.getSimpleName());
		builder.append(" [mSweepArmLengthUnit=");
		builder.append(this.unit);
		builder.append(", mSweepArmLengthInMeters=");
		builder.append(this.meters);
		builder.append("]");
		return builder.toString();
	}
}
