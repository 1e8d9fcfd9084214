/*
 * Builds fixed lookup tables once, in the class's static initializer, and answers read-only
 * queries against them. Alert summaries and weather codes become Drawable2 resource IDs, and alert
 * IDs become readable phenomenon and significance names. Alert text reaches an icon in two hops: a
 * word goes to a category in alertKeywords, and the category goes to a resource in
 * alertCategoryIcons. The tables are static and shared by every caller; the define methods fill
 * them and the lookups only read them.
 */
package app.weather;

import android.util.SparseIntArray;

import app.res.Drawable2;

import java.util.HashMap;

public final class WeatherLookups
{
    /**
     * Keyed by every code from 65 through 116, each mapped to the Drawable2 icon constant with the
     * same number; read by getWeatherDrawable.
     */
    private static final SparseIntArray wsiAssets = new SparseIntArray();
    /**
     * Both condition-code tables hold the same 44 keys, and every icon value in either table lies
     * within 65 to 116, the key range of wsiAssets.
     */
    private static final SparseIntArray wdtPrimaryIcons = new SparseIntArray();
    /**
     * Same keys as wdtPrimaryIcons but some different values: code 10 gives 70 in the primary
     * table and 104 here, while code 5 gives 72 in both.
     */
    private static final SparseIntArray wdtSecondaryIcons = new SparseIntArray();
    /**
     * Two-letter uppercase phenomenon codes to display names, looked up by getPhenomenonName with
     * the first two characters of an ID.
     */
    private static final HashMap<String, String> phenomenonNames = new HashMap<>();
    /**
     * Single uppercase letters to significance names; the initial capacity of 7 matches the seven
     * letters put in defineWdtSignificanceMap.
     */
    private static final HashMap<String, String> significanceNames = new HashMap<>(7);
    /**
     * Keys are lowercase single words, since getAlertResource lowercases the summary and splits it
     * on spaces before looking words up; a key containing a space could never match.
     */
    private static final HashMap<String, String> alertKeywords = new HashMap<>();
    /**
     * Category names to Drawable2 resource IDs; every category value used in alertKeywords has an
     * entry here, so each keyword hit yields a resource.
     */
    private static final HashMap<String, Integer> alertCategoryIcons = new HashMap<>();
    static {
        // The static block must stay below the field declarations, because static initializers run
        // in textual order and moving it up would make these calls see null maps. The five calls
        // fill independent tables, so their order among themselves does not matter.
        defineAlertIcons();
        defineWdtAssets();
        defineWdtPhenomenonMap();
        defineWdtSignificanceMap();
        defineWsiAssets();
    }

    /**
     * Looks up the first two characters of the ID. Null or one-character input returns an empty
     * string, and a two-letter prefix that is not a key returns null, because HashMap.get is
     * case-sensitive and returns null on a miss.
     */
    static String getPhenomenonName(String phenomenonID)
    {
        // Example: "TOW" gives prefix "TO" and so "Tornado"; "T" gives ""; "tow" gives prefix "to"
        // and so null.
        return (phenomenonID == null || phenomenonID.length() <= 1) ? "" : phenomenonNames.get(phenomenonID.substring(0, 2));
    }

    /**
     * Reads only the third character of the ID, at index 2. Null input or an ID of two characters
     * or fewer gives an empty string, and a letter not in the table gives null.
     */
    static String getSignificanceName(String significanceID)
    {
        // Example: "TOW" takes 'W' and returns "Warning", so the same ID passed to
        // getPhenomenonName and here yields Tornado and Warning.
        return (significanceID == null || significanceID.length() <= 2) ? "" :
                significanceNames.get(String.valueOf(significanceID.toCharArray()[2]));
    }

    /**
     * Fills both alert tables; calling it again only rewrites the same keys with the same values,
     * so the maps end up unchanged.
     */
    public static void defineAlertIcons()
    {
        // This maps each alert summary keyword to an icon category.
        alertKeywords.put("fire", "fire");
        // Several keywords may share one category. A new keyword needs a category that also
        // appears in alertCategoryIcons below, or getAlertResource skips it and keeps scanning.
        alertKeywords.put("volcano", "fire");
        alertKeywords.put("flood", "flood");
        alertKeywords.put("surge", "flood");
        alertKeywords.put("tsunami", "flood");
        alertKeywords.put("avalanche", "land");
        alertKeywords.put("earthquake", "land");
        alertKeywords.put("humidity", "humidity");
        alertKeywords.put("humidex", "humidity");
        alertKeywords.put("heat", "heat");
        alertKeywords.put("uv", "heat");
        alertKeywords.put("hurricane", "hurricane");
        alertKeywords.put("tropical", "hurricane");
        alertKeywords.put("typhoon", "hurricane");
        alertKeywords.put("waterspout", "hurricane");
        alertKeywords.put("air", "air");
        alertKeywords.put("aviation", "air");
        alertKeywords.put("fog", "air");
        // Matches only the whole hyphenated word, because the summary is split on spaces alone;
        // "fog" and "smoke" on their own map to air and debris respectively.
        alertKeywords.put("fog-smoke", "air");
        alertKeywords.put("wind", "air");
        alertKeywords.put("arctic", "blizzard");
        alertKeywords.put("blizzard", "blizzard");
        alertKeywords.put("hail", "blizzard");
        alertKeywords.put("winter", "blizzard");
        alertKeywords.put("ashfall", "debris");
        alertKeywords.put("dust", "debris");
        alertKeywords.put("smoke", "debris");
        alertKeywords.put("rain", "rain");
        alertKeywords.put("rainfall", "rain");
        alertKeywords.put("seas", "sea");
        alertKeywords.put("surf", "sea");
        alertKeywords.put("hydrologic", "sea");
        alertKeywords.put("water", "sea");
        alertKeywords.put("marine", "sea");
        alertKeywords.put("current", "sea");
        alertKeywords.put("craft", "sea");
        alertKeywords.put("evacuation", "shelter");
        alertKeywords.put("law", "shelter");
        alertKeywords.put("shelter", "shelter");
        alertKeywords.put("snow", "snow");
        alertKeywords.put("cold", "snow");
        alertKeywords.put("freeze", "snow");
        alertKeywords.put("freezing", "snow");
        alertKeywords.put("frost", "snow");
        alertKeywords.put("chill", "snow");
        alertKeywords.put("thunderstorm", "storm");
        alertKeywords.put("thunderstorms", "storm");
        alertKeywords.put("storm", "storm");
        alertKeywords.put("weather", "storm");
        alertKeywords.put("special", "storm");
        alertKeywords.put("funnel", "tornado");
        // getAlertResource merges "extreme " into the word that follows before splitting, so this
        // key is hit only when "extreme" is not followed by a space, for instance as the last
        // word.
        alertKeywords.put("extreme", "tornado");
        alertKeywords.put("gale", "tornado");
        alertKeywords.put("landspout", "tornado");
        alertKeywords.put("convective", "tornado");
        alertKeywords.put("tornado", "tornado");
        alertKeywords.put("wreckhouse", "tornado");
        alertKeywords.put("hazardous", "toxic");
        alertKeywords.put("hazard", "toxic");
        alertKeywords.put("nuclear", "toxic");

        // This maps each icon category to a corresponding drawable resource ID.
        alertCategoryIcons.put("fire", Drawable2.alertFire);
        alertCategoryIcons.put("flood", Drawable2.alertFlood);
        alertCategoryIcons.put("land", Drawable2.alertLand);
        alertCategoryIcons.put("humidity", Drawable2.alertHumidity);
        alertCategoryIcons.put("heat", Drawable2.alertHeat);
        alertCategoryIcons.put("hurricane", Drawable2.alertHurricane);
        alertCategoryIcons.put("air", Drawable2.alertAir);
        alertCategoryIcons.put("blizzard", Drawable2.alertBlizzard);
        alertCategoryIcons.put("debris", Drawable2.alertDebris);
        alertCategoryIcons.put("rain", Drawable2.alertRain);
        alertCategoryIcons.put("sea", Drawable2.alertSea);
        alertCategoryIcons.put("shelter", Drawable2.alertShelter);
        alertCategoryIcons.put("snow", Drawable2.alertSnow);
        alertCategoryIcons.put("storm", Drawable2.alertStorm);
        alertCategoryIcons.put("tornado", Drawable2.alertTornado);
        alertCategoryIcons.put("toxic", Drawable2.alertToxic);
    }

    /**
     * Fills two parallel tables from condition code to icon code. The values are plain int codes,
     * not resource IDs, and both tables receive the same keys in the same order.
     */
    public static void defineWdtAssets()
    {
        // Condition code to icon code, one table per icon set.
        wdtPrimaryIcons.put(5, 72);
        wdtPrimaryIcons.put(3, 75);
        wdtPrimaryIcons.put(18, 78);
        wdtPrimaryIcons.put(95, 96);
        wdtPrimaryIcons.put(10, 70);
        wdtPrimaryIcons.put(69, 79);
        wdtPrimaryIcons.put(79, 89);
        wdtPrimaryIcons.put(51, 76);
        // Several condition codes can share an icon: 51, 53 and 55 all give 76 here and 105 in the
        // secondary table.
        wdtPrimaryIcons.put(53, 76);
        wdtPrimaryIcons.put(55, 76);
        wdtPrimaryIcons.put(49, 70);
        wdtPrimaryIcons.put(45, 70);
        wdtPrimaryIcons.put(41, 70);
        wdtPrimaryIcons.put(57, 90);
        wdtPrimaryIcons.put(56, 90);
        wdtPrimaryIcons.put(80, 87);
        wdtPrimaryIcons.put(81, 87);
        wdtPrimaryIcons.put(67, 89);
        wdtPrimaryIcons.put(63, 82);
        wdtPrimaryIcons.put(65, 82);
        wdtPrimaryIcons.put(61, 87);
        wdtPrimaryIcons.put(66, 89);
        wdtPrimaryIcons.put(83, 79);
        wdtPrimaryIcons.put(84, 79);
        wdtPrimaryIcons.put(85, 79);
        wdtPrimaryIcons.put(68, 79);
        wdtPrimaryIcons.put(71, 77);
        wdtPrimaryIcons.put(73, 83);
        wdtPrimaryIcons.put(75, 83);
        wdtPrimaryIcons.put(86, 74);
        wdtPrimaryIcons.put(89, 74);
        wdtPrimaryIcons.put(36, 83);
        wdtPrimaryIcons.put(38, 81);
        wdtPrimaryIcons.put(97, 84);
        wdtPrimaryIcons.put(7, 86);
        wdtPrimaryIcons.put(31, 86);
        wdtPrimaryIcons.put(34, 86);
        wdtPrimaryIcons.put(0, 86);
        wdtPrimaryIcons.put(90, 88);
        wdtPrimaryIcons.put(100, 85);
        wdtPrimaryIcons.put(101, 85);
        wdtPrimaryIcons.put(102, 66);
        wdtPrimaryIcons.put(103, 69);
        wdtPrimaryIcons.put(104, 67);

        // Mirrors the primary table key for key. Wherever the two icons differ, the secondary
        // value is the higher one; for example, 79 gives 89 above and 112 here.
        wdtSecondaryIcons.put(5, 72);
        wdtSecondaryIcons.put(3, 75);
        wdtSecondaryIcons.put(18, 78);
        wdtSecondaryIcons.put(95, 96);
        wdtSecondaryIcons.put(10, 104);
        wdtSecondaryIcons.put(69, 79);
        wdtSecondaryIcons.put(79, 112);
        wdtSecondaryIcons.put(51, 105);
        wdtSecondaryIcons.put(53, 105);
        wdtSecondaryIcons.put(55, 105);
        wdtSecondaryIcons.put(49, 104);
        wdtSecondaryIcons.put(45, 104);
        wdtSecondaryIcons.put(41, 104);
        wdtSecondaryIcons.put(57, 111);
        wdtSecondaryIcons.put(56, 111);
        wdtSecondaryIcons.put(80, 106);
        wdtSecondaryIcons.put(81, 106);
        wdtSecondaryIcons.put(67, 112);
        wdtSecondaryIcons.put(63, 107);
        wdtSecondaryIcons.put(65, 107);
        wdtSecondaryIcons.put(61, 106);
        wdtSecondaryIcons.put(66, 112);
        wdtSecondaryIcons.put(83, 79);
        wdtSecondaryIcons.put(84, 79);
        wdtSecondaryIcons.put(85, 79);
        wdtSecondaryIcons.put(68, 79);
        wdtSecondaryIcons.put(71, 108);
        wdtSecondaryIcons.put(73, 109);
        wdtSecondaryIcons.put(75, 109);
        wdtSecondaryIcons.put(86, 114);
        wdtSecondaryIcons.put(89, 114);
        wdtSecondaryIcons.put(36, 109);
        wdtSecondaryIcons.put(38, 81);
        wdtSecondaryIcons.put(97, 116);
        wdtSecondaryIcons.put(7, 86);
        wdtSecondaryIcons.put(31, 86);
        wdtSecondaryIcons.put(34, 86);
        wdtSecondaryIcons.put(0, 86);
        wdtSecondaryIcons.put(90, 110);
        wdtSecondaryIcons.put(100, 97);
        wdtSecondaryIcons.put(101, 97);
        wdtSecondaryIcons.put(102, 98);
        wdtSecondaryIcons.put(103, 99);
        wdtSecondaryIcons.put(104, 103);
    }

    /**
     * Keys must stay two uppercase letters, because getPhenomenonName passes the ID's first two
     * characters as they are, without changing case.
     */
    public static void defineWdtPhenomenonMap()
    {
        phenomenonNames.put("AF", "Ashfall");
        phenomenonNames.put("AS", "Air Stagnation");
        phenomenonNames.put("BS", "Blowing Snow");
        phenomenonNames.put("BW", "Brisk Wind");
        phenomenonNames.put("BZ", "Blizzard");
        phenomenonNames.put("CF", "Coastal Flood");
        phenomenonNames.put("DS", "Dust Storm");
        phenomenonNames.put("DU", "Blowing Dust");
        phenomenonNames.put("EC", "Extreme Cold");
        phenomenonNames.put("EH", "Extensive Heat");
        phenomenonNames.put("EW", "Extreme Wind");
        phenomenonNames.put("FA", "Areal Flood");
        phenomenonNames.put("FF", "Flash Flood");
        phenomenonNames.put("FG", "Dense Fog");
        phenomenonNames.put("FL", "Flood");
        phenomenonNames.put("FR", "Frost");
        phenomenonNames.put("FW", "Fire Weather");
        phenomenonNames.put("FZ", "Freeze");
        phenomenonNames.put("GL", "gale");
        phenomenonNames.put("HF", "Hurricane Force Wind");
        phenomenonNames.put("HI", "Inland Hurricane");
        phenomenonNames.put("HS", "Heavy Snow");
        phenomenonNames.put("HT", "Heat");
        phenomenonNames.put("HU", "Hurricane");
        phenomenonNames.put("HW", "High Wind");
        phenomenonNames.put("HY", "Hydrologic");
        phenomenonNames.put("HZ", "Hard Freeze");
        phenomenonNames.put("IP", "Sleet");
        phenomenonNames.put("IS", "Ice Storm");
        phenomenonNames.put("LB", "Effect And Blowing Snow");
        phenomenonNames.put("LE", "Effect Snow");
        phenomenonNames.put("LO", "Low Watter");
        phenomenonNames.put("LS", "Lakeshore Flood");
        phenomenonNames.put("LW", "Lake Wind");
        phenomenonNames.put("MA", "Marine");
        phenomenonNames.put("RB", "Small Craft For Rough Bar");
        phenomenonNames.put("SB", "Snow And Blowing Snow");
        phenomenonNames.put("SC", "Small Craft");
        phenomenonNames.put("SE", "Hazardous Seas");
        phenomenonNames.put("SI", "Small Craft For Winds");
        phenomenonNames.put("SM", "Dense Smoke");
        phenomenonNames.put("SN", "Snow");
        phenomenonNames.put("SR", "Storm");
        phenomenonNames.put("SU", "High Surf");
        phenomenonNames.put("SV", "Severe Thunderstorm");
        phenomenonNames.put("SW", "Small Craft For Hazardous Sea");
        phenomenonNames.put("TI", "Inland Tropical Storm");
        phenomenonNames.put("TO", "Tornado");
        phenomenonNames.put("TR", "Tropical Storm");
        phenomenonNames.put("TS", "Tsunami");
        phenomenonNames.put("TY", "Typhoon");
        phenomenonNames.put("UP", "Ice Accretion");
        phenomenonNames.put("WC", "Wind Chill");
        phenomenonNames.put("WI", "Wind");
        phenomenonNames.put("WS", "Winter Storm");
        phenomenonNames.put("WW", "Winter Weather");
        phenomenonNames.put("ZF", "Freezing Fog");
        phenomenonNames.put("ZR", "Freezing Rain");
    }

    public static void defineWdtSignificanceMap()
    {
        // Keys are one-character strings because getSignificanceName turns a single char into a
        // String before the lookup.
        significanceNames.put("W", "Warning");
        significanceNames.put("A", "Watch");
        significanceNames.put("Y", "Advisory");
        significanceNames.put("S", "Statement");
        significanceNames.put("F", "Forecast");
        significanceNames.put("O", "Outlook");
        significanceNames.put("N", "Synopsis");
    }

    /**
     * Maps every code from 65 to 116 to its Drawable2 constant; a code outside that range has no
     * entry, and getWeatherDrawable falls back to the default.
     */
    public static void defineWsiAssets()
    {
        wsiAssets.put(65, Drawable2.wsiIcon65);
        wsiAssets.put(66, Drawable2.wsiIcon66);
        wsiAssets.put(67, Drawable2.wsiIcon67);
        wsiAssets.put(68, Drawable2.wsiIcon68);
        wsiAssets.put(69, Drawable2.wsiIcon69);
        wsiAssets.put(70, Drawable2.wsiIcon70);
        wsiAssets.put(71, Drawable2.wsiIcon71);
        wsiAssets.put(72, Drawable2.wsiIcon72);
        wsiAssets.put(73, Drawable2.wsiIcon73);
        wsiAssets.put(74, Drawable2.wsiIcon74);
        wsiAssets.put(75, Drawable2.wsiIcon75);
        wsiAssets.put(76, Drawable2.wsiIcon76);
        wsiAssets.put(77, Drawable2.wsiIcon77);
        wsiAssets.put(78, Drawable2.wsiIcon78);
        wsiAssets.put(79, Drawable2.wsiIcon79);
        wsiAssets.put(80, Drawable2.wsiIcon80);
        wsiAssets.put(81, Drawable2.wsiIcon81);
        wsiAssets.put(82, Drawable2.wsiIcon82);
        wsiAssets.put(83, Drawable2.wsiIcon83);
        wsiAssets.put(84, Drawable2.wsiIcon84);
        wsiAssets.put(85, Drawable2.wsiIcon85);
        wsiAssets.put(86, Drawable2.wsiIcon86);
        wsiAssets.put(87, Drawable2.wsiIcon87);
        wsiAssets.put(88, Drawable2.wsiIcon88);
        wsiAssets.put(89, Drawable2.wsiIcon89);
        wsiAssets.put(90, Drawable2.wsiIcon90);
        wsiAssets.put(91, Drawable2.wsiIcon91);
        wsiAssets.put(92, Drawable2.wsiIcon92);
        wsiAssets.put(93, Drawable2.wsiIcon93);
        wsiAssets.put(94, Drawable2.wsiIcon94);
        wsiAssets.put(95, Drawable2.wsiIcon95);
        wsiAssets.put(96, Drawable2.wsiIcon96);
        wsiAssets.put(97, Drawable2.wsiIcon97);
        wsiAssets.put(98, Drawable2.wsiIcon98);
        wsiAssets.put(99, Drawable2.wsiIcon99);
        wsiAssets.put(100, Drawable2.wsiIcon100);
        wsiAssets.put(101, Drawable2.wsiIcon101);
        wsiAssets.put(102, Drawable2.wsiIcon102);
        wsiAssets.put(103, Drawable2.wsiIcon103);
        wsiAssets.put(104, Drawable2.wsiIcon104);
        wsiAssets.put(105, Drawable2.wsiIcon105);
        wsiAssets.put(106, Drawable2.wsiIcon106);
        wsiAssets.put(107, Drawable2.wsiIcon107);
        wsiAssets.put(108, Drawable2.wsiIcon108);
        wsiAssets.put(109, Drawable2.wsiIcon109);
        wsiAssets.put(110, Drawable2.wsiIcon110);
        wsiAssets.put(111, Drawable2.wsiIcon111);
        wsiAssets.put(112, Drawable2.wsiIcon112);
        wsiAssets.put(113, Drawable2.wsiIcon113);
        wsiAssets.put(114, Drawable2.wsiIcon114);
        wsiAssets.put(115, Drawable2.wsiIcon115);
        wsiAssets.put(116, Drawable2.wsiIcon116);
    }

    /**
     * Scans the summary word by word and returns the icon of the first word that is a known
     * keyword with a mapped category, otherwise Drawable2.alertDefault. The summary must not be
     * null, since toLowerCase is called on it directly.
     */
    public static int getAlertResource(String alertSummary)
    {
        // Lowercasing makes matching case-insensitive. The split is on single spaces only, so
        // punctuation stays attached and "flood." misses "flood". "extreme " is merged into the
        // next word, so "Extreme Cold Warning" becomes "extremecold" and "warning", neither of
        // which is a key.
        String[] alertSummaryWords = alertSummary.toLowerCase().replace("extreme ", "extreme").split(" ");
        // Word order decides between matches: "Winter Storm Warning" hits "winter" first and
        // returns the blizzard icon, never reaching "storm".
        for (String word : alertSummaryWords)
        {
            String keywordCategory = alertKeywords.get(word);
            // A keyword whose category has no icon gives null here, and the loop moves on to the
            // next word instead of failing.
            Integer resource = (keywordCategory != null) ? alertCategoryIcons.get(keywordCategory) : null;
            if (resource != null)
            {
                return resource;
            }
        }

        // Reached for empty text, text made only of spaces, or text with no keyword.
        return Drawable2.alertDefault;
    }

    /**
     * Turns a code into an icon resource ID, using Drawable2.weatherDefault for any code not in
     * wsiAssets.
     */
    public static int getWeatherDrawable(int wsiCode)
    {
        // SparseIntArray.get returns 0 for a missing key, so 0 serves as the not-found marker:
        // code 117, for example, gives 0 and then the default.
        int drawable = wsiAssets.get(wsiCode);
        return drawable != 0 ? drawable : Drawable2.weatherDefault;
    }
}
