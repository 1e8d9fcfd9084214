/*
 * Shows a map callout for a list of geo overlay items, picking its data loader and content factory
 * from the first item's data type. On attach it starts, or reattaches to, a background DataLoading
 * task. loadInBackground fetches data into loadedData, and loadContent builds a content view from
 * that data and the saved state, swapping it in for the progress indicator. The close button, the
 * back key, dismiss and a null content view all reach the host listener's setAnimated(true).
 * saveState gathers the content view's state into a Bundle.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.map.overlay.MapOverlayHost;
import app.mapapi.GeoOverlayFactory;
import app.util.Logger;
import app.map.core.ServiceLocator;
import app.res.DimenIds;
import app.res.ViewIds;
import app.res.LayoutRes;
import tasks.DataLoading;
import tasks.RetryExecutor;

import com.belronor.android.framework.map.overlay.geodata.GeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;

public class GeoCalloutView extends FrameLayout implements View.OnClickListener, CompletionListener, DataLoading.Client {

    private static final String TAG = GeoCalloutView.class.getSimpleName();

    private final List<GeoOverlayItem> overlayItems;
    private final GeoCalloutDataLoader dataLoader;
    private GeoOverlayFactory layoutHelper;

    private Object loadedData;
    private MapOverlayHost listener;
    private View closeButton;
    private View progressView;

    private final ViewGroup contentContainer;
    private final Bundle savedState;
    private final RetryExecutor.Runner taskRunner = RetryExecutor.create();

    private final ServiceLocator provider;

    GeoCalloutView(final Context context, final ServiceLocator provider,
                   final MapOverlayHost coordinatesListener, final List<GeoOverlayItem> overlayItemList,
                   final Bundle savedInstanceState) {
        super(context);

        this.provider = provider;
        this.listener = coordinatesListener;
        this.overlayItems = overlayItemList;
        this.savedState = savedInstanceState;

        // The item list must be non-empty here, or get(0) throws IndexOutOfBoundsException.
        final StormCellType sctype = overlayItems.get(0).getGeoObject().getGeoDataType();

        dataLoader = sctype.createDataLoader(provider);
        layoutHelper = sctype.createOverlayFactory(provider);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only an enabled factory gets the close button, title and progress view. Otherwise
        // closeButton and progressView stay null, which the progress and click methods tolerate.
        if (layoutHelper.isEnabled()) {
            final View parent = inflater.inflate(LayoutRes.geoCallout, this);
            closeButton = parent.findViewById(ViewIds.closeButton);
            closeButton.setOnClickListener(this);

            final TextView calloutTitle = (TextView) parent.findViewById(ViewIds.calloutTitle);
            calloutTitle.setText(sctype.getCalloutTitle(context, overlayItemList));

            contentContainer = (ViewGroup) findViewById(ViewIds.calloutContent);
            progressView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.loadingProgress, null);
            // The progress view is the container's only child until loadContent replaces it.
            contentContainer.addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(DimenIds.calloutProgressHeight)));
        } else {
            // inflate with a non-null root returns that root, so in this case the content
            // container is this view itself.
            contentContainer = (ViewGroup) inflater.inflate(LayoutRes.geoCalloutBare, this);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taking focus lets back-key presses reach onKeyDown.
        requestFocus();
    }

    private static void replaceContent(final ViewGroup contentContainer, final GeoCalloutContentView layoutParent) {
        contentContainer.removeAllViews();
        contentContainer.addView(layoutParent);
    }

    private void cancelLoadTask() {
        final DataLoading.Task task = DataLoading.getTask(this);
        if (task != null) {
            task.detach(false);
        }
    }

    /**
     * Returns the first child, or null when the container is empty. A first child of any other
     * type throws IllegalStateException.
     */
    private static GeoCalloutContentView findContentView(final ViewGroup contentContainer) {
        final GeoCalloutContentView contentView;
        if (contentContainer.getChildCount() > 0) {
            final View view = contentContainer.getChildAt(0);
            if (!(view instanceof GeoCalloutContentView)) {
                throw new IllegalStateException("GEO callout content must hold instance of WSIMapGeoCalloutContentView view.");
            }
            contentView = (GeoCalloutContentView) view;
        } else {
            contentView = null;
        }
        return contentView;
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private boolean hasDataLoader() {
        return dataLoader != null;
    }

    private static void notifyCompletion(final CompletionListener completionListener) {
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadContent() {
        // loadedData is still null here when there is no data loader.
        final GeoCalloutContentView geoContent = layoutHelper.createOverlay(contentContainer.getContext(), provider, overlayItems, loadedData, savedState, listener);
        if (geoContent == null) {
            notifyCompletion(this);
        } else {
            hideProgress();
            // removeAllViews also drops the progress view, so the content becomes the only child.
            replaceContent(contentContainer, geoContent);
        }
    }

    @Override
    public void dismiss() {
        notifyCompletion(this);
    }

    private class LoadTask implements RetryExecutor.Action {
        @Override
        public void execute() throws Throwable {
            // The result is stored in the shared field that loadContent and getLoadedData read.
            loadedData = dataLoader.loadData(provider, overlayItems);
        }

        @Override
        public void onError(Throwable throwable) throws Throwable {

        }
    }

    @Override
    public void onLoading() {
        showProgress();
    }

    @Override
    public void onComplete() {
        if (listener != null)
            listener.setAnimated(true);
    }

    @Override
    public void setLoadedData(Object loaded) {
        loadedData = loaded;
    }

    @Override
    public void loadInBackground() throws Throwable {
        try {
            // Without a loader, nothing is fetched and loadedData keeps its current value.
            if (hasDataLoader())
                taskRunner.run(new LoadTask(), 4, 200);
        } catch (Throwable throwable) {
            // The failure is logged and then rethrown, so the task still sees it.
            Logger.error(TAG, "doInBackground :: failed to load data", throwable);
            throw throwable;
        }
    }

    @Override
    public String getAssociatedAsyncTaskKey() {
        // There is no separator between the prefix and the type name, so type UNKNOWN gives a key
        // ending in taskUNKNOWN.
        return "WSI_load_geo_callout_data_task" + overlayItems.get(0).getGeoObject().getGeoDataType().name();
    }

    public StormCellType getDataType() {
        // An empty list yields UNKNOWN instead of throwing.
        return overlayItems.size() == 0 ? StormCellType.UNKNOWN : overlayItems.get(0).getGeoObject().getGeoDataType();
    }


    @Override
    public Object getLoadedData() {
        return loadedData;
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.debug(TAG, "onAttachedToWindow :: GEO callout attached");
        super.onAttachedToWindow();

        final DataLoading.Task task = DataLoading.getTask(this);

        // An existing task is reattached only when restoring from saved state. Otherwise any stale
        // task is cancelled, and a new one is started and stored.
        if (savedState != null && task != null) {
            task.attach(this);
        } else {
            if (task != null) {
                task.cancel(true);
            }

            final DataLoading.Task newTask = new DataLoading.Task(this);
            newTask.execute();

            DataLoading.setTask(this, newTask);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.equals(closeButton)) {
            if (listener != null)
                listener.setAnimated(true);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow :: GEO callout detached");
        // The load task is detached rather than cancelled when the view leaves the window.
        cancelLoadTask();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed whenever a listener is set, but the callout closes only after the
        // factory reports it is loaded.
        if (KeyEvent.KEYCODE_BACK == keyCode && listener != null) {
            if (layoutHelper.isLoaded()) {
                listener.setAnimated(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void clearListener() {
        // After this call, close, back and onComplete no longer reach any host.
        this.listener = null;
    }

    public Bundle saveState() {
        final Bundle state = new Bundle();

        // The progress view is removed first so that index 0 holds the content view. If loading
        // has not finished, the container becomes empty and the returned Bundle is empty.
        contentContainer.removeView(progressView);

        final GeoCalloutContentView geoCalloutContainer = findContentView(contentContainer);
        if (geoCalloutContainer != null) {
            geoCalloutContainer.saveState(state);
        }

        return state;
    }
}
