/*
 * Keeps a transparency unit and value and turns them into the alpha of tile drawables. Equality
 * and hash both use the unit and the value, so two filters built with the same pair are equal and
 * hash alike.
 */
package app.weather.overlay;

import android.graphics.drawable.Drawable;
import common.TransparencyUnit;

import java.util.Set;

/** Transparency of a layer (&lt;Transparency units="..."&gt;) applied to its tile drawables. */
public class DrawableFilter
{
	protected TransparencyUnit unit;
	protected int value;

	public DrawableFilter(final TransparencyUnit unit, final int value) {
		// A null unit becomes UNDEFINED, so applyToDrawable and hashCode never call into a null
		// unit.
		this.unit = (unit == null) ? TransparencyUnit.UNDEFINED : unit;
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(final int value) {
		this.value = value;
	}

	public TransparencyUnit getUnit() {
		return this.unit;
	}

	public Drawable applyToDrawable(final Drawable drawable, final Set<String> layerIds) {
		// A null drawable is handed back as null; otherwise the alpha that the unit derives from
		// the value is set on the drawable, and that same instance is returned.
		if (drawable != null) {
			drawable.setAlpha(this.unit.toAlpha(this.value));
		}
		return drawable;
	}

	@Override
	public int hashCode() {
		return (31 * this.unit.hashCode()) + this.value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (this.getClass() != obj.getClass())) {
			return false;
		}
		final DrawableFilter other = (DrawableFilter) obj;
		return (this.unit == other.unit) && (this.value == other.value);
	}
}
