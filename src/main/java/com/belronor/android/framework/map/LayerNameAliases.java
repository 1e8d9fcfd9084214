/*
 * Maps a fixed set of layer names to replacement names. resolveName returns the mapped name, or
 * the input unchanged when it has no entry; for example, RadarConus becomes Radar.
 */
package com.belronor.android.framework.map;

import java.util.HashMap;
import java.util.Map;

class LayerNameAliases {

	private final static Map<String, String> aliases = new HashMap<>();

	static {
		aliases.put("HDSatelliteNAmerica", "Satellite");
		aliases.put("HDSatelliteTropics", "SatelliteTropics");
		aliases.put("MLRadarAndSatellite", "RadarOverSatellite");
		aliases.put("RadarConus", "Radar");
		aliases.put("SnowCoverConus", "SnowCover");
		aliases.put("TemperatureConus", "Temperature");
	}

	public static String resolveName(String name) {
		return aliases.containsKey(name) ? aliases.get(name) : name;
	}
}
