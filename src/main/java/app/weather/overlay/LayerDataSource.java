/*
 * Holds a layer's id, tiles provider and parameters, and keeps the provider bound to the
 * parameters whichever of the two setters runs first.
 */
package app.weather.overlay;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import core.ParameterMap;

/** Source of one raster layer from maplayers_config.xml: id, tile provider and its parameters. */
public class LayerDataSource {

    protected String name;
    protected ITilesDataProvider tilesProvider;
    private ParameterMap parameters;

    public String getId() {
        return this.name;
    }

    public void setId(final String id) {
        this.name = id;
    }

    public String getKey() {
        return this.name;
    }

    public ITilesDataProvider getTilesProvider() {
        return this.tilesProvider;
    }

    public void setDataProvider(final ITilesDataProvider tilesProvider) {
        // Once parameters exist, the provider's forParameters result is stored in place of the
        // provider itself; otherwise the provider is stored as given.
        this.tilesProvider = (tilesProvider == null || this.parameters == null) ? tilesProvider
                : tilesProvider.forParameters(this.parameters);
    }

    public ParameterMap getParameters() {
        return this.parameters;
    }

    public void setParameters(final ParameterMap parameters) {
        this.parameters = parameters;
        // Rebinds a provider that is already set. If none is set yet, setDataProvider does the
        // binding when the provider arrives.
        if (this.tilesProvider != null) {
            this.tilesProvider = this.tilesProvider.forParameters(parameters);
        }
    }
}
