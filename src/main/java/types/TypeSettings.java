/*
 * A MapSetting subtype that adds no members of its own.
 */
package types;

import core.MapSetting;

public interface TypeSettings extends MapSetting {
}
