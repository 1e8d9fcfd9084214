package app.radar;

import app.weather.overlay.SweepArmSpeed;

/**
 * How a radar's own map layer is shown: its name, sweep-arm speed, opacity on wide views and the word for "off".
 */
public class RadarLayerInfo {
    public String name;
    public SweepArmSpeed sweepArmSpeed;
    /**
     * Plain fields without defaults: alpha is 0 until set.
     */
    public float alpha;
    public int offWord;
}
