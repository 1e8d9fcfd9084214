package font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import com.sydania.news.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's font files (assets/fonts/&lt;name&gt;.otf or .ttf), loaded once.
 */
public final class TypefaceUtils
{
    /**
     * Guarded by the synchronized method; every access must go through it.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    private TypefaceUtils()
    {
    }

    /** The typeface of the named font file; the default typeface when the app has no such font. */
    public static synchronized Typeface obtainCustomizedTypeface(String name)
    {
        // A name that found no font is cached as DEFAULT, so the assets are searched at most once
        // per name.
        Typeface typeface = cache.get(name);
        if (typeface == null)
        {
            // .otf is tried before .ttf, and the first that loads wins.
            for (String extension : new String[]{".otf", ".ttf"})
            {
                try
                {
                    typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + name + extension);
                    break;
                }
                catch (RuntimeException e)
                {
                    Log.w("TypefaceUtils", "No font " + name + extension);
                }
            }
            if (typeface == null)
            {
                typeface = Typeface.DEFAULT;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }

    /** A span that draws its text in the given typeface. */
    public static class CustomTypefaceSpan extends MetricAffectingSpan
    {
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface)
        {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint)
        {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint)
        {
            apply(paint);
        }

        /**
         * Applied when measuring and when drawing, so text is laid out with the metrics it is
         * drawn with.
         */
        private void apply(Paint paint)
        {
            paint.setTypeface(typeface);
        }
    }
}
