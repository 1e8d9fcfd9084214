/*
 * Combines the tile providers of several layer data sources into one CompositeTilesDataProvider
 * under the given name. With a null list, tilesProvider is left unset.
 */
package app.weather.overlay;

import com.belronor.android.framework.map.overlay.dataprovider.CompositeTilesDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.ArrayList;
import java.util.List;

class CompositeDataProvider extends LayerDataSource
{
	public CompositeDataProvider(final String name, final List<LayerDataSource> dataProviders) {
		this.name = name;
		if (dataProviders != null) {
			final List<ITilesDataProvider> tilesProviders = new ArrayList<>();
			for (final LayerDataSource provider : dataProviders) {
				// Providers keep the order of the input list.
				tilesProviders.add(provider.getTilesProvider());
			}
			this.tilesProvider = new CompositeTilesDataProvider(tilesProviders);
		}
	}
}
