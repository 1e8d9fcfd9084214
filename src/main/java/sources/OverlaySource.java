package sources;

/** What an overlay group's overlays come from (the map's feature settings). */
public interface OverlaySource {
}
