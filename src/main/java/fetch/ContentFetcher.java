package fetch;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the text behind a URL (news feeds).
 */
public final class ContentFetcher
{
    /**
     * One client is shared by all calls so connections are reused. It uses a 15 s connect timeout
     * and a 30 s read timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ContentFetcher()
    {
    }

    /**
     * GETs {@code url} and returns the body as a string, or null when the server answers with an error status.
     *
     * @throws IOException when the request fails
     */
    public static String fetchContent(String url) throws IOException
    {
        // OkHttp rejects a URL that is not valid http or https with an IllegalArgumentException.
        Request request = new Request.Builder().url(url).build();
        // Try-with-resources closes the response and frees its connection, also when null is
        // returned.
        try (Response response = client.newCall(request).execute())
        {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null)
            {
                return null;
            }
            // Reads the whole body into memory. The call blocks, so run it off the UI thread.
            return body.string();
        }
    }
}
