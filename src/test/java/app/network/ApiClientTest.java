package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydania.news.network.endpoint.FranklyApiInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import responses.ClosingsResponse;
import retrofit2.Response;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @After
    public void clearUrl() {
        // The base URL property is cleared so no later test reaches a server that has already been
        // shut down.
        System.clearProperty("api.frankly_platform.url");
    }

    @Test
    public void platformClientReadsClosingsFromItsHost() throws Exception {
        // The base URL ends in a slash, so relative endpoint paths resolve under /platform/,
        // giving /platform/api/closings/status.
        System.setProperty("api.frankly_platform.url", server.url("/platform/").toString());
        server.enqueue(new MockResponse().setBody("{\"closings\":[{\"organization\":{\"uuid\":\"o-1\","
                + "\"name\":\"Central School\"},\"location\":\"Springfield\",\"summary\":\"Closed today\"}]}"));

        Response<ClosingsResponse> response = ApiClient.getClient("frankly_platform")
                .create(FranklyApiInterface.class).getClosings("news.example").execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("/platform/api/closings/status", request.getPath());
        // The argument to getClosings is sent as the affiliate host header.
        assertEquals("news.example", request.getHeader("x-frankly-affiliate-host"));
        ClosingsResponse.Closing closing = response.body().closings.get(0);
        assertEquals("Central School", closing.organization.name);
        assertEquals("Closed today", closing.summary);
    }

    @Test
    public void retryingClientTriesAgainAfterAConnectionFailure() throws Exception {
        System.setProperty("api.frankly_platform.url", server.url("/").toString());
        // The first connection is dropped before any response. The second request gets an empty
        // list.
        server.enqueue(new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("{\"closings\":[]}"));

        // With a retry count of 1 the failed call is sent again once, making 2 requests in all.
        Response<ClosingsResponse> response = ApiClient.getClient("frankly_platform", 1)
                .create(FranklyApiInterface.class).getClosings("news.example").execute();

        assertTrue(response.body().closings.isEmpty());
        assertEquals(2, server.getRequestCount());
    }

    /**
     * Without a retry count, the dropped connection surfaces as an IOException from execute().
     */
    @Test(expected = IOException.class)
    public void plainClientGivesUpAfterAConnectionFailure() throws Exception {
        System.setProperty("api.frankly_platform.url", server.url("/").toString());
        server.enqueue(new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START));

        ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class).getClosings("news.example").execute();
    }
}
