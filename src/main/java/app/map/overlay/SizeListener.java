/*
 * Callback receiving a host's new width and height.
 */
package app.map.overlay;

public interface SizeListener {
    public void onSizeChanged(int width, int height);
}
