/*
 * Holds one tile's grid position, zoom, layers, style and time, and builds its fetch URL once, at
 * construction, from the OverlayManager base URL. equals compares all six fields and treats two
 * null styles as equal.
 */
package map.tiles;

import java.util.Locale;

class TileRequest {

	// could span multiple layers.
	private String layers;
	private String style;
	private String time;
	private String url = null;

	private int column;
	private int row;
	private int zoom;

	public TileRequest(int column, int row, int zoom, String layers, String style, String time) {
		this.column = column;
		this.row = row;
		this.zoom = zoom;
		this.layers = layers;
		this.style = style;
		this.time = time;

		buildUrl();
	}

	private void buildUrl() {
		// Construct url
		String[] augmentedLayers = layers.split(",");
		String base = OverlayManager.getInstance().getBaseUrl();
		if (augmentedLayers.length == 1) {

			// The style parameter is added only when style is non-null and non-empty.
			String suffix = (style != null && style.length() > 0) ? String.format("?STYLE=%s", this.style) : "";
			url = String.format(Locale.US, "%s/swarmweb/tile/%s/%s/%d/%d/%d.png%s", base, layers, time, zoom, column, row, suffix);
		} else {
			String suffix = (style != null && style.length() > 0) ? String.format("&STYLES=%s", this.style) : "";
			url = String.format(Locale.US, "%s/swarmweb/comptile/%d/%d/%d.png?LAYERS=%s&TIMES=%s%s", base, zoom, column, row, layers, time, suffix);
		}
	}

	public String getLayers() {
		return layers;
	}

	public String getStyle() {
		return style;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TileRequest)) {
			return false;
		}
		TileRequest o = (TileRequest) obj;
		boolean eqCol = column == o.column;
		boolean eqRow = row == o.row;
		boolean eqZoom = zoom == o.zoom;
		// layers and time must be non-null here, or this throws.
		boolean eqLayers = layers.equals(o.layers);
		boolean eqTime = time.equals(o.time);
		if (style != null) {
			return eqCol && eqRow && eqZoom && eqLayers && eqTime && style.equals(o.style);
		} else {
			return eqCol && eqRow && eqZoom && eqLayers && eqTime && o.style == null;
		}
	}

	public int getRow() {
		return row;
	}

	public int getZoom() {
		return zoom;
	}

}
