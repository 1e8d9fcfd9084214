/*
 * Sweep arm speed kept as a raw value and a unit and turned into milliseconds on demand, with -1
 * standing for unknown. Equality and hash use both the raw value and the unit.
 */
package app.weather.overlay;

public class SweepArmSpeed
{
	private SweepArmSpeedUnit unit;
	private int speed;

	/**
	 * Leaves the unit null and the speed 0.
	 */
	public SweepArmSpeed() {
	}

	public SweepArmSpeed(final SweepArmSpeedUnit units, final int speed) {
		this.unit = units;
		this.speed = speed;
	}

	private int getRawSpeed() {
		return this.speed;
	}

	public int getMillis() {
		// E.g. SECONDS 3 gives 3000 and MINUTES 2 gives 120000. A raw -1 or an UNDEFINED unit
		// gives -1. A null unit with any other speed makes the switch throw NullPointerException.
		if (this.speed != -1) {
			switch (this.unit) {
				case MSECONDS:
					return this.getRawSpeed();
				case SECONDS:
					return this.getRawSpeed() * 1000;
				case MINUTES:
					return this.getRawSpeed() * 60000;
				default:
					break;
			}
		}
		return -1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.speed;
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
		final SweepArmSpeed other = (SweepArmSpeed) obj;
		if (this.speed != other.speed) {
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
		builder.append(SweepArmSpeed.class.getSimpleName());
		builder.append(" [sweepArmSpeedUnit=");
		builder.append(this.unit);
		builder.append(", sweepArmSpeed=");
		builder.append(this.speed);
		builder.append("]");
		return builder.toString();
	}
}
