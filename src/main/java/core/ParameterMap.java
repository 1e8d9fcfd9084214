package core;

import java.util.HashMap;

/** Parameters of a layer/overlay data provider (maplayers_config.xml), name to value. */
public class ParameterMap extends HashMap<String, String> {
}
