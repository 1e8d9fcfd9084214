/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible frame on each global layout pass. The constructor registers the watcher with
 * the view tree observer, so every layout change runs onGlobalLayout. The softKeyboardOpened flag
 * turns repeated passes into one event per transition, and that event goes to every listener added
 * through addSoftKeyboardStateListener.
 */
package util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** Tells when the soft keyboard opens or closes, from the visible height of a root view. */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
    public interface SoftKeyboardStateListener
    {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * True from an opened event until the matching closed event; it starts false, so a keyboard
     * already open at the first layout pass still yields an opened event.
     */
    private boolean softKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView)
    {
        this.activityRootView = activityRootView;
        // Callbacks start as soon as the watcher is built, so listeners added later miss nothing
        // but the passes that ran before they were added.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
        Rect visible = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(visible);
        // Example: a root height of 2000 px with a visible frame from top 0 to bottom 1200 gives
        // 800 px hidden, which is above 2000 / 4 = 500, so the keyboard counts as open and 800 is
        // reported as its height.
        int heightDiff = activityRootView.getRootView().getHeight() - (visible.bottom - visible.top);
        // more than a quarter of the screen hidden: the keyboard is open
        boolean opened = heightDiff > activityRootView.getRootView().getHeight() / 4;
        if (opened && !softKeyboardOpened)
        {
            softKeyboardOpened = true;
            // The copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException on the live list.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners))
            {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        }
        else if (!opened && softKeyboardOpened)
        {
            softKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners))
            {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener)
    {
        listeners.add(listener);
    }
}
