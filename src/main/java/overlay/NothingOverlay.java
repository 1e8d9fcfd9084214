/*
 * Overlay whose every call only logs, so choosing it shows nothing on the map.
 */
package overlay;

class NothingOverlay extends AbstractOverlay {
}
