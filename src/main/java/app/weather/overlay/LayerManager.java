/*
 * Contract for the owner of the current layer and its primary layer, animation type and enabled
 * state. It also keeps the LayerUpdateListener registrations and returns the data keys for each
 * DataProviderType.
 */
package app.weather.overlay;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import common.LayerObservable;

import java.util.Set;

public interface LayerManager extends LayerObservable
{
	void addListener(LayerUpdateListener listener);
	void setEnabled(boolean isEnabled);
	boolean isEnabled();
	boolean isInitialized();
	Layer getLayer();
	LayerMap getLayerMap();
	void setPrimaryLayer(Layer layer);
	Layer getPrimaryLayer();
	int getLayerAlpha();
	AnimationType getAnimationType();
	void removeListener(LayerUpdateListener listener);
	void setAnimationType(AnimationType animationType);
	Set<String> getKeys(DataProviderType type);
	void removeLayer(Layer layer);
	/** Tells the listeners the current layer again, e.g. after its opacity or place changed. */
	void refresh();
}
