/*
 * A source of geo overlay provider definitions, keyed by string.
 */
package com.belronor.android.framework.map;

import java.util.Map;

import app.map.style.ProviderInfo;

public interface OverlayDataSet {
    Map<String, ProviderInfo> getProviders();
}
