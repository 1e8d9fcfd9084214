package core;

/** Settings container of one map. */
public interface SettingsContainer {
}
