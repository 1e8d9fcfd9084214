package app.di;

import android.content.Context;

import java.util.List;

/**
 * Provides a component and lists its direct dependencies.
 *
 * @param <T> type of component.
 */
public interface ComponentProvider<T> {
    /**
     * Provides an instance of {@code T}.
     */
    T provide(Context context);

    /**
     * Provides a collection of classes this component depends on.
     */
    List<Class<? extends ComponentProvider<?>>> dependencies();
}
