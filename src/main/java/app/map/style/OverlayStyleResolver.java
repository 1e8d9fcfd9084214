/*
 * Maps a style key to its table style, using the table's default style when the key has no entry.
 */
package app.map.style;

import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

public class OverlayStyleResolver {
   public PolygonOverlayStyle getStyle(OverlayStyleKey styleKey) {
      PolygonOverlayStyle style = PolygonStyleTable.styles.get(styleKey);
      if(style == null) {
         style = PolygonStyleTable.defaultStyle;
      }
      
      return style;
   }
}
