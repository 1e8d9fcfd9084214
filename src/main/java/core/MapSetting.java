package core;

/** Marker of the settings types a map's settings group holds and its ServiceLocator hands out. */
public interface MapSetting {
}
