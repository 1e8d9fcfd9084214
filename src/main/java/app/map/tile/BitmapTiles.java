package app.map.tile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class BitmapTiles {

    private BitmapTiles() {
    }

    /** @return the PNG bytes of the bitmap (the data of a map Tile) */
    public static byte[] encode(final Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** @return the size of a bitmap resource, without decoding its pixels */
    public static BitmapFactory.Options decodeBitmapBounds(final Resources resources, final int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding no bitmap is returned; only outWidth, outHeight and
        // outMimeType are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
    }
}
