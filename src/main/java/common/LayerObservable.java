package common;

import app.weather.overlay.SweepArmStyle;
import app.weather.overlay.TimeDirection;
import core.MapSetting;

/** Layer state beyond the current layer: looping, time direction and sweep arm of the layer manager. */
public interface LayerObservable extends MapSetting {
    /**
     * As a MapSetting, this is one of the types a map's settings group holds.
     */
    void initialize();

    void setLoopingOnRecreate(boolean loopingOnRecreate);

    boolean isLoopingOnRecreate();

    boolean isPastFutureLooping();

    int getLoopingLimits();

    TimeDirection getTimeDirection();

    void setTimeDirection(TimeDirection timeDirection);

    SweepArmStyle getSweepArmStyle();
}
