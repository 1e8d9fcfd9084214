package app.weather.overlay;

import com.belronor.android.framework.map.overlay.dataprovider.t_2;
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
	Set<String> getKeys(t_2 type);
}
