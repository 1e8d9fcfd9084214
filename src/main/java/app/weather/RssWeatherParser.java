/*
 * Downloads an RSS feed with an HTTP GET and copies the fields of the item titled "Today's
 * Forecast" into one ForecastProfile held by a ForecastSummary. parse opens the stream and hands
 * it to an android.sax handler built by createContentHandler. A listener on each item's title
 * records the latest title in a field, and every other listener checks that field before writing
 * into the profile. Errors are logged rather than thrown, so the caller always gets the summary
 * back, possibly with an empty profile.
 */
package app.weather;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.core.model.weather.ForecastProfile;
import com.sydania.news.core.model.weather.ForecastSummary;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public final class RssWeatherParser {

    private static final String TAG = "RssWeatherParser";

    private String url;
    /**
     * Created once per parser and returned by every parse call; each createContentHandler call
     * installs a fresh profile into it.
     */
    private ForecastSummary forecast = new ForecastSummary();
    private String title;

    public RssWeatherParser(String url) {
        this.url = url;
    }


    /**
     * Returns null rather than throwing when the status is anything but 200 (for example 404 or
     * 500), and parse then skips parsing. Connecting and reading each time out after 15 seconds.
     */
    private InputStream openStream(String url) throws IOException {
        InputStream inputStream = null;
        URL siteUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        int response = connection.getResponseCode();
        if (response == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }


    private ContentHandler createContentHandler() {
        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element item = channel.getChild("item");
        // The profile is attached to the summary before parsing starts, so fields written before a
        // failure partway through the document still reach the caller. The listeners below capture
        // it and fill it in place.
        final ForecastProfile profile = new ForecastProfile();
        forecast.setTodayForecast(profile);
        // Stores the text of the most recent item title, which the filtered listeners below read.
        // Each item's title must therefore come before its other children, or the previous item's
        // title decides whether they are copied.
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {

            public void end(String body) {
                title = body;
            }
        });
        // Byline fields live in a separate XML namespace, so they are looked up by namespace URI
        // plus local name; the byline title is distinct from the plain item title.
        Element byline = item.getChild("http://www.worldnow.com", "byline");
        byline.getChild("http://www.worldnow.com", "firstname").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setFirstName(body);
                }
            }
        });
        byline.getChild("http://www.worldnow.com", "lastname").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setLastName(body);
                }
            }
        });
        byline.getChild("http://www.worldnow.com", "title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setTitle(body);
                }
            }
        });
        item.getChild("http://www.worldnow.com", "lastupdatedate").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setLastUpdateDate(body);
                }
            }
        });
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setDescription(body);
                }
            }
        });
        // The image link is an attribute rather than text, so it is read when the enclosure tag
        // opens; an enclosure with no attributes is ignored.
        item.getChild("enclosure").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (isTodayForecast() && attributes.getLength() > 0) {
                    profile.setImageUrl(attributes.getValue("url"));
                }
            }
        });
        byline.getChild("http://www.worldnow.com", "profileimage").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (isTodayForecast()) {
                    profile.setProfileImageUrl(body);
                }
            }
        });
        return root.getContentHandler();
    }

    private boolean isTodayForecast() {
        return title.equals("Today's Forecast");
    }

    /**
     * Every exception, including the declared IOException, is caught and logged here, so the
     * method returns the summary even when the network or XML fails.
     */
    public ForecastSummary parse() throws IOException {
        try {
            InputStream inputStream = openStream(url);
            if (inputStream != null) {
                Xml.parse(inputStream, Xml.Encoding.UTF_8, createContentHandler());
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse RssWeatherForecast failed", e);
        }
        return forecast;
    }
}
